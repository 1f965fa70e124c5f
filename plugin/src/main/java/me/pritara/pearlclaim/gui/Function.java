/*
 * Holds one GUI action and converts it to and from its colon-joined text form; getFunction returns
 * the action part.
 */
package me.pritara.pearlclaim.gui;

/**
 * A GUI action made of a permission, a slot and an action, stored as "permission:slot:action".
 */
public class Function {
    private String permission;
    private int slot;
    private String action;

    public Function(String permission, int slot, String action) {
        this.permission = permission;
        this.slot = slot;
        this.action = action;
    }


    @Override
    public String toString() {
        return permission + ":" + slot + ":" + action;
    }

    /**
     * Splits on every colon and keeps only the first three parts: "pearlclaim.use:5:open" gives
     * permission pearlclaim.use, slot 5 and action open, but "p:5:cmd:arg" drops ":arg". Fewer
     * than three parts throws ArrayIndexOutOfBoundsException, and a non-numeric slot throws
     * NumberFormatException.
     */
    public static Function fromString(String s) {
        String[] content = s.split(":");
        return new Function(
                content[0],
                Integer.parseInt(content[1]),
                content[2]
        );
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getPermission() {
        return this.permission;
    }

    public int getSlot() {
        return this.slot;
    }

    public String getFunction() {
        return this.action;
    }
}
