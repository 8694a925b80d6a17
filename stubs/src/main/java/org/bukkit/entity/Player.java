// Stand-in for the Paper server: a player. Their id comes from their name, so it stays the same
// when they join again; what they are sent or delivered is kept in getMessages(); a player who
// dies respawns where they stand at full health.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.plugin.Plugin;

public class Player extends LivingEntity {
    private final String name;
    private final Set<UUID> hidden = new HashSet<>();
    private final List<Component> messages = new ArrayList<>();
    private GameMode gameMode = GameMode.SURVIVAL;

    public Player(String name, Location at) {
        super(at);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(name.getBytes());
    }

    public boolean canSee(Entity e) {
        return !hidden.contains(e.getUniqueId());
    }

    public void hidePlayer(Plugin plugin, Player p) {
        hideEntity(plugin, p);
    }

    public void showPlayer(Plugin plugin, Player p) {
        showEntity(plugin, p);
    }

    /**
     * The plugin is ignored; in Paper a hide holds until every plugin that hid shows again.
     */
    public void hideEntity(Plugin plugin, Entity e) {
        hidden.add(e.getUniqueId());
    }

    public void showEntity(Plugin plugin, Entity e) {
        hidden.remove(e.getUniqueId());
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode mode) {
        gameMode = mode;
    }

    public void sendMessage(Component message) {
        messages.add(message);
    }

    public List<Component> getMessages() {
        return messages;
    }

    // Delivers the message to every online player the chat event leaves as a recipient
    public void chat(String message) {
        PlayerChatEvent event = new PlayerChatEvent(this, message, new HashSet<>(Bukkit.getOnlinePlayers()));
        if (!Bukkit.getPluginManager().callEvent(event).isCancelled())
            for (Player p : event.getRecipients())
                p.sendMessage(Component.text("<" + name + "> " + message));
    }

    public double getHealthScale() {
        return MAX_HEALTH;
    }

    @Override
    protected void die() {
        Bukkit.getPluginManager().callEvent(new EntityDeathEvent(this));
        setHealth(MAX_HEALTH);
    }
}
