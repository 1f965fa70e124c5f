package me.pritara.storage;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * The type Holder.
 *
 * @param <T> the type parameter
 */
public abstract class Holder<T extends Holdable> {

    private final List<T> holding = new ArrayList<>();

    /**
     * Exists boolean.
     *
     * @param object the object
     * @return the boolean
     */
    private boolean exists(T object) {
        return holding.stream().anyMatch(t -> t.getUniqueID().equals(object.getUniqueID()));
    }

    /**
     * Gets contents.
     *
     * @return the contents
     */
    public List<T> getContents() {
        // This is the live backing list, so changes made through it bypass hold and release.
        return holding;
    }

    /**
     * Get optional.
     *
     * @param uniqueID the unique id
     * @return the optional
     */
    public Optional<T> get(String uniqueID) {
        for (final T holdable : holding) {
            if (holdable.getUniqueID().equals(uniqueID)) {
                return Optional.of(holdable);
            }
        }
        return Optional.empty();

    }

    /**
     * Hold.
     *
     * @param object  the object
     * @param replace the replace
     */
    public void hold(T object, boolean replace) {
        // Matching uses equals, so both holder and unique ID must match. With no match, or with
        // replace false, the object is appended, which can leave duplicates.
        if (replace) {
            for (int i = 0; i < holding.size(); i++) {
                if (holding.get(i).equals(object)) {
                    holding.set(i, object);
                    return;
                }
            }
        }
        holding.add(object);
    }

    /**
     * Release boolean.
     *
     * @param object the object
     * @return the boolean
     */
    public boolean release(T object) {
        for (T t : holding) {
            if (t.equals(object)) {
                // Removing during the for-each is tolerated only because the method returns right
                // after. Removes the first match only.
                holding.remove(t);
                return true;
            }
        }
        return false;
    }

    /**
     * Release boolean.
     *
     * @param uniqueID the unique id
     * @return the boolean
     */
    public boolean release(String uniqueID) {
        for (T t : holding) {
            // Throws if a held item has a null unique ID.
            if (t.getUniqueID().equals(uniqueID)) {
                holding.remove(t);
                return true;
            }
        }
        return false;
    }
}
