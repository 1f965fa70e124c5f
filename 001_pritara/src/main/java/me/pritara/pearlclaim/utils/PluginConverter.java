/*
 * Imports protection regions from the EpicProtections or ProtectionStones plugin into this
 * plugin's claims, starting from convert with the chosen source. Each importer first checks that
 * the source plugin is enabled. A BukkitRunnable on a repeating timer then converts one source
 * region per run, so a long list is spread over many server ticks. Shared AtomicIntegers carry the
 * index and the success and failure counts from one run to the next, and each run updates a
 * progress title for the player. The static helpers supply the world height range from the server
 * version, the center block of a box and the spawn point on top of that block.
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

public class PluginConverter {

    /**
     * Names each supported source; getPluginName is the name looked up in the plugin manager to
     * check that the source is present and enabled.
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
     * A null or unknown type matches neither check, so nothing happens. The import itself runs
     * later on the timer, so this returns before any region is converted.
     */
    public static void convert(from type, Player player, PearlClaim plugin) {
        if (type == from.EPIC_PROTECTIONS) convertFromEpicProtections(player, plugin);
        if (type == from.PROTECTION_STONES) fromProtectionStones(from.PROTECTION_STONES, player, plugin);

    }



    /* CODE BLOCK FOR EPIC PROTECTIONS */



    // Converting from epicProtections start here...
    private static void convertFromEpicProtections(Player player, PearlClaim plugin) {
        // If the plugin is missing or disabled, the process stops here before any region or
        // message about progress is touched.
        if (!isPluginInstalled(from.EPIC_PROTECTIONS.getPluginName())) {
            player.closeInventory();
            player.sendMessage(Text.toChatColor("&cEpicProtections wasn't found on this server. Cancelling the process..."));
            return;
        }
        player.closeInventory();
        player.sendMessage(Text.toChatColor("&aStarting the process of importing all data from EpicProtections. This might take a while..."));
        // These counters are shared with the timer task below; counter is both the index of the
        // next region to convert and the number already handled.
        AtomicInteger success = new AtomicInteger(0);
        AtomicInteger fail = new AtomicInteger(0);
        AtomicInteger counter = new AtomicInteger(0);
        // listSize is read once and used only for the progress title; the stop check inside the
        // task compares against the live list size on every run.
        AtomicInteger listSize = new AtomicInteger(EpicProtections.getLoadedRegions().size());
        // With no regions, the report shows 0 successes and 0 failures at once and EpicProtections
        // is disabled without starting the timer.
        if (EpicProtections.getLoadedRegions().size() == 0) {
            player.sendMessage(" ");
            player.sendMessage(" ");
            player.sendMessage(" ");
            player.sendMessage(Text.toChatColor("&7All data from &bEpicProtections &7has been imported. Take a look at the results below..."));
            player.sendMessage(Text.toChatColor("&a&lSuccessful&f: &7" + success.get()));
            player.sendMessage(Text.toChatColor("&c&lFailed&f: &7" + fail.get()));
            player.sendTitle(" ", " ", 0, 0, 0);
            player.playSound(player.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 100, 1.2f);
            if (fail.get() > 0) player.sendMessage(Text.toChatColor("&8&oOn more details on why it failed, please take a look at the console."));
            player.sendMessage(" ");
            player.sendMessage(" ");
            player.sendMessage(" ");
            Bukkit.getServer().getPluginManager().disablePlugin(Objects.requireNonNull(Bukkit.getServer().getPluginManager().getPlugin("EpicProtections")));
            return;
        }

        // Runs on the main thread every 8 ticks with no initial delay, one region per run; at 20
        // ticks per second, 50 regions take about 20 seconds.
        new BukkitRunnable() {
            @Override
            public void run() {
                // The end is reached once counter equals the live list size; the report and
                // disable mirror the empty-list branch, and cancel stops further runs.
                if (counter.get() == EpicProtections.getLoadedRegions().size()) {
                    player.sendMessage(" ");
                    player.sendMessage(" ");
                    player.sendMessage(" ");
                    player.sendMessage(Text.toChatColor("&7All data from &bEpicProtections &7has been imported. Take a look at the results below..."));
                    player.sendMessage(Text.toChatColor("&a&lSuccessful&f: &7" + success.get()));
                    player.sendMessage(Text.toChatColor("&c&lFailed&f: &7" + fail.get()));
                    player.sendTitle(" ", " ", 0, 0, 0);
                    player.playSound(player.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 100, 1.2f);
                    if (fail.get() > 0) player.sendMessage(Text.toChatColor("&8&oOn more details on why it failed, please take a look at the console."));
                    player.sendMessage(" ");
                    player.sendMessage(" ");
                    player.sendMessage(" ");
                    Bukkit.getServer().getPluginManager().disablePlugin(Objects.requireNonNull(Bukkit.getServer().getPluginManager().getPlugin("EpicProtections")));
                    this.cancel();
                    return;
                }
                // The region is read before the try so that the catch can log its id.
                Region region = EpicProtections.getLoadedRegions().get(counter.get());
                try {
                    UUID uuid = Bukkit.getOfflinePlayer(region.getOwner()).getUniqueId();
                    // The claim box is a square of side 2 × radius + 1 around the center, spanning
                    // the full world height: center (100, 70, -20) with radius 15 on a 1.18 server
                    // gives corners (85, -64, -35) and (115, 319, -5).
                    Location lowestLocation = new Location(region.getCenterPoint().getWorld(), intToDouble(region.getCenterPoint().getX() - region.getRadius()), intToDouble(yLowestLevel()), intToDouble(region.getCenterPoint().getZ() - region.getRadius()));
                    Location highestLocation = new Location(region.getCenterPoint().getWorld(), intToDouble(region.getCenterPoint().getX() + region.getRadius()), intToDouble(yHighestLevel()), intToDouble(region.getCenterPoint().getZ() + region.getRadius()));
                    Point lowest = new Point(lowestLocation);
                    Point highest = new Point(highestLocation);
                    // The claim's center point is the region's own center, not a midpoint computed
                    // from the corners.
                    Selection selection = new Selection(new Point(region.getCenterPoint().getLocation()), lowest, highest);
                    // The new claim reuses the source region's UUID as its id, so the claim can be
                    // matched back to the region it came from.
                    Claim claim = plugin.getClaimHolder().create(uuid, selection, region.getUUID(), new UpgradeData());
                    claim.setDefaultClaim(false);
                    claim.setCreationDate(1L);
                    claim.setExpirationDate(1L);
                    claim.serialize(SerializeType.VOID);
                    // The source's center block is cleared only after the claim is saved, so a
                    // region that fails earlier keeps its block.
                    region.getSelection().getCenterPoint().setType(Material.AIR);
                    success.getAndIncrement();
                } catch (Exception e) {
                    // The failure is logged with its stack trace and counted, and the import moves
                    // on to the next region instead of stopping.
                    Console.sendMessage(LogType.ERROR, "Could not import the protection with the id " + region.getUUID() + ". Please let the developer of PearlClaim know of the following error ...\n" + ExceptionUtils.getStackTrace(e));
                    fail.getAndIncrement();
                }
                // counter advances after both success and failure, so one bad region never stalls
                // the timer.
                counter.getAndIncrement();
                // Progress uses the fixed listSize in floating point and is then truncated: 1 of 3
                // gives 33% and 2 of 3 gives 66%.
                int percent = (int) ((counter.get() * 100.0F) / (listSize.get()));
                // The title lasts 200 ticks with no fade, so it stays visible between runs 8 ticks
                // apart; the end branch clears it with blank text.
                player.sendTitle(Text.toChatColor("&b&lImporting Data"), Text.toChatColor("&a" + percent + "% &fcompleted &8| &7&o" + counter.get() + "/" + listSize.get()), 0, 200, 0);
            }
        }.runTaskTimer(plugin, 0, 8);
    }

    // CODE BLOCK FOR PROTECTION STONES...

    // Converting from protectionStones start here
    private static void fromProtectionStones(from type, Player player, PearlClaim plugin) {
        if (!isPluginInstalled(from.PROTECTION_STONES.getPluginName())) {
            player.closeInventory();
            player.sendMessage(Text.toChatColor("&cProtectionStones wasn't found on this server. Cancelling the process..."));
            return;
        }
        player.closeInventory();
        player.sendMessage(Text.toChatColor("&aStarting the process of importing all data from ProtectionStones. This might take a while..."));
        AtomicInteger success = new AtomicInteger(0);
        AtomicInteger fail = new AtomicInteger(0);
        AtomicInteger counter = new AtomicInteger(0);
        // Every ProtectionStones region in every loaded world is gathered into this list up front,
        // in one pass before conversion starts, and the timer then walks the list by index.
        List<PSRegion> regions = new ArrayList<>();
        RegionContainer container = WorldGuard.getInstance().getPlatform().getRegionContainer();
        Bukkit.getWorlds().forEach(world -> {
            // container.get returns null for a world without a region manager; such a world has
            // nothing to collect.
            RegionManager regionManager = container.get(BukkitAdapter.adapt(world));
            if (regionManager == null) return;
            for (ProtectedRegion region : regionManager.getRegions().values()) {
                if (ProtectionStones.isPSRegion(region)) {
                    regions.add(PSRegion.fromWGRegion(world, region));
                }
            }
        });
        // size is fixed here; both the end check in the catch and the progress percentage use it.
        int size = regions.size();
        // Runs every 7 ticks from the first tick. Each run takes one list entry; with an empty
        // list the first run ends at once through the catch.
        new BukkitRunnable() {
            @Override
            public void run() {
                try {
                    PSRegion region = regions.get(counter.get());
                    // A group region becomes one claim for each merged region, yet counts as a
                    // single success and is deleted as a whole only after all of its merged
                    // regions have converted. If one merged region throws, the group counts as one
                    // failure and is not deleted, while the claims already made for the earlier
                    // merged regions stay.
                    if (region instanceof PSGroupRegion) { // gets all regions that contain multiple other regions...

                        ((PSGroupRegion) region).getMergedRegions().forEach(psMergedRegion -> {
                            // The first listed owner becomes the claim owner; an empty owner list
                            // throws, and the region is counted as failed.
                            UUID uuid = psMergedRegion.getOwners().get(0);
                            // A yRadius of -1 is treated as infinite and gets the full world
                            // height; any other value keeps the WorldGuard region's own minimum
                            // and maximum Y.
                            boolean infinite = (Objects.requireNonNull(psMergedRegion.getTypeOptions(), "One of PS block type's y radius is null...").yRadius == -1);
                            int minimumY = infinite ? yLowestLevel() : psMergedRegion.getWGRegion().getMinimumPoint().getY();
                            int maximumY = infinite ? yHighestLevel() : psMergedRegion.getWGRegion().getMaximumPoint().getY();
                            Point lowest = new Point(psMergedRegion.getWorld(), psMergedRegion.getWGRegion().getMinimumPoint().getX(), minimumY, psMergedRegion.getWGRegion().getMinimumPoint().getZ());
                            Point highest = new Point(psMergedRegion.getWorld(), psMergedRegion.getWGRegion().getMaximumPoint().getX(), maximumY, psMergedRegion.getWGRegion().getMaximumPoint().getZ());
                            // The center comes from the corners: X 0..15, Y -64..319 and Z 0..15
                            // give block (7, 127, 7).
                            Block centerBlock = getCenterBlock(lowest.getLocation(), highest.getLocation());
                            Selection selection = new Selection(new Point(centerBlock.getLocation()), lowest, highest);
                            // Each claim made here gets a fresh random id from Generator rather
                            // than an id taken from the source region.
                            String newID = Generator.randomText("aaaaaD");
                            Claim claim = plugin.getClaimHolder().create(uuid, selection, newID, new UpgradeData());
                            // Members are copied without the owner, so the owner is not also
                            // listed as a member.
                            psMergedRegion.getMembers().forEach(m -> {
                                if (m.equals(uuid)) return;
                                claim.getMembers().addUser(m);
                            });
                            claim.setDefaultClaim(false);
                            claim.setCreationDate(1L);
                            claim.setExpirationDate(1L);
                            // The center block becomes dirt and the spawn is set on top of it
                            // before serialize runs, so the saved claim includes the spawn.
                            getLowestBlock(claim);
                            claim.serialize(SerializeType.VOID);
                        });

                        success.getAndIncrement();
                        region.deleteRegion(true);
                    } else {
                        UUID uuid = region.getOwners().get(0);
                        boolean infinite = (Objects.requireNonNull(region.getTypeOptions(), "One of PS block type's y radius is null...").yRadius == -1);
                        int minimumY = infinite ? yLowestLevel() : region.getWGRegion().getMinimumPoint().getY();
                        int maximumY = infinite ? yHighestLevel() : region.getWGRegion().getMaximumPoint().getY();
                        Point lowest = new Point(region.getWorld(), region.getWGRegion().getMinimumPoint().getX(), minimumY, region.getWGRegion().getMinimumPoint().getZ());
                        Point highest = new Point(region.getWorld(), region.getWGRegion().getMaximumPoint().getX(), maximumY, region.getWGRegion().getMaximumPoint().getZ());
                        Block centerBlock = getCenterBlock(lowest.getLocation(), highest.getLocation());
                        Selection selection = new Selection(new Point(centerBlock.getLocation()), lowest, highest);
                        String newID = Generator.randomText("aaaaaD");
                        Claim claim = plugin.getClaimHolder().create(uuid, selection, newID, new UpgradeData());
                        region.getMembers().forEach(m -> {
                            if (m.equals(uuid)) return;
                            claim.getMembers().addUser(m);
                        });
                        claim.setDefaultClaim(false);
                        claim.setCreationDate(1L);
                        claim.setExpirationDate(1L);
                        getLowestBlock(claim);
                        claim.serialize(SerializeType.VOID);
                        // The source region is deleted and success counted only once the claim
                        // is saved.
                        region.deleteRegion(true);
                        success.getAndIncrement();
                    }
                } catch (Exception e) {
                    // Running past the end of the list is how the run finishes. Any other
                    // exception, an index one inside the conversion included, is a failure.
                    if (counter.get() >= size) {
                        endAndStatus(player, plugin, success, fail);
                        this.cancel();
                        return;
                    }
                    // The failed entry is skipped, since counter still advances below.
                    fail.getAndIncrement();
                    // This looks up the same index that just failed, which exists here.
                    Console.sendMessage(LogType.WARNING, "Could not convert " + regions.get(counter.get()).getName() + "...\n" + ExceptionUtils.getStackTrace(e));
                }
                counter.getAndIncrement();
                int percent = (int) ((counter.get() * 100.0F) / size);
                player.sendTitle(Text.toChatColor("&b&lImporting Data"), Text.toChatColor("&a" + percent + "% &fcompleted &8| &7&o" + counter.get() + "/" + size), 0, 200, 0);
            }
        }.runTaskTimer(plugin, 0, 7);
    }

    /**
     * Prints the ProtectionStones summary and clears the progress title; unlike the
     * EpicProtections end, it leaves the source plugin enabled.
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
        if (fail.get() > 0) player.sendMessage(Text.toChatColor("&8&oOn more details on why it failed, please take a look at the console."));
        player.sendMessage(" ");
        player.sendMessage(Text.toChatColor("&c&o Keep in mind that if two or more regions in ProtectionStones were merged, then other players will end up with different claims created. To fix this issue the player can simply store, and replace the claim in another place, or upgrade the size. If the player leaves it, as it might be in a claimEnter/Exit loop. (won't affect the server)"));
        player.sendMessage(" ");
        player.sendMessage(" ");
    }

    // UTILS

    public static double intToDouble(int num) {
        return num;
    }

    /**
     * True only when the plugin is both registered and enabled; a plugin that is present but
     * disabled counts as missing.
     */
    private static boolean isPluginInstalled(String pluginName) {
        Plugin plugin = Bukkit.getServer().getPluginManager().getPlugin(pluginName);
        return plugin != null && plugin.isEnabled();
    }

   /**
    * Bottom Y used for full-height claims: 0 up to 1.17 and -64 from 1.18 on, including when the
    * version cannot be read.
    */
   public static int yLowestLevel() {
        int dimension = 0;
        if (PluginConverter.getServerVersion() > 17) dimension = -64;
        return dimension;
   }

    /**
     * Top Y paired with yLowestLevel: 255 up to 1.17 and 319 from 1.18 on.
     */
    public static int yHighestLevel() {
        int dimension = 255;
        if (PluginConverter.getServerVersion() > 17) dimension = 319;
        return dimension;
    }

    /**
     * Reads the minor version from the server's implementation package name: the part after the
     * last dot, then the second "_" field. A package name with no such segment, as on recent
     * releases, counts as newer than any.
     */
    private static int getServerVersion() {
        String packageName = Bukkit.getServer().getClass().getPackage().getName();
        // For a package such as org.bukkit.craftbukkit.v1_16_R3, the last segment v1_16_R3 splits
        // into v1, 16 and R3, giving 16, so the heights are 0 and 255.
        String[] version = packageName.substring(packageName.lastIndexOf('.') + 1).split("_");
        return version.length > 1 ? Integer.parseInt(version[1]) : Integer.MAX_VALUE;
    }

    /**
     * Turns the claim's center block into dirt and puts the spawn on top of it, centered in the
     * block: center (10, 64, -3) gives spawn (10.5, 65, -2.5).
     */
    private static void getLowestBlock(Claim claim) {
        Location location = claim.getSelection().getCenterPoint().getLocation();
        claim.getSelection().getCenterPoint().getLocation().getBlock().setType(Material.DIRT);
        claim.setSpawnLocation(new Point(location.add(0.5,1,0.5)));
    }

    /**
     * Returns the block at the midpoint of the box in whichever order the corners are given. The
     * midpoint is floored to the block holding it, so a negative midpoint such as -2.5 gives -3.
     */
    public static Block getCenterBlock(Location loc1, Location loc2) {
        World world = loc1.getWorld();

        double x1 = Math.min(loc1.getX(), loc2.getX());
        double y1 = Math.min(loc1.getY(), loc2.getY());
        double z1 = Math.min(loc1.getZ(), loc2.getZ());
        double x2 = Math.max(loc1.getX(), loc2.getX());
        double y2 = Math.max(loc1.getY(), loc2.getY());
        double z2 = Math.max(loc1.getZ(), loc2.getZ());

        double centerX = (x1 + x2)/2;
        double centerY = (y1 + y2)/2;
        double centerZ = (z1 + z2)/2;
        return world.getBlockAt((int) Math.floor(centerX), (int) Math.floor(centerY), (int) Math.floor(centerZ));
    }

    /**
     * True if the block is air, or if either of the two blocks above it is solid, leaving no room
     * for a player.
     */
    public static boolean isVoidOrWall(Location location) {
       // A stone block with air at feet and head gives false; a block with stone one or two above
       // gives true.
       if (location.getBlock().getType().isAir()) return true;
        Location feet = location.clone().add(0, 1,0);
        Location head = location.clone().add(0, 2,0);
       return feet.getBlock().getType().isSolid() || head.getBlock().getType().isSolid();
    }
}
