/*
 * Counts down the lifetime of claims whose owners are offline and removes the ones that run out,
 * using two repeating asynchronous Bukkit tasks. init starts the warning task through notifyBefore
 * first, then a one-minute task (1200 ticks at 20 ticks per second) that decrements minutesLeft
 * and hands claims at zero or below to deleteAndNotify. deleteAndNotify only broadcasts and queues
 * the claim; the one-minute task deletes everything in deletionQueue after its loop over the claim
 * holder ends and then empties the queue. The warning task runs every 6000 ticks and lists the
 * offline-owned claims with 1 to 30 minutes left.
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

public class TimeTracker {

  private final PearlClaim plugin;

  public TimeTracker(PearlClaim plugin) {
    this.plugin = plugin;
  }

  /**
   * Shared between the countdown loop and deleteAndNotify: it is filled while getContents() is
   * being iterated and drained only after that loop, so claim.delete() never runs mid-iteration.
   * The queue is cleared at the end of each run.
   */
  public List<Claim> deletionQueue = new ArrayList<>();

  /*
   * This will asynchronously deduct a minute from every instance of every land
   * whose owner is offline and delete the ones that run out of time
   */

  public void init() {
    notifyBefore();
    new BukkitRunnable() {
      public void run() {
        if (plugin.getClaimHolder().getContents().size() == 0)
          return;
        for (Claim claim : plugin.getClaimHolder().getContents()) {
          Player owner = Bukkit.getPlayer(claim.getOwner());
          if (owner != null)
            continue;
          // -1 marks a claim with no expiry, so such a claim is never decremented however long its
          // owner stays offline.
          if (claim.getMinutesLeft() == -1)
            continue;
          // One decrement per run while the owner is offline, so a claim at 30 needs 30 offline
          // minutes to expire. A claim at 1 drops to 0 and is queued in this same run.
          claim.setMinutesLeft(claim.getMinutesLeft() - 1);
          // 0 or below triggers deletion, so a claim that starts at 0 is deleted too rather than
          // reading as unlimited (-1).
          if (claim.getMinutesLeft() <= 0)
            deleteAndNotify(claim);
        }

        // The deletion pass runs only after the countdown loop has finished.
        for (Claim claim : deletionQueue) {
          claim.delete();
        }

        deletionQueue.clear();
      }
    }.runTaskTimerAsynchronously(plugin, 1200L, 1200L);
  }

  /**
   * Fills the CLAIM_EXPIRED phrase's placeholders with the owner's name, the claim ID, the display
   * name and the parent's expiration time. If no SavedClaim matches the parent ID, %time_format%
   * becomes an empty string instead of failing. The message goes to online players with
   * pearlclaim.alert.expired and to the console before the claim is queued.
   */
  private void deleteAndNotify(Claim claim) {
    SavedClaim parentClaim = this.plugin.getConfiguration().getSavedClaim(claim.getParentID());
    String timeFormat = parentClaim == null ? "" : parentClaim.getExpirationTime().toTime();
    String message = TextFormat.replaceStrings(
        this.plugin.getLangManager().getPhrase(Phrase.CLAIM_EXPIRED),
        "%time_format%",
        timeFormat,
        "%owner%",
        Bukkit.getOfflinePlayer(claim.getOwner()).getName(),
        "%id%",
        claim.getUniqueID(),
        "%claim_displayName%",
        claim.getDisplayName());
    for (Player player : Bukkit.getOnlinePlayers())
      if (player.hasPermission("pearlclaim.alert.expired"))
        player.sendMessage(Text.toChatColor(message));
    Console.sendMessage(LogType.ANNOUNCE, message);
    deletionQueue.add(claim);
  }

  /*
   * This will inform admins about the IDs and locations of the claims that are
   * about to be deleted
   */
  public void notifyBefore() {
    // Delay 0 makes the first report run at once, then every 6000 ticks (five minutes). A claim
    // inside the 30-minute window can therefore be listed several times before it expires.
    new BukkitRunnable() {
      public void run() {

        // The version lookup rides on this timer and passes its result to plugin.setOnlineVersion
        // on every run.
        new UpdateChecker(plugin, 107989).getVersion(plugin::setOnlineVersion);

        // Keeps claims whose owner is offline and whose minutesLeft lies in 1..30. Unlimited (-1)
        // claims and claims already at 0 are left out; 30 is listed and 31 is not.
        List<Claim> claims = plugin.getClaimHolder().getContents().stream().filter(claim -> {
          if (Bukkit.getPlayer(claim.getOwner()) != null)
            return false;
          return claim.getMinutesLeft() <= 30 && claim.getMinutesLeft() > 0;
        }).collect(Collectors.toList());
        if (claims.size() == 0)
          return;
        // Only English and Spanish build a report; with any other language the task sends nothing.
        if (plugin.getConfiguration().language == Language.ENGLISH) {
          List<String> messages = new ArrayList<>();
          messages.add(" ");
          messages
              .add(Text.toChatColor("&eThe following claims will be deleted in 30 minutes or less..."));
          messages.add(" ");
          claims.forEach(claim -> {

            // The location is the world name followed by the x, y and z of the selection's center
            // point.
            String loc = claim.getSelection().getCenterPoint().getWorld().getName() + " " + claim.getSelection().getCenterPoint().getX() + " "
                + claim.getSelection().getCenterPoint().getY() + " " + claim.getSelection().getCenterPoint().getZ();

            String text = "&c- &5" + Bukkit.getOfflinePlayer(claim.getOwner()).getName() + "&6 " + claim.getUniqueID() + " &e" + loc
                + "  &7(&9" + claim.getMinutesLeft() + "&7)";
            messages.add(Text.toChatColor(text));
          });
          messages.add(" ");
          // Players with pearlclaim.admin get every line. The console gets one blank ANNOUNCE line
          // and then each message at LogType.NONE.
          for (Player player : Bukkit.getOnlinePlayers())
            if (player.hasPermission("pearlclaim.admin"))
              messages.forEach(player::sendMessage);
          Console.sendMessage(LogType.ANNOUNCE, " ");
          messages.forEach(m -> Console.sendMessage(LogType.NONE, m));
        } else if (plugin.getConfiguration().language == Language.SPANISH) {
          List<String> mensajes = new ArrayList<>();
          mensajes.add(" ");
          mensajes
              .add(Text.toChatColor("&eLos siguientes terrenos se eliminar\u00e1n en 30 minutos o menos..."));
          mensajes.add(" ");
          claims.forEach(claim -> {

            String ubicacion = claim.getSelection().getCenterPoint().getWorld().getName() + " " + claim.getSelection().getCenterPoint().getX()
                + " " + claim.getSelection().getCenterPoint().getY() + " " + claim.getSelection().getCenterPoint().getZ();

            String texto = "&c- &5" + Bukkit.getOfflinePlayer(claim.getOwner()).getName() + "&6 " + claim.getUniqueID() + " &7" + ubicacion
                + " &7(&9" + claim.getMinutesLeft() + "&7)";
            mensajes.add(Text.toChatColor(texto));
          });
          mensajes.add(" ");
          for (Player jugador : Bukkit.getOnlinePlayers())
            if (jugador.hasPermission("pearlclaim.admin"))
              mensajes.forEach(jugador::sendMessage);
          Console.sendMessage(LogType.ANNOUNCE, " ");
          mensajes.forEach(m -> Console.sendMessage(LogType.NONE, m));
        }
      }
    }.runTaskTimerAsynchronously(plugin, 0L, 6000L);
  }
}
