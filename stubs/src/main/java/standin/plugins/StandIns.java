// Stand-in control: installs the stand-ins of the outside plug-ins the project talks to (Vault with an
// economy and a permission provider, PlaceholderAPI, WorldGuard, ProtectionStones, EpicProtections) on
// a stand-in server, and the host lines that feed them:
//   money <player> [<amount>]                                  set (or show) a Vault balance
//   placeholder <player> <text>                                print the text with PlaceholderAPI placeholders filled
//   wg define <id> <world> <x1> <y1> <z1> <x2> <y2> <z2>       a WorldGuard cuboid region
//   ps define <id> <world> <x1> <y1> <z1> <x2> <y2> <z2> <owner> [<member>...] [yradius=<n>]
//                                                              a ProtectionStones region (yradius -1 = whole height;
//                                                              default half the region's height)
//   ps merge <group-id> <world> <id> <id>...                   merge ProtectionStones regions into a group region
//   ep define <id> <world> <x> <y> <z> <radius> <owner>        an EpicProtections region around the centre block
// Player names map to the UUID of the online (or known) player of that name, else the offline UUID.
package standin.plugins;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import dev.espi.protectionstones.ProtectionStones;

import epicprotections.epicprotections.EpicProtections;
import epicprotections.epicprotections.Region.CenterPoint;
import epicprotections.epicprotections.Region.Region;

import me.clip.placeholderapi.PlaceholderAPI;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.plugin.ServicePriority;

import standin.v1_19_4.StandInServer;

public final class StandIns {

    private static StandInServer server;
    private static StandInEconomy economy;

    private StandIns() {
    }

    /** Registers the stand-in plug-ins, the Vault services and the host lines; clears earlier state. */
    public static void install(StandInServer standInServer) {
        server = standInServer;
        WorldGuard.reset();
        PSStore.reset();
        PlaceholderRegistry.reset();
        EpicProtections.getLoadedRegions().clear();

        StandInPlugin vault = new StandInPlugin();
        server.registerStandInPlugin(vault, "Vault", "1.7.3");
        server.registerStandInPlugin(new StandInPlugin(), "PlaceholderAPI", "2.11.3");
        server.registerStandInPlugin(new WorldGuardPlugin(), "WorldGuard", "7.0.8");
        server.registerStandInPlugin(new ProtectionStones(), "ProtectionStones", "2.10.2");
        server.registerStandInPlugin(new EpicProtections(), "EpicProtections", "1.0.0");

        economy = new StandInEconomy();
        server.getServicesManager().register(Economy.class, economy, vault, ServicePriority.Normal);
        server.getServicesManager().register(Permission.class, new StandInPermission(server), vault, ServicePriority.Normal);

        server.addLineHandler(StandIns::handle);
    }

    private static boolean handle(String line) {
        String trimmed = line.trim();
        String[] words = trimmed.split("\\s+");
        try {
            switch (words[0]) {
                case "money":
                    money(words);
                    return true;
                case "placeholder":
                    placeholder(trimmed, words);
                    return true;
                case "wg":
                    if (words.length > 1 && words[1].equals("define")) wgDefine(words);
                    else return false;
                    return true;
                case "ps":
                    if (words.length > 1 && words[1].equals("define")) psDefine(words);
                    else if (words.length > 1 && words[1].equals("merge")) psMerge(words);
                    else return false;
                    return true;
                case "ep":
                    if (words.length > 1 && words[1].equals("define")) epDefine(words);
                    else return false;
                    return true;
                default:
                    return false;
            }
        } catch (NumberFormatException e) {
            server.print("not a number: " + e.getMessage().replaceFirst("^For input string: ", ""));
            return true;
        } catch (IllegalArgumentException e) {
            server.print(e.getMessage());
            return true;
        }
    }

    private static void money(String[] words) {
        if (words.length != 2 && words.length != 3) throw new IllegalArgumentException("usage: money <player> [<amount>]");
        UUID id = uuidOf(words[1]);
        if (words.length == 3) economy.setBalance(id, Double.parseDouble(words[2]));
        server.print("money " + words[1] + " " + StandInServer.number(economy.getBalance(id)));
    }

    private static void placeholder(String line, String[] words) {
        if (words.length < 3) throw new IllegalArgumentException("usage: placeholder <player> <text>");
        String text = line.split("\\s+", 3)[2];
        Player online = onlinePlayer(words[1]);
        OfflinePlayer player = online != null ? online : Bukkit.getOfflinePlayer(uuidOf(words[1]));
        server.print(PlaceholderAPI.setPlaceholders(player, text));
    }

    private static void wgDefine(String[] words) {
        if (words.length != 10) throw new IllegalArgumentException("usage: wg define <id> <world> <x1> <y1> <z1> <x2> <y2> <z2>");
        World world = world(words[3]);
        ProtectedRegion region = cuboid(words[2], words, 4);
        manager(world).addRegion(region);
        server.print("wg region " + region.getId() + " in " + world.getName() + " " + region.getMinimumPoint() + "-" + region.getMaximumPoint());
    }

