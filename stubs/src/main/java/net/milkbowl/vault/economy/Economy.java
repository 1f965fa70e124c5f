// Stand-in for Vault's net.milkbowl.vault.economy.Economy: the economy service other plug-ins use;
// the stand-in provider is standin.plugins.StandInEconomy.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

public interface Economy {

    double getBalance(OfflinePlayer player);

    /** Takes the amount from the player's balance; refused (balance unchanged) when it is short. */
    EconomyResponse withdrawPlayer(OfflinePlayer player, double amount);
}
