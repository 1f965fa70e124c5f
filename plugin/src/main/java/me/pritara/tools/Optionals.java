/*
 * Runs one of two callbacks, passing the held value to action when the Optional holds one, else
 * calling emptyAction.
 */
package me.pritara.tools;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class Optionals {
    public static <T> void ifPresentOrElse(Optional<T> optional, Consumer<T> action, Supplier<Void> emptyAction) {
        if (optional.isPresent()) {
            action.accept(optional.get());
        } else {
            // The Void supplier's result is ignored; it is called only for its side effects.
            emptyAction.get();
        }
    }
}
