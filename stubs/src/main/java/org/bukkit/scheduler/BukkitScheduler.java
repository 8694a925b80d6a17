// Stand-in for the Paper server: runs tasks tick by tick, 20 ticks a second. A task with delay d
// first runs on tick d from now (delay 0 on the next tick), then every period ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private static final class Task {
        final int id;
        final Plugin plugin;
        final Runnable run;
        final long period;
        long next;

        Task(int id, Plugin plugin, Runnable run, long next, long period) {
            this.id = id;
            this.plugin = plugin;
            this.run = run;
            this.next = next;
            this.period = period;
        }
    }

    private final List<Task> tasks = new ArrayList<>();
    private long now;
    private int ids;

    public int scheduleSyncRepeatingTask(Plugin plugin, Runnable run, long delay, long period) {
        tasks.add(new Task(++ids, plugin, run, now + delay, period));
        return ids;
    }

    public int scheduleSyncDelayedTask(Plugin plugin, Runnable run, long delay) {
        return scheduleSyncRepeatingTask(plugin, run, delay, 0);
    }

    public void cancelTask(int id) {
        tasks.removeIf(t -> t.id == id);
    }

    public void cancelTasks(Plugin plugin) {
        tasks.removeIf(t -> t.plugin == plugin);
    }

    public List<Runnable> getPendingTasks() {
        return tasks.stream().map(t -> t.run).toList();
    }

    public void tick() {
        now++;
        for (Task t : new ArrayList<>(tasks)) {
            if (t.next > now || !tasks.contains(t))
                continue;
            if (t.period > 0)
                t.next += t.period;
            else
                tasks.remove(t);
            t.run.run();
        }
    }
}
