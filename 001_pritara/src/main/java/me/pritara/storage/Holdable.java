package me.pritara.storage;

import java.util.Objects;
import java.util.Optional;

/**
 * The type Holdable.
 */
public abstract class Holdable {
    private Holder<?> holder;
    private String uniqueID;

    /**
     * Serialize object.
     *
     * @param type the type
     * @return the object
     */
    public Object serialize(SerializeType type) {
        // Returns the Optional held by the shared enum constant, not a value built from this
        // object.
        return type.getValue();
    }

    /**
     * Deserialize optional.
     *
     * @return the optional
     */
    public static Optional<?> deserialize() {
        return Optional.empty();
    }

    /**
     * Gets holder.
     *
     * @return the holder
     */
    public Holder<?> getHolder() {
        return holder;
    }

    /**
     * Gets unique id.
     *
     * @return the unique id
     */
    public String getUniqueID() {
        return uniqueID;
    }

    /**
     * Sets holder.
     *
     * @param holder the holder
     */
    public void setHolder(Holder<?> holder) {
        this.holder = holder;
    }

    /**
     * Sets unique id.
     *
     * @param uniqueID the unique id
     */
    public void setUniqueID(String uniqueID) {
        this.uniqueID = uniqueID;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Holdable)) {
            return false;
        }
        Holdable holdable = (Holdable) o;
        // Two holdables are equal only when both the holder and the unique ID match, so the same
        // ID under a different holder is a different object.
        return Objects.equals(holder, holdable.holder) &&
                Objects.equals(uniqueID, holdable.uniqueID);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so changing the holder changes the hash of an object
        // already stored in a hashed collection.
        return Objects.hash(holder, uniqueID);
    }
}
