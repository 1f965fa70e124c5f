// Stand-in for WorldEdit's com.sk89q.worldedit.math.BlockVector2: an integer x/z column position.
package com.sk89q.worldedit.math;

public record BlockVector2(int x, int z) {

    public static BlockVector2 at(int x, int z) {
        return new BlockVector2(x, z);
    }

    public int getX() {
        return x;
    }

    public int getZ() {
        return z;
    }

    @Override
    public String toString() {
        return "(" + x + ", " + z + ")";
    }
}
