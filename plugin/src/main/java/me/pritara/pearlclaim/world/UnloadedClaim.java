/*
 * Holds a claim's file path, id and owner while the claim waits to be loaded, and reads the file
 * once at construction only to learn its world name. The constructor and load read the file the
 * same way: UTF-8 text, Base64-decoded, then parsed as a JSON object. load parses every field,
 * builds a live claim through the plugin's claim holder, and can drop this object from the
 * unloaded-claim holder once all steps succeed. Any exception in load is logged, a claim already
 * created is released again, and false is returned. The owner passed to the constructor is kept,
 * but load takes the owner from the file's Owner entry.
 */
package me.pritara.pearlclaim.world;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.google.common.io.Files;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.pritara.pearlclaim.PearlClaim;
import me.pritara.pearlclaim.claim.Claim;
import me.pritara.pearlclaim.claim.LinkedStorage;
import me.pritara.pearlclaim.claim.Point;
import me.pritara.pearlclaim.claim.Role;
import me.pritara.pearlclaim.claim.Selection;
import me.pritara.pearlclaim.claim.UpgradeData;
import me.pritara.pearlclaim.console.Console;
import me.pritara.pearlclaim.console.LogType;
import me.pritara.pearlclaim.flags.Flag;
import me.pritara.pearlclaim.flags.FlagType;
import me.pritara.pearlclaim.utils.Materials;
import me.pritara.serializers.Base64;
import me.pritara.storage.Holdable;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * This class is used to store claim data
 * from individual files until they are ready to be loaded
 */
public class UnloadedClaim extends Holdable {
    private final String path;
    private final String uid;
    private final String owner;
    /**
     * Not final because it is set inside the try block; it stays null when reading the file in the
     * constructor fails.
     */
    private String worldName;
    private final PearlClaim plugin;

