// Stand-in for the Paper server: the start. It does the host's part only: it starts the server
// with the world that input.txt names, loads the plugin through plugin.yml, joins a player,
// spawns a zombie and a skeleton near them, runs five seconds of ticks, prints what the plugin
// did and disables it. Run it in a working folder: the plugin writes plugins/ZombieApocalypse/.
import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Zombie;
import org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason;
import org.bukkit.plugin.Plugin;

public class Start {
    public static void main(String[] args) throws Exception {
        String worldName = new BufferedReader(new InputStreamReader(Start.class.getResourceAsStream("/input.txt")))
                .lines().filter(l -> l.startsWith("active world:")).findFirst().orElseThrow()
                .substring("active world:".length()).trim();
        Server server = new Server();
        World world = server.createWorld(WorldCreator.name(worldName));
        // A stone floor, and a dirt wall between the player and the zombie
        for (int x = -10; x <= 10; x++)
            for (int z = -10; z <= 10; z++)
                world.getBlockAt(x, 63, z).setType(Material.STONE, false);
        for (int y = 64; y <= 65; y++)
            for (int z = -1; z <= 1; z++)
                world.getBlockAt(4, y, z).setType(Material.DIRT, false);

        Plugin plugin = server.getPluginManager().loadPlugin();
        Player player = server.addPlayer("Steve", new Location(world, 0.5, 64, 0.5));
        Zombie zombie = (Zombie) world.spawnEntity(new Location(world, 5.5, 64, 0.5), EntityType.ZOMBIE, SpawnReason.NATURAL);
        Entity skeleton = world.spawnEntity(new Location(world, -3.5, 64, 6.5), EntityType.SKELETON, SpawnReason.NATURAL);
        System.out.println("Player " + player.getName() + " joined world " + world.getName()
                + "; a zombie spawned 5 blocks away behind a dirt wall, and a skeleton");
        server.tick(5 * 20);

        System.out.println("Skeleton in the world: " + world.getEntities().contains(skeleton)
                + "; zombies in the world: " + world.getEntities().stream().filter(e -> e instanceof Zombie).count());
        System.out.println("Zombie's target: " + (zombie.getTarget() instanceof Player p ? p.getName() : zombie.getTarget()));
        long dug = world.blocks.entrySet().stream().filter(e -> e.getKey().x() == 4 && e.getValue() == Material.AIR).count();
        System.out.println("Blocks of the dirt wall the zombie dug: " + dug + " of 6");
        server.getPluginManager().disablePlugin(plugin);
        System.out.println("Plugin disabled: " + !server.getPluginManager().isPluginEnabled(plugin));
    }
}
