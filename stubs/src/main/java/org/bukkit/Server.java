// Stand-in for the Paper server: the server. Beside the calls a plugin makes, it does the host's
// part: making worlds and players, ticking the scheduler; events go through its PluginManager.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private final Map<String, World> worlds = new HashMap<>();
    private final List<Player> players = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();

    public Server() {
        Bukkit.setServer(this);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public World getWorld(String name) {
        return worlds.get(name);
    }

    public World createWorld(WorldCreator creator) {
        return worlds.computeIfAbsent(creator.name(), World::new);
    }

    public Collection<Player> getOnlinePlayers() {
        return new ArrayList<>(players);
    }

    /**
     * Needs the exact name here, unlike Bukkit, whose getPlayer also matches a case-insensitive
     * start of a name.
     */
    public Player getPlayer(String name) {
        return getPlayerExact(name);
    }

    public Player getPlayerExact(String name) {
        return players.stream().filter(p -> p.getName().equals(name)).findFirst().orElse(null);
    }

    /**
     * Fixed at 10 in this stub, unlike Paper, which returns the configured view distance.
     */
    public int getViewDistance() {
        return 10;
    }

    public Player addPlayer(String name, Location at) {
        Player p = new Player(name, at);
        players.add(p);
        pluginManager.callEvent(new PlayerJoinEvent(p));
        return p;
    }

    public void removePlayer(Player p) {
        pluginManager.callEvent(new PlayerQuitEvent(p));
        players.remove(p);
        p.remove();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++)
            scheduler.tick();
    }
}
