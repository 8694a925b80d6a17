// Stand-in for the Paper server: a 16 x 16 column of a world, loaded while it holds entities.
package org.bukkit;

import java.util.List;

import org.bukkit.entity.Entity;

public record Chunk(World world, int x, int z) {
    public List<Entity> getEntities() {
        return world.getEntities().stream().filter(e -> e.getChunk().equals(this)).toList();
    }

    public boolean isLoaded() {
        // Paper keeps entity-free chunks loaded too.
        return !getEntities().isEmpty();
    }
}
