// Stand-in of the Bukkit API, written for this project: a scheduled task, implemented by the stand-in host.
package org.bukkit.scheduler;

public interface BukkitTask {
    int getTaskId();

    boolean isCancelled();

    void cancel();
}
