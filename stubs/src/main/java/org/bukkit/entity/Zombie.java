// Stand-in for the Paper server: a zombie, its target and its pathfinder.
package org.bukkit.entity;

import com.destroystokyo.paper.entity.Pathfinder;

import org.bukkit.Location;

public class Zombie extends Monster {
    private LivingEntity target;

    public Zombie(Location at) {
        super(at);
    }

    // The stand-in has no daylight, so nothing burns
    public void setShouldBurnInDay(boolean burn) {
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }

    public LivingEntity getTarget() {
        return target;
    }

    public Pathfinder getPathfinder() {
        return new Pathfinder(this);
    }
}
