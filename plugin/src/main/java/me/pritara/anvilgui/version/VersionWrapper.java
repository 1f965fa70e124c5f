package me.pritara.anvilgui.version;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

/**
 * Version-specific bridge for anvil containers, passed around as plain Object so callers need no
 * server-internal types.
 */
public interface VersionWrapper {
    /**
     * Returns the id to use for the next container window opened for this player.
     */
    int getNextContainerId(Player player, Object container);

    void handleInventoryCloseEvent(Player player);

    void sendPacketOpenWindow(Player player, int containerId, String inventoryTitle);

    void sendPacketCloseWindow(Player player, int containerId);

    void setActiveContainerDefault(Player player);

    /**
     * The container argument is an object previously returned by newContainerAnvil.
     */
    void setActiveContainer(Player player, Object container);

    void setActiveContainerId(Object container, int containerId);

    void addActiveContainerSlotListener(Object container, Player player);

    /**
     * Creates an anvil inventory from the given container object.
     *
     * @param container The container of an opened anvil GUI
     * @return {@link Inventory} backed by the container
     */
    Inventory toBukkitInventory(Object container);

    /**
     * Creates a new anvil container.
     *
     * @param player {@link Player} to create the inventory for
     * @param title   Title of the inventory
     * @return Anvil container object
     */
    Object newContainerAnvil(Player player, String title);
}
