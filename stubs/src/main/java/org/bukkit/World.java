// Stand-in for the Paper server: a world of blocks (unset blocks are AIR) and entities.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.CreatureSpawnEvent;

public class World {
    private final String name;
    private final List<Entity> entities = new ArrayList<>();
    public final Map<Block, Material> blocks = new HashMap<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the live list that Entity adds to and removes from; Paper returns a copy.
     */
    public List<Entity> getEntities() {
        return entities;
    }

    // The loaded chunks are the ones that hold entities
    public Chunk[] getLoadedChunks() {
        return entities.stream().map(Entity::getChunk).distinct().toArray(Chunk[]::new);
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public Entity spawnEntity(Location at, EntityType type) {
        return spawnEntity(at, type, CreatureSpawnEvent.SpawnReason.CUSTOM);
    }

    // The entity stands in the world unless a plugin cancels its spawn
    public Entity spawnEntity(Location at, EntityType type, CreatureSpawnEvent.SpawnReason reason) {
        LivingEntity e = type.create(at);
        if (Bukkit.getPluginManager().callEvent(new CreatureSpawnEvent(e, reason)).isCancelled())
            e.remove();
        return e;
    }
}
