// Stand-in for the main class of a plug-in that the project only needs present (Vault,
// PlaceholderAPI): a plug-in with no behaviour of its own.
package standin.plugins;

import org.bukkit.plugin.java.JavaPlugin;

public class StandInPlugin extends JavaPlugin {
}
