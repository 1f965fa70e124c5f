/*
 * Represents one land claim and persists it as a Base64-encoded JSON file in a folder named after
 * the owner's UUID. The claim holds an owner, a selection, flags, member and admin roles, storage
 * and upgrade data. serialize builds the JSON from these fields and writes the file. delete
 * removes the file at the same path and releases the claim from its holder. unload writes the
 * file, then registers an UnloadedClaim and drops this claim from the plugin's claim holder.
 * addFlag and getFlagByType add a flag only when no flag of that type is present, and
 * getFlagByType creates a missing flag with its type's default value.
 */
package me.pritara.pearlclaim.claim;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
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
import org.bukkit.Bukkit;
import org.bukkit.Material;

public class Claim extends Holdable {

    private String displayName = "";
    private final List<Flag> flags = new ArrayList<>();
    private Selection selection; //Selection of the claim
    private UUID owner; //The owner of this claim.
    /**
     * May stay null; serialize then writes 0 under "CreationDate".
     */
    private Long creationDate;
    /**
     * May stay null; serialize then writes -1 under "MinutesLeft".
     */
    private Integer minutesLeft;
    private UpgradeData upgradeData;
    private boolean defaultClaim = false;
    private final StorageHolder storageHolder = new StorageHolder();
    private Material creationMaterial = Material.DIAMOND_BLOCK;
    private Point spawnLocation;
    private String parentID = "";
    /**
     * Optional; when null, the "LinkedStorage" key is left out of the saved JSON.
     */
    private LinkedStorage linkedStorage;
    private boolean withPhysicalBlock = false;
    /**
     * Both roles are built with a reference to this claim; setMemberRole and setAdminRole replace
     * the whole Role object, not its user list.
     */
    private Role members = new Role(Role.Type.MEMBER, this);
    private Role admins = new Role(Role.Type.ADMIN, this);

    /**
     * The selection is stored first and then upgraded using its own current radii. The spawn point
     * is taken from its centre point after that call, so the spawn follows whatever the upgrade
     * changed.
     */
    public Claim(String uniqueID, UUID owner, Selection selection, UpgradeData upgradeData) {
        super.setUniqueID(uniqueID);
        this.owner = owner;
        this.selection = selection;
        this.upgradeData = upgradeData;
        this.selection.upgrade(selection.getXRadius(), selection.getYRadius(), selection.getZRadius());
        setSpawnLocation(selection.getCenterPoint());
    }

    @Override
    public Object serialize(SerializeType type) {
        // Uses the owner's UUID, so owner must be set before saving; mkdirs also creates any
        // missing parent folders.
        File path = new File("plugins/PearlClaim/claims/" + getOwner().toString());
        if (!path.exists()) {
            path.mkdirs();
        }

        // Each flag becomes "NAME|enabled::". For example, an enabled flag of type A followed by a
        // disabled flag of type B gives "A|true::B|false::", with a trailing separator.
        StringBuilder flagValues = new StringBuilder();

        for (Flag flag : flags) {
            flagValues.append(flag.getFlagType().name()).append("|").append(flag.isEnabled()).append("::");
        }

        JsonArray members_array = Json.array();
        JsonArray admins_array = Json.array();
        JsonArray storageObject = Json.array();
        // Each storage entry is saved as an object holding its id and its STRING serialization;
        // the result is cast to String, so the storage must return one for that type.
        for (Storage storage : getStorage().getContents()) {
            JsonObject element = Json.object();
            String id = storage.getId();
            String content = (String) storage.serialize(SerializeType.STRING);
            element.add("id", id);
            element.add("items", content);
            storageObject.add(element);
        }
        members.userList().forEach(member -> members_array.add(member.toString()));
        admins.userList().forEach(admin -> admins_array.add(admin.toString()));

        JsonObject data = Json.object().add("uniqueID", getUniqueID());
        data.add("DisplayName", displayName);
        data.add("Flags", flagValues.toString());
        data.add("Selection", selection.toString());
        data.add("Owner", owner.toString());
        data.add("MemberRole", members.toString());
        data.add("Members", members_array);
        data.add("AdminRole", admins.toString());
        data.add("Admins", admins_array);
        // Null dates and counters are written as sentinel numbers rather than left out, so every
        // save has these keys.
        data.add("CreationDate", creationDate == null ? 0L : creationDate);
        data.add("MinutesLeft", minutesLeft == null ? -1 : minutesLeft);
        data.add("DefaultClaim", defaultClaim);
        data.add("Storage", storageObject);
        // upgradeData, the spawn location and owner are dereferenced here outside the try block. A
        // null in any of them throws out of serialize instead of being logged and turning into a
        // null result.
        data.add("UpgradeData", upgradeData.toString());
        data.add("SpawnPoint", getSpawnLocation().toString());
        data.add("ParentID", parentID);
        data.add("CreationMaterial", creationMaterial.name());
        data.add("WithPhysicalBlock", withPhysicalBlock);
        if(linkedStorage != null) {
            data.add("LinkedStorage", linkedStorage.toString());
        }

        File claimFile = new File(path.getPath() + "/" + getUniqueID() + ".claim");
        // Opening the writer overwrites any earlier save of this claim. The saved text is the
        // Base64 encoding of the whole JSON string, and any failure while writing is logged.
        try(FileWriter writer = new FileWriter(claimFile)) {
            if(!claimFile.exists()) {
                claimFile.createNewFile();
            }
            String encoded = Base64.encode(data.toString());
            writer.write(encoded);
            writer.flush();
            return claimFile;
        } catch (Exception e) {
            Console.sendMessage(LogType.ERROR, "Error while trying to serialize the protection\n" + ExceptionUtils.getStackTrace(e));
        }
        // Whatever the SerializeType, the result is the file written, or null when writing it
        // failed.
        return null;
    }

