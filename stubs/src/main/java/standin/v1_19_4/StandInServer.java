// Stand-in Minecraft server of this project (the host). It implements org.bukkit.Server; its package's last
// segment (v1_19_4) is read by the plug-in as the server version. It holds three flat worlds, loads the
// plug-ins (jars in ./plugins/, or from the class path for tests), ticks the scheduler and runs the host
// lines (see HostLines) read from standard input, or given one by one through run(line) in tests.
package standin.v1_19_4;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.jar.JarFile;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Item;
import org.bukkit.entity.ArmorStand;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.permissions.Permissible;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

import standin.HostConsole;
import standin.HostEntity;
import standin.HostInventory;
import standin.HostLines;
import standin.HostOfflinePlayer;
import standin.HostPlayer;
import standin.HostPluginManager;
import standin.HostScheduler;
import standin.HostServicesManager;
import standin.HostWorld;
import standin.LineHandler;

public class StandInServer implements Server {
    private static final Pattern COLOUR = Pattern.compile("(?i)\u00A7[0-9A-FK-ORX]?");
    private static StandInServer current;

    private final Logger logger = Logger.getLogger("Minecraft");
    private final Map<String, HostWorld> worlds = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<HostPlayer> online = new CopyOnWriteArrayList<>();
    private final Map<UUID, String> known = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Set<UUID> played = ConcurrentHashMap.newKeySet();
    private final Set<UUID> ops = ConcurrentHashMap.newKeySet();
    private final Map<UUID, Map<String, Boolean>> permissions = new ConcurrentHashMap<>();
    private final Map<String, String> permissionDefaults = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Boolean>> permissionChildren = new ConcurrentHashMap<>();
    private final Map<Integer, HostEntity> entities = new ConcurrentSkipListMap<>();
    private final AtomicInteger entityIds = new AtomicInteger();
    private final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();
    private final List<LineHandler> lineHandlers = new CopyOnWriteArrayList<>();
    private final HostPluginManager pluginManager = new HostPluginManager(this);
    private final HostScheduler scheduler = new HostScheduler(this);
    private final HostServicesManager servicesManager = new HostServicesManager();
    private final HostConsole console = new HostConsole(this);
    private final HostLines lines = new HostLines(this);
    private final File usercache = new File("usercache.txt");

    private PrintStream originalOut;
    private Handler[] originalHandlers;
    private Handler logHandler;
    private volatile List<String> capture;
    private List<String> bootOutput = new ArrayList<>();
    private final Set<Plugin> keepDisabled = ConcurrentHashMap.newKeySet();
    private boolean started;

    private StandInServer() {
    }

    // ---------------------------------------------------------------- start, test API, main loop

    /**
     * Starts a server in this JVM for tests: the three worlds, the stand-in plug-ins, and every plug-in
     * whose plugin.yml is on the class path (main class made from the same class loader), all enabled.
     * The start lines run after loading and before enabling, e.g. "plugin disable Vault" (present but never
     * enabled, its services dropped). Paths are relative to the working folder. A server still running from
     * an earlier boot is shut down first.
     */
    public static StandInServer boot(String... startLines) {
        List<String> output = Collections.synchronizedList(new ArrayList<>());
        StandInServer server = create(output);
        server.loadClassPathPlugins();
        for (String line : startLines) {
            server.lines.run(line.trim());
        }
        server.enableAll();
        server.capture = null;
        server.bootOutput = new ArrayList<>(output);
        return server;
    }

    /** The lines printed while boot() started the server (start lines, plug-ins enabling). */
    public List<String> getBootOutput() {
        return Collections.unmodifiableList(bootOutput);
    }

    private static StandInServer create(List<String> output) {
        if (current != null) {
            current.shutdown();
        }
        StandInServer server = new StandInServer();
        current = server;
        server.capture = output;
        server.installOutput();
        Bukkit.setServer(server);
        server.readUsercache();
        server.addWorld("world", World.Environment.NORMAL);
        server.addWorld("world_nether", World.Environment.NETHER);
        server.addWorld("world_the_end", World.Environment.THE_END);
        standin.plugins.StandIns.install(server);
        return server;
    }