    public UnloadedClaim(String path, String owner, String uid, PearlClaim plugin) {
        this.path = path;
        this.owner = owner;
        this.uid = uid;
        this.plugin = plugin;
        // Uses uid as the Holdable unique id, the same id load later passes to the claim holder.
        setUniqueID(uid);
        try {
            final File file = new File(path);
            String content = Files.asCharSource(file, StandardCharsets.UTF_8).read();
            content = Base64.decode(content);
            JsonObject object = Json.parse(content).asObject();
            // Keeps the text before the first "::" and then before the first ":", so
            // "w:1:2:3::w:4:5:6" gives "w"; a missing Selection gives "".
            this.worldName = object.getString("Selection", "").split("::")[0].split(":")[0];
            Console.sendMessage(LogType.ANNOUNCE, "&dLoaded claim " + uid + " in world '" + this.worldName + "'");
        } catch (final Exception e) {
            Console.sendMessage(LogType.ERROR, "Error encountered while trying to queue a claim with the ID " + uid + "\n" + ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * Load the claim data into the live claim storage
     *
     * @param remove whether to remove the unloaded claim from the holder
     * @return true if the claim was loaded successfully
     */
    public boolean load(boolean remove) {
        // Declared outside the try so the catch can tell whether a claim was already created and
        // must be released.
        Claim claim = null;
        try {
            final File file = new File(path);
            String content = Files.asCharSource(file, StandardCharsets.UTF_8).read();
            content = Base64.decode(content);
            JsonObject object = Json.parse(content).asObject();
            List<Flag> flags = new ArrayList<>();
            // Entries are separated by "::", each as "NAME|value". Unknown names are skipped, and
            // an empty Flags string yields one empty entry that isFlag rejects. A known name with
            // no "|" part makes data[1] throw, which fails the whole load.
            for (String flag : object.getString("Flags", "").split("::")) {
                String[] data = flag.split("\\|");
                if (isFlag(data[0])) {
                    FlagType type = FlagType.valueOf(data[0]);
                    // Any value other than "true", in any case, becomes false.
                    boolean value = data[1].equalsIgnoreCase("true");
                    flags.add(new Flag(type, value));
                }
            }
            String displayName = object.getString("DisplayName", "");
            Selection selection = Selection.fromString(object.getString("Selection", ""));
            // A missing Owner gives UUID.fromString(""), which throws and fails the load.
            UUID owner = UUID.fromString(object.getString("Owner", ""));
            List<UUID> members = new ArrayList<>();
            // object.get returns null for an absent name, so a file without Members, Admins,
            // UpgradeData or Storage throws here or below and the load returns false.
            for (JsonValue value : object.get("Members").asArray()) {
                members.add(UUID.fromString(value.asString()));
            }
            List<UUID> admins = new ArrayList<>();
            for (JsonValue value : object.get("Admins").asArray()) {
                admins.add(UUID.fromString(value.asString()));
            }
            // Absent entries fall back to 0, -1, false and "" respectively.
            Long creationDate = object.getLong("CreationDate", 0);
            int minutesLeft = object.getInt("MinutesLeft", -1);
            boolean defaultClaim = object.getBoolean("DefaultClaim", false);
            UpgradeData upgradeData = UpgradeData.fromString(object.get("UpgradeData").asString());
            String parentID = object.getString("ParentID", "");
            // The claim must exist before the roles, because Role.fromString takes the claim. A
            // later failure releases it again and returns false.
            claim = plugin.getClaimHolder().create(owner, selection, uid, upgradeData);
            Role memberRole = Role.fromString(object.getString("MemberRole", ""), claim, Role.Type.MEMBER);
            Role adminRole = Role.fromString(object.getString("AdminRole", ""), claim, Role.Type.ADMIN);
            claim.setMemberRole(memberRole);
            claim.setAdminRole(adminRole);
            claim.getAdmins().userList().addAll(admins);
            claim.getMembers().userList().addAll(members);
            claim.getFlags().addAll(flags);
            claim.setCreationDate(creationDate);
            claim.setMinutesLeft(minutesLeft);
            claim.setDefaultClaim(defaultClaim);
            claim.setDisplayName(displayName);
            claim.setCreationMaterial(Materials.getMaterial(object.getString("CreationMaterial", "")));
            // A linked storage is only attached when the entry is a non-empty string.
            if (!object.getString("LinkedStorage", "").isEmpty()) {
                claim.setLinkedStorage(new LinkedStorage(Point.fromString(object.getString("LinkedStorage", "")), claim));
            }
            // Likewise the spawn is left untouched when SpawnPoint is empty or absent.
            if (!object.getString("SpawnPoint", "").isEmpty()) {
                claim.setSpawnLocation(Point.fromString(object.get("SpawnPoint").asString()));
            }

            JsonArray storages = object.get("Storage").asArray();
            // Each element must be an object; its "id" and "items" strings, default "", go to the
            // claim's storage.
            for (JsonValue value : storages) {
                JsonObject storage = value.asObject();
                claim.getStorage().create(storage.getString("id", ""), storage.getString("items", ""));
            }
            claim.setParentID(parentID);
            boolean withPhysicalBlock = object.getBoolean("WithPhysicalBlock", false);
            claim.setWithPhysicalBlock(withPhysicalBlock);
            // Runs only after every step above succeeded, so a failed load leaves this entry in
            // the unloaded holder.
            if (remove)
                plugin.getUnloadedClaimHolder().release(this);
            return true;
        } catch (final Exception e) {
            Console.sendMessage(LogType.ERROR, "Error encountered while trying to load the claim with the ID " + uid + "\n" + ExceptionUtils.getStackTrace(e));
            // Undoes the create call so a half-built claim does not stay live.
            if (claim != null) plugin.getClaimHolder().release(claim);
            return false;
        }
    }

    public String getPath() {
        return path;
    }

    public String getUid() {
        return uid;
    }

    public String getWorldName() {
        return worldName;
    }

    /**
     * This method checks if a given flag is a valid FlagType.
     * It does this by checking if the name of each FlagType equals the flag.
     *
     * @param flag The flag to check.
     * @return true if the flag is a valid FlagType, false otherwise.
     */
    public boolean isFlag(String flag) {
        // Exact, case-sensitive comparison with each enum constant name, so "pvp" would not match
        // a constant named "PVP".
        for (FlagType type : FlagType.values()) {
            if (type.name().equals(flag))
                return true;
        }
        return false;
    }
}
