/*
 * Holds a claim file that was found on disk but not yet turned into a live Claim. The constructor
 * reads the file, decodes its Base64 text, parses the JSON and keeps only the world name taken
 * from the "Selection" value. load reads and parses the same file again, builds a Claim through
 * the plugin's claim holder and fills it from the JSON fields. When asked, load also releases this
 * entry from the unloaded-claim holder.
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

public class UnloadedClaim extends Holdable {
    private final String path;
    /**
     * Also passed to setUniqueID, so the holder knows this entry by the claim's file name.
     */
    private final String uid;
    private final String owner;
    /**
     * Set inside the constructor's try block; it stays null if the file could not be read or
     * parsed.
     */
    private String worldName;
    private final PearlClaim plugin;

    public UnloadedClaim(String path, String owner, String uid, PearlClaim plugin) {
        this.path = path;
        this.owner = owner;
        this.uid = uid;
        this.plugin = plugin;
        setUniqueID(uid);

        try {
            File file = new File(path);

            String content = Files.asCharSource(file, StandardCharsets.UTF_8).read();

            content = Base64.decode(content);

            // The world name below is the text before the first ':' of the Selection value, so a
            // value such as "w:1:2::w:3:4" gives "w"; a missing Selection gives an empty name
            // rather than null.
            JsonObject object = Json.parse(content).asObject();

            //Set the world name variable. This will be used to properly load the claim
            this.worldName = object.getString("Selection", "").split("::")[0].split(":")[0];

            Console.sendMessage(LogType.ANNOUNCE, "&dLoaded claim " + uid + " in world '" +
                    worldName + "'");
        } catch (Exception e) {
            // The entry is still constructed and held by its caller, but with a null world name.
            Console.sendMessage(LogType.ERROR, "Error encountered while trying to queue a claim with the ID " +
                    uid + "\n" + ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * Returns true once every field has been applied, and false after logging any exception. A
     * partly built claim is released before returning false.
     */
    public boolean load(boolean remove) {
        Claim claim = null;
        try {
            File file = new File(path);

            String content = Files.asCharSource(file, StandardCharsets.UTF_8).read();

            content = Base64.decode(content);

            JsonObject object = Json.parse(content).asObject();

            List<Flag> flags = new ArrayList<>();
            // Entries look like "NAME|value" joined by "::", so "X|true" adds flag X switched on
            // when X is a FlagType name. Unknown names and the single empty entry from a missing
            // Flags value are skipped. A known name with no '|' throws, which fails the whole
            // load.
            for (String flag : object.getString("Flags", "").split("::")) {
                String[] data = flag.split("\\|");
                if (isFlag(data[0])) {
                    FlagType type = FlagType.valueOf(data[0]);
                    // Any text other than "true", in any case, counts as false.
                    boolean value = data[1].equalsIgnoreCase("true");
                    flags.add(new Flag(type, value));
                }
            }
            String displayName = object.getString("DisplayName", "");
            Selection selection = Selection.fromString(object.getString("Selection", ""));
            // A missing Owner gives an empty string, which UUID.fromString rejects, so the load
            // fails.
            UUID owner = UUID.fromString(object.getString("Owner", ""));
            List<UUID> members = new ArrayList<>();
            // Members, Admins, UpgradeData and Storage must be present, because get returns null
            // for a missing key and the call on it throws.
            for (JsonValue value : object.get("Members").asArray()) {
                members.add(UUID.fromString(value.asString()));
            }
            List<UUID> admins = new ArrayList<>();
            for (JsonValue value : object.get("Admins").asArray()) {
                admins.add(UUID.fromString(value.asString()));
            }
            // Missing dates default to 0.
            Long creationDate = object.getLong("CreationDate", 0);
            Long expirationDate = object.getLong("ExpirationDate", 0);
            boolean defaultClaim = object.getBoolean("DefaultClaim", false);
            UpgradeData upgradeData = UpgradeData.fromString(object.get("UpgradeData").asString());
            String parentID = object.getString("ParentID", "");

            // The claim must exist before its roles are parsed, because each Role is built against
            // that claim; a later failure releases it again.
            claim = plugin.getClaimHolder().create(
                    owner,
                    selection,
                    uid,
                    upgradeData
            );
            Role memberRole = Role.fromString(object.getString("MemberRole", ""), claim, Role.Type.MEMBER);
            Role adminRole = Role.fromString(object.getString("AdminRole", ""), claim, Role.Type.ADMIN);
            claim.setMemberRole(memberRole);
            claim.setAdminRole(adminRole);
            claim.getAdmins().userList().addAll(admins);
            claim.getMembers().userList().addAll(members);
            claim.getFlags().addAll(flags);
            claim.setCreationDate(creationDate);
            claim.setExpirationDate(expirationDate);
            claim.setDefaultClaim(defaultClaim);
            claim.setDisplayName(displayName);
            claim.setCreationMaterial(Materials.getMaterial(object.getString("CreationMaterial", "")));
            // LinkedStorage and SpawnPoint are optional; an empty or missing value leaves them
            // unset.
            if (!object.getString("LinkedStorage", "").isEmpty()) {
                claim.setLinkedStorage(new LinkedStorage(
                        Point.fromString(object.getString("LinkedStorage", "")),
                        claim
                        ));
            }
            if (!object.getString("SpawnPoint", "").isEmpty()) {
                claim.setSpawnLocation(
                        Point.fromString(object.get("SpawnPoint").asString())
                );
            }
            JsonArray storages = object.get("Storage").asArray();
            for (JsonValue value : storages) {
                JsonObject storage = value.asObject();
                // Each stored entry is recreated from its "id" and "items" strings.
                claim.getStorage().create(storage.getString("id", ""), storage.getString("items", ""));
            }
            claim.setParentID(parentID);

            // attemptToLoad passes false, because it is iterating the holder's contents at that
            // time, and removes the loaded entries itself after its loop.
            if (remove) {
                plugin.getUnloadedClaimHolder().release(this);
            }
        } catch (Exception e) {
            Console.sendMessage(LogType.ERROR, "Error encountered while trying to load the claim with the ID " +
                    uid + "\n" + ExceptionUtils.getStackTrace(e));
            // Undoes the create call so that a failed load leaves no half-filled claim registered.
            if (claim != null)
                plugin.getClaimHolder().release(claim);
            return false;
        }
        return true;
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
     * Matches FlagType names exactly and with case. This guards FlagType.valueOf, which would
     * throw on an unknown name.
     */
    public boolean isFlag(String flag) {
        for (FlagType type : FlagType.values()) {
            if (type.name().equals(flag)) {
                return true;
            }
        }
        return false;
    }
}
