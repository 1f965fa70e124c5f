/*
 * Converts regions from the EpicProtections or ProtectionStones plugins into PearlClaim claims,
 * started on behalf of a player. convert picks a converter from the enum; each converter first
 * checks that the source plugin is loaded and enabled, then starts a repeating Bukkit task. Each
 * run of that task handles one source region: it builds a Selection from two corner Points and a
 * centre Point, creates a Claim through the plugin's claim holder, and serializes it. Counters for
 * success, failure and position are shared between runs, and each run shows the player a progress
 * title, ending in a summary. The static helpers get the world height limits from the server's
 * package name and find the block at the centre of a box.
 */
package me.pritara.pearlclaim.utils;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import com.sk89q.worldguard.protection.regions.RegionContainer;

import dev.espi.protectionstones.PSGroupRegion;
import dev.espi.protectionstones.PSRegion;
import dev.espi.protectionstones.ProtectionStones;

import epicprotections.epicprotections.EpicProtections;
import epicprotections.epicprotections.Region.Region;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import me.pritara.generating.Generator;
import me.pritara.pearlclaim.PearlClaim;
import me.pritara.pearlclaim.claim.Claim;
import me.pritara.pearlclaim.claim.Point;
import me.pritara.pearlclaim.claim.Selection;
import me.pritara.pearlclaim.claim.UpgradeData;
import me.pritara.pearlclaim.console.Console;
import me.pritara.pearlclaim.console.LogType;
import me.pritara.storage.SerializeType;
import me.pritara.visuals.Text;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Has only static members and keeps no state between conversions; each conversion keeps its own
 * counters inside its task.
 */
public class PluginConverter {

    /**
     * Each constant holds the name the source plugin is registered under in Bukkit's plugin
     * manager, which isPluginInstalled looks up.
     */
    public enum from {
        EPIC_PROTECTIONS("EpicProtections"),
        PROTECTION_STONES("ProtectionStones");

        private final String pluginName;
        from(String pluginName) {
            this.pluginName = pluginName;
        }

        public String getPluginName() {
            return pluginName;
        }
    }
    /**
     * Compares by identity, so a null type matches neither branch and nothing happens.
     */
    public static void convert(from type, Player player, PearlClaim plugin) {
        if(type == from.EPIC_PROTECTIONS) convertFromEpicProtections(player, plugin);
        if(type == from.PROTECTION_STONES) fromProtectionStones(from.PROTECTION_STONES, player, plugin);
    }

    /**
     * Converting EpicProtection's claims into PearlClaim's claims.
     * @param player the player that clicked the converter
     */