    /**
     * Runs one host line (several when it holds line breaks) and returns the lines printed meanwhile
     * (also echoed to standard output); `wait n` includes what async tasks print while it waits.
     */
    public List<String> run(String line) {
        List<String> output = Collections.synchronizedList(new ArrayList<>());
        List<String> outer = capture;
        capture = output;
        try {
            for (String one : line.split("\r?\n")) {
                if (!one.trim().isEmpty()) {
                    lines.run(one);
                }
            }
        } finally {
            capture = outer;
            if (outer != null) {
                outer.addAll(output);
            }
        }
        synchronized (output) {
            return new ArrayList<>(output);
        }
    }

    /** Runs the lines one after another and returns everything they printed. */
    public List<String> runAll(String... hostLines) {
        List<String> output = new ArrayList<>();
        for (String line : hostLines) {
            output.addAll(run(line));
        }
        return output;
    }

    /** Disables the plug-ins (onDisable), stops the scheduler and restores standard output and logging. */
    public void shutdown() {
        if (current != this) {
            return;
        }
        List<Plugin> all = new ArrayList<>(Arrays.asList(pluginManager.getPlugins()));
        Collections.reverse(all);
        for (Plugin plugin : all) {
            pluginManager.disablePlugin(plugin);
        }
        scheduler.shutdown();
        restoreOutput();
        current = null;
    }

