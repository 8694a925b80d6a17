// Stand-in for the Paper server: a hostile mob (a skeleton when spawned as one).
package org.bukkit.entity;

import org.bukkit.Location;

public class Monster extends LivingEntity {
    public Monster(Location at) {
        super(at);
    }
}
