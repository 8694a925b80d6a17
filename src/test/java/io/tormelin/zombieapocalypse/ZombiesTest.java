/*
 * Checks normal zombie behaviour on a running server: which players zombies target, how they dig,
 * climb and drop toward a target, how block changes are queued, and how monster spawns in the
 * active world become zombies. Each test starts the plugin, places blocks and entities, and then
 * ticks before checking blocks, targets and health.
 */
package io.tormelin.zombieapocalypse;

import static org.bukkit.Material.AIR;
import static org.bukkit.Material.DIRT;
import static org.bukkit.Material.OBSIDIAN;
import static org.bukkit.Material.STONE;
import static org.bukkit.Material.TORCH;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.block.Block;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Zombie;
import org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class ZombiesTest extends PluginTest {
    @Test
    void reloadTakesChangedSettings() throws Exception {
        start();
        Player steve = join("Steve", 0.5, 64, 0.5);
        server.tick(50);
        // This zombie is 4 blocks from Steve, beyond the new pursue distance of 3, so it gets no
        // target once the new settings are read.
        Zombie near = zombie(4.5, 64, 0.5);
        TDF in = inputs();
        in.set("pursue distance", "3");
        in.set("block set rate", "40");
        // Soft materials is a list with one material per line; dirt, which is dug under the
        // defaults, is left out here.
        in.set("soft materials", "stone\nglass");
        in.save();
        server.tick(50); // reloaded on tick 100, then targets are given
        assertNull(near.getTarget());
        assertEquals(40, plugin.bsr);

        // About 100 blocks from Steve, this zombie digs: the stone at its feet goes, and the dirt
        // above it stays.
        Zombie digger = zombie(100.5, 64, 0.5);
        digger.setTarget(steve);
        put(STONE, 99, 64, 0);
        put(DIRT, 99, 65, 0);
        server.tick(30);
        assertEquals(AIR, type(99, 64, 0));
        assertEquals(DIRT, type(99, 65, 0));
    }

    @Test
    void anActiveWorldTheServerNoLongerHasDisablesThePlugin() throws Exception {
        start();
        TDF in = inputs();
        in.set("active world", "gone");
        in.save();
        server.tick(100);
        assertFalse(server.getPluginManager().isPluginEnabled(plugin));
        assertTrue(server.getScheduler().getPendingTasks().isEmpty());
    }

    @Test
    void zombiesInRangeAreSharedOutAmongPlayers() throws Exception {
        start();
        join("Builder", 0.5, 64, 2.5).setGameMode(GameMode.CREATIVE);
        Player steve = join("Steve", 0.5, 64, 0.5), alex = join("Alex", 0.5, 64, 4.5);
        Zombie z1 = zombie(3.5, 64, 0.5), z2 = zombie(3.5, 64, 2.5), far = zombie(60.5, 64, 0.5);
        server.tick(40);
        // z2 is 3 blocks along x and 2 along z from both Steve and Alex, a tie; Steve already has
        // z1, so z2 goes to Alex, and the creative player, who is nearest at 3 blocks, gets none.
        assertEquals(steve, z1.getTarget());
        assertEquals(alex, z2.getTarget());
        assertNull(far.getTarget());
    }

    @Test
    void zombiesDigThroughSoftBlocksWhenTheTargetIsFarOrUnreachable() throws Exception {
        start("ignore wall", "false", "block set rate", "200");
        // Unreachable behind a wall: the soft block goes, the solid one stays
        Zombie walled = zombie(0.5, 64, 0.5);
        // Dirt at the zombie's feet and obsidian at head height block the straight line to A, so A
        // cannot be reached.
        walled.setTarget(join("A", 10.5, 64, 0.5));
        put(DIRT, 1, 64, 0);
        put(OBSIDIAN, 1, 65, 0);
        // A target material on ordinary ground becomes dirt
        put(STONE, 3, 62, 2);
        put(TORCH, 3, 63, 2);
        LivingEntity cow = (LivingEntity) world.spawnEntity(at(5.5, 64, 5.5), EntityType.COW);
        // Reachable and near: nothing is dug
        Zombie near = zombie(100.5, 64, 0.5);
        // B is 10 blocks away on clear ground, and the dirt lies beside the line, so the path
        // stays open.
        near.setTarget(join("B", 110.5, 64, 0.5));
        put(DIRT, 101, 64, 1);
        // Reachable but over 20 blocks away: dug
        Zombie far = zombie(200.5, 64, 0.5);
        // C is 30 blocks away, over the 20 block limit, so the dirt beside the path is dug even
        // though C can be reached.
        far.setTarget(join("C", 230.5, 64, 0.5));
        put(DIRT, 201, 64, 1);
        server.tick(65);
        assertEquals(AIR, type(1, 64, 0));
        assertEquals(OBSIDIAN, type(1, 65, 0));
        assertEquals(DIRT, type(3, 63, 2));
        assertEquals(STONE, type(3, 62, 2));
        assertEquals(LivingEntity.MAX_HEALTH - LivingEntity.ATTACK_DAMAGE, cow.getHealth());
        assertEquals(DIRT, type(101, 64, 1));
        assertEquals(AIR, type(201, 64, 1));
    }

    @Test
    void zombiesClimbToAHigherTargetAndDigDownToALowerOne() throws Exception {
        start("ignore wall", "false", "block set rate", "200");
        Zombie climber = zombie(0.5, 64, 0.5);
        climber.setTarget(join("Up", 4.5, 70, 0.5));
        Zombie digger = zombie(100.5, 70, 0.5);
        digger.setTarget(join("Down", 110.5, 61, 0.5));
        put(DIRT, 100, 68, 0);
        put(OBSIDIAN, 100, 67, 0);
        put(DIRT, 100, 66, 0);
        server.tick(65);
        // Air under the climber is filled, it goes straight up without AI and stands on dirt
        assertEquals(DIRT, type(0, 63, 0));
        assertFalse(climber.hasAI());
        // From 64 it has risen three blocks to 67, and stands on the dirt placed at 66.
        assertEquals(67, climber.getLocation().getBlockY());
        assertEquals(DIRT, type(0, 66, 0));
        // The digger digs down until a solid block
        assertEquals(AIR, type(100, 68, 0));
        assertEquals(OBSIDIAN, type(100, 67, 0));
        assertEquals(DIRT, type(100, 66, 0));
        assertNotNull(digger.getPotionEffect(PotionEffectType.SLOW_FALLING));
    }

    @Test
    void blocksAreSetOnceEachInOrderAtTheBlockSetRate() throws Exception {
        // At rate 10 one block is set every second tick, so the steps are checked two ticks apart.
        start("block set rate", "10");
        Block a = world.getBlockAt(0, 64, 0), b = world.getBlockAt(1, 64, 0);
        // These are two requests for a before it is set. Only the first one, stone, is kept, and
        // the dirt request takes no place in the queue, since b comes next.
        plugin.setBlockSafely(a, STONE);
        plugin.setBlockSafely(a, DIRT);
        plugin.setBlockSafely(b, STONE);
        server.tick(1);
        assertEquals(AIR, a.getType());
        server.tick(1);
        assertEquals(STONE, a.getType());
        assertEquals(AIR, b.getType());
        // Once a is set, a new request for it is queued after b and lands on tick 6.
        plugin.setBlockSafely(a, DIRT);
        server.tick(2);
        assertEquals(STONE, b.getType());
        server.tick(2);
        assertEquals(DIRT, a.getType());
    }

    @Test
    void monstersSpawnAsZombiesInTheActiveWorld() throws Exception {
        start("brutal mode", "true");
        // A natural skeleton in the active world is removed, and a zombie is spawned in its place.
        Entity skeleton = world.spawnEntity(at(5.5, 64, 5.5), EntityType.SKELETON, SpawnReason.NATURAL);
        assertFalse(world.getEntities().contains(skeleton));
        assertTrue(world.getEntities().get(0) instanceof Zombie z && z.getLocation().equals(skeleton.getLocation()));
        World other = server.createWorld(WorldCreator.name("other"));
        Entity otherSkeleton = other.spawnEntity(new Location(other, 0, 64, 0), EntityType.SKELETON, SpawnReason.NATURAL);
        assertEquals(List.of(otherSkeleton), other.getEntities());

        // In brutal mode an animal is replaced 4 draws in 5, unless bred
        draw(3);
        world.spawnEntity(at(0, 64, 0), EntityType.COW, SpawnReason.NATURAL);
        world.spawnEntity(at(0, 64, 0), EntityType.COW, SpawnReason.BREEDING);
        draw(4);
        world.spawnEntity(at(0, 64, 0), EntityType.COW, SpawnReason.NATURAL);
        // Two animals remain, the bred cow and the draw-4 cow; the two zombies replaced the
        // skeleton and the draw-3 cow.
        assertEquals(2, world.getEntities().stream().filter(e -> e instanceof Animals).count());
        assertEquals(2, world.getEntities().stream().filter(e -> e instanceof Zombie).count());
    }
}
