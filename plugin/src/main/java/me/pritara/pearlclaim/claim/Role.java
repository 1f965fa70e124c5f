/*
 * Holds one permission set and user list for a claim, used by Claim as either its member role or
 * its admin role. toString writes the seven permissions as key:value pairs joined by ::, and
 * fromString reads that form back into a new Role. The user list is not part of that text, so
 * Claim saves users separately. Every permission starts false.
 */
package me.pritara.pearlclaim.claim;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Role {

    public enum Type {
        MEMBER, ADMIN;

        /**
         * Matching ignores case, so admin and ADMIN are both valid; any other text is not.
         */
        public static boolean isValid(String type) {
            for (Type t : Type.values()) {
                if (t.name().equalsIgnoreCase(type))
                    return true;
            }

            return false;
        }
    }

    private final Type type;
    private final Claim parentClaim;

    private boolean seeSettings = false;
    private boolean kick = false;
    private boolean seeFlags = false;
    private boolean seeStorage = false;
    private boolean upgrade = false;
    private boolean delete = false;
    private boolean store = false;

    /**
     * Duplicates are allowed here; only Claim's add methods check before adding, and userList
     * hands out this same list.
     */
    private final List<UUID> users = new ArrayList<>();

    public Role(Type type, Claim parentClaim) {
        this.type = type;
        this.parentClaim = parentClaim;
    }

    @Override
    public String toString() {
        return "canSeeSettings:" + canSeeSettings() + "::" +
                "canKick:" + canKick() + "::" +
                "canSeeFlags:" + canSeeFlags() + "::" +
                "canSeeStorage:" + canSeeStorage() + "::" +
                "canUpgrade:" + canUpgrade() + "::" +
                "canDelete:" + canDelete() + "::" +
                "canStore:" + canStore();
    }

    /**
     * Example: canKick:true::canDelete:false turns kick on, delete off and leaves the other five
     * false.
     */
    public static Role fromString(String value, Claim parentClaim, Type type) {
        Role role = new Role(type, parentClaim);

        // Split on :: first, then each entry on a single colon, so keys and values must not
        // contain a colon.
        for (String s : value.split("::")) {
            // An entry with no colon throws ArrayIndexOutOfBoundsException at args[1].
            String[] args = s.split(":");
            // Any value other than true, in any case, counts as false.
            boolean status = args[1].equalsIgnoreCase("true");

            // Each key sets only its own value; keys that are missing keep their default
            switch (args[0]) {
                case "canSeeSettings":
                    role.allowToSeeSettings(status);
                    break;
                case "canKick":
                    role.allowToKick(status);
                    break;
                case "canSeeFlags":
                    role.allowToSeeFlags(status);
                    break;
                case "canSeeStorage":
                    role.allowToSeeStorage(status);
                    break;
                case "canUpgrade":
                    role.allowToUpgrade(status);
                    break;
                case "canDelete":
                    role.allowToDelete(status);
                    break;
                case "canStore":
                    role.allowToStore(status);
                    break;
            }
        }

        // The role comes back with the given type and an empty user list; keys the switch does not
        // know are skipped.
        return role;
    }

    public void allowToSeeSettings(boolean seeSettings) {
        this.seeSettings = seeSettings;
    }

    public void allowToKick(boolean kick) {
        this.kick = kick;
    }

    public void allowToSeeFlags(boolean seeFlags) {
        this.seeFlags = seeFlags;
    }

    public void allowToSeeStorage(boolean seeStorage) {
        this.seeStorage = seeStorage;
    }

    public void allowToUpgrade(boolean upgrade) {
        this.upgrade = upgrade;
    }

    public void allowToDelete(boolean delete) {
        this.delete = delete;
    }

    public void allowToStore(boolean store) {
        this.store = store;
    }

    public boolean canSeeSettings() {
        return this.seeSettings;
    }

    public boolean canKick() {
        return this.kick;
    }

    public boolean canSeeFlags() {
        return this.seeFlags;
    }

    public boolean canSeeStorage() {
        return this.seeStorage;
    }

    public boolean canUpgrade() {
        return this.upgrade;
    }

    public boolean canDelete() {
        return this.delete;
    }

    public boolean canStore() {
        return this.store;
    }

    public Type getType() {
        return this.type;
    }

    public void addUser(UUID uuid) {
        users.add(uuid);
    }

    /**
     * List.remove drops only the first match, so a UUID added twice stays in the list once.
     */
    public void removeUser(UUID uuid) {
        users.remove(uuid);
    }

    public List<UUID> userList() {
        return users;
    }

    /**
     * Matches by UUID equality; callers must pass the same UUID that was added.
     */
    public boolean hasUser(UUID uuid) {
        return this.users.contains(uuid);
    }
}
