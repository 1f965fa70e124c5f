// Stand-in of the Bukkit API, written for this project: something that can be a server operator.
package org.bukkit.permissions;

public interface ServerOperator {
    boolean isOp();

    void setOp(boolean value);
}
