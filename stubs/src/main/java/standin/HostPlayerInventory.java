// Stand-in Minecraft server of this project (the host): a player's own inventory. Slots 0-8 hotbar,
// 9-35 storage, 36-39 armour (boots to helmet), 40 off hand.
package standin;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class HostPlayerInventory extends HostInventory implements PlayerInventory {
    private final HumanEntity owner;
    private int held;

    public HostPlayerInventory(HumanEntity owner) {
        super(InventoryType.PLAYER, 41, "Inventory", owner);
        this.owner = owner;
    }

    @Override
    protected int storageSize() {
        return 36;
    }

    @Override
    public ItemStack getItemInMainHand() {
        ItemStack item = getItem(held);
        return item != null ? item : new ItemStack(org.bukkit.Material.AIR, 0);
    }

    @Override
    public void setItemInMainHand(ItemStack item) {
        setItem(held, item);
    }

    @Override
    public ItemStack getItemInOffHand() {
        ItemStack item = getItem(40);
        return item != null ? item : new ItemStack(org.bukkit.Material.AIR, 0);
    }

    @Override
    public void setItemInOffHand(ItemStack item) {
        setItem(40, item);
    }

    @Override
    public int getHeldItemSlot() {
        return held;
    }

    @Override
    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) {
            throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
        }
        held = slot;
    }

    @Override
    public ItemStack getHelmet() {
        return getItem(39);
    }

    @Override
    public void setHelmet(ItemStack helmet) {
        setItem(39, helmet);
    }

    @Override
    public HumanEntity getHolder() {
        return owner;
    }
}
