// Stand-in for the Paper server: a task that can cancel itself.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
    private int id;

    public void runTaskTimer(Plugin plugin, long delay, long period) {
        id = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, this, delay, period);
    }

    public void cancel() {
        // Unscheduled cancel does nothing; Paper throws.
        Bukkit.getScheduler().cancelTask(id);
    }
}
