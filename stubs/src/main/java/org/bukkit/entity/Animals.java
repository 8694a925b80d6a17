// Stand-in for the Paper server: an animal (a cow when spawned as one).
package org.bukkit.entity;

import org.bukkit.Location;

public class Animals extends LivingEntity {
    public Animals(Location at) {
        super(at);
    }
}