    /**
     * When a flag of the same type is present, the new one is ignored and the existing flag keeps
     * its enabled state.
     */
    public void addFlag(Flag flag) {
        boolean contains = flags.stream().anyMatch(f -> f.getFlagType().equals(flag.getFlagType()));
        if(!contains) flags.add(flag);
    }

    /**
     * Only looks at flags already in the list, so a type never added reports false even if its
     * default value is true.
     */
    public boolean flagEnabled(FlagType flagType) {
        return flags.stream().anyMatch(flag -> flagType.equals(flag.getFlagType()) && flag.isEnabled());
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

    public void setMinutesLeft(Integer minutesLeft) {
        this.minutesLeft = minutesLeft;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Selection getSelection() {
        return selection;
    }

    public UUID getOwner() {
        return owner;
    }

    /**
     * The owner's name, or the owner's UUID when the server has no stored name for the owner.
     */
    public String getOwnerName() {
        return Objects.toString(Bukkit.getOfflinePlayer(owner).getName(), owner.toString());
    }

    public Long getCreationDate() {
        return creationDate;
    }

    public boolean isDefaultClaim() {
        return defaultClaim;
    }

    public boolean isAdmin(UUID player) {
        return admins.hasUser(player);
    }

    public boolean isMember(UUID player) {
        return members.hasUser(player);
    }

    public boolean isOwner(UUID player) {
        return player.equals(owner);
    }

    public void addAdmin(UUID player) {
        if(isAdmin(player)) return;
        admins.addUser(player);
    }

    public void addMember(UUID player) {
        if(isMember(player)) return;
        members.addUser(player);
    }

    public void removeAdmin(UUID player) {
        admins.removeUser(player);
    }

    public void removeMember(UUID player) {
        members.removeUser(player);
    }

    /**
     * Members come first, then admins, then the owner if asked. A UUID held by both roles appears
     * twice.
     */
    public List<UUID> allMembers(boolean includeOwner) {
        List<UUID> list = new ArrayList<>();
        list.addAll(members.userList());
        list.addAll(admins.userList());
        if(includeOwner) list.add(owner);
        return list;
    }

    /**
     * Deletes the same path that getPath builds. The method returns true once the holder release
     * finishes, whether or not a file existed, and false only when an exception is thrown.
     */
    public boolean delete() {
        try {
            File file = new File("plugins/PearlClaim/claims/" + owner.toString() + "/" + getUniqueID() + ".claim");
            if(file.exists()) {
                file.delete();
            }
            getHolder().release(getUniqueID());
            return true;
        } catch (Exception e) {
            Console.sendMessage(LogType.ERROR, "Encountered an error while trying to delete a claim with the ID " + getUniqueID() + "...\n" + ExceptionUtils.getStackTrace(e));
            return  false;
        }
    }

    /**
     * The storage is added through its own cloneTo call on this claim's holder, not by putting the
     * passed object into a list here.
     */
    public void addStorage(Storage storage) {
        storage.cloneTo(storageHolder);
    }

    public void setDefaultClaim(boolean defaultClaim) {
        this.defaultClaim = defaultClaim;
    }

    public StorageHolder getStorage() {
        return storageHolder;
    }

    public Role getMembers() {
        return members;
    }

    public Role getAdmins() {
        return admins;
    }

    /**
     * Delegates to the current UpgradeData, so upgradeData must be non-null.
     */
    public void setUpgradable(boolean upgradable) {
        this.upgradeData.setUpgradable(upgradable);
    }

    public List<Flag> getFlags() {
        return flags;
    }

    /**
     * For a type not yet present, getFlagByType first adds it with the default value, so the
     * toggle leaves it at the opposite of that default.
     */
    public void toggleFlag(FlagType type) {
        getFlagByType(type).toggle();
    }

    /**
     * Linear search by type. A miss adds a new flag to the list, so later saves and flagEnabled
     * calls include it.
     */
    public Flag getFlagByType(FlagType type) {
        for(Flag flag : flags) {
            if(flag.getFlagType().equals(type)) {
                return flag;
            }
        }
        Flag flag = new Flag(type, type.getDefaultValue());
        flags.add(flag);
        return  flag;
    }

    /**
     * Must stay in step with the paths built in serialize and delete, since unload hands this path
     * to the UnloadedClaim.
     */
    public String getPath() {
        return "plugins/PearlClaim/claims/" + owner.toString() + "/" + getUniqueID() + ".claim";
    }

    /**
     * The claim is written to disk before it is released, so its file exists when the
     * UnloadedClaim points at getPath(); when the write fails the claim stays loaded.
     */
    public void unload(PearlClaim plugin) {
        if (serialize(SerializeType.VOID) == null) return;
        UnloadedClaim unloadedClaim = new UnloadedClaim(getPath(), owner.toString(), getUniqueID(), plugin);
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
     * Anyone who is not an admin gets the member role, including the owner and players in neither
     * role.
     */
    public Role getRole(UUID uuid) {
        return isAdmin(uuid) ? admins : members;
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

    public void setWithPhysicalBlock(boolean withPhysicalBlock) {
        this.withPhysicalBlock = withPhysicalBlock;
    }

    public LinkedStorage getLinkedStorage() {
        return linkedStorage;
    }

    public Integer getMinutesLeft() {
        return minutesLeft;
    }
}
