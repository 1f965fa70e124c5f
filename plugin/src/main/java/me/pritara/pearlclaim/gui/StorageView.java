/*
 * Holds a storage screen's layout: an inventory of items, a size, a display name, a list of
 * Function bindings keyed by slot, and the SavedClaim it belongs to. Resizing, renaming or loading
 * content replaces the inventory with a fresh one and copies the items across, because an
 * inventory's size and title are fixed when it is created. toString and fromString turn the whole
 * view into a pipe-separated string and back, with the items encoded in Base64 by ItemSerializer.
 */
package me.pritara.pearlclaim.gui;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.pritara.pearlclaim.player.SavedClaim;
import me.pritara.serializers.ItemSerializer;
import me.pritara.tools.Conditions;
import me.pritara.visuals.Text;

import org.bukkit.Bukkit;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class StorageView {
    private Inventory view;
    private int size;
    private String displayName;
    private final SavedClaim parent;
    /**
     * setFunction updates the entry for a slot if one exists and appends a new one otherwise.
     * getFunction returns the first entry whose slot matches.
     */
    private final List<Function> functionsList = new ArrayList<>();


    public StorageView(int size, String displayName, SavedClaim parent) {
        this.parent = parent;
        this.view = Bukkit.createInventory(null, size, Text.toChatColor(displayName));
        this.size = size;
        this.displayName = displayName;
    }

    public Inventory requestEditor() {
        return view;
    }

    /**
     * Items are copied slot by slot from the old inventory. The catch skips slots the new
     * inventory cannot take, so shrinking from 27 to 9 keeps only slots 0 to 8.
     */
    public void setSize(int size) {
        this.size = size;
        Inventory newInv = Bukkit.createInventory(null, size, Text.toChatColor(displayName));
        for (int i = 0; i < view.getSize(); i++) {
            try {
                if (view.getItem(i) != null)
                    newInv.setItem(i, view.getItem(i));
            } catch (IndexOutOfBoundsException ignored) {}
        }
        view = newInv;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
        Inventory newInv = Bukkit.createInventory(null, size, Text.toChatColor(displayName));
        for (int i = 0; i < newInv.getSize(); i++) {
            if (view.getItem(i) != null)
                newInv.setItem(i, view.getItem(i));
        }
        view = newInv;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getSize() {
        return size;
    }

    /**
     * content must hold at least size entries, because every slot of the new inventory reads
     * content[i].
     */
    public void setView(ItemStack[] content) {
        Inventory inventory = Bukkit.createInventory(null, size, Text.toChatColor(displayName));
        for (int i = 0; i < inventory.getSize(); i++) {
            if (content[i] != null)
                inventory.setItem(i, content[i]);
        }
        view = inventory;
    }

    @Override
    public String toString() {
        // The serialized form is Content:<base64>|DisplayName:Storage|Size:9|Functions:f1::f2::,
        // where each Function's own toString sits between the :: separators.
        ItemStack[] content = new ItemStack[view.getSize()];
        for (int i = 0; i < size; i++) {
            content[i] = view.getItem(i);
        }
        String serialized = ItemSerializer.itemStackArrayToBase64(content);
        StringBuilder functions = new StringBuilder();
        functionsList.forEach(
                function -> functions.append(function.toString()).append("::")
        );

        return "Content:" + serialized + "|" + "DisplayName:" + displayName + "|" + "Size:" + size + "|" + "Functions:" + functions;
    }

    /**
     * Empty input gives a 9-slot view named Storage. Otherwise each pipe-separated part is matched
     * by its prefix, and a Size value that is not an integer falls back to 54.
     */
    public static StorageView fromString(String s, SavedClaim parent) {
        if (s.isEmpty()) return new StorageView(9, "Storage", parent);
        String[] args = s.split("\\|");
        int size = 9;
        String displayName = "";
        String content = "";
        List<Function> functionList = new ArrayList<>();
        for (String data : args) {
            if (data.startsWith("Content:")) {
                content = data.replace("Content:", "");
                continue;
            }
            if (data.startsWith("DisplayName:")) displayName = data.replace("DisplayName:", "");
            if (data.startsWith("Size:")) {
                String sizeText = data.replace("Size:", "");
                size = Conditions.isInteger(sizeText) ? Integer.parseInt(sizeText) : 54;
            }
            if (data.startsWith("Functions:")) {
                String[] functions = data.replace("Functions:", "").split("::");
                for (String function : functions) {
                    if (!function.isEmpty()) {
                        // Each function entry is split on single colons into permission, slot and
                        // function. Entries with fewer than three pieces are skipped, and a
                        // non-numeric slot throws NumberFormatException.
                        String[] functionPieces = function.split(":");
                        if (functionPieces.length >= 3) {
                            functionList.add(new Function(functionPieces[0], Integer.parseInt(functionPieces[1]), functionPieces[2]));
                        }
                    }
                }
            }
        }
        StorageView storageView = new StorageView(size, displayName, parent);
        // Parsed functions are added through the live list that getActionsList returns.
        storageView.getActionsList().addAll(functionList);
        try {
            if (content.isEmpty()) return storageView;
            storageView.setView(ItemSerializer.itemStackArrayFromBase64(content));
        } catch (IOException e) {
            // A Base64 decode failure is rethrown to the caller as an unchecked exception.
            throw new RuntimeException(e);
        }
        return storageView;
    }

    public List<Function> getActionsList() {
        return functionsList;
    }

    public void setFunction(String permission, int slot, String function) {
        for (Function f : functionsList) {
            if (f.getSlot() == slot) {
                f.setAction(function);
                f.setPermission(permission);
                return;
            }
        }
        functionsList.add(new Function(permission, slot, function));
    }

    public boolean containsFunction(int slot) {
        return functionsList.stream().anyMatch(function -> function.getSlot() == slot);
    }

    public Function getFunction(int slot) {
        for (Function function : functionsList) {
            if (function.getSlot() == slot) {
                return function;
            }
        }
        return null;
    }

    public SavedClaim getParent() {
        return parent;
    }
}
