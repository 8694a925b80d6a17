// Stand-in for the Paper server: a boss bar, its title, progress and the players it is shown to.
package org.bukkit.boss;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

public class BossBar {
    private final List<Player> players = new ArrayList<>();
    private String title;
    private double progress = 1.0;

    public BossBar(String title) {
        this.title = title;
    }

    public void addPlayer(Player p) {
        if (!players.contains(p))
            players.add(p);
    }

    public void removePlayer(Player p) {
        players.remove(p);
    }

    public List<Player> getPlayers() {
        return new ArrayList<>(players);
    }

    public void removeAll() {
        players.clear();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public double getProgress() {
        return progress;
    }

    /**
     * No range check here, unlike Bukkit, which throws outside 0.0 to 1.0.
     */
    public void setProgress(double progress) {
        this.progress = progress;
    }
}
