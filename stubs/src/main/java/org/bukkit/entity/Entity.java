// Stand-in for the Paper server: an entity; it stands in its world from its making until removed.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;

public class Entity {
    private final UUID id = UUID.randomUUID();
    private Location location;
    private boolean dead;
    private int fireTicks;

    public Entity(Location at) {
        location = at;
        at.getWorld().getEntities().add(this);
    }

    public UUID getUniqueId() {
        return id;
    }

    public Location getLocation() {
        return location;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public Chunk getChunk() {
        return new Chunk(getWorld(), location.getBlockX() >> 4, location.getBlockZ() >> 4);
    }

    public boolean isDead() {
        return dead;
    }

    public void remove() {
        dead = true;
        getWorld().getEntities().remove(this);
    }

    /**
     * Moves at once with no event, unlike Paper, where teleporting a player fires
     * PlayerTeleportEvent.
     */
    public void teleport(Location to) {
        location = to;
    }

    public void teleport(Entity to) {
        teleport(to.getLocation());
    }

    public List<Entity> getNearbyEntities(double x, double y, double z) {
        return getWorld().getEntities().stream().filter(e -> e != this
                && Math.abs(e.location.x() - location.x()) <= x
                && Math.abs(e.location.y() - location.y()) <= y
                && Math.abs(e.location.z() - location.z()) <= z).toList();
    }

    public int getFireTicks() {
        return fireTicks;
    }

    public void setFireTicks(int ticks) {
        fireTicks = ticks;
    }
}
