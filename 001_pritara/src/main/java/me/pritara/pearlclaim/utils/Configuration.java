/*
 * Loads and saves the plugin's settings and its claim templates, both stored as Base64-encoded
 * JSON under plugins/PearlClaim, and gives new players copies of the templates. The constructor
 * runs loadFile, which also creates the plugin directory, then makes the playerData directory,
 * then loads the templates, which needs that directory to exist. Missing files are created empty
 * and filled with in-memory defaults, which reach disk only when serializeConfiguration or
 * serializeDefaultClaims is called. getPlayerData opens a player's file through PlayerData and,
 * for a newly created file, adds copies of templates flagged as default claims.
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

public class Configuration {
    private final File configFile , defaultClaimsFile;
    private final PearlClaim plugin;
    /**
     * Claim templates; the list itself is handed out by getSavedClaims, so edits made by callers
     * are what serializeDefaultClaims writes.
     */
    private final List<SavedClaim> defaultClaims;
    public boolean _ADD_DEFAULT_PROTECTIONS_ , _CLAIM_STORAGE_ENABLED_ , _PARTICLES_ON_SELECTION_ , _REQUIRE_PERM_TO_SEE_STORAGE_ , _RESPECT_WORLDGUARD_;
    /**
     * Filled from the WHITELISTEDWORLDS key despite this field's name.
     */
    private final Set<String> blacklistedWorlds;
    public Language language;
    public Configuration(PearlClaim plugin) {
        this.configFile = new File("plugins/PearlClaim/configuration.j4l");
        this.defaultClaimsFile = new File("plugins/PearlClaim/claimsEditor.j4l");
        this.defaultClaims = new ArrayList<>();
        this.blacklistedWorlds = new HashSet<>();
        this.plugin = plugin;
        loadFile();
        loadPlayerData();
        loadDefaultClaimsFile();
    }
    private void loadDefaultClaimsFile(){
        try{
            if(!defaultClaimsFile.exists()){
                defaultClaimsFile.createNewFile();
                // First run builds one template in memory with radii 10, 20, 10 and ID
                // defaultClaim, with a 9-slot inventory holding one stone serialized into
                // storage_1; the file just created stays empty until serializeDefaultClaims writes
                // it.
                SavedClaim defaultClaim = new SavedClaim(10 , 20 , 10 , true , "defaultClaim");
                UpgradeData data = new UpgradeData();
                defaultClaim.setUpgradeData(data);
                defaultClaim.setDefaultClaim(true);
                Inventory inventory = Bukkit.createInventory(null , 9 , " ");
                inventory.addItem(new ItemBuilder(Material.STONE , "Stone of Luck" , 1).getRaw());
                defaultClaim.addStorage("storage_1" , ItemSerializer.itemStackArrayToBase64(inventory));
                defaultClaims.add(defaultClaim);
                defaultClaim.setCreationMaterial(Material.DIAMOND_BLOCK);
                return;
            }
            String serialized = Files.asCharSource(defaultClaimsFile , StandardCharsets.UTF_8).read();
            serialized = Base64.decode(serialized);
            JsonObject object = Json.parse(serialized).asObject();
            for(JsonObject.Member member : object){
                String savedClaimName = member.getName();
                JsonObject savedClaimData = member.getValue().asObject();
                // Radii fall back to 0, but upgradeData, creationMaterial and storages are read
                // with get, so a missing one throws and the outer catch stops loading every later
                // template.
                int x = savedClaimData.getInt("xRadius" , 0);
                int y = savedClaimData.getInt("yRadius" , 0);
                int z = savedClaimData.getInt("zRadius" , 0);
                UpgradeData upgradeData = UpgradeData.fromString(savedClaimData.get("upgradeData").asString());
                Material material = Materials.getMaterial(savedClaimData.get("creationMaterial").asString());
                JsonArray storagesArray = savedClaimData.get("storages").asArray();
                Map<String , String> storages = new HashMap<>();
                // A storage without an id is kept under the text null, and a repeated id keeps
                // only its last items because entries pass through a map.
                for(JsonValue value : storagesArray){
                    JsonObject storage = value.asObject();
                    String id = storage.getString("id" , "null");
                    storages.put(id , storage.getString("items" ," "));
                }
                // The templates file stores no default flag, so every reloaded template starts
                // with it true, even one created with false.
                SavedClaim savedClaim = new SavedClaim(x , y , z , true , savedClaimName);
                // The claim joins the list before its storages and upgrade data are set, so an
                // exception later in this iteration leaves a partly filled template in the list.
                defaultClaims.add(savedClaim);
                storages.forEach((k , v) -> savedClaim.getStorage().create(k , v));
                savedClaim.setUpgradeData(upgradeData);
                // Stores back the flag the upgrade data already holds; the upgradable key written
                // on save is not read here.
                savedClaim.setUpgradable(upgradeData.isUpgradable());
                savedClaim.setCreationMaterial(material);
                savedClaim.setStorageView(StorageView.fromString(savedClaimData.getString("storageView" , ""), savedClaim));
                savedClaim.setCopyNewStorages(savedClaimData.getBoolean("copyNewStorages" , false));
            }
        }catch(Exception e){
            Console.sendMessage(LogType.ERROR , "There was an error while trying to load the defaultClaimsData file...\n" + ExceptionUtils.getStackTrace(e));
        }
    }

    public void serializeDefaultClaims(){
        try {
            JsonObject object = Json.object();
            // Each template becomes a member named by its unique ID, with storages as an array of
            // id and items objects rather than the keyed object PlayerData uses.
            defaultClaims.forEach(savedClaim -> {
                JsonObject claim = Json.object();
                claim.add("xRadius" , savedClaim.getXRadius());
                claim.add("yRadius" , savedClaim.getYRadius());
                claim.add("zRadius" , savedClaim.getZRadius());
                claim.add("upgradable" , savedClaim.isUpgradable());
                claim.set("creationMaterial" , savedClaim.getCreationMaterial().name());
                claim.set("upgradeData" , savedClaim.getUpgradeData().toString());
                // getStorageView builds a view for any template without one, so every saved
                // template gets a storageView entry.
                claim.set("storageView" , savedClaim.getStorageView().toString());
                claim.set("copyNewStorages" , savedClaim.canCopyNewStorages());
                JsonArray storages = Json.array();
                savedClaim.getStorage().getContents().forEach(storageObject -> {
                    JsonObject storage = Json.object();
                    storage.add("id" , storageObject.getId());
                    storage.add("items" , (String) storageObject.serialize(SerializeType.STRING));
                    storages.add(storage);
                });
                claim.add("storages" , storages);
                object.add(savedClaim.getUniqueID() ,claim);
            });
            String encoded = Base64.encode(object.toString());
            // The file is opened, and so emptied, only once the whole text is built.
            try(FileWriter writer = new FileWriter(defaultClaimsFile , false)) {
                writer.write(encoded);
                writer.flush();
            }
        }catch(Exception e){
            Console.sendMessage(LogType.ERROR , "&cError encountered while trying to save the default claims file...\n" + ExceptionUtils.getStackTrace(e));
        }
    }

    public PlayerData getPlayerData(OfflinePlayer player) {
        // Checked on every call, so a deleted playerData folder is recreated before the player's
        // UUID-named .pd file is looked up.
        final File directory = new File("plugins/PearlClaim/playerData");
        if (!directory.exists())
            directory.mkdirs();
        final String uuid = player.getUniqueId().toString();
        final File playerFile = new File("plugins/PearlClaim/playerData/" + uuid + ".pd");
        boolean fileExists = true;
        if (!playerFile.exists()) {
            fileExists = false;
            try {
                // On failure the method returns null, so callers must handle a missing result.
                playerFile.createNewFile();
            } catch (IOException e) {
                Console.sendMessage(LogType.ERROR ,"Error encounter while trying to create the playerFile data for " + player.getName() + "...\n" + ExceptionUtils.getStackTrace(e));
                return null;
            }
        }
        final PlayerData playerData = new PlayerData(playerFile, player.getUniqueId());
        // New players receive a copy of every default claim
        if (!fileExists) {
            if (_ADD_DEFAULT_PROTECTIONS_) {
                defaultClaims.forEach(savedClaim -> {
                    // Only templates with the default flag set are copied; ones made by
                    // createSavedClaim start unflagged.
                    if(!savedClaim.isDefaultClaim())
                        return;
                    // Each copy gets a fresh random ID and records the template's ID as its
                    // parent; upgrade data is copied and storages are cloned into the new holder,
                    // while the storage view and copy flag are not carried over.
                    String uniqueID = Generator.randomText("ADDDDD");
                    SavedClaim claim = new SavedClaim(savedClaim.getXRadius(), savedClaim.getYRadius(), savedClaim.getZRadius(), true, uniqueID);
                    final UpgradeData data = savedClaim.getUpgradeData().copy();
                    claim.setUpgradeData(data);
                    claim.setParentID(savedClaim.getUniqueID());
                    claim.setCreationMaterial(savedClaim.getCreationMaterial());
                    claim.setUpgradable(data.isUpgradable());
                    savedClaim.getStorage().getContents().forEach(storage -> storage.cloneTo(claim.getStorage()));
                    // The copies live only in memory until PlayerData.save writes them to the
                    // player's file.
                    playerData.getSavedClaims().add(claim);
                });
            }
        }
        return playerData;
    }

    private void loadPlayerData() {
        final File directory = new File("plugins/PearlClaim/playerData");
        if (!directory.exists())
            directory.mkdirs();
    }

    private void loadFile() {
        try {
            File directory = new File("plugins/PearlClaim");
            if (!directory.exists())
                directory.mkdirs();
            // A missing file is created empty and the fields take loadDefaultValues; nothing is
            // written until serializeConfiguration.
            if (!configFile.exists()) {
                configFile.createNewFile();
                loadDefaultValues();
                return;
            }
            String serialized = Files.asCharSource(configFile , StandardCharsets.UTF_8).read();
            serialized = Base64.decode(serialized);
            JsonObject object = Json.parse(serialized).asObject();
            // Absent keys fall back to the same values loadDefaultValues sets, so a file lacking a
            // newer key still loads.
            this._ADD_DEFAULT_PROTECTIONS_ = object.getBoolean("_ADD_DEFAULT_PROTECTIONS_", true);
            this._CLAIM_STORAGE_ENABLED_ = object.getBoolean("_CLAIM_STORAGE_ENABLED_", true);
            this._REQUIRE_PERM_TO_SEE_STORAGE_ = object.getBoolean("_REQUIRE_PERM_TO_SEE_STORAGE_", false);
            this._PARTICLES_ON_SELECTION_ = object.getBoolean("_PARTICLES_ON_SELECTION_", false);
            // valueOf throws for an unknown name, and the catch then skips the lines below,
            // leaving the world set empty and _RESPECT_WORLDGUARD_ false.
            this.language = Language.valueOf(object.getString("LANGUAGE" , "ENGLISH"));
            // Names are split on ::, so the text a::b:: that serializeConfiguration writes yields
            // a and b, split dropping the trailing empty part.
            blacklistedWorlds.addAll(Arrays.asList(object.getString("WHITELISTEDWORLDS" , "").split("::")));
            this._RESPECT_WORLDGUARD_ = object.getBoolean("_RESPECT_WORLDGUARD_" , true);
        } catch (Exception e) {
            Console.sendMessage(LogType.ERROR , "There was an error while trying to load the configuration file...\n" + ExceptionUtils.getStackTrace(e));
        }
    }

    public void serializeConfiguration(){
        JsonObject object = Json.object();
        object.add("_ADD_DEFAULT_PROTECTIONS_", _ADD_DEFAULT_PROTECTIONS_);
        object.add("_CLAIM_STORAGE_ENABLED_", _CLAIM_STORAGE_ENABLED_);
        object.add("_REQUIRE_PERM_TO_SEE_STORAGE_", _REQUIRE_PERM_TO_SEE_STORAGE_);
        object.add("_PARTICLES_ON_SELECTION_", _PARTICLES_ON_SELECTION_);
        // language must be non-null here, or name() throws outside the try and nothing is written.
        object.add("LANGUAGE", language.name());
        object.add("_RESPECT_WORLDGUARD_", _RESPECT_WORLDGUARD_);
        StringBuilder worlds = new StringBuilder();
        blacklistedWorlds.forEach(s -> worlds.append(s).append("::"));
        object.add("WHITELISTEDWORLDS" , worlds.toString());
        String encoded = Base64.encode(object.toString());
        try(FileWriter fileWriter = new FileWriter(configFile , false)){
            fileWriter.write(encoded);
            fileWriter.flush();
        }catch(Exception e){
            Console.sendMessage(LogType.ERROR , "&cError encountered while trying to save the configuration file...\n" + ExceptionUtils.getStackTrace(e));
        }
    }

    private void loadDefaultValues() {
        this._ADD_DEFAULT_PROTECTIONS_ = true;
        this._CLAIM_STORAGE_ENABLED_ = true;
        this._REQUIRE_PERM_TO_SEE_STORAGE_ = false;
        this._PARTICLES_ON_SELECTION_ = false;
        this.language = Language.ENGLISH;
        this._RESPECT_WORLDGUARD_ = true;
    }

    public void set_ADD_DEFAULT_PROTECTIONS_(boolean _ADD_DEFAULT_PROTECTIONS_) {
        this._ADD_DEFAULT_PROTECTIONS_ = _ADD_DEFAULT_PROTECTIONS_;
    }

    public void set_CLAIM_STORAGE_ENABLED_(boolean _CLAIM_STORAGE_ENABLED_) {
        this._CLAIM_STORAGE_ENABLED_ = _CLAIM_STORAGE_ENABLED_;
    }

    public void set_PARTICLES_ON_SELECTION_(boolean _PARTICLES_ON_SELECTION_) {
        this._PARTICLES_ON_SELECTION_ = _PARTICLES_ON_SELECTION_;
    }

    public void set_REQUIRE_PERM_TO_SEE_STORAGE_(boolean _REQUIRE_PERM_TO_SEE_STORAGE_) {
        this._REQUIRE_PERM_TO_SEE_STORAGE_ = _REQUIRE_PERM_TO_SEE_STORAGE_;
    }

    public void set_RESPECT_WORLDGUARD_(boolean _RESPECT_WORLDGUARD_){
        this._RESPECT_WORLDGUARD_ = _RESPECT_WORLDGUARD_;
    }

    public List<SavedClaim> getSavedClaims(){
        return defaultClaims;
    }

    /**
     * Linear search by ID over the templates; returns null when none matches.
     */
    public SavedClaim getSavedClaim(String uniqueID){
        for(SavedClaim claim : getSavedClaims())
            if(claim.getUniqueID().equals(uniqueID))
                return claim;
        return null;
    }

    public void createSavedClaim(){
        // New templates get radii 15, 30, 15 with the default flag off, so new players do not
        // receive them until the flag is set.
        SavedClaim savedClaim = new SavedClaim(15 , 30 , 15 , false , Generator.randomText("ADDDDD"));
        defaultClaims.add(savedClaim);
    }

    public void createSavedClaim(String uniqueID){
        // Unlike the overload above, this attaches fresh upgrade data, which isUpgradable and
        // serializeDefaultClaims read.
        SavedClaim savedClaim = new SavedClaim(15 , 30 , 15 , false , uniqueID);
        defaultClaims.add(savedClaim);
        UpgradeData data = new UpgradeData();
        savedClaim.setUpgradeData(data);
    }


    public Set<String> getBlackListedWorlds() {
        // Returns the live set, so changes by callers are what serializeConfiguration writes.
        return blacklistedWorlds;
    }
}
