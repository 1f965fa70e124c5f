// Stand-in Minecraft server of this project (the host): the interpreter of the host lines. Lines the
// stand-in plug-ins take (LineHandler) go to them first; anything else the host does not know is a console
// command ("[host] unknown command" when no plug-in has it). Events fired by a line that a handler cancels
// print "[host] cancelled <EventName>". The lines (<p> a player name, [world] defaults to "world"):
//   join <p> | quit <p> | op <p> | deop <p> | perm <p> <node> | unperm <p> <node> | give <p> <MATERIAL> [n]
//   as <p> /<command> [args] | chat <text> | tab /<partial command> | move <x> <y> <z> [world] | look <x> <y> <z>
//          | hold <0-8> | click <raw slot> [left|right|shift_left|shift_right|...] | type <text> | close
//          | sneak | leftclick [<x> <y> <z>] | rightclick [<x> <y> <z>] | place <x> <y> <z>
//          | break <x> <y> <z> | bucket <x> <y> <z> | drop | attack <p2|entity id> | interact <p2|entity id>
//   spawn <TYPE> <x> <y> <z> [world] | explode <x> <y> <z> <radius> [world]
//   flow WATER|LAVA <x> <y> <z> <x2> <y2> <z2> [world] | grow crop|tree <x> <y> <z> [world]
//   piston <x> <y> <z> <face> [world] | setblock <MATERIAL> <x> <y> <z> [world] | block <x> <y> <z> [world]
//   structure <type> <world> <x1> <y1> <z1> <x2> <y2> <z2> | world load <name>
//   plugin disable|enable <name> | plugins | show <p> | inv <p> | where <p|entity id> | wait <ticks> | stop
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Container;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.BlockGrowEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerArmorStandManipulateEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.event.world.AsyncStructureSpawnEvent;
import org.bukkit.event.world.StructureGrowEvent;
import org.bukkit.event.world.WorldLoadEvent;
import org.bukkit.generator.structure.Structure;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.BoundingBox;

import standin.v1_19_4.StandInServer;

/**
 * Splits each line on whitespace and dispatches on its first word, with `as` lines going on to a
 * second switch over the action word. A Usage exception carries the message that run prints, a
 * NumberFormatException prints the bad input, and any other throwable goes to server.error. Most
 * world actions build the matching Bukkit event, pass it to fire and change blocks, entities or
 * items only when fire reports it was not cancelled. Handlers can therefore trim the event's block
 * or state lists before those lists are applied.
 */
public class HostLines {
    private final StandInServer server;
    private String raw;

    public HostLines(StandInServer server) {
        this.server = server;
    }

    /** Runs one host line (not empty; trailing blanks only matter to `as <p> tab`). */
    public void run(String raw) {
        String line = raw.trim();
        this.raw = raw;
        try {
            for (LineHandler handler : server.getLineHandlers()) {
                if (handler.handle(line)) {
                    return;
                }
            }
            if (!runHostLine(line)) {
                if (!server.dispatchCommand(server.getConsoleSender(), line)) {
                    server.print("unknown command");
                }
            }
        } catch (NumberFormatException e) {
            server.print("not a number: " + String.valueOf(e.getMessage()).replaceFirst("^For input string: ", ""));
        } catch (Usage e) {
            server.print(e.getMessage());
        } catch (Throwable e) {
            server.error("running '" + line + "'", e);
        }
    }

