/*
 * Loads, holds and saves the plugin's settings and the template claims that new players can
 * receive. The constructor reads the Base64-encoded JSON settings file first, which also creates
 * the plugin folder. It then makes the player-data folder and reads the encoded template-claims
 * file. Both files are rewritten only when serializeConfiguration or serializeDefaultClaims is
 * called, and each writes whatever the public flags, the world set and the template list hold at
 * that moment. getPlayerData builds a player's data object and, for a newly created file, seeds it
 * with copies of the templates.
 */
package me.pritara.pearlclaim.utils;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.google.common.io.Files;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import me.pritara.generating.Generator;
import me.pritara.item.ItemBuilder;
import me.pritara.pearlclaim.PearlClaim;
import me.pritara.pearlclaim.claim.UpgradeData;
import me.pritara.pearlclaim.console.Console;
import me.pritara.pearlclaim.console.LogType;
import me.pritara.pearlclaim.gui.StorageView;
import me.pritara.pearlclaim.lang.Language;
import me.pritara.pearlclaim.player.PlayerData;
import me.pritara.pearlclaim.player.SavedClaim;
import me.pritara.serializers.Base64;
import me.pritara.serializers.ItemSerializer;
import me.pritara.storage.SerializeType;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class Configuration {
    /**
     * Both files hold JSON text that is Base64-encoded as a whole before writing and decoded as a
     * whole on reading; the paths are relative to the server's working directory.
     */
    private final File configFile = new File("plugins/PearlClaim/configuration.j4l");
    private final File defaultClaimsFile = new File("plugins/PearlClaim/claimsEditor.j4l");
    private final PearlClaim plugin;
    /**
     * Template claims, filled by loadDefaultClaimsFile and written by serializeDefaultClaims;
     * getSavedClaims hands out this same list, so anything added through it or through
     * createSavedClaim is what gets saved.
     */
    private final List<SavedClaim> defaultClaims = new ArrayList<>();
    /**
     * Assigned in loadFile or loadDefaultValues; if loading fails before a flag is reached it
     * stays false, and language stays null.
     */
    public boolean ADD_DEFAULT_PROTECTIONS;
    public boolean CLAIM_STORAGE_ENABLED;
    public boolean PARTICLES_ON_SELECTION;
    public boolean REQUIRE_PERM_TO_SEE_STORAGE;
    public boolean RESPECT_WORLDGUARD;
    public boolean LOG_STRUCTURES_CLAIMED;
    private final Set<String> blacklistedWorlds = new HashSet<>();
    public Language language;


    /**
     * The order matters: loadFile creates the plugins/PearlClaim folder that the template file is
     * created in, and getPlayerData later depends on ADD_DEFAULT_PROTECTIONS having been read.
     */
    public Configuration(PearlClaim plugin){
        this.plugin = plugin;
        loadFile();
        loadPlayerData();
        loadDefaultClaimsFile();
    }

    private void loadDefaultClaimsFile(){
        try {
            // On first run an empty file is created and a single template is built in memory only;
            // nothing is written to the file until serializeDefaultClaims runs.
            if(!defaultClaimsFile.exists()){
                defaultClaimsFile.createNewFile();

                SavedClaim defaultClaim = new SavedClaim(10,20,10,true, "defaultClaim");
                
                UpgradeData data = new UpgradeData();
                defaultClaim.setUpgradeData(data);
                defaultClaim.setDefaultClaim(true);

                // The template's starting storage is a 9-slot inventory holding one stone item,
                // serialized to Base64 under the ID storage_1.
                Inventory inventory = Bukkit.createInventory(null, 9, " ");
                inventory.addItem(new ItemBuilder(Material.STONE, "Stone of Luck", 1).getRaw());
                defaultClaim.addStorage("storage_1", ItemSerializer.itemStackArrayToBase64(inventory));
                defaultClaims.add(defaultClaim);
                defaultClaim.setCreationMaterial(Material.DIAMOND_BLOCK);
                // An expiration of -1 minutes is the same value the loader uses when
                // expirationTime is absent.
                defaultClaim.setExpirationTime(new TimeTool(-1, defaultClaim, plugin));
                defaultClaim.setStorageView(new StorageView(54, "storage_1", defaultClaim));
                return;
            }

            // Read the stored file and decode it
            String content = Files.asCharSource(defaultClaimsFile, StandardCharsets.UTF_8).read();
            content = Base64.decode(content);

            // Each top-level member is one template keyed by its unique ID. Radii default to 0,
            // but upgradeData, creationMaterial and storages are read without defaults, so a
            // template lacking one ends the load through the catch below, and templates added
            // before it stay in the list.
            JsonObject claims = Json.parse(content).asObject();
            for (JsonObject.Member entry : claims) {
                String savedClaimName = entry.getName();
                JsonObject savedClaimData = entry.getValue().asObject();

                // Retrieve other data from the saved claim
                int x = savedClaimData.getInt("xRadius", 0);
                int y = savedClaimData.getInt("yRadius", 0);
                int z = savedClaimData.getInt("zRadius", 0);

                UpgradeData upgradeData = UpgradeData.fromString(savedClaimData.get("upgradeData").asString());

                Material material = Materials.getMaterial(savedClaimData.get("creationMaterial").asString());

                // Retrieve storage data from the saved claim
                JsonArray storagesArray = savedClaimData.get("storages").asArray();
                Map<String, String> storages = new HashMap<>();
                for (JsonValue value : storagesArray) {
                    JsonObject storage = value.asObject();
                    // Each storage entry maps an ID to its serialized items; a missing id becomes
                    // the key "null", and two entries with the same ID leave only the later one in
                    // the map.
                    String id = storage.getString("id", "null");

                    storages.put(id, storage.getString("items", " "));
                }


                // Create the saved claim from the loaded data
                SavedClaim savedClaim = new SavedClaim(x, y, z, savedClaimData.getBoolean("defaultClaim", true), savedClaimName);
                defaultClaims.add(savedClaim);

                // Add storages to the saved claim
                storages.forEach((k, v) -> savedClaim.getStorage().create(k, v));

                savedClaim.setUpgradeData(upgradeData);
                // The upgradable flag is taken from the upgrade data, not from the upgradable key
                // that serializeDefaultClaims also writes.
                savedClaim.setUpgradable(upgradeData.isUpgradable());
                savedClaim.setCreationMaterial(material);
                savedClaim.setStorageView(StorageView.fromString(savedClaimData.getString("storageView",  ""), savedClaim));
                savedClaim.setCopyNewStorages(savedClaimData.getBoolean("copyNewStorages", false));
                savedClaim.setExpirationTime(new TimeTool(savedClaimData.getInt("expirationTime", -1), savedClaim, plugin));
                // physicalBlock is written only when the claim has one, so an empty or missing
                // value leaves the claim without a physical block.
                if(!savedClaimData.getString("physicalBlock", "").isEmpty()){
                    savedClaim.setPhysicalBlock(ItemSerializer.deserializeItemStack(savedClaimData.getString("physicalBlock", "")));
                }
            }
        } catch (Exception e) {
            Console.sendMessage(LogType.ERROR, "There was an error while trying to load the defaultClaimsData file...\n" + ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * Rebuilds the whole template file from defaultClaims, with each template as a JSON object
     * keyed by its unique ID. If building fails, for example because a template's creation
     * material, upgrade data, storage view or expiration is null, the error is logged and nothing
     * is written.
     */
    public void serializeDefaultClaims(){
        try {
            // Creating a main JsonObject to hold all the claims
            JsonObject claims = Json.object();

            defaultClaims.forEach(savedClaim -> {
                JsonObject claim = Json.object();
                claim.add("xRadius", savedClaim.getXRadius());
                claim.add("yRadius", savedClaim.getYRadius());
                claim.add("zRadius", savedClaim.getZRadius());
                claim.add("upgradable", savedClaim.isUpgradable());
                claim.set("creationMaterial", savedClaim.getCreationMaterial().name());

                claim.set("upgradeData", savedClaim.getUpgradeData().toString());
                claim.set("storageView", savedClaim.getStorageView().toString());
                claim.set("copyNewStorages", savedClaim.canCopyNewStorages());
                claim.set("expirationTime", savedClaim.getExpirationTime().getMinutes());
                claim.set("defaultClaim", savedClaim.isDefaultClaim());
                ItemStack physicalBlock = savedClaim.getPhysicalBlock(false, savedClaim, plugin);
                if (physicalBlock != null)
                    claim.set("physicalBlock", ItemSerializer.serializeItemStack(physicalBlock));

                // Serialize storage
                JsonArray storages = Json.array();
                savedClaim.getStorage().getContents().forEach(storageObject -> {
                    JsonObject storage = Json.object();
                    storage.add("id", storageObject.getId());
                    // Each storage is written as its ID and its contents serialized to a string,
                    // the same pair the loader passes to getStorage().create.
                    storage.add("items", (String) storageObject.serialize(SerializeType.STRING));
                    storages.add(storage);
                });
                claim.add("storages", storages);

                // Add this claim to the map of all claims
                claims.add(savedClaim.getUniqueID(), claim);
            });

            String encoded = Base64.encode(claims.toString());

            // The file is opened, and so emptied, only once the whole text is built.
            try (FileWriter writer = new FileWriter(defaultClaimsFile, false)) {
                writer.write(encoded);
                writer.flush();
            }
        } catch (Exception e){
            Console.sendMessage(LogType.ERROR,"&cError encountered while trying to save the default claims file...\n" + ExceptionUtils.getStackTrace(e));
        }
    }

    
    /**
     * Returns a data object backed by playerData/<uuid>.pd, or null if that file is missing and
     * cannot be created. Templates are copied in only when the file is created on this call and
     * ADD_DEFAULT_PROTECTIONS is on, so a later call for the same player finds the file and adds
     * nothing.
     */
    public PlayerData getPlayerData(OfflinePlayer player){
        File directory = new File("plugins/PearlClaim/playerData");
        if(!directory.exists()) directory.mkdirs();

        String uuid = player.getUniqueId().toString();
        File playerFile = new File("plugins/PearlClaim/playerData/" + uuid + ".pd");

        boolean fileExists = true;

        if(!playerFile.exists()){
            fileExists = false;
            try {
                playerFile.createNewFile();
            } catch (IOException e) {
                Console.sendMessage(LogType.ERROR, "Error encounter while trying to create the playerFile data for " + player.getName() + "...\n" + ExceptionUtils.getStackTrace(e));
                return null;
            }
        }

        PlayerData playerData = new PlayerData(playerFile, player.getUniqueId());
        if(!fileExists && ADD_DEFAULT_PROTECTIONS){
            // Only templates whose isDefaultClaim flag is set are copied. Each copy gets a new
            // random ID and points back to its template through the parent ID. It takes the
            // template's radii, creation material, upgrade data via copy(), the upgradable flag
            // from that data, and clones of its storages.
            defaultClaims.forEach(savedClaim -> {
                if(!savedClaim.isDefaultClaim()) return;
                String randomID = Generator.randomText("ADDDDD");

                SavedClaim claim =  new SavedClaim(savedClaim.getXRadius(), savedClaim.getYRadius(), savedClaim.getZRadius(), true, randomID);
                UpgradeData data = savedClaim.getUpgradeData().copy();
                claim.setUpgradeData(data);
                claim.setParentID(savedClaim.getUniqueID());
                claim.setCreationMaterial(savedClaim.getCreationMaterial());
                claim.setUpgradable(data.isUpgradable());
                savedClaim.getStorage().getContents().forEach(storage -> storage.cloneTo(claim.getStorage()));
                playerData.getSavedClaims().add(claim);
            });
        }
        return playerData;
    }


    /**
     * Only ensures the player-data folder exists; each player's file is handled in getPlayerData.
     */
    private void loadPlayerData(){
        File directory = new File("plugins/PearlClaim/playerData");
        if(!directory.exists()) directory.mkdirs();
    }
    private void loadFile() {
        try{
            // Folder creation
            File directory = new File("plugins/PearlClaim");
            if(!directory.exists()) directory.mkdirs();

            // File creation
            if(!configFile.exists()){
                configFile.createNewFile();
                loadDefaultValues();
                return;
            }

            String content = Files.asCharSource(configFile, StandardCharsets.UTF_8).read();
            content = Base64.decode(content);

            if(content.isEmpty()) {
                loadDefaultValues();
                return;
            }

            JsonObject object = Json.parse(content).asObject();

            // Each missing key falls back to the default given here. An unknown LANGUAGE name
            // makes Language.valueOf throw, which is caught below and leaves the world list and
            // the last two flags unread.
            ADD_DEFAULT_PROTECTIONS = object.getBoolean("_ADD_DEFAULT_PROTECTIONS_", true);
            CLAIM_STORAGE_ENABLED = object.getBoolean("_CLAIM_STORAGE_ENABLED_", true);
            REQUIRE_PERM_TO_SEE_STORAGE = object.getBoolean("_REQUIRE_PERM_TO_SEE_STORAGE_", false);
            PARTICLES_ON_SELECTION = object.getBoolean("_PARTICLES_ON_SELECTION_", false);
            language = Language.valueOf(object.getString("LANGUAGE", "ENGLISH"));
            // Names are stored joined by "::" with a trailing separator, and split drops trailing
            // empty parts, so "world::nether::" gives world and nether; a missing or empty entry
            // adds one empty string to the set.
            blacklistedWorlds.addAll(Arrays.asList(object.getString("WHITELISTEDWORLDS", "").split("::")));
            RESPECT_WORLDGUARD = object.getBoolean("_RESPECT_WORLDGUARD_", true);
            LOG_STRUCTURES_CLAIMED = object.getBoolean("_LOG_STRUCTURES_CLAIMED_", false);
        } catch (Exception e){
            Console.sendMessage(LogType.ERROR, "There was an error while trying to load the configuration file...\n" + ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * Overwrites configFile with every setting and the world set. language must be non-null, since
     * its name is read outside the try block.
     */
    public void serializeConfiguration(){
        JsonObject object = Json.object();

        object.add("_ADD_DEFAULT_PROTECTIONS_", ADD_DEFAULT_PROTECTIONS);
        object.add("_CLAIM_STORAGE_ENABLED_", CLAIM_STORAGE_ENABLED);
        object.add("_REQUIRE_PERM_TO_SEE_STORAGE_", REQUIRE_PERM_TO_SEE_STORAGE);
        object.add("_PARTICLES_ON_SELECTION_", PARTICLES_ON_SELECTION);
        object.add("LANGUAGE", language.name());
        object.add("_RESPECT_WORLDGUARD_", RESPECT_WORLDGUARD);
        object.add("_LOG_STRUCTURES_CLAIMED_", LOG_STRUCTURES_CLAIMED);

        // Each name is followed by "::", so a set holding a and b is stored as "a::b::" in the
        // set's iteration order, which loadFile splits back into the same names.
        StringBuilder worlds = new StringBuilder();
        blacklistedWorlds.forEach(s -> worlds.append(s).append("::"));
        object.add("WHITELISTEDWORLDS", worlds.toString());

        String encoded = Base64.encode(object.toString());
        try(FileWriter fileWriter = new FileWriter(configFile, false)){
            fileWriter.write(encoded);
            fileWriter.flush();
        } catch (Exception e){
            Console.sendMessage(LogType.ERROR, "&cError encountered while trying to save the configuration file...\n" + ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * Sets the flags and language but leaves the world set as it is.
     */
    private void loadDefaultValues() {
        ADD_DEFAULT_PROTECTIONS = true;
        CLAIM_STORAGE_ENABLED = true;
        REQUIRE_PERM_TO_SEE_STORAGE = false;
        PARTICLES_ON_SELECTION = false;
        language = Language.ENGLISH;
        RESPECT_WORLDGUARD = true;
        LOG_STRUCTURES_CLAIMED = true;
    }

    // Setters

    public void setADD_DEFAULT_PROTECTIONS(boolean ADD_DEFAULT_PROTECTIONS) { this.ADD_DEFAULT_PROTECTIONS = ADD_DEFAULT_PROTECTIONS; }
    public void setCLAIM_STORAGE_ENABLED(boolean CLAIM_STORAGE_ENABLED) { this.CLAIM_STORAGE_ENABLED = CLAIM_STORAGE_ENABLED; }
    public void setPARTICLES_ON_SELECTION(boolean PARTICLES_ON_SELECTION) { this.PARTICLES_ON_SELECTION = PARTICLES_ON_SELECTION; }
    public void setREQUIRE_PERM_TO_SEE_STORAGE(boolean REQUIRE_PERM_TO_SEE_STORAGE) { this.REQUIRE_PERM_TO_SEE_STORAGE = REQUIRE_PERM_TO_SEE_STORAGE; }
    public void setRESPECT_WORLDGUARD(boolean RESPECT_WORLDGUARD) { this.RESPECT_WORLDGUARD = RESPECT_WORLDGUARD; }
    public void setLOG_STRUCTURES_CLAIMED(boolean LOG_STRUCTURES_CLAIMED) { this.LOG_STRUCTURES_CLAIMED = LOG_STRUCTURES_CLAIMED; }

    public List<SavedClaim> getSavedClaims() {
        return defaultClaims;
    }

    /**
     * Linear search by unique ID that returns the first match, or null when none matches.
     */
    public SavedClaim getSavedClaim(String id){
        for (SavedClaim claim : getSavedClaims()) {
            if(claim.getUniqueID().equals(id)) return claim;
        }
        return null;
    }

    /**
     * Adds a template with radii 15, 30, 15 and a random ID; unlike the overload below, it sets no
     * upgrade data and no expiration time.
     */
    public void createSavedClaim(){
        SavedClaim savedClaim = new SavedClaim(15, 30, 15, false, Generator.randomText("ADDDDD"));
        defaultClaims.add(savedClaim);
    }

    /**
     * Like the overload above, but with a caller-chosen ID, fresh upgrade data and an expiration
     * of -1 minutes. IDs are not checked for duplicates, and getSavedClaim returns the earliest
     * match.
     */
    public void createSavedClaim(String id){
        SavedClaim savedClaim = new SavedClaim(15, 30, 15, false, id);
        defaultClaims.add(savedClaim);

        savedClaim.setUpgradeData(new UpgradeData());
        savedClaim.setExpirationTime(new TimeTool(-1, savedClaim, plugin));
    }

    /**
     * Scans every player the server has a record of; Objects.equals handles players with no known
     * name, and the match is case-sensitive.
     */
    public static boolean doesOfflinePlayerExist(String targetName) {
        // Get an array of all offline players who have played on the server
        OfflinePlayer[] offlinePlayers = Bukkit.getOfflinePlayers();

        // Check if any offline player has the specified name
        for (OfflinePlayer player : offlinePlayers) {
            if (Objects.equals(player.getName(), targetName)) {
                return true; // Player found
            }
        }

        return false; // Player not found
    }

    /**
     * Returns the live set, so changes made through it are saved by serializeConfiguration.
     */
    public Set<String> getBlackListedWorlds(){ return blacklistedWorlds; }

}