    private static void psDefine(String[] words) {
        if (words.length < 11) {
            throw new IllegalArgumentException("usage: ps define <id> <world> <x1> <y1> <z1> <x2> <y2> <z2> <owner> [<member>...] [yradius=<n>]");
        }
        World world = world(words[3]);
        ProtectedRegion region = cuboid(words[2], words, 4);
        int yRadius = (region.getMaximumPoint().getY() - region.getMinimumPoint().getY()) / 2;
        List<String> players = new ArrayList<>(Arrays.asList(words).subList(11, words.length));
        if (!players.isEmpty() && players.get(players.size() - 1).toLowerCase(Locale.ROOT).startsWith("yradius=")) {
            yRadius = Integer.parseInt(players.remove(players.size() - 1).substring("yradius=".length()));
        }
        PSStore.Entry entry = new PSStore.Entry(world.getName(), yRadius);
        entry.owners.add(uuidOf(words[10]));
        entry.members.addAll(players.stream().map(StandIns::uuidOf).toList());
        manager(world).addRegion(region);
        PSStore.put(region, entry);
        server.print("ps region " + region.getId() + " in " + world.getName() + " " + region.getMinimumPoint() + "-" + region.getMaximumPoint()
                + " owner " + words[10] + (players.isEmpty() ? "" : " members " + String.join(",", players)) + " yradius " + yRadius);
    }

    private static void psMerge(String[] words) {
        if (words.length < 6) throw new IllegalArgumentException("usage: ps merge <group-id> <world> <id> <id>...");
        World world = world(words[3]);
        RegionManager manager = manager(world);
        List<ProtectedRegion> parts = new ArrayList<>();
        for (int i = 4; i < words.length; i++) {
            ProtectedRegion part = manager.getRegions().get(words[i]);
            PSStore.Entry entry = PSStore.get(part);
            if (entry == null || !entry.merged.isEmpty()) {
                throw new IllegalArgumentException("no single ProtectionStones region " + words[i] + " in " + world.getName());
            }
            parts.add(part);
        }
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        PSStore.Entry group = new PSStore.Entry(world.getName(), PSStore.get(parts.get(0)).yRadius);
        for (ProtectedRegion part : parts) {
            BlockVector3 min = part.getMinimumPoint();
            BlockVector3 max = part.getMaximumPoint();
            minX = Math.min(minX, min.getX());
            minY = Math.min(minY, min.getY());
            minZ = Math.min(minZ, min.getZ());
            maxX = Math.max(maxX, max.getX());
            maxY = Math.max(maxY, max.getY());
            maxZ = Math.max(maxZ, max.getZ());
            PSStore.Entry entry = PSStore.get(part);
            entry.owners.stream().filter(u -> !group.owners.contains(u)).forEach(group.owners::add);
            entry.members.stream().filter(u -> !group.members.contains(u)).forEach(group.members::add);
            group.merged.add(part);
            manager.removeRegion(part.getId());
        }
        ProtectedRegion region = new ProtectedCuboidRegion(words[2], BlockVector3.at(minX, minY, minZ), BlockVector3.at(maxX, maxY, maxZ));
        manager.addRegion(region);
        PSStore.put(region, group);
        server.print("ps group " + region.getId() + " in " + world.getName() + " " + region.getMinimumPoint() + "-" + region.getMaximumPoint()
                + " merges " + String.join(",", Arrays.asList(words).subList(4, words.length)));
    }

    private static void epDefine(String[] words) {
        if (words.length != 9) throw new IllegalArgumentException("usage: ep define <id> <world> <x> <y> <z> <radius> <owner>");
        World world = world(words[3]);
        CenterPoint centre = new CenterPoint(world, Integer.parseInt(words[4]), Integer.parseInt(words[5]), Integer.parseInt(words[6]));
        int radius = Integer.parseInt(words[7]);
        EpicProtections.getLoadedRegions().add(new Region(words[2], words[8], radius, centre));
        server.print("ep region " + words[2] + " in " + world.getName() + " centre (" + centre.getX() + ", " + centre.getY() + ", " + centre.getZ()
                + ") radius " + radius + " owner " + words[8]);
    }

    private static ProtectedRegion cuboid(String id, String[] words, int from) {
        BlockVector3 pos1 = BlockVector3.at(Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]), Integer.parseInt(words[from + 2]));
        BlockVector3 pos2 = BlockVector3.at(Integer.parseInt(words[from + 3]), Integer.parseInt(words[from + 4]), Integer.parseInt(words[from + 5]));
        return new ProtectedCuboidRegion(id, pos1, pos2);
    }

    private static World world(String name) {
        World world = Bukkit.getWorld(name);
        if (world == null) throw new IllegalArgumentException("no world " + name);
        return world;
    }

    private static RegionManager manager(World world) {
        return WorldGuard.getInstance().getPlatform().getRegionContainer().get(BukkitAdapter.adapt(world));
    }

    private static Player onlinePlayer(String name) {
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.getName().equalsIgnoreCase(name)) return player;
        }
        return null;
    }

    /** The UUID of the online or known player with this name, else the offline-mode UUID of the name. */
    static UUID uuidOf(String name) {
        Player online = onlinePlayer(name);
        if (online != null) return online.getUniqueId();
        for (OfflinePlayer known : Bukkit.getOfflinePlayers()) {
            if (name.equalsIgnoreCase(known.getName())) return known.getUniqueId();
        }
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }
}
