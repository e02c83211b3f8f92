// Stand-in for Paper's BukkitScheduler: tasks run when the server advances to their tick.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final List<BukkitTask> pending = new ArrayList<>();
    private long currentTick;

    public BukkitTask runTask(JavaPlugin plugin, Runnable task) { return runTaskLater(plugin, task, 1); }

    public BukkitTask runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        BukkitTask scheduled = new BukkitTask(task, currentTick + Math.max(1, delay));
        pending.add(scheduled);
        return scheduled;
    }

    /** Advances one tick and runs, in order, every task due by then that was not cancelled. */
    public void tick() {
        currentTick++;
        List<BukkitTask> due = pending.stream().filter(t -> t.dueTick <= currentTick).toList();
        pending.removeAll(due);
        due.stream().filter(t -> !t.isCancelled()).forEach(t -> t.task.run());
    }
}
