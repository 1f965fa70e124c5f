/*
 * Stores a claim preset: its x, y and z radii, a default flag, an ID, key-value storages, a
 * creation material, upgrade data, a parent ID, an expiration time and the item used as the
 * physical claim block. Most members are plain accessors. The ID is kept both in this class and in
 * the Holdable base. The storage view is built the first time it is asked for. getPhysicalBlock
 * can return a copy tagged with a preset ID.
 */
package me.pritara.pearlclaim.player;

import me.pritara.pearlclaim.PearlClaim;
import me.pritara.pearlclaim.claim.StorageHolder;
import me.pritara.pearlclaim.claim.UpgradeData;
import me.pritara.pearlclaim.gui.StorageView;
import me.pritara.pearlclaim.utils.TimeTool;
import me.pritara.storage.Holdable;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class SavedClaim extends Holdable {

    private int xRadius;
    private int yRadius;

    private int zRadius;

    private boolean defaultClaim;

    /**
     * Stays null unless the five-argument constructor or updateUniqueID sets it. The four-argument
     * constructor leaves both this field and the base ID unset.
     */
    private String uniqueID = null;

    /**
     * Each preset has exactly one holder. addStorage and removeStorage act on it, and getStorage
     * returns this same instance.
     */
    private final StorageHolder storageHolder = new StorageHolder();
    private Material creationMaterial = Material.DIAMOND_BLOCK;

    /**
     * Has no default. setUpgradable and isUpgradable read it directly, so setUpgradeData has to be
     * called first.
     */
    private UpgradeData upgradeData;

    private StorageView storageView;
    /**
     * Starts as an empty string rather than null when no parent is set.
     */
    private String parentID = "";
    /**
     * TimeTracker reads this value through toTime() to fill %time_format% in expired-claim
     * messages.
     */
    private TimeTool expirationTime;
    private ItemStack physicalBlock;

    private boolean copyNewStorages = false;

    public SavedClaim(int xRadius, int yRadius, int zRadius, boolean defaultClaim)
    {
        this.xRadius = xRadius;
        this.yRadius = yRadius;
        this.zRadius = zRadius;
        this.defaultClaim = defaultClaim;
    }

    public SavedClaim(int xRadius, int yRadius, int zRadius, boolean defaultClaim, String uniqueID)
    {
        this.xRadius = xRadius;
        this.yRadius = yRadius;
        this.zRadius = zRadius;
        this.defaultClaim = defaultClaim;
        this.uniqueID = uniqueID;

        // Writes the ID into the Holdable base as well, so both copies start out equal.
        super.setUniqueID(uniqueID);
    }

    public void addStorage(String key, String value)
    {
        storageHolder.create(key, value);
    }

    public void removeStorage(String key)
    {
        storageHolder.release(key);
    }

    public StorageHolder getStorage()
    {
        return storageHolder;
    }

    public int getXRadius()
    {
        return xRadius;
    }

    public int getYRadius()
    {
        return yRadius;
    }

    public int getZRadius()
    {
        return zRadius;
    }

    public boolean isDefaultClaim()
    {
        return defaultClaim;
    }

    public void setDefaultClaim(boolean defaultClaim) {
        this.defaultClaim = defaultClaim;
    }

    public void setxRadius(int xRadius) {
        this.xRadius = xRadius;
    }

    public void setyRadius(int yRadius) {
        this.yRadius = yRadius;
    }

    public void setzRadius(int zRadius) {
        this.zRadius = zRadius;
    }

    @Override
    public String getUniqueID() {
        return uniqueID;
    }

    public void setUpgradable(boolean upgradable)
    {
        upgradeData.setUpgradable(upgradable);
    }

    public boolean isUpgradable()
    {
        return upgradeData.isUpgradable();
    }

    public Material getCreationMaterial()
    {
        return creationMaterial;
    }

    public void setCreationMaterial(Material creationMaterial)
    {
        this.creationMaterial = creationMaterial;
    }

    public UpgradeData getUpgradeData()
    {
        return upgradeData;
    }

    public void setUpgradeData(UpgradeData upgradeData)
    {
        this.upgradeData = upgradeData;
    }

    public String getParentID()
    {
        return parentID;
    }

    /**
     * Changes both copies of the ID at once. Use this rather than setting either copy alone, so
     * the two stay equal.
     */
    public void updateUniqueID(String uniqueID) {
        this.uniqueID = uniqueID;
        super.setUniqueID(uniqueID);
    }

    public void setParentID(String parentID)
    {
        this.parentID = parentID;
    }

    /**
     * Created on the first call with size 54 and this preset, then reused. setStorageView replaces
     * it.
     */
    public StorageView getStorageView()
    {
        if (storageView == null)
        {
            storageView = new StorageView(54, "", this);
        }

        return storageView;
    }

    public boolean canCopyNewStorages()
    {
        return copyNewStorages;
    }

    public void setCopyNewStorages(boolean copyNewStorages)
    {
        this.copyNewStorages = copyNewStorages;
    }

    public void setStorageView(StorageView storageView)
    {
        this.storageView = storageView;
    }

    public TimeTool getExpirationTime()
    {
        return expirationTime;
    }

    public void setExpirationTime(TimeTool expirationTime)
    {
        this.expirationTime = expirationTime;
    }

    /**
     * With full set to true, returns a clone whose persistent data stores the given claim's ID
     * (not this preset's) under "claimPresetID" in the plugin's namespace. With full set to false,
     * returns the stored stack itself. In both cases physicalBlock must already be set.
     */
    public ItemStack getPhysicalBlock(boolean full, SavedClaim claim, PearlClaim plugin)
    {
        if (full)
        {
            // Cloning keeps the tag off the stored stack, so each call starts from an untagged
            // item.
            ItemStack stack = physicalBlock.clone();

            ItemMeta meta = stack.getItemMeta();
            PersistentDataContainer container = meta.getPersistentDataContainer();
            container.set(new NamespacedKey(plugin, "claimPresetID"), PersistentDataType.STRING, claim.getUniqueID());

            // getItemMeta returns a copy, so the edited meta must be written back or the tag is
            // lost.
            stack.setItemMeta(meta);

            return stack;
        }
        return physicalBlock;
    }

    public void setPhysicalBlock(ItemStack physicalBlock)
    {
        this.physicalBlock = physicalBlock;
    }
}
