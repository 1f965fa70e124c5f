// Stand-in Minecraft server of this project (the host): one block position of a host world, and the
// snapshots (block states) taken of it.
package standin;

import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Container;
import org.bukkit.inventory.Inventory;

public class HostBlock implements Block {
    private final HostWorld world;
    private final int x;
    private final int y;
    private final int z;

    public HostBlock(HostWorld world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getY() {
        return y;
    }

    @Override
    public int getZ() {
        return z;
    }

    @Override
    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    @Override
    public Material getType() {
        return world.typeAt(x, y, z);
    }

    @Override
    public void setType(Material type) {
        world.setTypeAt(x, y, z, type);
    }

    @Override
    public boolean isEmpty() {
        return getType().isAir();
    }

    @Override
    public Block getRelative(int modX, int modY, int modZ) {
        return new HostBlock(world, x + modX, y + modY, z + modZ);
    }

    @Override
    public Block getRelative(BlockFace face) {
        return getRelative(face.getModX(), face.getModY(), face.getModZ());
    }

    @Override
    public BlockState getState() {
        return HostWorld.containerType(getType()) != null ? new ContainerState(this, getType())
                : new State(this, getType());
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof HostBlock)) {
            return false;
        }
        HostBlock other = (HostBlock) o;
        return other.world == world && other.x == x && other.y == y && other.z == z;
    }

    @Override
    public int hashCode() {
        return Objects.hash(world.getName(), x, y, z);
    }

    @Override
    public String toString() {
        return "HostBlock{" + world.getName() + " " + x + " " + y + " " + z + " " + getType() + "}";
    }

    /** A snapshot of a block: its own type, written back by update(). */
    public static class State implements BlockState {
        private final HostBlock block;
        private Material type;

        public State(HostBlock block, Material type) {
            this.block = block;
            this.type = type;
        }

        @Override
        public Block getBlock() {
            return block;
        }

        @Override
        public World getWorld() {
            return block.getWorld();
        }

        @Override
        public Location getLocation() {
            return block.getLocation();
        }

        @Override
        public Material getType() {
            return type;
        }

        @Override
        public void setType(Material type) {
            this.type = type;
        }

        @Override
        public int getX() {
            return block.x;
        }

        @Override
        public int getY() {
            return block.y;
        }

        @Override
        public int getZ() {
            return block.z;
        }

        /** Writes the snapshot's type to the world. */
        public boolean update() {
            // Writes even when the block's type changed after the snapshot and always returns
            // true; Bukkit's update() leaves such a block alone and returns false.
            block.setType(type);
            return true;
        }

        @Override
        public String toString() {
            return "State{" + block + " -> " + type + "}";
        }
    }

    /** The state of a block that holds an inventory (chest, barrel, ...). */
    public static class ContainerState extends State implements Container {
        public ContainerState(HostBlock block, Material type) {
            super(block, type);
        }

        @Override
        public Inventory getInventory() {
            HostBlock block = (HostBlock) getBlock();
            return block.world.containerAt(block);
        }
    }
}
