/*
 * Keeps, for one structure type in one world, the claimed regions, a list of flags and a claiming
 * switch, and persists them as JSON in its own file. The constructor loads the file at once, and
 * saveData writes the whole state back. Flags and structures are stored as ';'-joined strings
 * inside the JSON, such as "NAME:true;NAME2:false;". A stored Selection string must therefore
 * contain no ';' so that Selection.fromString can read each one back. WorldPCStructureHolder
 * creates one instance per supported type and routes new claims, lookups and saves through it.
 */
package me.pritara.pearlclaim.structure;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

import me.pritara.pearlclaim.claim.Selection;
import me.pritara.pearlclaim.flags.Flag;
import me.pritara.pearlclaim.flags.FlagType;
import me.pritara.storage.Holder;
import me.pritara.tools.CustomFile;

/**
 * This PCStructureHolder class represents a type of claimed structure, like village
 * desert temple, mineshaft, and so on. It holds a claimed PCStructure of that type
 * for each of those and manages them for the respective world.
 */
public class PCStructureHolder extends Holder<PCStructure> {

    private final String type;
    private final String worldName;
    private final CustomFile file;
    private final WorldPCStructureHolder worldStructureHolder;
    /**
     * After loadData there is one Flag for every FlagType. Lookups take the first match, so a
     * duplicate name in the file would hide the later entry.
     */
    private final List<Flag> flags = new ArrayList<>();
    /**
     * Stays false unless the file says true or setClaimingEnabled is called; saveData persists it.
     */
    private boolean claimingEnabled = false;

    public PCStructureHolder(String type, WorldPCStructureHolder worldStructureHolder) {
        this.type = type;
        this.worldStructureHolder = worldStructureHolder;
        worldName = worldStructureHolder.getWorldName();
        // Each world gets its own folder and each type its own file, so a world with three
        // supported types has three files.
        file = new CustomFile("plugins/PearlClaim/structures/" + worldName, type + ".structures");
        // loadData runs inside the constructor, so the world name and file must already be set,
        // and the caller's getWorldName must already work.
        loadData();
    }

    /**
     * The structure is added to this holder in memory only; it reaches disk on the next saveData
     * call.
     */
    public PCStructure createNewStructure(Selection selection) {
        PCStructure pcStructure = new PCStructure(selection, this);
        this.hold(pcStructure, false);
        pcStructure.setHolder(this);
        return pcStructure;
    }

    private void loadData() {
        String data = file.getData();
        // An empty or new file gives every FlagType its default value and leaves claiming
        // disabled.
        if(data.isEmpty()) {
            for(FlagType flagType : FlagType.values()) {
                Flag flag = new Flag(flagType, flagType.getDefaultValue());
                flags.add(flag);
            }
            return;
        }
        JsonObject object = Json.parse(data).asObject();
        claimingEnabled = object.getBoolean("claimingEnabled", false);
        // A missing key defaults to "", and "".split(";") yields one empty element, which the
        // isEmpty checks below skip.
        String[] flags = object.getString("flags", "").split(";");
        String[] structures = object.getString("structures", "").split(";");
        for(String flag : flags) {
            if(flag.isEmpty()) {
                continue;
            }
            String[] flagData = flag.split(":");
            // Each entry is split at ':' into name and value. An unknown name makes
            // FlagType.valueOf throw IllegalArgumentException, which stops the load. Any value
            // other than "true" (ignoring case) parses as false.
            this.flags.add(new Flag(FlagType.valueOf(flagData[0]), Boolean.parseBoolean(flagData[1])));
        }
        // This fills in defaults for FlagTypes absent from the file, so flags added to FlagType
        // later still get a value.
        for(FlagType flagType : FlagType.values()) {
            if(!hasFlag(flagType)) {
                Flag flag = new Flag(flagType, flagType.getDefaultValue());
                this.flags.add(flag);
            }
        }
        for(String structure : structures) {
            if(structure.isEmpty()) {
                continue;
            }
            Selection selection = Selection.fromString(structure);
            PCStructure pcStructure = new PCStructure(selection, this);
            this.hold(pcStructure, false);
        }
    }


    private boolean hasFlag(FlagType flagType) {
        for(Flag flag : flags) {
            if(flag.getFlagType() == flagType) {
                return true;
            }
        }
        return false;
    }

    /**
     * This rewrites the whole file from memory, including every flag and every held structure, in
     * the same format loadData reads.
     */
    public void saveData() {
        JsonObject object = new JsonObject();
        object.set("claimingEnabled", claimingEnabled);
        StringBuilder flags = new StringBuilder();
        for(Flag flag : this.flags) {
            flags.append(flag.getFlagType().name()).append(":").append(flag.isEnabled()).append(";");
        }
        StringBuilder claimedStructures = new StringBuilder();
        for(PCStructure structure : getContents()) {
            claimedStructures.append(structure.getData()).append(";");
        }
        object.add("flags", flags.toString());
        object.add("structures", claimedStructures.toString());
        file.dumpData(object.toString());
    }

    public void setClaimingEnabled(boolean claimingEnabled) {
        this.claimingEnabled = claimingEnabled;
    }

    public String getType() {
        return type;
    }

    public String getWorldName() {
        return worldName;
    }

    public WorldPCStructureHolder getWorldStructureHolder() {
        return worldStructureHolder;
    }

    /**
     * Returns false when no flag of that type exists; after loadData that cannot happen.
     */
    public boolean isFlagEnabled(FlagType flagType) {
        for(Flag flag : flags) {
            if(flag.getFlagType() == flagType) {
                return flag.isEnabled();
            }
        }
        return false;
    }

    /**
     * Does nothing for a type that is not in the list; the change is persisted only by saveData.
     */
    public void toggleFlag(FlagType flagType) {
        for(Flag flag : flags) {
            if(flag.getFlagType() == flagType) {
                flag.toggle();
                return;
            }
        }
    }


    public boolean isClaimingEnabled() {
        return claimingEnabled;
    }

    /**
     * Answers whether the flag's current state equals value, so (type, false) is true for a
     * disabled flag. A missing flag gives false for either value.
     */
    public boolean flagIsToggled(FlagType flagType, boolean value) {
        for(Flag flag : flags) {
            if(flag.getFlagType() == flagType) {
                return flag.isEnabled() == value;
            }
        }
        return false;
    }
}
