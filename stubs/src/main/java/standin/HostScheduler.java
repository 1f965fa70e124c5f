// Stand-in Minecraft server of this project (the host): the task scheduler. Sync tasks run on the main
// thread when the server ticks (20 ticks a second, or many at once with the `wait` line); async tasks
// are started by the tick on a thread pool. A delay of 0 or 1 both mean the next tick.
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

import standin.v1_19_4.StandInServer;

public class HostScheduler implements BukkitScheduler {
    private final StandInServer server;
    private final AtomicInteger ids = new AtomicInteger();
    private final Map<Integer, Task> tasks = new ConcurrentHashMap<>();
    private final List<Future<?>> running = new ArrayList<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "host-async");
        thread.setDaemon(true);
        return thread;
    });
    private volatile long currentTick;

    public HostScheduler(StandInServer server) {
        this.server = server;
    }

    /** One server tick: due sync tasks run here, due async tasks are started. */
    public void tick() {
        long now = ++currentTick;
        List<Task> due = new ArrayList<>();
        for (Task task : tasks.values()) {
            if (!task.cancelled && task.nextRun <= now) {
                due.add(task);
            }
        }
        due.sort(Comparator.comparingLong((Task t) -> t.nextRun).thenComparingInt(t -> t.id));
        for (Task task : due) {
            if (task.cancelled) {
                continue;
            }
            if (task.period > 0) {
                task.nextRun = now + task.period;
            } else {
                tasks.remove(task.id);
            }
            if (task.async) {
                synchronized (running) {
                    running.add(pool.submit(() -> task.execute(server)));
                }
            } else {
                task.execute(server);
            }
        }
    }

    /** Waits (up to the timeout) for the async tasks started so far to finish. */
    public void awaitAsync(long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            Future<?> next;
            synchronized (running) {
                running.removeIf(Future::isDone);
                if (running.isEmpty()) {
                    return;
                }
                next = running.get(0);
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                server.print("async tasks still running after " + timeoutMillis + " ms");
                return;
            }
            try {
                next.get(left, TimeUnit.MILLISECONDS);
            } catch (TimeoutException e) {
                server.print("async tasks still running after " + timeoutMillis + " ms");
                return;
            } catch (Exception e) {
                // the task reported its own failure
            }
        }
    }

    /** Cancels every task and stops the thread pool. */
    public void shutdown() {
        for (Task task : tasks.values()) {
            task.cancelled = true;
        }
        tasks.clear();
        pool.shutdownNow();
        try {
            pool.awaitTermination(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private BukkitTask schedule(Plugin plugin, Runnable runnable, long delay, long period, boolean async) {
        if (plugin == null) {
            throw new IllegalArgumentException("Plugin cannot be null");
        }
        if (runnable == null) {
            throw new IllegalArgumentException("Task cannot be null");
        }
        if (!plugin.isEnabled()) {
            // This stub throws IllegalStateException, where Bukkit throws
            // IllegalPluginAccessException with the same message.
            throw new IllegalStateException("Plugin attempted to register task while disabled");
        }
        Task task = new Task(ids.incrementAndGet(), plugin, runnable, async, period);
        task.nextRun = currentTick + Math.max(1, delay);
        tasks.put(task.id, task);
        return task;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0, -1, false);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, -1, false);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, Math.max(1, period), false);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0, -1, true);
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, Math.max(1, period), true);
    }

    @Override
    public void cancelTask(int taskId) {
        Task task = tasks.remove(taskId);
        if (task != null) {
            task.cancelled = true;
        }
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        for (Task task : tasks.values()) {
            if (task.owner == plugin) {
                cancelTask(task.id);
            }
        }
    }

    /** A scheduled task. */
    private final class Task implements BukkitTask {
        final int id;
        final Plugin owner;
        final Runnable runnable;
        final boolean async;
        final long period;
        volatile long nextRun;
        volatile boolean cancelled;

        Task(int id, Plugin owner, Runnable runnable, boolean async, long period) {
            this.id = id;
            this.owner = owner;
            this.runnable = runnable;
            this.async = async;
            this.period = period;
        }

        void execute(StandInServer server) {
            try {
                runnable.run();
            } catch (Throwable e) {
                server.error("task " + id + " of " + owner.getName() + " (" + runnable.getClass().getName() + ")", e);
            }
        }

        @Override
        public int getTaskId() {
            return id;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void cancel() {
            cancelTask(id);
        }
    }
}
