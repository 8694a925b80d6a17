// Stand-in for the Paper server: one block of a world.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public record Block(World world, int x, int y, int z) {
    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public Block getRelative(int dx, int dy, int dz) {
        return new Block(world, x + dx, y + dy, z + dz);
    }

    public boolean isSolid() {
        return getType().isSolid();
    }

    public Material getType() {
        return world.blocks.getOrDefault(this, Material.AIR);
    }

    /**
     * applyPhysics is ignored here, unlike Paper, which runs block physics.
     */
    public void setType(Material type, boolean applyPhysics) {
        world.blocks.put(this, type);
    }
}