    private static void convertFromEpicProtections(Player player, PearlClaim plugin) {
        // Passes only when the plugin is both registered and enabled, so a disabled
        // EpicProtections also stops the import here.
        if(!isPluginInstalled(from.EPIC_PROTECTIONS.getPluginName())) {
            player.closeInventory();
            player.sendMessage(Text.toChatColor("&cEpicProtections wasn't found on this server. Cancelling the process..."));
            return;
        }

        player.closeInventory();
        player.sendMessage(Text.toChatColor("&aStarting the process of importing all data from EpicProtections. This might take a while..."));

        // The anonymous task below may only capture effectively final variables, so these mutable
        // holders let its runs share and update the counts.
        AtomicInteger success = new AtomicInteger(0);
        AtomicInteger fail = new AtomicInteger(0);
        AtomicInteger counter = new AtomicInteger(0);
        // Records the size once at the start for the progress text, while the end test in the task
        // reads the live list size on every run.
        AtomicInteger listSize = new AtomicInteger(EpicProtections.getLoadedRegions().size());

        // With no regions the summary shows 0 successes and 0 failures straight away, and the
        // source plugin is disabled without starting the task.
        if(EpicProtections.getLoadedRegions().size() == 0) {
            player.sendMessage(" ");
            player.sendMessage(" ");
            player.sendMessage(" ");
            player.sendMessage(Text.toChatColor("&7All data from &bEpicProtections &7has been imported. Take a look at the results below..."));
            player.sendMessage(Text.toChatColor("&a&lSuccessful&f: &7" + success.get()));
            player.sendMessage(Text.toChatColor("&c&lFailed&f: &7" + fail.get()));
            player.sendTitle(" ", " ", 0, 0, 0);
            player.playSound(player.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 100, 1.2f);
            if(fail.get() > 0) player.sendMessage(Text.toChatColor("&8&oOn more details on why it failed, please take a look at the console."));
            player.sendMessage(" ");
            player.sendMessage(" ");
            player.sendMessage(" ");

            // requireNonNull throws if no plugin is registered under this name; the install check
            // at the start has already found it once.
            Bukkit.getServer().getPluginManager().disablePlugin(Objects.requireNonNull(Bukkit.getServer().getPluginManager().getPlugin("EpicProtections")));
            return;
        }

        // runTaskTimer with delay 0 and period 8 runs this on the server thread every 8 ticks, one
        // region per run, so 50 regions take about 400 ticks.
        new BukkitRunnable() {
            @Override
            public void run() {
                // all regions have been processed
                if(counter.get() == EpicProtections.getLoadedRegions().size()) {
                    player.sendMessage(" ");
                    player.sendMessage(" ");
                    player.sendMessage(" ");
                    player.sendMessage(Text.toChatColor("&7All data from &bEpicProtections &7has been imported. Take a look at the results below..."));
                    player.sendMessage(Text.toChatColor("&a&lSuccessful&f: &7" + success.get()));
                    player.sendMessage(Text.toChatColor("&c&lFailed&f: &7" + fail.get()));
                    player.sendTitle(" ", " ", 0, 0, 0);
                    player.playSound(player.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 100, 1.2f);
                    if(fail.get() > 0) player.sendMessage(Text.toChatColor("&8&oOn more details on why it failed, please take a look at the console."));
                    player.sendMessage(" ");
                    player.sendMessage(" ");
                    player.sendMessage(" ");
                    Bukkit.getServer().getPluginManager().disablePlugin(Objects.requireNonNull(Bukkit.getServer().getPluginManager().getPlugin("EpicProtections")));
                    cancel();
                    return;
                }

                // Reads by index; the counter advances after both a success and a failure, so a
                // failing region is never retried.
                Region region = EpicProtections.getLoadedRegions().get(counter.get());
                try {
                    // The owner value from the source region is turned into a UUID through
                    // Bukkit's offline-player lookup.
                    UUID uuid = Bukkit.getOfflinePlayer(region.getOwner()).getUniqueId();

                    // The claim is a square of side twice the radius around the centre, spanning
                    // the full world height; centre x 100 with radius 10 gives x from 90 to 110.
                    Location lowestLocation = new Location(region.getCenterPoint().getWorld(), intToDouble(region.getCenterPoint().getX() - region.getRadius()), intToDouble(yLowestLevel()), intToDouble(region.getCenterPoint().getZ() - region.getRadius()));
                    Location highestLocation = new Location(region.getCenterPoint().getWorld(), intToDouble(region.getCenterPoint().getX() + region.getRadius()), intToDouble(yHighestLevel()), intToDouble(region.getCenterPoint().getZ() + region.getRadius()));

                    Point lowest = new Point(lowestLocation);
                    Point highest = new Point(highestLocation);
                    // On a server using -64 and 319 the centre y is floor(127.5), which is 127.
                    Selection selection = new Selection(new Point(getCenterBlock(lowestLocation, highestLocation).getLocation()), lowest, highest);

                    // The source region's UUID is reused as the claim's id.
                    Claim claim = plugin.getClaimHolder().create(uuid, selection, region.getUUID(), new UpgradeData());
                    claim.setDefaultClaim(false);
                    claim.setCreationDate(1L);
                    claim.setMinutesLeft(-1);
                    claim.serialize(SerializeType.VOID);
                    // The source region's centre block is turned to air only after the claim has
                    // been serialized, so a region that fails keeps its block.
                    region.getSelection().getCenterPoint().setType(Material.AIR);
                    success.getAndIncrement();
                } catch (Exception e) {
                    // The stack trace goes to the console, and the loop moves on to the next
                    // region.
                    Console.sendMessage(LogType.ERROR, "Could not import the protection with the id " + region.getUUID() + ". Please let the developer of PearlClaim know of the following error ...\n" + ExceptionUtils.getStackTrace(e));
                    fail.getAndIncrement();
                }

                counter.getAndIncrement();
                // Truncates toward zero; 3 of 8 regions gives 37.5, shown as 37.
                int percent = (int) (counter.get() * 100.0f / listSize.get());
                // The title stays for 200 ticks and is resent every 8, so it stays visible until
                // the summary's blank title replaces it.
                player.sendTitle(Text.toChatColor("&b&lImporting Data"), Text.toChatColor("&a" + percent + "% &fcompleted &8| &7&o" + counter.get() + "/" + listSize.get()), 0, 200, 0);

            }
        }.runTaskTimer(plugin, 0, 8L);
    }

