/*
 * Pairs a claimed structure's Selection with the PCStructureHolder of its type. getData gives the
 * Selection's string form, which the holder writes to its save file and later reads back with
 * Selection.fromString.
 */
package me.pritara.pearlclaim.structure;

import me.pritara.pearlclaim.claim.Selection;
import me.pritara.storage.Holdable;

public class PCStructure extends Holdable {

    private final Selection selection;
    private final PCStructureHolder holder;

    public PCStructure(Selection selection, PCStructureHolder holder) {
        this.selection = selection;
        this.holder = holder;
    }

    public Selection getSelection() {
        return selection;
    }

    @Override
    public PCStructureHolder getHolder() {
        return holder;
    }

    public String getData() {
        return selection.toString();
    }
}
