/*
 * Base for the plugin tests. Before each test it deletes the plugins folder and makes a new server
 * with a world named "world". A test then writes settings and levels into plugins/ZombieApocalypse
 * and calls start to load the plugin. After that, the helpers join players, spawn zombies, set
 * blocks and fix random draws.
 */
package io.tormelin.zombieapocalypse;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.stream.Stream;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Zombie;
import org.junit.jupiter.api.BeforeEach;

// The plugin loaded through plugin.yml on the stand-in server, in a fresh working folder
abstract class PluginTest {
    /**
     * A path relative to the working folder, which newServer clears before each test.
     */
    final File dir = new File("plugins/ZombieApocalypse");
    Server server;
    World world;
    main plugin;

    @BeforeEach
    void newServer() throws Exception {
        if (new File("plugins").exists())
            try (Stream<Path> files = Files.walk(Path.of("plugins"))) {
                // Reverse order puts each path's contents before the path itself, so every folder
                // is empty by the time it is deleted.
                files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        server = new Server();
        world = server.createWorld(WorldCreator.name("world"));
    }

    // inputs.txt as the plugin first writes it, from input.txt
    TDF inputs() throws Exception {
        File f = new File(dir, "inputs.txt");
        // Only a missing file is copied from input.txt, so settings that were already written are
        // kept and edited.
        if (!f.exists()) {
            dir.mkdirs();
            Files.copy(main.class.getResourceAsStream("/input.txt"), f.toPath());
        }
        return new TDF(f);
    }

    // Levels in bosses.txt, each "name: level"
    void levels(String... lines) throws Exception {
        dir.mkdirs();
        Files.write(new File(dir, "bosses.txt").toPath(), List.of(lines));
    }

    // Enables the plugin with the given settings, key then value
    void start(String... settings) throws Exception {
        TDF in = inputs();
        // Settings come in key, value pairs; an odd count runs past the end of the array.
        for (int i = 0; i < settings.length; i += 2)
            in.set(settings[i], settings[i + 1]);
        in.save();
        plugin = (main) server.getPluginManager().loadPlugin();
    }

    // Fixes the plugin's random draws
    void draw(int value) {
        // Only nextInt(int) is overridden, and it ignores the bound; the other Random methods
        // still draw at random.
        plugin.r = new Random() {
            @Override
            public int nextInt(int bound) {
                return value;
            }
        };
    }

    Location at(double x, double y, double z) {
        return new Location(world, x, y, z);
    }

    Player join(String name, double x, double y, double z) {
        return server.addPlayer(name, at(x, y, z));
    }

    Zombie zombie(double x, double y, double z) {
        return (Zombie) world.spawnEntity(at(x, y, z), EntityType.ZOMBIE);
    }

    void put(Material m, int x, int y, int z) {
        world.getBlockAt(x, y, z).setType(m, false);
    }

    Material type(int x, int y, int z) {
        return world.getBlockAt(x, y, z).getType();
    }
}
