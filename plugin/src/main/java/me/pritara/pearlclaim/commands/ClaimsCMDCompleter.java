package me.pritara.pearlclaim.commands;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import me.pritara.pearlclaim.PearlClaim;
import me.pritara.pearlclaim.claim.Claim;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Tab completion of /claims: "list" and "tp", and after "tp" the names of the player's own claims.
 */
public class ClaimsCMDCompleter implements TabCompleter {

    private static final List<String> SUBCOMMANDS = Arrays.asList("list", "tp");

    private final PearlClaim plugin;

    /**
     * @param plugin the plugin instance.
     */
    public ClaimsCMDCompleter(PearlClaim plugin) {
        this.plugin = plugin;
    }

    /**
     * Offers what fits the argument being typed, keeping only the options that start with what is
     * typed so far. Only players get options, as only they can use /claims.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // The console and an empty argument array get nothing, since /claims is for players only.
        if (!(sender instanceof Player player) || args.length == 0) return Collections.emptyList();
        if (args.length == 1) return ClaimCMDCompleter.matching(args[0], SUBCOMMANDS);
        // Claim names are offered only for the second argument after "tp". Later arguments get
        // nothing.
        if (args.length == 2 && args[0].equalsIgnoreCase("tp")) {
            // Claims without a name cannot be reached by /claims tp, so they are left out.
            List<String> names = plugin.getClaimHolder().getPlayerClaims(player.getUniqueId()).stream()
                    .map(Claim::getDisplayName)
                    .filter(name -> !name.isEmpty())
                    .collect(Collectors.toList());
            // Names keep the order of getPlayerClaims and are matched ignoring case.
            return ClaimCMDCompleter.matching(args[1], names);
        }
        return Collections.emptyList();
    }
}