    /** A line used wrongly; its message is printed. */
    private static final class Usage extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Usage(String message) {
            super(message);
        }
    }

    private static void need(boolean ok, String usage) {
        if (!ok) {
            throw new Usage("usage: " + usage);
        }
    }

    private boolean runHostLine(String line) {
        String[] w = line.split("\\s+");
        switch (w[0]) {
            case "join":
                need(w.length == 2, "join <player>");
                if (server.join(w[1]) == null) {
                    server.print(w[1] + " is already online");
                }
                return true;
            case "quit":
                need(w.length == 2, "quit <player>");
                server.quit(player(w[1]));
                return true;
            case "op":
            case "deop":
                need(w.length == 2, w[0] + " <player>");
                server.setOp(StandInServer.offlineUuid(w[1]), w[1], w[0].equals("op"));
                server.print(w[0] + " " + w[1]);
                return true;
            case "perm":
            case "unperm":
                need(w.length == 3, w[0] + " <player> <node>");
                permission(w[0].equals("perm"), w[1], w[2]);
                return true;
            case "give":
                need(w.length == 3 || w.length == 4, "give <player> <MATERIAL> [amount]");
                give(player(w[1]), material(w[2]), w.length == 4 ? Integer.parseInt(w[3]) : 1);
                return true;
            case "as":
                need(w.length >= 3, "as <player> <action> ...");
                as(player(w[1]), line.split("\\s+", 3)[2], w);
                return true;
            case "spawn":
                need(w.length == 5 || w.length == 6, "spawn <ENTITY_TYPE> <x> <y> <z> [world]");
                spawn(w);
                return true;
            case "explode":
                need(w.length == 5 || w.length == 6, "explode <x> <y> <z> <radius> [world]");
                explode(location(w, 1, w.length == 6 ? w[5] : null), Double.parseDouble(w[4]));
                return true;
            case "flow":
                need(w.length == 8 || w.length == 9, "flow WATER|LAVA <x> <y> <z> <x2> <y2> <z2> [world]");
                flow(w);
                return true;
            case "grow":
                need(w.length == 5 || w.length == 6, "grow crop|tree <x> <y> <z> [world]");
                grow(w[1], location(w, 2, w.length == 6 ? w[5] : null));
                return true;
            case "piston":
                need(w.length == 5 || w.length == 6, "piston <x> <y> <z> <face> [world]");
                piston(location(w, 1, w.length == 6 ? w[5] : null), w[4]);
                return true;
            case "setblock":
                need(w.length == 5 || w.length == 6, "setblock <MATERIAL> <x> <y> <z> [world]");
                location(w, 2, w.length == 6 ? w[5] : null).getBlock().setType(material(w[1]));
                return true;
            case "block":
                need(w.length == 4 || w.length == 5, "block <x> <y> <z> [world]");
                Block block = location(w, 1, w.length == 5 ? w[4] : null).getBlock();
                server.print("block " + StandInServer.where(block.getLocation()) + " is " + block.getType());
                return true;
            case "structure":
                need(w.length == 9, "structure <type> <world> <x1> <y1> <z1> <x2> <y2> <z2>");
                structure(w);
                return true;
            case "world":
                need(w.length == 3 && w[1].equals("load"), "world load <name>");
                loadWorld(w[2]);
                return true;
            case "plugin":
                need(w.length == 3 && w[1].matches("disable|enable"), "plugin disable|enable <name>");
                plugin(w[1], w[2]);
                return true;
            case "plugins":
                List<String> names = new ArrayList<>();
                for (Plugin plugin : server.getPluginManager().getPlugins()) {
                    names.add(plugin.getName() + (plugin.isEnabled() ? "" : " (disabled)"));
                }
                server.print("plugins: " + String.join(", ", names));
                return true;
            case "show":
                need(w.length == 2, "show <player>");
                show(player(w[1]));
                return true;
            case "inv":
                need(w.length == 2, "inv <player>");
                inventory(player(w[1]));
                return true;
            case "where":
                need(w.length == 2, "where <player|entity id>");
                Entity entity = entity(w[1]);
                server.print(w[1] + " is at " + StandInServer.where(entity.getLocation()));
                return true;
            case "wait":
                need(w.length == 2, "wait <ticks>");
                long ticks = Long.parseLong(w[1]);
                for (long i = 0; i < ticks; i++) {
                    server.getHostScheduler().tick();
                    server.getHostScheduler().awaitAsync(10000);
                }
                return true;
            case "stop":
                server.shutdown();
                return true;
            default:
                return false;
        }
    }

    // ---------------------------------------------------------------- look-ups

    private HostPlayer player(String name) {
        HostPlayer player = server.getPlayerExact(name);
        if (player == null) {
            throw new Usage(name + " is not online");
        }
        return player;
    }

    private static Material material(String name) {
        try {
            return Material.valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            throw new Usage("unknown material " + name);
        }
    }

    private World world(String name) {
        World world = server.getWorld(name);
        if (world == null) {
            throw new Usage("no world " + name);
        }
        return world;
    }

    /** x y z from w[from..from+2] in the named world (default "world"). */
    private Location location(String[] w, int from, String worldName) {
        World world = world(worldName == null ? "world" : worldName);
        return new Location(world, Double.parseDouble(w[from]), Double.parseDouble(w[from + 1]),
                Double.parseDouble(w[from + 2]));
    }

    /** An online player by name, or an entity by host id. */
    private Entity entity(String nameOrId) {
        if (nameOrId.matches("\\d+")) {
            HostEntity entity = server.getEntity(Integer.parseInt(nameOrId));
            if (entity == null) {
                throw new Usage("no entity " + nameOrId);
            }
            return entity;
        }
        return player(nameOrId);
    }

    /** Calls the event; prints "[host] cancelled <Event>" and returns false when a handler cancelled it. */
    private boolean fire(Event event) {
        server.getPluginManager().callEvent(event);
        if (event instanceof Cancellable && ((Cancellable) event).isCancelled()) {
            server.print("cancelled " + event.getEventName());
            return false;
        }
        return true;
    }

    private static ItemStack held(HostPlayer player) {
        ItemStack item = player.getInventory().getItemInMainHand();
        return item == null || item.getType().isAir() ? null : item;
    }

    // ---------------------------------------------------------------- server lines

    private void permission(boolean grant, String name, String node) {
        java.util.UUID uuid = StandInServer.offlineUuid(name);
        if (grant) {
            server.setPermission(uuid, name, node, true);
        } else {
            server.setPermission(uuid, name, node, null);
            if (server.hasPermission(uuid, node) && !server.isOp(uuid)) {
                server.setPermission(uuid, name, node, false);
            }
        }
        server.print((grant ? "perm " : "unperm ") + name + " " + node);
    }

    private void give(HostPlayer player, Material material, int amount) {
        if (material.isAir() || amount < 1) {
            throw new Usage("nothing to give");
        }
        java.util.Map<Integer, ItemStack> left = player.getInventory().addItem(new ItemStack(material, amount));
        int given = amount - (left.isEmpty() ? 0 : left.get(0).getAmount());
        server.print("gave " + player.getName() + " " + given + " " + material + (left.isEmpty() ? "" : " (inventory full)"));
    }

    private void spawn(String[] w) {
        EntityType type;
        try {
            type = EntityType.valueOf(w[1].toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            throw new Usage("unknown entity type " + w[1]);
        }
        if (!type.isSpawnable()) {
            throw new Usage("cannot spawn " + type);
        }
        // The spawn reason is always NATURAL, whatever the line was used to imitate.
        HostEntity entity = server.createEntity(type, location(w, 2, w.length == 6 ? w[5] : null));
        if (entity instanceof LivingEntity
                && !fire(new CreatureSpawnEvent((LivingEntity) entity, CreatureSpawnEvent.SpawnReason.NATURAL))) {
            entity.remove();
            return;
        }
        server.print("spawned " + type + " " + entity.getEntityId());
    }

    private void explode(Location centre, double radius) {
        List<Block> blocks = new ArrayList<>();
        int r = (int) Math.ceil(radius);
        // Blocks are chosen by distance alone, with only bedrock left out, where the game weighs
        // each block's blast resistance. Removed blocks just become air, and no drops are made
        // whatever the event's yield.
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (dx * dx + dy * dy + dz * dz > radius * radius) {
                        continue;
                    }
                    Block block = centre.getWorld().getBlockAt(centre.getBlockX() + dx, centre.getBlockY() + dy,
                            centre.getBlockZ() + dz);
                    if (!block.getType().isAir() && block.getType() != Material.BEDROCK) {
                        blocks.add(block);
                    }
                }
            }
        }
        HostEntity tnt = server.createEntity(EntityType.PRIMED_TNT, centre);
        EntityExplodeEvent event = new EntityExplodeEvent(tnt, centre.clone(), new ArrayList<>(blocks), 1f);
        boolean go = fire(event);
        tnt.remove();
        if (go) {
            for (Block block : event.blockList()) {
                block.setType(Material.AIR);
            }
            server.print("explosion removed " + event.blockList().size() + " of " + blocks.size() + " blocks");
        }
    }

    private void flow(String[] w) {
        Material liquid = material(w[1]);
        need(liquid == Material.WATER || liquid == Material.LAVA, "flow WATER|LAVA <x> <y> <z> <x2> <y2> <z2> [world]");
        String worldName = w.length == 9 ? w[8] : null;
        Block from = location(w, 2, worldName).getBlock();
        Block to = location(w, 5, worldName).getBlock();
        from.setType(liquid);
        if (fire(new BlockFromToEvent(from, to))) {
            to.setType(liquid);
        }
    }

    private void grow(String kind, Location at) {
        HostBlock block = (HostBlock) at.getBlock();
        if (kind.equals("crop")) {
            // The grown state is always WHEAT, whatever the block held before.
            HostBlock.State next = new HostBlock.State(block, Material.WHEAT);
            if (fire(new BlockGrowEvent(block, next))) {
                next.update();
            }
            return;
        }
        need(kind.equals("tree"), "grow crop|tree <x> <y> <z> [world]");
        List<BlockState> states = new ArrayList<>();
        for (int dy = 0; dy < 5; dy++) {
            states.add(new HostBlock.State((HostBlock) block.getRelative(0, dy, 0), Material.OAK_LOG));
        }
        // Builds a fixed oak shape: a five-block trunk, two 5x5 leaf layers at heights 3 and 4
        // with corners and trunk left out, and a 3x3 leaf layer at height 5 without corners, for 5
        // + 20 + 20 + 8 = 53 states.
        for (int dy = 3; dy <= 5; dy++) {
            int reach = dy == 5 ? 1 : 2;
            for (int dx = -reach; dx <= reach; dx++) {
                for (int dz = -reach; dz <= reach; dz++) {
                    boolean corner = Math.abs(dx) == reach && Math.abs(dz) == reach;
                    boolean trunk = dx == 0 && dz == 0 && dy < 5;
                    if (!corner && !trunk) {
                        states.add(new HostBlock.State((HostBlock) block.getRelative(dx, dy, dz), Material.OAK_LEAVES));
                    }
                }
            }
        }
        StructureGrowEvent event = new StructureGrowEvent(at.clone(), false, null, new ArrayList<>(states));
        if (fire(event)) {
            for (BlockState state : event.getBlocks()) {
                ((HostBlock.State) state).update();
            }
            server.print("tree grew " + event.getBlocks().size() + " of " + states.size() + " blocks");
        }
    }

    private void piston(Location at, String faceName) {
        BlockFace face;
        try {
            face = BlockFace.valueOf(faceName.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            throw new Usage("unknown face " + faceName);
        }
        Block moved = at.getBlock();
        // Only the one block at the given spot is pushed, one step along the face, where a real
        // piston pushes a whole row of blocks.
        Block piston = moved.getRelative(face.getOppositeFace());
        piston.setType(Material.PISTON);
        List<Block> blocks = new ArrayList<>();
        if (!moved.getType().isAir()) {
            blocks.add(moved);
        }
        if (fire(new BlockPistonExtendEvent(piston, blocks, face))) {
            Material type = moved.getType();
            moved.setType(Material.AIR);
            moved.getRelative(face).setType(type);
        }
    }

    private void structure(String[] w) {
        World world = world(w[2]);
        String type = w[1].toLowerCase(Locale.ROOT);
        NamespacedKey key = type.contains(":") ? NamespacedKey.fromString(type) : NamespacedKey.minecraft(type);
        Structure structure = new Structure() {
            @Override
            public NamespacedKey getKey() {
                return key;
            }
        };
        BoundingBox box = new BoundingBox(Double.parseDouble(w[3]), Double.parseDouble(w[4]), Double.parseDouble(w[5]),
                Double.parseDouble(w[6]), Double.parseDouble(w[7]), Double.parseDouble(w[8]));
        // Fired on the thread running the line, though the real server fires this event
        // asynchronously.
        fire(new AsyncStructureSpawnEvent(world, structure, box, (int) Math.floor(box.getCenterX()) >> 4,
                (int) Math.floor(box.getCenterZ()) >> 4));
    }

    private void loadWorld(String name) {
        if (server.getWorld(name) != null) {
            throw new Usage("world " + name + " is already loaded");
        }
        World.Environment environment = name.endsWith("_nether") ? World.Environment.NETHER
                : name.endsWith("_the_end") ? World.Environment.THE_END : World.Environment.NORMAL;
        HostWorld world = server.addWorld(name, environment);
        server.print("loaded world " + name + " (" + environment + ")");
        server.getPluginManager().callEvent(new WorldLoadEvent(world));
    }

    private void plugin(String action, String name) {
        Plugin plugin = server.getPluginManager().getPlugin(name);
        if (plugin == null) {
            throw new Usage("no plugin " + name);
        }
        if (!server.isStarted()) {
            server.keepDisabled(plugin, action.equals("disable"));
            server.print(plugin.getName() + (action.equals("disable") ? " stays disabled" : " will be enabled"));
        } else if (action.equals("disable")) {
            server.getPluginManager().disablePlugin(plugin);
        } else {
            server.getPluginManager().enablePlugin(plugin);
        }
    }

    // ---------------------------------------------------------------- printing inventories

    private void show(HostPlayer player) {
        HostView view = player.getOpenView();
        if (view == null) {
            server.print(player.getName() + " has no open inventory");
            return;
        }
        server.print("view \"" + StandInServer.strip(view.getTitle()) + "\" (" + view.getTopInventory().getSize() + ")");
        printSlots(view.getTopInventory());
    }

    private void inventory(HostPlayer player) {
        server.print("inventory of " + player.getName() + " (hand: slot " + player.getInventory().getHeldItemSlot() + ")");
        printSlots(player.getInventory());
    }

    /** One line per filled slot; a run of neighbouring slots holding the same thing shares a line ("1-8: ..."). */
    private void printSlots(Inventory inventory) {
        int size = inventory.getSize();
        for (int slot = 0; slot < size; slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item == null) {
                continue;
            }
            String text = describe(item);
            int last = slot;
            while (last + 1 < size && inventory.getItem(last + 1) != null && describe(inventory.getItem(last + 1)).equals(text)) {
                last++;
            }
            server.print("  " + (last == slot ? String.valueOf(slot) : slot + "-" + last) + ": " + text);
            slot = last;
        }
    }

    /** MATERIAL xAMOUNT "name" lore: a | b tags: ns:key=value, ... */
    public static String describe(ItemStack item) {
        StringBuilder text = new StringBuilder(item.getType() + " x" + item.getAmount());
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return text.toString();
        }
        if (meta.hasDisplayName()) {
            text.append(" \"").append(StandInServer.strip(meta.getDisplayName())).append('"');
        }
        if (meta.hasLore()) {
            List<String> lore = new ArrayList<>();
            for (String line : meta.getLore()) {
                lore.add(StandInServer.strip(line));
            }
            text.append(" lore: ").append(String.join(" | ", lore));
        }
        PersistentDataContainer data = meta.getPersistentDataContainer();
        if (data != null && !data.isEmpty()) {
            List<String> tags = new ArrayList<>();
            for (NamespacedKey key : data.getKeys()) {
                String value = String.valueOf(tagValue(data, key));
                tags.add(key + "=" + (value.length() > 40 ? value.substring(0, 37) + "..." : value));
            }
            text.append(" tags: ").append(String.join(", ", tags));
        }
        return text.toString();
    }

    private static Object tagValue(PersistentDataContainer data, NamespacedKey key) {
        for (PersistentDataType<?, ?> type : Arrays.asList(PersistentDataType.STRING, PersistentDataType.INTEGER,
                PersistentDataType.LONG, PersistentDataType.DOUBLE, PersistentDataType.BYTE)) {
            if (data.has(key, type)) {
                return data.get(key, type);
            }
        }
        return "?";
    }

    // ---------------------------------------------------------------- as <player> ...

    private void as(HostPlayer player, String rest, String[] w) {
        if (rest.startsWith("/")) {
            command(player, rest);
            return;
        }
        String action = w[2];
        switch (action) {
            case "chat":
                need(w.length >= 4, "as <player> chat <text>");
                chat(player, rest.split("\\s+", 2)[1]);
                return;
            case "tab":
                need(w.length >= 4, "as <player> tab /<partial command>");
                String typed = raw.replaceFirst("^\\s*as\\s+\\S+\\s+tab\\s+", "");
                List<String> options = server.tabComplete(player, typed.startsWith("/") ? typed.substring(1) : typed);
                server.print(options == null ? "no completions" : "completions: " + String.join(", ", options));
                return;
            case "move":
                need(w.length == 6 || w.length == 7, "as <player> move <x> <y> <z> [world]");
                Location to = location(w, 3, w.length == 7 ? w[6] : player.getWorld().getName());
                Location from = player.getLocation();
                to.setYaw(from.getYaw());
                to.setPitch(from.getPitch());
                player.setLocation(to);
                return;
            case "look":
                need(w.length == 6, "as <player> look <x> <y> <z>");
                player.setLookTarget(location(w, 3, player.getWorld().getName()).add(0.5, 0.5, 0.5));
                return;
            case "hold":
                need(w.length == 4, "as <player> hold <0-8>");
                player.getInventory().setHeldItemSlot(Integer.parseInt(w[3]));
                return;
            case "click":
                need(w.length == 4 || w.length == 5, "as <player> click <slot> [left|right|shift_left|shift_right]");
                click(player, Integer.parseInt(w[3]), w.length == 5 ? w[4] : "left");
                return;
            case "type":
                need(w.length >= 4, "as <player> type <text>");
                type(player, rest.split("\\s+", 2)[1]);
                return;
            case "close":
                if (player.getOpenView() == null) {
                    throw new Usage(player.getName() + " has no open inventory");
                }
                player.closeInventory();
                return;
            case "sneak":
                if (fire(new PlayerToggleSneakEvent(player, true))) {
                    player.setSneaking(true);
                }
                return;
            case "leftclick":
            case "rightclick":
                need(w.length == 3 || w.length == 6, "as <player> " + action + " [<x> <y> <z>]");
                interact(player, action.equals("leftclick"), w.length == 6 ? location(w, 3, player.getWorld().getName()).getBlock() : null);
                return;
            case "place":
                need(w.length == 6, "as <player> place <x> <y> <z>");
                place(player, location(w, 3, player.getWorld().getName()).getBlock());
                return;
            case "break":
                need(w.length == 6, "as <player> break <x> <y> <z>");
                Block block = location(w, 3, player.getWorld().getName()).getBlock();
                // Only cancellation is checked: the event's drop-items and experience settings are
                // ignored, and the block simply becomes air.
                if (fire(new BlockBreakEvent(block, player))) {
                    block.setType(Material.AIR);
                }
                return;
            case "bucket":
                need(w.length == 6, "as <player> bucket <x> <y> <z>");
                bucket(player, location(w, 3, player.getWorld().getName()).getBlock());
                return;
            case "drop":
                drop(player);
                return;
            case "attack":
                need(w.length == 4, "as <player> attack <player|entity id>");
                // Only the event is fired, so the target's health never changes.
                fire(new EntityDamageByEntityEvent(player, entity(w[3]), EntityDamageEvent.DamageCause.ENTITY_ATTACK, 1.0));
                return;
            case "interact":
                need(w.length == 4, "as <player> interact <entity id>");
                Entity target = entity(w[3]);
                if (target instanceof ArmorStand) {
                    ArmorStand stand = (ArmorStand) target;
                    fire(new PlayerArmorStandManipulateEvent(player, stand, held(player),
                            stand.getEquipment().getItemInMainHand(), EquipmentSlot.HAND));
                } else {
                    fire(new PlayerInteractEntityEvent(player, target, EquipmentSlot.HAND));
                }
                return;
            default:
                throw new Usage("unknown action " + action);
        }
    }

    private void command(HostPlayer player, String message) {
        PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, message);
        if (!fire(event)) {
            return;
        }
        String typed = event.getMessage().startsWith("/") ? event.getMessage().substring(1) : event.getMessage();
        if (typed.trim().isEmpty() || !server.dispatchCommand(player, typed)) {
            server.print("unknown command");
        }
    }

    private void chat(HostPlayer player, String text) {
        // The event is marked asynchronous but is fired on the thread running the line, whereas
        // the real server fires player chat off the main thread.
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(true, player, text,
                new HashSet<Player>(server.getOnlinePlayers()));
        if (!fire(event)) {
            return;
        }
        String line;
        try {
            line = String.format(event.getFormat(), player.getDisplayName(), event.getMessage());
        } catch (RuntimeException e) {
            line = "<" + player.getName() + "> " + event.getMessage();
        }
        server.console(line);
    }

    private void click(HostPlayer player, int rawSlot, String how) {
        ClickType click;
        try {
            click = ClickType.valueOf(how.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            throw new Usage("unknown click " + how);
        }
        InventoryView view = player.getOpenInventory();
        InventoryType.SlotType slotType = view.getSlotType(rawSlot);
        if (slotType != InventoryType.SlotType.OUTSIDE && rawSlot < 0) {
            throw new Usage("no slot " + rawSlot);
        }
        if (slotType == InventoryType.SlotType.OUTSIDE && rawSlot != InventoryView.OUTSIDE) {
            throw new Usage("no slot " + rawSlot + " in a view of " + view.countSlots() + " slots");
        }
        // Every click type ends in the same move to the other inventory, whereas in the game a
        // plain left click puts the stack on the cursor.
        InventoryClickEvent event = new InventoryClickEvent(view, slotType, rawSlot, click);
        if (!fire(event) || slotType == InventoryType.SlotType.OUTSIDE || player.getOpenInventory() != view) {
            return;
        }
        // Not cancelled: a plain move between the top inventory and the player's own.
        ItemStack item = view.getItem(rawSlot);
        if (item == null || view.getTopInventory().getType() == InventoryType.CRAFTING) {
            return;
        }
        Inventory other = rawSlot < view.getTopInventory().getSize() ? view.getBottomInventory() : view.getTopInventory();
        java.util.Map<Integer, ItemStack> left = other.addItem(item.clone());
        view.setItem(rawSlot, left.isEmpty() ? null : left.get(0));
    }

    /**
     * Only the result slot is set; no PrepareAnvilEvent is fired, unlike the real server when an
     * anvil's result changes.
     */
    private void type(HostPlayer player, String text) {
        HostView view = player.getOpenView();
        if (view == null || view.getTopInventory().getType() != InventoryType.ANVIL) {
            throw new Usage(player.getName() + " has no open anvil");
        }
        Inventory anvil = view.getTopInventory();
        ItemStack left = anvil.getItem(0);
        if (left == null) {
            anvil.setItem(2, null);
            return;
        }
        ItemStack result = left.clone();
        ItemMeta meta = result.getItemMeta();
        meta.setDisplayName(text);
        result.setItemMeta(meta);
        anvil.setItem(2, result);
    }

    private void interact(HostPlayer player, boolean left, Block block) {
        Action action = left ? (block == null ? Action.LEFT_CLICK_AIR : Action.LEFT_CLICK_BLOCK)
                : (block == null ? Action.RIGHT_CLICK_AIR : Action.RIGHT_CLICK_BLOCK);
        // The clicked face is always UP whenever a block is given.
        PlayerInteractEvent event = new PlayerInteractEvent(player, action, held(player), block,
                block == null ? null : BlockFace.UP, EquipmentSlot.HAND);
        if (fire(event) && !left && block != null && !player.isSneaking() && player.getOpenView() == null) {
            BlockState state = block.getState();
            if (state instanceof Container) {
                player.openInventory(((Container) state).getInventory());
            }
        }
    }

    private void place(HostPlayer player, Block block) {
        ItemStack hand = held(player);
        if (hand == null) {
            throw new Usage(player.getName() + " has nothing in hand");
        }
        if (!hand.getType().isBlock()) {
            throw new Usage(hand.getType() + " is not a block");
        }
        BlockState replaced = block.getState();
        block.setType(hand.getType());
        // canBuild is always passed as true, where the real server works it out, for example from
        // spawn protection.
        BlockPlaceEvent event = new BlockPlaceEvent(block, replaced, block.getRelative(0, -1, 0), hand, player, true,
                EquipmentSlot.HAND);
        if (fire(event)) {
            hand.setAmount(hand.getAmount() - 1);
            if (hand.getAmount() <= 0) {
                player.getInventory().setItemInMainHand(null);
            }
        } else {
            block.setType(replaced.getType());
        }
    }

    private void bucket(HostPlayer player, Block clicked) {
        ItemStack hand = held(player);
        Material bucket = hand != null && (hand.getType() == Material.WATER_BUCKET || hand.getType() == Material.LAVA_BUCKET)
                ? hand.getType() : Material.WATER_BUCKET;
        Block target = clicked.getRelative(BlockFace.UP);
        // With no bucket in hand the event is still fired, as a water bucket with the held item or
        // null, whereas the real server fires it only when a bucket is being emptied.
        if (fire(new PlayerBucketEmptyEvent(player, target, clicked, BlockFace.UP, bucket, hand))) {
            target.setType(bucket == Material.LAVA_BUCKET ? Material.LAVA : Material.WATER);
            if (hand != null && hand.getType() == bucket) {
                player.getInventory().setItemInMainHand(new ItemStack(Material.BUCKET));
            }
        }
    }

    private void drop(HostPlayer player) {
        ItemStack hand = held(player);
        if (hand == null) {
            throw new Usage(player.getName() + " has nothing in hand");
        }
        Item item = player.getWorld().dropItem(player.getLocation(), hand);
        if (fire(new PlayerDropItemEvent(player, item))) {
            player.getInventory().setItemInMainHand(null);
        } else {
            item.remove();
        }
    }
}
