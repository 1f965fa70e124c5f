// Stand-in Minecraft server of this project (the host): a hook that may take a host input line
// before the host's own interpreter (used by the stand-in plug-ins for lines like `money`).
package standin;

public interface LineHandler {
    /** Handles the line; true when it took it. */
    boolean handle(String line);
}
