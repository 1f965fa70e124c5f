package me.pritara.pearlclaim;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.pritara.dialog.UserInputHolder;
import me.pritara.guis.GUIManager;
import me.pritara.guis.PagedGUIManager;
import me.pritara.interactions.ActionPromptHolder;
import me.pritara.pearlclaim.commands.ClaimCMD;
import me.pritara.pearlclaim.commands.ClaimCMDCompleter;
import me.pritara.pearlclaim.commands.ClaimsCMD;
import me.pritara.pearlclaim.commands.ClaimsCMDCompleter;
import me.pritara.pearlclaim.console.Console;
import me.pritara.pearlclaim.console.LogType;
import me.pritara.pearlclaim.holders.ClaimHolder;
import me.pritara.pearlclaim.holders.PlayerDataHolder;
import me.pritara.pearlclaim.lang.LangManager;
import me.pritara.pearlclaim.lang.Language;
import me.pritara.pearlclaim.lang.Phrase;
import me.pritara.pearlclaim.listeners.ClaimBuildingControl;
import me.pritara.pearlclaim.listeners.ClaimFlagControl;
import me.pritara.pearlclaim.listeners.JoinQuitEvent;
import me.pritara.pearlclaim.listeners.MovementListener;
import me.pritara.pearlclaim.listeners.MovementTracker;
import me.pritara.pearlclaim.listeners.PhysicalBlockPlace;
import me.pritara.pearlclaim.listeners.StructureGenerateListener;
import me.pritara.pearlclaim.listeners.TimeTracker;
import me.pritara.pearlclaim.listeners.WorldLoadingListener;
import me.pritara.pearlclaim.player.PlayerData;
import me.pritara.pearlclaim.player.SavedClaim;
import me.pritara.pearlclaim.structure.WorldPCStructureManager;
import me.pritara.pearlclaim.utils.ClaimVisibilityManager;
import me.pritara.pearlclaim.utils.Configuration;
import me.pritara.pearlclaim.utils.CoolDown;
import me.pritara.pearlclaim.utils.DateTimeConverter;
import me.pritara.pearlclaim.utils.Files;
import me.pritara.pearlclaim.utils.UpdateChecker;
import me.pritara.pearlclaim.world.UnloadedClaimHolder;
import me.pritara.storage.SerializeType;
import me.pritara.tools.ServerVersion;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bstats.bukkit.Metrics;
import org.bukkit.Bukkit;
import org.bukkit.StructureType;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main Class of PearlClaim. Here onEnable and onDisable is handled.
 */
public final class PearlClaim extends JavaPlugin {

    /**
     * Variables that stands as the main holder of this plugin. The variable holds every claim object.
     */
    private ClaimHolder claimHolder;

    /**
     * Variables starts from here are the instances of the class used in runtime.
     */
    private ActionPromptHolder actionPromptHolder;
    private PlayerDataHolder playerDataHolder;
    private LangManager langManager;
    private Language language;
    private Configuration configuration;
    private UserInputHolder userInputHolder;
    private UnloadedClaimHolder unloadedClaimHolder;
    private PagedGUIManager pagedGUIManager;
    private GUIManager guiManager;
    private final Map<SavedClaim, Inventory> modifyingSavedClaimStorage = new HashMap<>();
    private Files files;
    private final Set<Player> creationMode = new HashSet<>();
    private MovementTracker movementTracker;
    private final List<ArmorStand> armorStands = new ArrayList<>();
    private Economy economy = null;
    private Permission perms = null;
    private UpdateChecker updateChecker;
    private String onlineVersion = "";
    private final DateTimeConverter dateTimeConverter = new DateTimeConverter();
    private final Map<Player, SavedClaim> modifyingStorageGUI = new HashMap<>();
    private final List<StructureType> serverStructureTypes = new ArrayList<>();
    private CoolDown claimCreateCooldown;
    private CoolDown deletePickUpCoolDown;
    private ClaimVisibilityManager claimVisibilityManager;
    private WorldPCStructureManager worldPCStructureManager;