    private static void fromProtectionStones(from type, Player player, PearlClaim plugin) {
        if(!isPluginInstalled(from.PROTECTION_STONES.getPluginName())) {
            player.closeInventory();
            player.sendMessage(Text.toChatColor("&cProtectionStones wasn't found on this server. Cancelling the process..."));
            return;
        }

        player.closeInventory();
        player.sendMessage(Text.toChatColor("&aStarting the process of importing all data from ProtectionStones. This might take a while..."));

        AtomicInteger success = new AtomicInteger(0);
        AtomicInteger fail = new AtomicInteger(0);
        AtomicInteger counter = new AtomicInteger(0);
        // Every region is collected up front from each loaded world's WorldGuard region manager,
        // keeping only those ProtectionStones recognises.
        List<PSRegion> regions = new ArrayList<>();
        RegionContainer container = WorldGuard.getInstance().getPlatform().getRegionContainer();
        Bukkit.getWorlds().forEach(world -> {
            RegionManager regionManager = container.get(BukkitAdapter.adapt(world));
            // A world without WorldGuard region support has no region manager, so nothing to collect.
            if(regionManager == null) return;

            for(ProtectedRegion region : regionManager.getRegions().values()) {
                if(!ProtectionStones.isPSRegion(region)) continue;
                regions.add(PSRegion.fromWGRegion(world, region));
            }
        });
        // Fixed when collection ends; both the end test and the percentage use this value.
        int size = regions.size();

        new BukkitRunnable() {
            @Override
            public void run() {
                try {
                    // running past the end of the list ends the conversion (see catch block)
                    PSRegion region = regions.get(counter.get());

                    // A group region consists of several merged regions; each one becomes its own claim
                    if((region instanceof PSGroupRegion)) {
                        ((PSGroupRegion) region).getMergedRegions().forEach(psMergedRegion -> {
                            // The first owner becomes the claim's owner; an empty owner list
                            // throws, and the whole group is counted as failed.
                            UUID uuid = psMergedRegion.getOwners().get(0);
                            // A yRadius of -1 means the claim spans the whole world height instead
                            // of the WorldGuard region's own y range.
                            boolean infinite = Objects.requireNonNull(psMergedRegion.getTypeOptions(), "One of PS block type's y radius is null...").yRadius == -1;

                            // min-max Y
                            int minimumY = infinite ? yLowestLevel() : psMergedRegion.getWGRegion().getMinimumPoint().getY();
                            int maximumY = infinite ? yHighestLevel() : psMergedRegion.getWGRegion().getMaximumPoint().getY();

                            // Each region has 2 points, [1] and [2]
                            Point lowest = new Point(psMergedRegion.getWorld(), psMergedRegion.getWGRegion().getMinimumPoint().getX(), minimumY,
                                    psMergedRegion.getWGRegion().getMinimumPoint().getZ());
                            Point highest = new Point(psMergedRegion.getWorld(), psMergedRegion.getWGRegion().getMaximumPoint().getX(), maximumY,
                                    psMergedRegion.getWGRegion().getMaximumPoint().getZ());

                            Block centerBlock = getCenterBlock(lowest.getLocation(), highest.getLocation());

                            Selection selection = new Selection(new Point(centerBlock.getLocation()), lowest, highest);
                            // A new id is made for each merged region, because one group gives
                            // several claims.
                            String newID = Generator.randomText("aaaaaD");
                            Claim claim = plugin.getClaimHolder().create(uuid, selection, newID, new UpgradeData());

                            // Copies members but skips the owner, so the owner is not also added
                            // as a member.
                            psMergedRegion.getMembers().forEach(m -> {
                                if(m.equals(uuid)) return;
                                claim.getMembers().addUser(m);
                            });

                            claim.setDefaultClaim(false);
                            claim.setCreationDate(1L);
                            claim.setMinutesLeft(-1);
                            // Puts a dirt block at the centre and sets the claim's spawn just
                            // above it.
                            getLowestBlock(claim);
                            claim.serialize(SerializeType.VOID);
                        });
                        // A group counts as one success however many claims it produced; if a
                        // merged region throws partway through, the claims already stored stay,
                        // and the group is counted as failed and not deleted.
                        success.getAndIncrement();
                        // The group region is deleted only after all of its merged regions have
                        // been turned into claims.
                        region.deleteRegion(true);

                    } else {
                        UUID uuid = region.getOwners().get(0);
                        boolean infinite = Objects.requireNonNull(region.getTypeOptions(), "One of PS block type's y radius is null...").yRadius == -1;

                        // min-max Y
                        int minimumY = infinite ? yLowestLevel() : region.getWGRegion().getMinimumPoint().getY();
                        int maximumY = infinite ? yHighestLevel() : region.getWGRegion().getMaximumPoint().getY();

                        // Each region has 2 points, [1] and [2]
                        Point lowest = new Point(region.getWorld(), region.getWGRegion().getMinimumPoint().getX(), minimumY, region.getWGRegion().getMinimumPoint().getZ());
                        Point highest = new Point(region.getWorld(), region.getWGRegion().getMaximumPoint().getX(), maximumY, region.getWGRegion().getMaximumPoint().getZ());

                        Block centerBlock = getCenterBlock(lowest.getLocation(), highest.getLocation());

                        Selection selection = new Selection(new Point(centerBlock.getLocation()), lowest, highest);
                        String newID = Generator.randomText("aaaaaD");
                        Claim claim = plugin.getClaimHolder().create(uuid, selection, newID, new UpgradeData());

                        region.getMembers().forEach(m -> {
                            if(m.equals(uuid)) return;
                            claim.getMembers().addUser(m);
                        });

                        claim.setDefaultClaim(false);
                        claim.setCreationDate(1L);
                        claim.setMinutesLeft(-1);
                        getLowestBlock(claim);
                        claim.serialize(SerializeType.VOID);
                        // The region is deleted and counted only once its claim is stored.
                        region.deleteRegion(true);
                        success.getAndIncrement();
                    }

                } catch (Exception e) {
                    // Reading past the end of the list is how this loop ends; any other exception,
                    // an index one from a region included, is counted as a failure.
                    if(counter.get() >= size) {
                        // With no regions the first run lands here at once, so the summary appears
                        // before any percentage is worked out.
                        endAndStatus(player, plugin, success, fail);
                        cancel();
                        return;
                    }
                    fail.getAndIncrement();
                    // The counter is still below size here, so this get is in range and names the
                    // failing region.
                    Console.sendMessage(LogType.WARNING, "Could not convert " + regions.get(counter.get()).getName() + "...\n" + ExceptionUtils.getStackTrace(e));
                }

                counter.getAndIncrement();
                // For 2 of 7 regions this gives 28.57…, shown as 28.
                int percent = (int) (counter.get() * 100.0f / size);
                player.sendTitle(Text.toChatColor("&b&lImporting Data"), Text.toChatColor("&a" + percent + "% &fcompleted &8| &7&o" + counter.get() + "/" + size), 0, 200, 0);
            }
        }.runTaskTimer(plugin, 0, 7L);
    }

