package me.pritara.pearlclaim.commands;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import me.pritara.pearlclaim.PearlClaim;
import me.pritara.pearlclaim.player.SavedClaim;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Tab completion of /claim: the subcommands ClaimCMD takes, and after them member actions, role
 * names, admin actions, online player names, template ids and the giveClaim kinds. The console
 * gets its own subcommands.
 */
public class ClaimCMDCompleter implements TabCompleter {

    private static final List<String> SUBCOMMANDS = Arrays.asList("config", "flags", "storage", "delete", "store",
            "create", "members", "role", "linkstorage", "unlinkstorage", "sethome", "help", "admin");
    private static final List<String> CONSOLE_SUBCOMMANDS = Arrays.asList("reload", "giveClaim", "playersLog");
    private static final List<String> MEMBER_ACTIONS = Arrays.asList("+", "-", "clear");
    private static final List<String> ROLES = Arrays.asList("member", "admin");
    private static final List<String> ADMIN_ACTIONS = Arrays.asList("cleanupQueue", "reload", "import", "giveClaim");
    private static final List<String> CLAIM_KINDS = Arrays.asList("virtual", "physical");

    private final PearlClaim plugin;

    /**
     * @param plugin the plugin instance.
     */
    public ClaimCMDCompleter(PearlClaim plugin) {
        this.plugin = plugin;
    }

    /**
     * Offers what fits the argument being typed, keeping only the options that start with what is
     * typed so far.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // Bukkit normally passes at least one, possibly empty, argument. This guard keeps
        // args[args.length - 1] from going out of bounds.
        if (args.length == 0) return Collections.emptyList();
        // Only the last argument is completed. Players and the console get separate option trees.
        return matching(args[args.length - 1], sender instanceof Player ? playerOptions(args) : consoleOptions(args));
    }

    private List<String> playerOptions(String[] args) {
        if (args.length == 1) return SUBCOMMANDS;
        String sub = args[0];
        if (sub.equalsIgnoreCase("members")) {
            if (args.length == 2) return MEMBER_ACTIONS;
            // "clear" takes no player, so no names are offered after it.
            if (args.length == 3 && !args[1].equalsIgnoreCase("clear")) return onlinePlayerNames();
        }
        if (sub.equalsIgnoreCase("role") && args.length == 2) return ROLES;
        if (sub.equalsIgnoreCase("admin")) {
            if (args.length == 2) return ADMIN_ACTIONS;
            // args.length is at least 3 here, since length 2 returned above, so args[1] is in
            // range.
            if (args[1].equalsIgnoreCase("giveClaim")) return giveClaimOptions(args.length);
        }
        return Collections.emptyList();
    }

    /**
     * The console's giveClaim takes its arguments in the same places as "admin giveClaim".
     */
    private List<String> consoleOptions(String[] args) {
        if (args.length == 1) return CONSOLE_SUBCOMMANDS;
        if (args[0].equalsIgnoreCase("giveClaim")) return giveClaimOptions(args.length);
        return Collections.emptyList();
    }

    /**
     * @param position the number of arguments typed, the one being typed included.
     */
    private List<String> giveClaimOptions(int position) {
        // Positions count the subcommand too. For example, "admin giveClaim St" has 3 arguments
        // and offers player names, 4 offers saved claim ids, 5 offers the kinds, and anything
        // beyond offers nothing.
        switch (position) {
            case 3: return onlinePlayerNames();
            // Ids are read on every call, so newly saved claims show up at once.
            case 4: return plugin.getConfiguration().getSavedClaims().stream().map(SavedClaim::getUniqueID).collect(Collectors.toList());
            case 5: return CLAIM_KINDS;
            default: return Collections.emptyList();
        }
    }

    private List<String> onlinePlayerNames() {
        return Bukkit.getOnlinePlayers().stream().map(Player::getName).collect(Collectors.toList());
    }

    /**
     * Keeps the options that start with the typed text, ignoring case.
     *
     * @param typed   the text typed so far.
     * @param options the options.
     * @return the matching options, in their order.
     */
    static List<String> matching(String typed, Collection<String> options) {
        // Locale.ROOT keeps the case folding the same whatever the server's default locale. An
        // empty typed text matches every option.
        String start = typed.toLowerCase(Locale.ROOT);
        return options.stream()
                .filter(option -> option.toLowerCase(Locale.ROOT).startsWith(start))
                .collect(Collectors.toList());
    }
}