    /**
     * Plugin On Enable event. Registers events, commands, start the timer, etc etc.
     */
    @Override
    public void onEnable() {

        //Setups Vault economy.
        if (!setupEconomy()) {
            // Vault economy is required; without it the plugin disables itself and stops enabling.
            Console.sendMessage(LogType.ERROR, "No ECONOMY plugin found. Disabling plugin...");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        //Setups Vault permissions.
        if (!setupPermissions()) {
            // A Vault permission provider is required too; without one the plugin disables itself.
            Console.sendMessage(LogType.ERROR, "No PERMISSIONS plugin found. Disabling plugin...");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        //Loads files.
        files = new Files(this);

        Console.sendMessage(LogType.ANNOUNCE, "Loading plugin...");

        //Register command executors.
        getCommand("claim").setExecutor(new ClaimCMD(this));
        getCommand("claim").setTabCompleter(new ClaimCMDCompleter(this));

        getCommand("claims").setExecutor(new ClaimsCMD(this));
        getCommand("claims").setTabCompleter(new ClaimsCMDCompleter(this));

        //Initialize classes.
        claimHolder = new ClaimHolder();
        // ActionPromptHolder registers its own events and starts its tick task when constructed.
        actionPromptHolder = new ActionPromptHolder(this);
        playerDataHolder = new PlayerDataHolder();
        userInputHolder = new UserInputHolder(this);
        configuration = new Configuration(this);
        // Configuration must exist before the language is read from it, so this order matters.
        langManager = new LangManager(this, getConfiguration().language);
        language = getConfiguration().language;
        pagedGUIManager = new PagedGUIManager(this);
        guiManager = new GUIManager(this);
        movementTracker = new MovementTracker(this);
        // The tracker's runnable is cancelled in onDisable, so it must be started here.
        movementTracker.initialize();
        claimCreateCooldown = new CoolDown(this);
        deletePickUpCoolDown = new CoolDown(this);
        claimVisibilityManager = new ClaimVisibilityManager(this);
        unloadedClaimHolder = new UnloadedClaimHolder(this);
        // Runs after the claim holder and configuration exist.
        unloadedClaimHolder.attemptToLoad();

        //Registers events
        getServer().getPluginManager().registerEvents(new JoinQuitEvent(this), this);
        getServer().getPluginManager().registerEvents(new ClaimBuildingControl(this), this);
        getServer().getPluginManager().registerEvents(new MovementListener(this), this);
        getServer().getPluginManager().registerEvents(new ClaimFlagControl(this), this);
        getServer().getPluginManager().registerEvents(new WorldLoadingListener(this), this);
        getServer().getPluginManager().registerEvents(new PhysicalBlockPlace(this), this);

        //Holds the PlayerData of players already online, e.g. after a reload.
        if (getServer().getOnlinePlayers().size() > 0) {
            // Online players get their data held now, since no join event fires for them.
            getServer().getOnlinePlayers().forEach(player -> getPlayerDataHolder().hold(getConfiguration().getPlayerData(player)
                    , true));
        }

        //Loads Bstats metrics
        loadMetrics();

        //Setups up update notification.
        updateChecker = new UpdateChecker(this, 107989);
        updateChecker.getVersion(version -> {
            onlineVersion = version;
            // The callback stores the fetched version before comparing it with the running one.
            notifyUpdates();
        });

        //Starts the time tracker.
        new TimeTracker(this).init();

        //Starts structure initialization process.
        initializeStructureManager();

        Console.sendMessage(LogType.ANNOUNCE, "Plugin loaded successfully!");
    }


    /**
     * Method starts initialization of structure manager system. Unavailable below 1.19.3.
     */
    private void initializeStructureManager() {
        //If the server version is older than Version 1.19.3, the structure system is not initialized.
        if (ServerVersion.isBelow(ServerVersion.Version.V1_19_3)) {
            Console.sendMessage(LogType.NONE, "&cThis server version does not support our structure claim system. The structure claiming system " +
                    "will be disabled but NOT the plugin. This system only works for versions 1.19.3 and above. (Running version: " +
                    ServerVersion.getVersion() + ")");
            // Older servers return early, so worldPCStructureManager stays null; callers must
            // check for that.
            return;
        }

        //Registers all structure types available in this server.
        serverStructureTypes.addAll(StructureType.getStructureTypes().values());

        //Initialize world and structure manager.
        worldPCStructureManager = new WorldPCStructureManager(this);

        //Event initialize.
        getServer().getPluginManager().registerEvents(new StructureGenerateListener(this), this);
    }

    /**
     * Notify updates on startup in the console.
     */
    private void notifyUpdates() {
        // Exact string comparison; any difference, even a newer local version, triggers the
        // outdated warning.
        if (getDescription().getVersion().equals(onlineVersion)) {
            Console.sendMessage(LogType.ANNOUNCE, "&aNo updated found online... You're up to date!");
            return;
        }

        Console.sendMessage(LogType.WARNING, "Our records indicate that the version of PearlClaim running on your server is " +
                "outdated. We have detected version " + getDescription().getVersion() + " installed, while the latest update available is " +
                "version " + onlineVersion + ". To ensure optimal functionality and security, we highly recommend that you update to the " +
                "latest version at your earliest convenience.");
    }

    /**
     * Loads metrics.
     */
    private void loadMetrics() {
        int pluginId = 17729;
        // The metrics id is passed as given.
        new Metrics(this, pluginId);
    }


    /**
     * Loads economic service of vault.
     *
     * @return true if plugin is found, false otherwise.
     */
    private boolean setupEconomy() {
        // Economy depends on the Vault plugin being present; its absence fails setup at once.
        if (Bukkit.getServer().getPluginManager().getPlugin("Vault") == null) return false;

        RegisteredServiceProvider<Economy> rsp = Bukkit.getServer().getServicesManager().getRegistration(Economy.class);
        // Vault can be installed without any registered economy provider.
        if (rsp == null) return false;

        economy = rsp.getProvider();
        return economy != null;
    }

    /**
     * Loads permission service of vault.
     *
     * @return true if plugin is found, false otherwise.
     */
    private boolean setupPermissions() {
        RegisteredServiceProvider<Permission> rsp = getServer().getServicesManager().getRegistration(Permission.class);
        // No permission provider registered means setup fails.
        if (rsp == null) return false;
        perms = rsp.getProvider();

        return perms != null;
    }

    /**
     * Saves all necessary data.
     */
    @Override
    public void onDisable() {
        // Disabled by onEnable itself (no Vault economy or permissions): nothing was loaded to save.
        if (movementTracker == null) return;
        Console.sendMessage(LogType.NONE, "&aSaving every playerData and claims. This might take a while...");

        // Player data is saved before claims and configuration.
        getPlayerDataHolder().getContents().forEach(PlayerData::save);
        getClaimHolder().getContents().forEach(claim -> claim.serialize(SerializeType.STRING));
        getConfiguration().serializeDefaultClaims();
        getConfiguration().serializeConfiguration();

        movementTracker.getTask().cancel();
        // Spawned armor stands are removed so none stay in the world after shutdown.
        armorStands.forEach(Entity::remove);

        //If the structure manager was initialized (1.19.3 and above), save every claimed structure.
        if (worldPCStructureManager != null) {
            Console.sendMessage(LogType.NONE, "&aSaving all claimed structures. This might take a while...");
            worldPCStructureManager.saveAll();
        }

    }

    /**
     * Getters method for ClaimHolder.
     *
     * @return claimHolder
     */
    public ClaimHolder getClaimHolder() {
        return claimHolder;
    }

    /**
     * Getters method for ActionPromptHolder.
     *
     * @return ActionPromptHolder instance.
     */
    public ActionPromptHolder getActionPromptHolder() {
        return actionPromptHolder;
    }

    /**
     * Getter method for PlayerDataHolder.
     *
     * @return PlayerDataHolder instance.
     */
    public PlayerDataHolder getPlayerDataHolder() {
        return playerDataHolder;
    }

    /**
     * Getters method for Configuration.
     *
     * @return Configuration instance.
     */
    public Configuration getConfiguration() {
        return configuration;
    }


    /**
     * Getters method for LangManager.
     *
     * @return Langmanager instance.
     */
    public LangManager getLangManager() {
        return langManager;
    }

    /**
     * Getters method for getting PagedGUIManager instance.
     *
     * @return PagedGUIManager instance.
     */
    public PagedGUIManager getPagedGUIManager() {
        return pagedGUIManager;
    }

    /**
     * Getters method for getting GUIManager instance.
     *
     * @return GUIManager instance.
     */
    public GUIManager getGUIManager() {
        return guiManager;
    }

    /**
     * Getters method for getting Files instance.
     *
     * @return Files instance
     */
    public Files getFiles() {
        return files;
    }

    /**
     * Getters method for getting creationMode set storage.
     *
     * @return set storage.
     */
    public Set<Player> getCreationMode() {
        return creationMode;
    }

    /**
     * Getters method for map that stores SavedClaim and the Inventory used to modify its storage.
     *
     * @return map.
     */
    public Map<SavedClaim, Inventory> getModifyingSavedClaimStorage() {
        return modifyingSavedClaimStorage;
    }

    /**
     * Getters method for UserInputHolder instance.
     *
     * @return userInputHolder instance.
     */
    public UserInputHolder getUserInputHolder() {
        return userInputHolder;
    }

    /**
     * Getters method for armor stand storage.
     *
     * @return List of armorstand.
     */
    public List<ArmorStand> getArmorStands() {
        return armorStands;
    }

    /**
     * Getters method for UnloadedClaimHolder.
     *
     * @return UnloadedClaimHolder instance.
     */
    public UnloadedClaimHolder getUnloadedClaimHolder() {
        return unloadedClaimHolder;
    }

    /**
     * Getters method for Economy service.
     *
     * @return Economy service.
     */
    public Economy getEconomy() {
        return economy;
    }

    /**
     * Getters method for Permission service.
     *
     * @return Permission service.
     */
    public Permission getPerms() {
        return perms;
    }

    /**
     * Getters method for Language enum interface
     *
     * @return Language enum.
     */
    public Language getLanguage() {
        return language;
    }

    /**
     * Getters method for DateTimeConverter.
     *
     * @return DateTimeConverter.
     */
    public DateTimeConverter getDateTimeConverter() {
        return dateTimeConverter;
    }

    /**
     * Reload method of the plugin.
     *
     * @param executor Receives player while sending reload message.
     */
    public void reload(Player executor) {
        // Reloading runs on the main thread in a scheduled task.
        Bukkit.getScheduler().runTask(this, () -> {

            files = new Files(this);
            // Configuration is not recreated, so language comes from the existing configuration
            // object.
            language = getConfiguration().language;
            langManager = new LangManager(this, getConfiguration().language);

            // The reply is scheduled for a later tick, after the new LangManager is set.
            Bukkit.getScheduler().runTask(this, () -> {
                executor.sendMessage(langManager.getPhrase(Phrase.PLUGIN_RELOADED, null,
                        null));
            });

        });
    }

    /**
     * Reload method of the plugin.
     *
     * @param executor Receives commandsender/console while sending reload message.
     */
    public void reload(CommandSender executor) {
        // Same steps as the Player overload, for any command sender including the console.
        Bukkit.getScheduler().runTask(this, () -> {

            files = new Files(this);
            language = getConfiguration().language;
            langManager = new LangManager(this, getConfiguration().language);

            // The reply uses the LangManager built just above.
            Bukkit.getScheduler().runTask(this, () -> {
                executor.sendMessage(langManager.getPhrase(Phrase.PLUGIN_RELOADED, null,
                        null));

            });

        });
    }

    /**
     * Getters method for plugin version, online.
     *
     * @return String version.
     */
    public String getOnlineVersion() {
        return onlineVersion;
    }


    /**
     * Setters method for setting up plugin version, online
     *
     * @param onlineVersion Version from online.
     */
    public void setOnlineVersion(String onlineVersion) {
        this.onlineVersion = onlineVersion;
    }

    /**
     * Getter method for map storage that stores Player and savedClaim.
     *
     * @return Map of player and saved claim.
     */
    public Map<Player, SavedClaim> getModifyingStorageGUI() {
        return modifyingStorageGUI;
    }

    /**
     * Getter method for accessing list of structure types available in the server.
     *
     * @return List of structure type.
     */
    public List<StructureType> getServerStructureTypes() {
        return serverStructureTypes;
    }

    /**
     * Getter method for accessing world structure manager.
     *
     * @return WorldStructureManager instance.
     */
    public WorldPCStructureManager getWorldPCStructureManager() {
        return worldPCStructureManager;
    }

    /**
     * Getters method for CoolDown instance.
     *
     * @return CoolDown instance.
     */
    public CoolDown getClaimCreateCooldown() {
        return claimCreateCooldown;
    }

    /**
     * Getters method for CoolDown instance.
     *
     * @return CoolDown instance.
     */
    public CoolDown getDeletePickUpCoolDown() {
        return deletePickUpCoolDown;
    }

    /**
     * Getters method for ClaimVisibilityManager instance.
     *
     * @return ClaimVisibilityManager instance.
     */
    public ClaimVisibilityManager getClaimVisibilityManager() {
        return claimVisibilityManager;
    }

}
