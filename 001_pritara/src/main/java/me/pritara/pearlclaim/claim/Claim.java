/*
 * Holds one land claim's state: owner, selection, display name, flags, a member role and an admin
 * role with their user lists, storage, dates, spawn point, parent ID and linked storage. serialize
 * gathers all of it into one JSON object, Base64-encodes the text and writes it to a file in a
 * folder named after the owner. getPath and delete build that same path from owner and unique ID,
 * so changing the owner points them at a different file. unload saves first, then swaps the loaded
 * entry for an unloaded one in the plugin's holders. Flags for a missing type are created on
 * demand by getFlagByType.
 */
package me.pritara.pearlclaim.claim;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.pritara.pearlclaim.PearlClaim;
import me.pritara.pearlclaim.console.Console;
import me.pritara.pearlclaim.console.LogType;
import me.pritara.pearlclaim.flags.Flag;
import me.pritara.pearlclaim.flags.FlagType;
import me.pritara.pearlclaim.world.UnloadedClaim;
import me.pritara.serializers.Base64;
import me.pritara.storage.Holdable;
import me.pritara.storage.SerializeType;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.bukkit.Material;

public class Claim extends Holdable {

    private String displayName = "";
    private final List<Flag> flags = new ArrayList<>();
    private Selection selection;
    private UUID owner;
    private Long creationDate;
    private Long expirationDate;
    private UpgradeData upgradeData;
    private boolean defaultClaim = false;
    private final StorageHolder storageHolder = new StorageHolder();
    private Material creationMaterial = Material.DIAMOND_BLOCK;
    private Point spawnLocation;
    private String parentID = "";
    private LinkedStorage linkedStorage;

    /**
     * Both roles start with every permission off; setMemberRole and setAdminRole replace the whole
     * Role object, including its user list.
     */
    private Role members = new Role(Role.Type.MEMBER, this);
    private Role admins = new Role(Role.Type.ADMIN, this);

    public Claim(String uniqueID, UUID owner, Selection selection, UpgradeData upgradeData) {
        super.setUniqueID(uniqueID);
        this.owner = owner;
        this.selection = selection;
        this.upgradeData = upgradeData;

        // The selection is handed its own current radii before the spawn point is read, so the
        // spawn is whatever center the selection reports after this call.
        selection.upgrade(selection.getXRadius(), selection.getYRadius(), selection.getZRadius());
        setSpawnLocation(selection.getCenterPoint());
    }

    @Override
    public Object serialize(SerializeType serializeType) {

        // A null owner throws here, outside the try block, so the exception reaches the caller
        // instead of being logged.
        File path = new File("plugins/PearlClaim/claims/" + this.getOwner().toString());

        if (!path.exists())
            path.mkdirs();

        // Each flag becomes TYPE|enabled followed by ::, so two flags give X|true::Y|false:: with
        // a trailing separator.
        StringBuilder flagValues = new StringBuilder();

        for (Flag flag : flags)
            flagValues.append(flag.getFlagType().name()).append("|").append(flag.isEnabled()).append("::");

        JsonArray members_array = Json.array();
        JsonArray admins_array = Json.array();
        JsonArray storageObject = Json.array();

        // Each storage becomes an object holding its ID and its contents serialized to a string.
        for (Storage storage : this.getStorage().getContents()) {
            JsonObject element = Json.object();
            String id = storage.getId();
            String content = (String) storage.serialize(SerializeType.STRING);

            element.add("id", id);
            element.add("items", content);

            storageObject.add(element);
        }

        // User lists are written apart from the role strings, because Role.toString carries only
        // the permission values.
        members.userList().forEach(member -> members_array.add(member.toString()));
        admins.userList().forEach(admin -> admins_array.add(admin.toString()));

        JsonObject data = Json.object().add("uniqueID", this.getUniqueID());

        data.add("DisplayName", this.displayName);
        data.add("Flags", flagValues.toString());
        data.add("Selection", this.selection.toString());
        data.add("Owner", this.owner.toString());

        data.add("MemberRole", members.toString());
        data.add("Members", members_array);
        data.add("AdminRole", admins.toString());
        data.add("Admins", admins_array);

        // A null date is written as 0, so the saved file cannot tell null from a stored 0.
        data.add("CreationDate", this.creationDate == null ? 0 : this.creationDate);
        data.add("ExpirationDate", this.expirationDate == null ? 0 : this.expirationDate);
        data.add("DefaultClaim", this.defaultClaim);
        data.add("Storage", storageObject);
        // Like the owner, upgradeData and the spawn point are dereferenced outside the try, so
        // null values throw to the caller.
        data.add("UpgradeData", upgradeData.toString());
        data.add("SpawnPoint", getSpawnLocation().toString());
        data.add("ParentID", this.parentID);
        data.add("CreationMaterial", this.creationMaterial.name());

        // The LinkedStorage key is only present when a link exists, so a reader has to treat its
        // absence as no link.
        if (this.linkedStorage != null)
            data.add("LinkedStorage", this.linkedStorage.toString());

        File claimFile = new File(path.getPath() + "/" + this.getUniqueID() + ".claim");

        // Any exception from here on is logged and the method falls through to return null, which
        // unload reads as a failed save.
        try (FileWriter writer = new FileWriter(claimFile)) {

            if (!claimFile.exists())
                claimFile.createNewFile();

            // The whole JSON text is Base64-encoded, so the file on disk is not plain JSON.
            String encoded = Base64.encode(data.toString());

            writer.write(encoded);
            writer.flush();
            return claimFile;
        } catch (Exception e) {
            Console.sendMessage(LogType.ERROR, "Error while trying to serialize the protection\n" + ExceptionUtils.getStackTrace(e));
        }

        // Null tells the caller that the file was not written.
        return null;
    }

