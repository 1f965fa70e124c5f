// Stand-in of the Bukkit API, written for this project: a named command.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class Command {
    private final String name;
    private String description = "";
    private String usageMessage;
    private String permission;
    private List<String> aliases = new ArrayList<>();

    protected Command(String name) {
        this.name = name;
        this.usageMessage = "/" + name;
    }

    /** Runs the command; false when it was used wrongly. */
    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    /** Completions for the last argument. */
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        // This stub always returns an empty list, whereas Bukkit's base Command completes the last
        // argument with the names of online players the sender can see.
        return Collections.emptyList();
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        // This stub always returns the name, whereas Bukkit keeps a separate label that setLabel
        // can change.
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Command setDescription(String description) {
        this.description = description == null ? "" : description;
        return this;
    }

    public String getUsage() {
        return usageMessage;
    }

    public Command setUsage(String usage) {
        this.usageMessage = usage == null ? "" : usage;
        return this;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public List<String> getAliases() {
        return aliases;
    }

    public Command setAliases(List<String> aliases) {
        this.aliases = new ArrayList<>(aliases);
        return this;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + name + ")";
    }
}
