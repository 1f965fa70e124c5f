package me.pritara.storage;

import java.util.Optional;

/**
 * The enum Serialize type.
 */
public enum SerializeType {
    /**
     * String serialize type.
     */
    STRING,
    /**
     * Integer serialize type.
     */
    INTEGER,
    /**
     * Double serialize type.
     */
    DOUBLE,
    /**
     * Float serialize type.
     */
    FLOAT,
    /**
     * Other serialize type.
     */
    OTHER,
    /**
     * Void serialize type.
     */
    VOID;

    /**
     * The Value.
     */
    public Object value;

    /**
     * Sets value.
     *
     * @param value the value
     */
    public void setValue(final Object value) {
        // Enum constants are singletons, so this value is shared by every caller using this
        // constant.
        this.value = value;
    }

    /**
     * Gets value.
     *
     * @return the value
     */
    public Object getValue() {
        // Always returns an Optional, empty when no value has been set.
        return Optional.ofNullable(value);
    }
}
