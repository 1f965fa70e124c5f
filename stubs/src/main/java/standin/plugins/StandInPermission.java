// Stand-in for a permission plug-in behind Vault: the provider of net.milkbowl.vault.permission.Permission.
// Answers from the stand-in server's permissions, for online and offline players alike.
package standin.plugins;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.OfflinePlayer;

import standin.v1_19_4.StandInServer;

public class StandInPermission extends Permission {

    private final StandInServer server;

    public StandInPermission(StandInServer server) {
        this.server = server;
    }

    /** The world is not looked at: permissions here hold in every world. */
    @Override
    public boolean playerHas(String world, OfflinePlayer player, String permission) {
        return player != null && server.hasPermission(player.getUniqueId(), permission);
    }
}
