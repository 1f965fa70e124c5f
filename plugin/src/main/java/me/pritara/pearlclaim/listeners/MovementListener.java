/*
 * Turns the claim entrance, exit and switch events from the movement tracker into player feedback:
 * a chat line, a title with subtitle and an action bar, each taken from a language phrase for that
 * claim. A phrase that resolves to empty text suppresses only its own output. The listener also
 * cancels manipulation of armor stands kept in the plugin's list.
 */
package me.pritara.pearlclaim.listeners;

import me.pritara.pearlclaim.PearlClaim;
import me.pritara.pearlclaim.claim.Claim;
import me.pritara.pearlclaim.events.ClaimEntranceEvent;
import me.pritara.pearlclaim.events.ClaimExitEvent;
import me.pritara.pearlclaim.events.ClaimUpdateEvent;
import me.pritara.pearlclaim.lang.Phrase;
import me.pritara.visuals.Text;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerArmorStandManipulateEvent;

public class MovementListener implements Listener {

    private final PearlClaim plugin;

    public MovementListener(PearlClaim plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onEnter(ClaimEntranceEvent event) {
        Player player = event.getPlayer();
        Claim claim = event.getClaim();
        // The owner's UUID stands in for the name of an owner the server has never seen.
        String owner = claim.getOwnerName();
        String id = claim.getUniqueID();
        // %owner% and %id% are filled in here only for the chat line; the title and action bar use
        // the phrase exactly as the language manager returns it.
        String content = plugin.getLangManager().getPhrase(Phrase.ENTER_CLAIM, claim, player).replace("%owner%", owner).replace("%id%", id);
        // Title and action bar go out before the empty check, so an empty chat phrase still leaves
        // them shown.
        sendEntranceTitle(claim, player);
        sendEntranceActionBar(claim, player);
        if (content.isEmpty()) return;
        player.sendMessage(content);
    }

    private void sendEntranceActionBar(Claim claim, Player player) {
        String actionBar = plugin.getLangManager().getPhrase(Phrase.ENTER_CLAIM_ACTIONBAR, claim, player);
        if (actionBar.isEmpty()) return;
        // fromLegacyText turns the legacy color codes in the phrase into components that the
        // action bar accepts.
        BaseComponent component = new TextComponent(TextComponent.fromLegacyText(actionBar));
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, component);
    }

    @EventHandler
    public void onExit(ClaimExitEvent event) {
        // The player is looked up again by UUID; if they are no longer online, Bukkit returns null
        // and nothing is sent.
        Player player = Bukkit.getPlayer(event.getPlayer().getUniqueId());
        if (player == null) return;

        Claim claim = event.getClaim();
        String owner = claim.getOwnerName();
        String id = claim.getUniqueID();
        String content = plugin.getLangManager().getPhrase(Phrase.EXIT_CLAIM, claim, player).replace("%owner%", owner).replace("%id%", id);
        sendExitTitle(claim, player);
        sendExitActionBar(claim, player);
        if (content.isEmpty()) return;
        player.sendMessage(content);
    }

    private void sendExitActionBar(Claim claim, Player player) {
        String actionBar = plugin.getLangManager().getPhrase(Phrase.EXIT_CLAIM_ACTIONBAR, claim, player);
        if (actionBar.isEmpty()) return;
        BaseComponent component = new TextComponent(TextComponent.fromLegacyText(actionBar));
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, component);
    }

    @EventHandler
    public void onUpdate(ClaimUpdateEvent event) {
        Player player = event.getPlayer();
        Claim from = event.getFrom();
        Claim to = event.getTo();

        String fromOwner = from.getOwnerName();
        String fromId = from.getUniqueID();

        String toOwner = to.getOwnerName();
        String toId = to.getUniqueID();

        // A move straight from one claim to another sends only the two chat lines, exit of the old
        // claim first and then entrance of the new one, with no title or action bar.
        player.sendMessage(plugin.getLangManager().getPhrase(Phrase.EXIT_CLAIM, from, player).replace("%owner%", fromOwner).replace("%id%", fromId));
        player.sendMessage(plugin.getLangManager().getPhrase(Phrase.ENTER_CLAIM, to, player).replace("%owner%", toOwner).replace("%id%", toId));
    }

    @EventHandler
    public void standModify(PlayerArmorStandManipulateEvent event) {
        // Only stands held in the plugin's armor stand collection are protected; all others stay
        // editable.
        if (plugin.getArmorStands().contains(event.getRightClicked())) {
            event.setCancelled(true);
        }
    }

    public void sendEntranceTitle(Claim claim, Player player) {
        String title =  plugin.getLangManager().getPhrase(Phrase.ENTER_CLAIM_TITLE, claim, player);
        String subtitle = plugin.getLangManager().getPhrase(Phrase.ENTER_CLAIM_SUBTITLE, claim, player);
        // The title is skipped only when both parts are empty, so a single empty part still goes
        // out blank. Timings are in ticks: a 10 tick fade in, a 50 tick stay (2.5 seconds) and a
        // 20 tick fade out.
        if (title.isEmpty() && subtitle.isEmpty()) return;
        player.sendTitle(Text.toChatColor(title), Text.toChatColor(subtitle), 10, 50, 20);
    }

    public void sendExitTitle(Claim claim, Player player) {
        String title =  plugin.getLangManager().getPhrase(Phrase.EXIT_CLAIM_TITLE, claim, player);
        String subtitle = plugin.getLangManager().getPhrase(Phrase.EXIT_CLAIM_SUBTITLE, claim, player);
        if (title.isEmpty() && subtitle.isEmpty()) return;
        player.sendTitle(Text.toChatColor(title), Text.toChatColor(subtitle), 10, 50, 20);
    }
}
