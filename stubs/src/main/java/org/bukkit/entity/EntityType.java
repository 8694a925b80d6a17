// Stand-in for the Paper server: the kinds of entity a world spawns.
package org.bukkit.entity;

import java.util.function.Function;

import org.bukkit.Location;

public enum EntityType {
    ZOMBIE(Zombie::new), SKELETON(Monster::new), COW(Animals::new);

    private final Function<Location, LivingEntity> maker;

    EntityType(Function<Location, LivingEntity> maker) {
        this.maker = maker;
    }

    public LivingEntity create(Location at) {
        return maker.apply(at);
    }
}
