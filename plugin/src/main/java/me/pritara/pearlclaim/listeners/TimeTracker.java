/*
 * Runs two repeating asynchronous tasks that handle claim expiry for owners who are offline.
 * notifyBefore starts immediately and repeats every 6000 ticks (five minutes at 20 ticks per
 * second). Each pass runs an update check and warns admins about offline owners' claims with 1 to
 * 30 minutes left. init starts that task plus a one-minute countdown, which lowers minutesLeft for
 * those claims and hands any that run out to deleteAndNotify. deleteAndNotify announces the expiry
 * and puts the claim in deletionQueue, and the countdown deletes the queued claims once its loop
 * over the holder is done.
 */
package me.pritara.pearlclaim.listeners;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import me.pritara.pearlclaim.PearlClaim;
import me.pritara.pearlclaim.claim.Claim;
import me.pritara.pearlclaim.console.Console;
import me.pritara.pearlclaim.console.LogType;
import me.pritara.pearlclaim.lang.Language;
import me.pritara.pearlclaim.lang.Phrase;
import me.pritara.pearlclaim.player.SavedClaim;
import me.pritara.pearlclaim.utils.UpdateChecker;
import me.pritara.visuals.Text;
import me.pritara.visuals.TextFormat;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class TimeTracker
{

    private final PearlClaim plugin;

    public TimeTracker(PearlClaim plugin)
    {
        this.plugin = plugin;
    }

    /**
     * Holds the claims that expired during the current countdown pass. deleteAndNotify adds to it,
     * and the same pass empties it after deleting them.
     */
    public List<Claim> deletionQueue = new ArrayList<>();

    /**
     * Each call starts both tasks again, so it should run once. The countdown first fires 1200
     * ticks (one minute) after this call and then every 1200 ticks.
     */
    public void init()
    {
        notifyBefore();

        // Every minute, count down the remaining time of claims whose owner is offline
        new BukkitRunnable()
        {
            @Override
            public void run()
            {
                if (plugin.getClaimHolder().getContents().size() == 0)
                {
                    return;
                }

                for (Claim claim : plugin.getClaimHolder().getContents())
                {
                    // Bukkit.getPlayer returns null for an owner who is not online, so a claim's
                    // time only runs down while its owner is away.
                    Player player = Bukkit.getPlayer(claim.getOwner());

                    if (player != null)
                    {
                        continue;
                    }

                    // A value of -1 never counts down, so such claims are never deleted by this
                    // task.
                    if (claim.getMinutesLeft() == -1)
                    {
                        continue;
                    }

                    // Example: a claim at 2 drops to 1 on this pass, reaches 0 on the next, and is
                    // deleted then.
                    claim.setMinutesLeft(claim.getMinutesLeft() - 1);

                    // Deletion fires when the value reaches 0 or below, so a claim that starts at 0
                    // is deleted too rather than reading as unlimited (-1).
                    if (claim.getMinutesLeft() <= 0)
                    {
                        deleteAndNotify(claim);
                    }
                }

                // Deletion waits until the loop over the holder's contents has finished, so no
                // claim is deleted while that collection is being iterated.
                for (Claim claim : deletionQueue)
                {
                    claim.delete();
                }

                deletionQueue.clear();
            }
        }.runTaskTimerAsynchronously(plugin, 1200L, 1200L);
    }

    /**
     * Builds the CLAIM_EXPIRED phrase for the claim and fills in its time, owner name, ID and
     * display name. The text goes to every online player holding pearlclaim.alert.expired and to
     * the console, and then the claim is queued for deletion.
     */
    private void deleteAndNotify(Claim claim)
    {
        SavedClaim parentClaim = plugin.getConfiguration().getSavedClaim(claim.getParentID());

        // If no saved preset matches the claim's parent ID, %time_format% is replaced with an
        // empty string.
        String timeFormat = parentClaim == null ? "" : parentClaim.getExpirationTime().toTime();

        String message = TextFormat.replaceStrings(plugin.getLangManager().getPhrase(Phrase.CLAIM_EXPIRED, claim, null),
                "%time_format%",
                timeFormat,
                "%owner%",
                Bukkit.getOfflinePlayer(claim.getOwner()).getName(),
                "%id%",
                claim.getUniqueID(),
                "%claim_displayName%",
                claim.getDisplayName()
        );

        for (Player online : Bukkit.getOnlinePlayers())
        {
            if (online.hasPermission("pearlclaim.alert.expired"))
            {
                online.sendMessage(Text.toChatColor(message));
            }
        }

        Console.sendMessage(LogType.ANNOUNCE, message);
        // Only queued here. The countdown task deletes it after finishing its loop.
        deletionQueue.add(claim);
    }

    /**
     * The first run happens as soon as init calls this method, and later runs follow every 6000
     * ticks.
     */
    public void notifyBefore()
    {
        new BukkitRunnable()
        {
            @Override
            public void run()
            {
                // The update check repeats on every pass, and its result is handed to
                // plugin.setOnlineVersion.
                new UpdateChecker(plugin, 107989).getVersion(plugin::setOnlineVersion);

                List<Claim> claims = plugin.getClaimHolder().getContents().stream()
                        .filter(claim ->
                        {
                            if (Bukkit.getPlayer(claim.getOwner()) != null)
                            {
                                return false;
                            }

                            // The window is 1 to 30 inclusive. For example, 30 is listed but 31 is
                            // not. Claims at 0 or -1 are also left out.
                            return claim.getMinutesLeft() <= 30 && claim.getMinutesLeft() > 0;
                        }).collect(Collectors.toList());

                if (claims.size() == 0)
                {
                    return;
                }

                // Only the English and Spanish branches send anything. Any other language value
                // ends the pass silently.
                if (plugin.getConfiguration().language == Language.ENGLISH)
                {

                    List<String> messages = new ArrayList<>();

                    messages.add(" ");
                    messages.add(Text.toChatColor("&eThe following claims will be deleted in 30 minutes or less..."));
                    messages.add(" ");

                    claims.forEach(claim ->
                    {
                        // The location shown is the claim selection's center point: the world name
                        // followed by x, y and z.
                        String location = claim.getSelection().getCenterPoint().getWorld().getName() + " " + claim.getSelection().getCenterPoint().getX() + " " + claim.getSelection().getCenterPoint().getY() + " " + claim.getSelection().getCenterPoint().getZ();
                        String text = "&c- &5" + Bukkit.getOfflinePlayer(claim.getOwner()).getName() + "&6 " + claim.getUniqueID() + " &e" + location + "  &7(&9" + claim.getMinutesLeft() + "&7)";
                        messages.add(Text.toChatColor(text));
                    });

                    messages.add(" ");

                    for (Player player : Bukkit.getOnlinePlayers())
                    {
                        if (player.hasPermission("pearlclaim.admin"))
                        {
                            messages.forEach(player::sendMessage);
                        }
                    }

                    // The blank line goes out as ANNOUNCE and the list follows as NONE. The list
                    // is the same one already sent to admins.
                    Console.sendMessage(LogType.ANNOUNCE, " ");
                    messages.forEach(m -> Console.sendMessage(LogType.NONE, m));
                    return;
                }

                if (plugin.getConfiguration().language == Language.SPANISH)
                {

                    List<String> mensajes = new ArrayList<>();

                    mensajes.add(" ");
                    mensajes.add(Text.toChatColor("&eLos siguientes terrenos se eliminarán en 30 minutos o menos..."));
                    mensajes.add(" ");

                    claims.forEach(claim ->
                    {
                        String ubicacion = claim.getSelection().getCenterPoint().getWorld().getName() + " " + claim.getSelection().getCenterPoint().getX() + " " + claim.getSelection().getCenterPoint().getY() + " " + claim.getSelection().getCenterPoint().getZ();
                        String texto = "&c- &5" + Bukkit.getOfflinePlayer(claim.getOwner()).getName() + "&6 " + claim.getUniqueID() + " &7" + ubicacion + " &7(&9" + claim.getMinutesLeft() + "&7)";
                        mensajes.add(Text.toChatColor(texto));
                    });

                    mensajes.add(" ");

                    for (Player jugador : Bukkit.getOnlinePlayers())
                    {
                        if (jugador.hasPermission("pearlclaim.admin"))
                        {
                            mensajes.forEach(jugador::sendMessage);
                        }
                    }

                    Console.sendMessage(LogType.ANNOUNCE, " ");
                    mensajes.forEach(m -> Console.sendMessage(LogType.NONE, m));
                }
            }
        }.runTaskTimerAsynchronously(plugin, 0L, 6000L);
    }
}