    /**
     * Only the first flag of a type is kept; a later one with the same type is dropped, even if
     * its enabled state differs.
     */
    public void addFlag(Flag flag) {
        boolean contains = flags.stream().anyMatch(f -> f.getFlagType().equals(flag.getFlagType()));

        if (!contains)
            flags.add(flag);
    }

    /**
     * True when a flag of this type exists and is enabled.
     */
    public boolean flagEnabled(FlagType flagType) {
        // Unlike getFlagByType, this does not create a missing flag; an absent type reads as
        // disabled.
        return flags.stream().anyMatch(flag -> {
            return flagType.equals(flag.getFlagType()) && flag.isEnabled();
        });
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setSelection(Selection selection) {
        this.selection = selection;
    }

    public void setOwner(UUID owner) {
        this.owner = owner;
    }

    public void setCreationDate(Long creationDate) {
        this.creationDate = creationDate;
    }

    public void setExpirationDate(Long expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public Selection getSelection() {
        return this.selection;
    }

    public UUID getOwner() {
        return this.owner;
    }

    public Long getCreationDate() {
        return this.creationDate;
    }

    public Long getExpirationDate() {
        return this.expirationDate;
    }

    public boolean isDefaultClaim() {
        return this.defaultClaim;
    }

    public boolean isAdmin(UUID player) {
        return admins.hasUser(player);
    }

    public boolean isMember(UUID player) {
        return members.hasUser(player);
    }

    /**
     * Throws if player is null, since equals is called on it.
     */
    public boolean isOwner(UUID player) {
        return player.equals(this.owner);
    }

    /**
     * The check keeps a UUID from entering the admin list twice; it does not look at the member
     * list, so one player can be in both roles.
     */
    public void addAdmin(UUID player) {
        if (this.isAdmin(player))
            return;

        admins.addUser(player);
    }

    public void addMember(UUID player) {
        if (this.isMember(player))
            return;

        members.addUser(player);
    }

    public void removeAdmin(UUID player) {
        admins.removeUser(player);
    }

    /**
     * Removes one occurrence from the member list; a UUID not in the list is ignored.
     */
    public void removeMember(UUID player) {
        members.removeUser(player);
    }

    /**
     * Members come first, then admins, then the owner if asked; nothing is deduplicated. For
     * example 2 members, 1 admin and includeOwner true give 4 entries, and a player in both roles
     * appears twice.
     */
    public List<UUID> allMembers(boolean includeOwner) {
        List<UUID> list = new ArrayList<>();

        list.addAll(members.userList());
        list.addAll(admins.userList());

        if (includeOwner)
            list.add(this.owner);

        return list;
    }

    /**
     * Rebuilds the same path serialize writes to, removes the file if present and releases the
     * claim from its holder by ID; returns true whenever no exception is thrown.
     */
    public boolean delete() {
        try {
            File file = new File("plugins/PearlClaim/claims/" + this.owner.toString() + "/" + this.getUniqueID() + ".claim");

            if (file.exists()) {
                file.delete();
            }

            this.getHolder().release(this.getUniqueID());
            return true;
        } catch (Exception e) {
            Console.sendMessage(LogType.ERROR, "Encountered an error while trying to delete a claim with the ID " + this.getUniqueID() + "...\n" + ExceptionUtils.getStackTrace(e));
            return false;
        }
    }

    /**
     * The storage's cloneTo receives this claim's holder; Claim keeps no reference to the passed
     * object.
     */
    public void addStorage(Storage storage) {
        storage.cloneTo(this.storageHolder);
    }

    public void setDefaultClaim(boolean defaultClaim) {
        this.defaultClaim = defaultClaim;
    }

    public StorageHolder getStorage() {
        return this.storageHolder;
    }

    public Role getMembers() {
        return members;
    }

    public Role getAdmins() {
        return admins;
    }

    public void setUpgradable(boolean upgradable) {
        this.upgradeData.setUpgradable(upgradable);
    }

    public List<Flag> getFlags() {
        return this.flags;
    }

    /**
     * If the type has no flag yet, getFlagByType first adds one with the type's default value, so
     * toggling a missing flag stores the opposite of that default.
     */
    public void toggleFlag(FlagType type) {
        getFlagByType(type).toggle();
    }

    /**
     * A missing type is created with its default and appended, so a plain lookup grows the flag
     * list and shows up in the next serialization.
     */
    public Flag getFlagByType(FlagType type) {
        for (Flag flag : flags) {
            if (flag.getFlagType().equals(type))
                return flag;
        }

        Flag flag = new Flag(type, type.getDefaultValue());
        flags.add(flag);
        return flag;
    }

    /**
     * Has to match the path serialize writes to; unload passes it to the UnloadedClaim so the
     * saved file can be found again.
     */
    public String getPath() {
        return "plugins/PearlClaim/claims/" + this.owner.toString() + "/" + this.getUniqueID() + ".claim";
    }

    /**
     * The claim is saved first, then an unloaded entry pointing at the same path is held, and only
     * then is the loaded claim released; when saving fails the claim stays loaded.
     */
    public void unload(PearlClaim plugin) {
        if (this.serialize(SerializeType.VOID) == null)
            return;
        UnloadedClaim unloadedClaim = new UnloadedClaim(getPath(), this.owner.toString(), this.getUniqueID(), plugin);
        plugin.getUnloadedClaimHolder().hold(unloadedClaim, false);
        plugin.getClaimHolder().release(this);
    }

    public void setMemberRole(Role members) {
        this.members = members;
    }

    public void setAdminRole(Role admins) {
        this.admins = admins;
    }

    /**
     * Any UUID that is not an admin, including the owner and players in neither role, gets the
     * member role.
     */
    public Role getRole(UUID uuid) {
        return isAdmin(uuid) ? admins : members;
    }

    @Override
    public String toString() {
        return "Claim{" +
                "displayName='" + displayName + '\'' +
                ", flags=" + flags +
                ", selection=" + selection +
                ", owner=" + owner +
                ", creationDate=" + creationDate +
                ", expirationDate=" + expirationDate +
                ", defaultClaim=" + defaultClaim +
                ", upgradeData" + upgradeData.toString() +
                ", storageHolder=" + storageHolder +
                ", members=" + members +
                ", admins=" + admins +
                '}';
    }

    public UpgradeData getUpgradeData() {
        return upgradeData;
    }

    public void setUpgradeData(UpgradeData upgradeData) {
        this.upgradeData = upgradeData;
    }

    public Point getSpawnLocation() {
        return spawnLocation;
    }

    public void setSpawnLocation(Point spawnLocation) {
        this.spawnLocation = spawnLocation;
    }

    public void setParentID(String parentID) {
        this.parentID = parentID;
    }

    public void setLinkedStorage(LinkedStorage linkedStorage) {
        this.linkedStorage = linkedStorage;
    }

    public String getParentID() {
        return parentID;
    }

    public void setCreationMaterial(Material creationMaterial) {
        this.creationMaterial = creationMaterial;
    }

    public Material getCreationMaterial() {
        return creationMaterial;
    }

    public LinkedStorage getLinkedStorage() {
        return this.linkedStorage;
    }
}