    /**
     * Shows the same counts as the EpicProtections summary, but leaves ProtectionStones enabled
     * and adds a note about merged regions; the blank title clears the progress title.
     */
    private static void endAndStatus(Player player, PearlClaim plugin, AtomicInteger success, AtomicInteger fail) {
        player.sendMessage(" ");
        player.sendMessage(" ");
        player.sendMessage(" ");
        player.sendMessage(Text.toChatColor("&7All data from &bProtectionStones &7has been imported. Take a look at the results below..."));
        player.sendMessage(" ");
        player.sendMessage(Text.toChatColor("&a&lSuccessful&f: &7" + success.get()));
        player.sendMessage(Text.toChatColor("&c&lFailed&f: &7" + fail.get()));
        player.sendTitle(" ", " ", 0, 0, 0);
        player.playSound(player.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 100, 1.2f);
        if(fail.get() > 0) player.sendMessage(Text.toChatColor("&8&oOn more details on why it failed, please take a look at the console."));
        player.sendMessage(" ");
        player.sendMessage(Text.toChatColor("&c&o Keep in mind that if two or more regions in ProtectionStones were merged, then other players will end up with different claims created. To fix this issue the player can simply store, and replace the claim in another place, or upgrade the size. If the player leaves it, as it might be in a claimEnter/Exit loop. (won't affect the server)"));
        player.sendMessage(" ");
        player.sendMessage(" ");
    }

