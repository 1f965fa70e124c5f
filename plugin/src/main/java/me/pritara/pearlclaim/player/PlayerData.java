/*
 * Loads and saves one player's claims as Base64-encoded JSON in the file it is given, which
 * Configuration.getPlayerData names after the player's UUID; that UUID also becomes the Holdable
 * ID. The constructor reads the whole file at once into a list of SavedClaim, and save writes that
 * list back in the same layout, overwriting the file. Callers change claims through the list from
 * getSavedClaims between those two steps.
 */
package me.pritara.pearlclaim.player;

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
import java.util.List;
import java.util.UUID;

import me.pritara.pearlclaim.claim.UpgradeData;
import me.pritara.pearlclaim.console.Console;
import me.pritara.pearlclaim.console.LogType;
import me.pritara.pearlclaim.utils.Materials;
import me.pritara.serializers.Base64;
import me.pritara.storage.Holdable;
import me.pritara.storage.SerializeType;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.bukkit.Bukkit;
import org.bukkit.Material;

public class PlayerData extends Holdable {
    private final List<SavedClaim> savedClaims;
    private final File file;
    private final UUID playerUUID;
    public PlayerData(final File file , final UUID uuid) {
        this.savedClaims = new ArrayList<>();
        this.file = file;
        this.playerUUID = uuid;
        super.setUniqueID(uuid.toString());
        try {
            String data = Files.asCharSource(file, StandardCharsets.UTF_8).read();
            data = Base64.decode(data);
            // An empty decoded text means nothing was ever saved, so the player keeps an empty
            // claim list.
            if (data.length() == 0)
                return;
            JsonObject object = Json.parse(data).asObject();
            // A missing savedClaims key also leaves the list empty; each claim inside must carry
            // uniqueID, radii, defaultClaim, creationMaterial, upgradeData and storage, while
            // parentID falls back to empty text.
            if (object.get("savedClaims") != null) {
                JsonArray savedClaimArray = object.get("savedClaims").asArray();
                for (JsonValue savedClaim : savedClaimArray) {
                    JsonObject savedClaimObject = savedClaim.asObject();
                    // A missing required key throws a NullPointerException that is not caught here
                    // and reaches the caller, whereas an IOException is wrapped in a
                    // RuntimeException.
                    String uniqueID = savedClaimObject.get("uniqueID").asString();
                    int x = savedClaimObject.get("xRadius").asInt();
                    int y = savedClaimObject.get("yRadius").asInt();
                    int z = savedClaimObject.get("zRadius").asInt();
                    boolean defaultClaim = savedClaimObject.get("defaultClaim").asBoolean();
                    Material material = Materials.getMaterial(savedClaimObject.get("creationMaterial").asString());
                    UpgradeData upgradeData = UpgradeData.fromString(savedClaimObject.get("upgradeData").asString());
                    String parentID = savedClaimObject.getString("parentID" , "");
                    JsonObject storage = savedClaimObject.get("storage").asObject();
                    SavedClaim claim = new SavedClaim(x, y, z, defaultClaim , uniqueID);
                    // Storage is a JSON object mapping each storage's unique ID to its serialized
                    // items.
                    for (JsonObject.Member member : storage) {
                        String key = member.getName();
                        String value = member.getValue().asString();
                        claim.addStorage(key , value);
                    }
                    claim.setParentID(parentID);
                    claim.setUpgradeData(upgradeData);
                    // The upgradable key written by save is not read; the flag comes from the
                    // upgrade data.
                    claim.setUpgradable(upgradeData.isUpgradable());
                    claim.setCreationMaterial(material);
                    savedClaims.add(claim);
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public List<SavedClaim> getSavedClaims() {
        return savedClaims;
    }

    public void save() {
        // If the file vanished while the player was online, only a warning is logged and the
        // in-memory claims are not written.
        if (!file.exists()) {
            Console.sendMessage(LogType.WARNING ,"The player data file for " + Bukkit.getOfflinePlayer(playerUUID).getName() + " has been deleted when the player was on the server. Please avoid deleting player data files while the player is online to prevent future issues...");
            return;
        }
        try {
            JsonObject object = Json.object();
            JsonArray array = Json.array();
            // Keys written here match those the constructor reads; copyNewStorages and the storage
            // view are not stored per player.
            for(SavedClaim savedClaim : savedClaims){
                JsonObject savedClaimObject = Json.object();
                savedClaimObject.set("uniqueID" , savedClaim.getUniqueID());
                savedClaimObject.set("xRadius" , savedClaim.getXRadius());
                savedClaimObject.set("yRadius" , savedClaim.getYRadius());
                savedClaimObject.set("zRadius" , savedClaim.getZRadius());
                savedClaimObject.set("defaultClaim" , savedClaim.isDefaultClaim());
                savedClaimObject.set("upgradable" , savedClaim.isUpgradable());
                savedClaimObject.set("creationMaterial" , savedClaim.getCreationMaterial().name());
                savedClaimObject.set("upgradeData" , savedClaim.getUpgradeData().toString());
                savedClaimObject.set("parentID" , savedClaim.getParentID());
                JsonObject storage = Json.object();
                // Each storage becomes a member named by its unique ID with its items serialized
                // to text, the layout the constructor's loop reads back.
                savedClaim.getStorage().getContents().forEach(storageObject -> storage.add(storageObject.getUniqueID() , (String) storageObject.serialize(SerializeType.STRING)));
                savedClaimObject.set("storage" , storage);
                array.add(savedClaimObject);
            }
            object.set("savedClaims" , array);
            String encoded = Base64.encode(object.toString());
            // The file is opened, and so emptied, only once the whole text is built.
            try (FileWriter writer = new FileWriter(file)) {
                writer.write(encoded);
                writer.flush();
            }
        } catch (Exception e) {
            Console.sendMessage(LogType.ERROR , "Error encountered while trying to serialize a player data file...\n" + ExceptionUtils.getStackTrace(e));
        }
    }
}