    /**
     * The start command: works in the current folder, loads ./plugins/*.jar, runs each argument as a start
     * line (as for boot), enables the plug-ins, then reads lines from stdin until `stop` or end of input.
     */
    public static void main(String[] args) throws Exception {
        StandInServer server = create(null);
        server.loadPluginJars(new File("plugins"));
        for (String line : args) {
            server.lines.run(line.trim());
        }
        server.enableAll();
        server.print("ready");
        boolean echo = System.console() == null;
        BlockingQueue<String> queue = new LinkedBlockingQueue<>();
        String end = new String("end of input");
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    queue.put(line);
                }
            } catch (IOException | InterruptedException e) {
                // end of input
            }
            queue.add(end);
        }, "host-stdin");
        reader.setDaemon(true);
        reader.start();
        long nextTick = System.currentTimeMillis() + 50;
        while (true) {
            String line = queue.poll(Math.max(0, nextTick - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
            if (line != null) {
                if (line == end || line.trim().equals("stop")) {
                    break;
                }
                if (echo && !line.trim().isEmpty()) {
                    server.originalOut.println("> " + line.trim());
                }
                if (!line.trim().isEmpty()) {
                    server.lines.run(line);
                }
            }
            if (System.currentTimeMillis() - nextTick > 250) {
                nextTick = System.currentTimeMillis(); // a long line: no burst of catch-up ticks
            }
            while (System.currentTimeMillis() >= nextTick) {
                server.scheduler.tick();
                nextTick += 50;
            }
        }
        server.print("stopping");
        server.shutdown();
        System.exit(0);
    }

    // ---------------------------------------------------------------- output

    private void installOutput() {
        originalOut = System.out;
        PrintStream base = originalOut;
        OutputStream tee = new OutputStream() {
            private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

            @Override
            public synchronized void write(int b) {
                if (b == '\n') {
                    String line = buffer.toString(StandardCharsets.UTF_8);
                    buffer.reset();
                    if (line.endsWith("\r")) {
                        line = line.substring(0, line.length() - 1);
                    }
                    base.println(line);
                    List<String> target = capture;
                    if (target != null) {
                        target.add(line);
                    }
                } else {
                    buffer.write(b);
                }
            }
        };
        System.setOut(new PrintStream(tee, true, StandardCharsets.UTF_8));
        Logger root = Logger.getLogger("");
        originalHandlers = root.getHandlers();
        for (Handler handler : originalHandlers) {
            root.removeHandler(handler);
        }
        logHandler = new Handler() {
            private final Formatter formatter = new Formatter() {
                @Override
                public String format(LogRecord record) {
                    return formatMessage(record);
                }
            };

            @Override
            public void publish(LogRecord record) {
                if (record.getLevel().intValue() < Level.INFO.intValue()) {
                    return;
                }
                String name = record.getLoggerName();
                String prefix = name == null || name.isEmpty() || name.equals("Minecraft") ? "" : "[" + name + "] ";
                String level = record.getLevel().intValue() >= Level.WARNING.intValue() ? record.getLevel() + ": " : "";
                for (String line : String.valueOf(formatter.format(record)).split("\n", -1)) {
                    console(prefix + level + line);
                }
                if (record.getThrown() != null) {
                    console(prefix + record.getThrown());
                    record.getThrown().printStackTrace();
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        root.addHandler(logHandler);
    }

    private void restoreOutput() {
        System.out.flush();
        System.setOut(originalOut);
        Logger root = Logger.getLogger("");
        root.removeHandler(logHandler);
        for (Handler handler : originalHandlers) {
            root.addHandler(handler);
        }
    }

    /** Removes colour codes (section sign and the code letter). */
    public static String strip(String text) {
        return text == null ? null : COLOUR.matcher(text).replaceAll("");
    }

    /** "world x y z" with short numbers. */
    public static String where(Location location) {
        String world = location.getWorld() == null ? "?" : location.getWorld().getName();
        return world + " " + number(location.getX()) + " " + number(location.getY()) + " " + number(location.getZ());
    }

    /** A number without trailing zeros, at most two decimals. */
    public static String number(double value) {
        if (value == Math.rint(value) && Math.abs(value) < 1e15) {
            return String.valueOf((long) value);
        }
        String text = String.format(Locale.ROOT, "%.2f", value);
        return text.replaceAll("0+$", "").replaceAll("\\.$", "");
    }

    /** Prints one output line as it is (recorded by run while it runs). */
    public void out(String line) {
        System.out.println(line);
    }

    /** Prints a host line: "[host] <text>", colour codes stripped. */
    public void print(String line) {
        out("[host] " + strip(line));
    }

    /** Prints a console line: "[console] <text>", colour codes stripped. */
    public void console(String text) {
        out("[console] " + strip(text));
    }

    /** Reports an exception thrown by plug-in code: one host line, the stack trace on standard error. */
    public void error(String where, Throwable e) {
        print("error " + where + ": " + e);
        e.printStackTrace();
    }

    // ---------------------------------------------------------------- contract with the stand-in plug-ins

    /** Lets a stand-in plug-in take host lines before the host's own interpreter. */
    public void addLineHandler(LineHandler handler) {
        lineHandlers.add(handler);
    }

    public List<LineHandler> getLineHandlers() {
        return lineHandlers;
    }

    /**
     * Adds a stand-in plug-in as if loaded from a jar: data folder plugins/&lt;name&gt;, found by getPlugin(name),
     * enabled with the others (enabled at once when the server has already started).
     */
    public void registerStandInPlugin(JavaPlugin plugin, String name, String version) {
        addPlugin(plugin, new PluginDescriptionFile(name, version, plugin.getClass().getName()), null);
        if (started) {
            pluginManager.enablePlugin(plugin);
        }
    }

    // ---------------------------------------------------------------- plug-ins

    private void loadPluginJars(File folder) {
        File[] jars = folder.listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars == null) {
            return;
        }
        Arrays.sort(jars);
        for (File jar : jars) {
            try {
                byte[] yml;
                try (JarFile file = new JarFile(jar)) {
                    ZipEntry entry = file.getEntry("plugin.yml");
                    if (entry == null) {
                        console("Could not load '" + jar.getPath() + "': Jar does not contain plugin.yml");
                        continue;
                    }
                    try (InputStream in = file.getInputStream(entry)) {
                        yml = in.readAllBytes();
                    }
                }
                // Each jar gets its own URLClassLoader whose parent is the server's loader, so one
                // plug-in's classes cannot see the classes in another plug-in's jar; Bukkit's
                // plug-in class loaders do look up classes in the other loaded plug-ins.
                URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()},
                        StandInServer.class.getClassLoader());
                loadPlugin(yml, loader);
            } catch (Throwable e) {
                error("loading " + jar.getPath(), e);
            }
        }
    }

    private void loadClassPathPlugins() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = StandInServer.class.getClassLoader();
        }
        try {
            Enumeration<URL> urls = loader.getResources("plugin.yml");
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                try (InputStream in = url.openStream()) {
                    loadPlugin(in.readAllBytes(), loader);
                } catch (Throwable e) {
                    error("loading " + url, e);
                }
            }
        } catch (IOException e) {
            error("looking for plugin.yml", e);
        }
    }

    private void loadPlugin(byte[] yml, ClassLoader loader) throws Exception {
        PluginDescriptionFile description = new PluginDescriptionFile(new java.io.ByteArrayInputStream(yml));
        if (pluginManager.getPlugin(description.getName()) != null) {
            console("Ambiguous plugin name '" + description.getName() + "'; only the first is loaded");
            return;
        }
        Class<?> main = Class.forName(description.getMain(), true, loader);
        // The main class is constructed here as soon as its plugin.yml is read. Bukkit instead
        // sorts the plug-ins by depend, softdepend and loadbefore before loading any of them, and
        // skips a plug-in whose hard dependency is missing, so its onLoad never runs; here onLoad
        // runs regardless.
        JavaPlugin plugin = (JavaPlugin) main.getDeclaredConstructor().newInstance();
        Object raw = new Yaml(new SafeConstructor(new LoaderOptions()))
                .load(new String(yml, StandardCharsets.UTF_8));
        addPlugin(plugin, description, raw instanceof Map ? ((Map<?, ?>) raw).get("permissions") : null);
    }

    private void addPlugin(JavaPlugin plugin, PluginDescriptionFile description, Object permissionSection) {
        plugin.init(this, description, new File("plugins", description.getName()));
        if (permissionSection instanceof Map) {
            registerPermissions((Map<?, ?>) permissionSection);
        }
        for (Map.Entry<String, Map<String, Object>> entry : description.getCommands().entrySet()) {
            PluginCommand command = new PluginCommand(entry.getKey(), plugin);
            Map<String, Object> properties = entry.getValue();
            // Only description, usage, permission and aliases are copied from plugin.yml, so a
            // permission-message entry is dropped; Bukkit shows that message when the sender lacks
            // the command's permission, while here the default text on the permission check below
            // is always used.
            if (properties.get("description") != null) {
                command.setDescription(String.valueOf(properties.get("description")));
            }
            if (properties.get("usage") != null) {
                command.setUsage(String.valueOf(properties.get("usage")));
            }
            if (properties.get("permission") != null) {
                command.setPermission(String.valueOf(properties.get("permission")));
            }
            List<String> aliases = new ArrayList<>();
            Object alias = properties.get("aliases");
            if (alias instanceof List) {
                for (Object a : (List<?>) alias) {
                    aliases.add(String.valueOf(a));
                }
            } else if (alias != null) {
                aliases.add(String.valueOf(alias));
            }
            command.setAliases(aliases);
            // Labels and aliases are stored in lower case only, and a label already taken by an
            // earlier plug-in is kept. Bukkit also registers each command under
            // "pluginname:label", so getPluginCommand and dispatchCommand here find no prefixed
            // label.
            commands.putIfAbsent(entry.getKey().toLowerCase(Locale.ROOT), command);
            for (String a : aliases) {
                commands.putIfAbsent(a.toLowerCase(Locale.ROOT), command);
            }
        }
        pluginManager.addPlugin(plugin);
        try {
            plugin.onLoad();
        } catch (Throwable e) {
            error("loading " + description.getFullName(), e);
        }
    }

    public boolean isStarted() {
        return started;
    }

    /** Before the start: the plug-in stays disabled (its services are dropped), or is enabled again. */
    public void keepDisabled(Plugin plugin, boolean disabled) {
        if (disabled) {
            keepDisabled.add(plugin);
            servicesManager.unregisterAll(plugin);
        } else {
            keepDisabled.remove(plugin);
        }
    }

    private void enableAll() {
        for (Plugin plugin : pluginManager.getPlugins()) {
            if (keepDisabled.contains(plugin)) {
                continue;
            }
            boolean ready = true;
            for (String needed : plugin.getDescription().getDepend()) {
                if (pluginManager.getPlugin(needed) == null) {
                    console("Could not load '" + plugin.getName() + "': Unknown dependency " + needed);
                    ready = false;
                }
            }
            // Plug-ins are enabled in registration order and only the presence of each depend
            // entry is checked, not whether that dependency was itself enabled; softdepend and
            // loadbefore have no effect here, unlike Bukkit, where the enable order follows the
            // dependency-sorted load order.
            if (ready) {
                pluginManager.enablePlugin(plugin);
            }
        }
        started = true;
    }

    /** Runs a command line (without the slash) for the sender; false when no such command exists. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        String label = words[0].toLowerCase(Locale.ROOT);
        PluginCommand command = commands.get(label);
        // Only plug-in commands exist here, and an unknown label returns false with nothing sent
        // to the sender. The real server also runs its built-in commands, and Spigot sends the
        // sender its configured unknown-command message before returning false.
        if (command == null || label.isEmpty()) {
            return false;
        }
        if (!command.getPlugin().isEnabled()) {
            print("cannot run '" + label + "': " + command.getPlugin().getName() + " is disabled");
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            return true;
        }
        if (command.getPermission() != null && !sender.hasPermission(command.getPermission())) {
            sender.sendMessage("I'm sorry, but you do not have permission to perform this command.");
            return true;
        }
        try {
            command.execute(sender, label, Arrays.copyOfRange(words, 1, words.length));
        } catch (Throwable e) {
            error("executing command '" + commandLine + "' in " + command.getPlugin().getName(), e);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
        }
        return true;
    }

    /** The completions for a partly typed command line (without the slash); null when no such command. */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] words = commandLine.replaceAll("^\\s+", "").split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            return null;
        }
        String[] args = words.length < 2 ? new String[] {""} : Arrays.copyOfRange(words, 1, words.length);
        return command.tabComplete(sender, words[0], args);
    }

    // ---------------------------------------------------------------- worlds and entities

    /** Adds a loaded world (no event). */
    public HostWorld addWorld(String name, World.Environment environment) {
        HostWorld world = new HostWorld(this, name, environment);
        worlds.put(name.toLowerCase(Locale.ROOT), world);
        return world;
    }

    public HostScheduler getHostScheduler() {
        return scheduler;
    }

    public HostPluginManager getHostPluginManager() {
        return pluginManager;
    }

    /** Makes an entity of the type at the location (no event) and gives it the next id. */
    public HostEntity createEntity(EntityType type, Location location) {
        int id = entityIds.incrementAndGet();
        Class<?> kind = type.getEntityClass();
        HostEntity entity;
        if (kind == null || type == EntityType.PLAYER) {
            throw new IllegalArgumentException("Cannot spawn an entity of type " + type);
        } else if (ArmorStand.class.isAssignableFrom(kind)) {
            entity = new HostEntity.Stand(this, id, location);
        } else if (Monster.class.isAssignableFrom(kind)) {
            entity = new HostEntity.Mob(this, id, type, location);
        } else if (LivingEntity.class.isAssignableFrom(kind)) {
            entity = new HostEntity.Living(this, id, type, null, location);
        } else if (Item.class.isAssignableFrom(kind)) {
            entity = new HostEntity.Dropped(this, id, location);
        } else if (Projectile.class.isAssignableFrom(kind)) {
            entity = new HostEntity.Shot(this, id, type, location);
        } else {
            entity = new HostEntity(this, id, type, null, location);
        }
        entities.put(id, entity);
        return entity;
    }

    public void removeEntity(HostEntity entity) {
        entities.remove(entity.getEntityId());
    }

    /** Every entity in every world (players included), by id. */
    public Collection<HostEntity> getAllEntities() {
        return entities.values();
    }

    /** The entity with that host id, or null. */
    public HostEntity getEntity(int id) {
        return entities.get(id);
    }

    // ---------------------------------------------------------------- players

    /** The offline-mode UUID of a player name. */
    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** Connects a player at world 0 65 0 (PlayerJoinEvent); null when already online. */
    public HostPlayer join(String name) {
        UUID uuid = offlineUuid(name);
        if (getPlayer(uuid) != null) {
            return null;
        }
        Location spawn = new Location(getWorld("world"), 0, 65, 0);
        HostPlayer player = new HostPlayer(this, entityIds.incrementAndGet(), name, uuid, spawn);
        remember(uuid, name);
        if (played.add(uuid)) {
            saveUsercache();
        }
        entities.put(player.getEntityId(), player);
        online.add(player);
        // Only PlayerJoinEvent is fired; the real server fires the pre-login and login events
        // first, and a plug-in can refuse the connection there. Every player here also starts at
        // world 0 65 0 rather than at a saved or world spawn location.
        org.bukkit.event.player.PlayerJoinEvent event =
                new org.bukkit.event.player.PlayerJoinEvent(player, "\u00A7e" + name + " joined the game");
        pluginManager.callEvent(event);
        if (event.getJoinMessage() != null) {
            console(event.getJoinMessage());
        }
        return player;
    }

    /** Disconnects a player: closes the open inventory, PlayerQuitEvent, then gone. */
    public void quit(HostPlayer player) {
        player.closeInventory();
        org.bukkit.event.player.PlayerQuitEvent event =
                new org.bukkit.event.player.PlayerQuitEvent(player, "\u00A7e" + player.getName() + " left the game");
        pluginManager.callEvent(event);
        online.remove(player);
        entities.remove(player.getEntityId());
        if (event.getQuitMessage() != null) {
            console(event.getQuitMessage());
        }
    }

    /** Records the name of a UUID. */
    public void remember(UUID uuid, String name) {
        if (name != null) {
            known.put(uuid, name);
        }
    }

    /** Writes the names of the players who have joined to usercache.txt (read again at the next start). */
    private void saveUsercache() {
        List<String> names = new ArrayList<>();
        synchronized (known) {
            for (Map.Entry<UUID, String> entry : known.entrySet()) {
                if (played.contains(entry.getKey())) {
                    names.add(entry.getValue());
                }
            }
        }
        try {
            Files.write(usercache.toPath(), names, StandardCharsets.UTF_8);
        } catch (IOException e) {
            // only a convenience
        }
    }

    private void readUsercache() {
        try {
            if (usercache.isFile()) {
                for (String name : Files.readAllLines(usercache.toPath(), StandardCharsets.UTF_8)) {
                    if (!name.trim().isEmpty()) {
                        known.put(offlineUuid(name.trim()), name.trim());
                        played.add(offlineUuid(name.trim()));
                    }
                }
            }
        } catch (IOException e) {
            // only a convenience
        }
    }

    /** The online player with exactly this name (any case), or null. */
    public HostPlayer getPlayerExact(String name) {
        for (HostPlayer player : online) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- permissions

    private void registerPermissions(Map<?, ?> section) {
        for (Map.Entry<?, ?> entry : section.entrySet()) {
            String node = String.valueOf(entry.getKey()).toLowerCase(Locale.ROOT);
            if (!(entry.getValue() instanceof Map)) {
                permissionDefaults.putIfAbsent(node, "op");
                continue;
            }
            Map<?, ?> properties = (Map<?, ?>) entry.getValue();
            Object value = properties.get("default");
            permissionDefaults.put(node, value == null ? "op" : String.valueOf(value).toLowerCase(Locale.ROOT));
            if (properties.get("children") instanceof Map) {
                Map<String, Boolean> children = new LinkedHashMap<>();
                for (Map.Entry<?, ?> child : ((Map<?, ?>) properties.get("children")).entrySet()) {
                    children.put(String.valueOf(child.getKey()).toLowerCase(Locale.ROOT),
                            !"false".equalsIgnoreCase(String.valueOf(child.getValue())));
                }
                permissionChildren.put(node, children);
            }
        }
    }

    public boolean isOp(UUID uuid) {
        return ops.contains(uuid);
    }

    public void setOp(UUID uuid, String name, boolean value) {
        remember(uuid, name);
        if (value) {
            ops.add(uuid);
        } else {
            ops.remove(uuid);
        }
    }

    /** Sets a node for a player (online or not); null removes it. */
    public void setPermission(UUID uuid, String name, String node, Boolean value) {
        remember(uuid, name);
        Map<String, Boolean> nodes = permissions.computeIfAbsent(uuid, k -> new ConcurrentHashMap<>());
        if (value == null) {
            nodes.remove(node.toLowerCase(Locale.ROOT));
        } else {
            nodes.put(node.toLowerCase(Locale.ROOT), value);
        }
    }

    /** Whether the node was set for the player with perm / unperm. */
    public boolean isPermissionSet(UUID uuid, String node) {
        return explicit(uuid, node.toLowerCase(Locale.ROOT)) != null;
    }

    /**
     * Whether the player (online or not) has the node: an op has every node; else a node set with
     * perm/unperm (or reached as a child of one), else the default from the plug-ins' plugin.yml.
     */
    public boolean hasPermission(UUID player, String node) {
        if (node == null) {
            return false;
        }
        node = node.toLowerCase(Locale.ROOT);
        // An op is granted every node here, ahead of any node set with perm/unperm and ahead of a
        // default of false. In Bukkit, op status only picks which defaults apply: an op lacks a
        // node whose default is false, and an explicit false denies the node to an op as well.
        if (ops.contains(player)) {
            return true;
        }
        Boolean value = explicit(player, node);
        return value != null ? value : byDefault(node, false);
    }

    private Boolean explicit(UUID player, String node) {
        Map<String, Boolean> nodes = permissions.get(player);
        if (nodes == null) {
            return null;
        }
        if (nodes.containsKey(node)) {
            return nodes.get(node);
        }
        for (Map.Entry<String, Boolean> entry : nodes.entrySet()) {
            Boolean child = childValue(entry.getKey(), node, new HashSet<>());
            if (child != null) {
                return entry.getValue() ? child : !child;
            }
        }
        return null;
    }

    private Boolean childValue(String parent, String node, Set<String> seen) {
        Map<String, Boolean> children = permissionChildren.get(parent);
        if (children == null || !seen.add(parent)) {
            return null;
        }
        if (children.containsKey(node)) {
            return children.get(node);
        }
        for (Map.Entry<String, Boolean> child : children.entrySet()) {
            Boolean value = childValue(child.getKey(), node, seen);
            if (value != null) {
                return child.getValue() ? value : !value;
            }
        }
        return null;
    }

    private static boolean grants(String value, boolean op) {
        if (value == null) {
            return false;
        }
        // Only these spellings are recognised, and anything else denies the node. Bukkit's
        // PermissionDefault also accepts operator, isoperator, admin, isadmin and their not/!
        // forms, and it ignores characters other than letters and "!", so a node declared with one
        // of those other spellings behaves differently here.
        switch (value) {
            case "true":
                return true;
            case "op":
            case "isop":
                return op;
            case "not op":
            case "notop":
            case "!op":
                return !op;
            default:
                return false;
        }
    }

    private boolean byDefault(String node, boolean op) {
        String value = permissionDefaults.get(node);
        if (value != null) {
            return grants(value, op);
        }
        for (Map.Entry<String, String> entry : permissionDefaults.entrySet()) {
            if (grants(entry.getValue(), op)) {
                Boolean child = childValue(entry.getKey(), node, new HashSet<>());
                if (child != null) {
                    return child;
                }
            }
        }
        return false;
    }

    /** The nodes the player holds (true ones only): defaults, then nodes set with perm, with children. */
    public Set<PermissionAttachmentInfo> effectivePermissions(Permissible holder, UUID uuid) {
        boolean op = ops.contains(uuid);
        Map<String, Boolean> values = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : permissionDefaults.entrySet()) {
            if (grants(entry.getValue(), op)) {
                values.put(entry.getKey(), true);
                putChildren(entry.getKey(), true, values, new HashSet<>());
            }
        }
        Map<String, Boolean> nodes = permissions.getOrDefault(uuid, Collections.emptyMap());
        for (Map.Entry<String, Boolean> entry : new HashMap<>(nodes).entrySet()) {
            values.put(entry.getKey(), entry.getValue());
            putChildren(entry.getKey(), entry.getValue(), values, new HashSet<>());
        }
        Set<PermissionAttachmentInfo> result = new java.util.LinkedHashSet<>();
        for (Map.Entry<String, Boolean> entry : values.entrySet()) {
            if (entry.getValue()) {
                result.add(new PermissionAttachmentInfo(holder, entry.getKey(), true));
            }
        }
        return result;
    }

    private void putChildren(String node, boolean value, Map<String, Boolean> values, Set<String> seen) {
        Map<String, Boolean> children = permissionChildren.get(node);
        if (children == null || !seen.add(node)) {
            return;
        }
        for (Map.Entry<String, Boolean> child : children.entrySet()) {
            boolean childValue = value ? child.getValue() : !child.getValue();
            values.put(child.getKey(), childValue);
            putChildren(child.getKey(), childValue, values, seen);
        }
    }

    // ---------------------------------------------------------------- org.bukkit.Server

    @Override
    public String getName() {
        return "StandIn";
    }

    @Override
    public String getVersion() {
        return "1.19.4-R0.1-SNAPSHOT (MC: 1.19.4)";
    }

    @Override
    public String getBukkitVersion() {
        return "1.19.4-R0.1-SNAPSHOT";
    }

    @Override
    public boolean getOnlineMode() {
        // Always false, whatever the setup, so every UUID in this server is the name-based offline
        // UUID made by offlineUuid; the real server takes this value from its online-mode setting.
        return false;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        // A snapshot copy is returned, so players who join or quit afterwards are not reflected in
        // it; CraftBukkit returns an unmodifiable live view of its player list.
        return Collections.unmodifiableList(new ArrayList<>(online));
    }

    /** The online player with that name, or else the one whose name starts with it (shortest first). */
    @Override
    public Player getPlayer(String name) {
        HostPlayer exact = getPlayerExact(name);
        if (exact != null) {
            return exact;
        }
        HostPlayer found = null;
        int delta = Integer.MAX_VALUE;
        String lower = name.toLowerCase(Locale.ROOT);
        for (HostPlayer player : online) {
            if (player.getName().toLowerCase(Locale.ROOT).startsWith(lower)
                    && player.getName().length() - lower.length() < delta) {
                found = player;
                delta = player.getName().length() - lower.length();
            }
        }
        return found;
    }

    @Override
    public Player getPlayer(UUID id) {
        for (HostPlayer player : online) {
            if (player.getUniqueId().equals(id)) {
                return player;
            }
        }
        return null;
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        HostPlayer player = getPlayerExact(name);
        if (player != null) {
            return player;
        }
        synchronized (known) {
            for (Map.Entry<UUID, String> entry : known.entrySet()) {
                if (entry.getValue().equalsIgnoreCase(name)) {
                    return new HostOfflinePlayer(this, entry.getValue(), entry.getKey());
                }
            }
        }
        return new HostOfflinePlayer(this, name, offlineUuid(name));
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player player = getPlayer(id);
        if (player != null) {
            return player;
        }
        return new HostOfflinePlayer(this, known.get(id), id);
    }

    @Override
    public OfflinePlayer[] getOfflinePlayers() {
        // Only players recorded as having joined, either during this run or listed in
        // usercache.txt, are returned; the real server builds this list from its saved player
        // data.
        List<OfflinePlayer> list = new ArrayList<>();
        synchronized (known) {
            for (Map.Entry<UUID, String> entry : known.entrySet()) {
                if (played.contains(entry.getKey())) {
                    list.add(new HostOfflinePlayer(this, entry.getValue(), entry.getKey()));
                }
            }
        }
        return list.toArray(new OfflinePlayer[0]);
    }

    @Override
    public World getWorld(String name) {
        return name == null ? null : worlds.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public List<World> getWorlds() {
        synchronized (worlds) {
            return new ArrayList<>(worlds.values());
        }
    }

    @Override
    public HostPluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public HostScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public HostServicesManager getServicesManager() {
        return servicesManager;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return name == null ? null : commands.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Chests must have a size that is a multiple of 9, between 9 and 54 slots (got "
                    + size + ")");
        }
        return new HostInventory(InventoryType.CHEST, size, title, owner);
    }

    /** An inventory of the type with its default size (an anvil has slots 0, 1 and the result 2). */
    public Inventory createInventory(InventoryHolder owner, InventoryType type, String title) {
        return new HostInventory(type, type.getDefaultSize(), title, owner);
    }

    @Override
    public String toString() {
        return "StandInServer{1.19.4}";
    }
}
