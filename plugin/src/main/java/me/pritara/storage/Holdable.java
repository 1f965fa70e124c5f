/*
 * Base class for stored objects: each instance carries a Holder reference and a string ID, both
 * set after construction, and equality and hashing use only those two fields. serialize returns
 * the given type's value and toJson an empty string unless a subclass overrides them.
 */
package me.pritara.storage;

import java.util.Objects;
import java.util.Optional;

public abstract class Holdable {

    private Holder<?> holder;
    private String uniqueID;

    public Object serialize(SerializeType type) {
        return type.getValue();
    }

    public String toJson() {
        return "";
    }

    public static Optional<?> deserialize(){
        return Optional.empty();
    }

    public Holder<?> getHolder() {
        return holder;
    }

    public String getUniqueID() {
        return uniqueID;
    }

    public void setHolder(Holder<?> holder) {
        this.holder = holder;
    }


    public void setUniqueID(String uniqueID) {
        this.uniqueID = uniqueID;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The instanceof test means that two instances of different subclasses are equal when
        // their holder and ID match.
        if (!(o instanceof Holdable)) return false;
        Holdable holdable = (Holdable) o;
        return Objects.equals(holder, holdable.holder) && Objects.equals(uniqueID, holdable.uniqueID);
    }

    @Override
    public int hashCode() {
        // Both fields have setters, so changing either one on an instance already in a hash-based
        // collection changes its hash.
        return Objects.hash(holder, uniqueID);
    }
}
