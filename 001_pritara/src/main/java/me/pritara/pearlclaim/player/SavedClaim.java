/*
 * Holds one claim definition: three radii, a flag marking it as a template for new players, an ID,
 * a parent ID linking a player's copy to its template, a creation material, upgrade data and named
 * item storages. Configuration and PlayerData build these from their JSON files, fill them through
 * the setters and read them back through the getters when saving. The upgradable flag lives inside
 * the upgrade data, so setUpgradeData must be called before setUpgradable or isUpgradable.
 */
package me.pritara.pearlclaim.player;

import me.pritara.pearlclaim.claim.StorageHolder;
import me.pritara.pearlclaim.claim.UpgradeData;
import me.pritara.pearlclaim.gui.StorageView;
import me.pritara.storage.Holdable;

import org.bukkit.Material;

public class SavedClaim extends Holdable {
    private int xRadius , yRadius , zRadius;
    private boolean defaultClaim;
    /**
     * Stays null with the four-argument constructor; the five-argument constructor and
     * updateUniqueID also pass the ID to Holdable.
     */
    private String uniqueID = null;
    private final StorageHolder storageHolder = new StorageHolder();
    /**
     * Applies only until a material is set; both loaders overwrite it from the stored material
     * name.
     */
    private Material creationMaterial = Material.DIAMOND_BLOCK;
    private UpgradeData upgradeData;
    private StorageView storageView;
    /**
     * Empty for templates; a player's copy holds the ID of the template it was made from.
     */
    private String parentID = "";
    /**
     * Persisted only in the templates file; PlayerData neither reads nor writes it.
     */
    private boolean copyNewStorages = false;
    public SavedClaim(int xRadius , int yRadius , int zRadius , boolean defaultClaim) {
        this.xRadius = xRadius;
        this.yRadius = yRadius;
        this.zRadius = zRadius;
        this.defaultClaim = defaultClaim;
    }

    public SavedClaim(int xRadius , int yRadius , int zRadius , boolean defaultClaim , String uniqueID) {
        this.xRadius = xRadius;
        this.yRadius = yRadius;
        this.zRadius = zRadius;
        this.defaultClaim = defaultClaim;
        this.uniqueID = uniqueID;
        super.setUniqueID(uniqueID);
    }

    public void addStorage(String storage , String items){
        storageHolder.create(storage , items);
    }

    public void removeStorage(String storage){
        storageHolder.release(storage);
    }

    public StorageHolder getStorage(){
        return storageHolder;
    }

    public int getXRadius() {
        return xRadius;
    }

    public int getYRadius() {
        return yRadius;
    }

    public int getZRadius() {
        return zRadius;
    }

    public boolean isDefaultClaim() {
        return defaultClaim;
    }

    public void setDefaultClaim(boolean defaultClaim) {
        this.defaultClaim = defaultClaim;
    }

    @SuppressWarnings("unused")
    public void setxRadius(int xRadius) {
        this.xRadius = xRadius;
    }

    @SuppressWarnings("unused")
    public void setyRadius(int yRadius) {
        this.yRadius = yRadius;
    }

    @SuppressWarnings("unused")
    public void setzRadius(int zRadius) {
        this.zRadius = zRadius;
    }
    @Override
    public String getUniqueID() {
        return uniqueID;
    }

    public void setUpgradable(boolean value){
        this.upgradeData.setUpgradable(value);
    }

    public boolean isUpgradable(){
        return this.upgradeData.isUpgradable();
    }

    public Material getCreationMaterial(){
        return creationMaterial;
    }

    public void setCreationMaterial(Material material){
        this.creationMaterial = material;
    }

    public UpgradeData getUpgradeData() {
        return upgradeData;
    }

    public void setUpgradeData(UpgradeData upgradeData) {
        this.upgradeData = upgradeData;
    }

    public String getParentID() {
        return parentID;
    }

    /**
     * Sets both this field and Holdable's copy, since getUniqueID below reads only the field and
     * the two would otherwise disagree.
     */
    public void updateUniqueID(String newID){
        this.uniqueID = newID;
        super.setUniqueID(newID);
    }
    public void setParentID(String parentID) {
        this.parentID = parentID;
    }

    // Lazily creates the storage view on first access
    public StorageView getStorageView() {
        return this.storageView == null ? this.storageView = new StorageView(54 , "" , this) : this.storageView;
    }

    public boolean canCopyNewStorages(){
        return copyNewStorages;
    }

    public void setCopyNewStorages(boolean value){
        this.copyNewStorages = value;
    }

    /**
     * Passing null here makes the next getStorageView call build a fresh view.
     */
    public void setStorageView(StorageView view){
        this.storageView = view;
    }
}