    /**
     * A widening conversion, exact for every int value.
     */
    public static double intToDouble(int num) {
        return num;
    }

    /**
     * getPlugin returns null for a name that is not registered, which counts as not installed.
     */
    private static boolean isPluginInstalled(String pluginName) {
        Plugin plugin = Bukkit.getServer().getPluginManager().getPlugin(pluginName);
        return plugin != null && plugin.isEnabled();
    }

    public static int yLowestLevel() {
        // Versions above 17 use -64 to 319 and others 0 to 255; the no-segment fallback of
        // Integer.MAX_VALUE picks the newer range.
        return getServerVersion() > 17 ? -64 : 0;
    }

    public static int yHighestLevel() {
        return getServerVersion() > 17 ? 319 : 255;
    }

    private static int getServerVersion() {
        // Integer.parseInt throws if the second segment after splitting is not a number.
        String packageName = Bukkit.getServer().getClass().getPackage().getName();
        // The server class package ends in a segment like v1_18_R1, or, on recent releases, in none.
        String[] version = packageName.substring(packageName.lastIndexOf('.') + 1).split("_"); // v1_XX_R1
        // "v1_18_R1" splits into "v1", "18" and "R1", giving 18; no version segment counts as newer than any.
        return version.length > 1 ? Integer.parseInt(version[1]) : Integer.MAX_VALUE; // Will return "XX" (i.e 18)
    }

    /**
     * Despite its name this sets no search for a lowest block: it turns the centre block to dirt
     * as a floor and sets the spawn one block up, centred on it, so a centre at 100, 127, 100
     * gives a spawn at 100.5, 128, 100.5.
     */
    private static void getLowestBlock(Claim claim) {
        Location location = claim.getSelection().getCenterPoint().getLocation();
        claim.getSelection().getCenterPoint().getLocation().getBlock().setType(Material.DIRT);
        claim.setSpawnLocation(new Point(location.add(0.5, 1, 0.5)));
    }

    /**
     * Gets the block in the middle of the area spanned by two locations.
     * @return a Block
     */
    public static Block getCenterBlock(Location loc1, Location loc2) {
        // The world comes from the first location only, so both locations are expected to be in
        // the same world.
        World world = loc1.getWorld();
        double x1 = Math.min(loc1.getX(), loc2.getX());
        double y1 = Math.min(loc1.getY(), loc2.getY());
        double z1 = Math.min(loc1.getZ(), loc2.getZ());
        double x2 = Math.max(loc1.getX(), loc2.getX());
        double y2 = Math.max(loc1.getY(), loc2.getY());
        double z2 = Math.max(loc1.getZ(), loc2.getZ());
        // Works from the min and max of each axis, so the order of the two locations does not
        // matter.
        double centerX = (x1 + x2) / 2;
        double centerY = (y1 + y2) / 2;
        double centerZ = (z1 + z2) / 2;
        // The block holding the centre; corners at x 90 and 110 give block x 100, at -20 and -11 block -16.
        return world.getBlockAt((int) Math.floor(centerX), (int) Math.floor(centerY), (int) Math.floor(centerZ));
    }

    /**
     * @return true if under the selection there is void or if there is not enough space to spawn a player
     */
    public static boolean isVoidOrWall(Location location) {
        // Air at the location itself means there is nothing to stand on.
        if(location.getBlock().getType().isAir()) return true;
        // Clones are used so that add does not move the caller's location.
        Location feet = location.clone().add(0, 1, 0);
        Location head = location.clone().add(0, 2, 0);
        // Reports a wall when either block above the location is solid, as a player needs both.
        return feet.getBlock().getType().isSolid() || head.getBlock().getType().isSolid();
    }
}
