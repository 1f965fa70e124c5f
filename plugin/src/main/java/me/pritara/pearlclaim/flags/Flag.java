package me.pritara.pearlclaim.flags;

/**
 * The state of one flag type in a claim or a structure type: on or off.
 */
public class Flag {

    private final FlagType flagType;
    /**
     * Only enabled can change; flagType is final, so a Flag stays tied to one type.
     */
    private boolean enabled;

    /**
     * @param flagType the type of the flag.
     * @param enabled  whether the flag starts on.
     */
    public Flag(FlagType flagType, boolean enabled) {
        this.flagType = flagType;
        this.enabled = enabled;
    }

    /**
     * @return the type of the flag.
     */
    public FlagType getFlagType() {
        return flagType;
    }

    /**
     * @return true when the flag is on.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Turns the flag off when it is on, and on when it is off.
     */
    public void toggle() {
        // Two calls in a row restore the starting state.
        enabled = !enabled;
    }
}
