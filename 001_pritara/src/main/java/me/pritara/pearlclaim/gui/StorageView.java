/*
 * Holds a claim's storage menu layout: an editable Bukkit inventory whose items become buttons,
 * its size and display name, a list of slot Functions, and the SavedClaim it belongs to. setSize,
 * setDisplayName and setView each build a new inventory with the current size and name and copy
 * the items across. Because of this, a reference taken earlier from requestEditor still points at
 * the old inventory. toString and fromString turn the layout into pipe-separated text with Base64
 * items, and back again.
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
     * setFunction keeps one Function per slot, but fromString adds parsed entries directly without
     * that check.
     */
    private final List<Function> functionsList = new ArrayList<>();

    public StorageView(int size, String displayName, SavedClaim parent) {
        this.parent = parent;
        this.view = Bukkit.createInventory(null, size, Text.toChatColor(displayName));
        this.size = size;
        this.displayName = displayName;
    }

    /**
     * Returns the live inventory, so edits made in it are what toString saves and what StorageGUI
     * turns into buttons.
     */
    public Inventory requestEditor(){
        return view;
    }

    public void requestFunctionEditor(){

    }

    public void setSize(int size){
        this.size = size;

        Inventory newInv = Bukkit.createInventory(null, size, Text.toChatColor(displayName));

        // Loops over the old inventory. When shrinking, slots past the new size can't be copied
        // and are skipped through the caught exception; when growing, the new slots start empty.
        for(int i = 0; i < view.getSize(); i++){
            try {
                if (view.getItem(i) != null)
                    newInv.setItem(i, view.getItem(i));
            } catch (IndexOutOfBoundsException ignored){}
        }

        this.view = newInv;
    }

    public void setDisplayName(String displayName){
        this.displayName = displayName;
        Inventory newInv = Bukkit.createInventory(null, size, Text.toChatColor(displayName));

        // Both inventories use the current size, so every slot maps one to one.
        for(int i = 0; i < newInv.getSize(); i++){
            if(view.getItem(i) != null){
                newInv.setItem(i, view.getItem(i));
            }
        }

        view = newInv;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getSize() {
        return size;
    }

    public void setView(ItemStack[] content){
        Inventory inventory = Bukkit.createInventory(null, size, Text.toChatColor(displayName));

        // Expects content to hold at least size entries; null entries leave their slot empty.
        for(int i = 0; i < inventory.getSize(); i++){
            if(content[i] != null){
                inventory.setItem(i, content[i]);
            }
        }

        this.view = inventory;
    }

    @Override
    public String toString(){
        // Produces text such as Content:<base64>|DisplayName:&6Vault|Size:27|Functions:a::b::
        // where every function, the last included, is followed by ::.
        ItemStack[] content = new ItemStack[view.getSize()];

        for(int i = 0; i < size; i++)
            content[i] = view.getItem(i);

        String serialized = ItemSerializer.itemStackArrayToBase64(content);
        StringBuilder functions = new StringBuilder();
        functionsList.forEach((function) -> functions.append(function.toString()).append("::"));

        return "Content:" + serialized + "|DisplayName:" + displayName + "|Size:" + size + "|Functions:" + functions;
    }

    public static StorageView fromString(String s, SavedClaim parent){
        String[] args = s.split("\\|");
        // Defaults apply when a part is missing: size 9 and an empty name and content. A Size part
        // that isn't an integer gives 54, so Size:27 gives 27 and Size:abc gives 54.
        int size = 9;
        String displayName = "";
        String content = "";
        List<Function> functionList = new ArrayList<>();

        for(String data : args){
            if(data.startsWith("Content:")){
                content = data.replace("Content:", "");
                continue;
            }

            if(data.startsWith("DisplayName:"))
                displayName = data.replace("DisplayName:", "");

            if(data.startsWith("Size:")){
                String sizeText = data.replace("Size:", "");
                size = Conditions.isInteger(sizeText) ? Integer.parseInt(sizeText) : 54;
            }

            if(data.startsWith("Functions:")){
                String[] functions = data.replace("Functions:", "").split("::");
                for(String function : functions){
                    if(function.isEmpty())
                        continue;

                    // Each entry is "permission:slot:action"
                    String[] functionPieces = function.split(":");
                    if(functionPieces.length < 3)
                        continue;

                    // Only the first three pieces are used, and a slot that isn't a number throws
                    // NumberFormatException out of fromString.
                    functionList.add(new Function(functionPieces[0],Integer.parseInt(functionPieces[1]), functionPieces[2]));
                }
            }
        }

        StorageView storageView = new StorageView(size, displayName, parent);
        storageView.getActionsList().addAll(functionList);

        try{
            // The content must decode from Base64; an IOException from decoding is rethrown as a
            // RuntimeException.
            storageView.setView(ItemSerializer.itemStackArrayFromBase64(content));
            return storageView;
        }catch (IOException e){
            throw new RuntimeException(e);
        }
    }

    public List<Function> getActionsList(){
        return functionsList;
    }

    /**
     * Updates the first Function at this slot in place, or appends a new one when none exists
     * there.
     */
    public void setFunction(String permission, int slot, String function){
        for(Function f : functionsList){
            if(f.getSlot() == slot){
                f.setAction(function);
                f.setPermission(permission);
                return;
            }
        }

        functionsList.add(new Function(permission, slot, function));
    }

    public boolean containsFunction(int slot){
        return functionsList.stream().anyMatch((e) -> e.getSlot() == slot);
    }

    /**
     * Returns the first Function at the slot, or null; StorageGUI calls containsFunction before
     * this.
     */
    public Function getFunction(int slot){
        for(Function function : functionsList){
            if(function.getSlot() == slot)
                return function;
        }
        return null;
    }

    public SavedClaim getParent(){
        return parent;
    }
}
