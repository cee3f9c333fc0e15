// Stands in for the Bukkit API: a block; as on a server, its string names the world, position and current type.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.Inventory;

public class Block {
    private final World world;
    private final int x, y, z;
    private Material type = Material.AIR;
    private Inventory hopperInventory;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        this.type = type;
    }

    public World getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    /** A Hopper holding this hopper's inventory; null for any other type. */
    public Object getState() {
        if (type != Material.HOPPER) {
            return null;
        }
        if (hopperInventory == null) {
            hopperInventory = new Inventory("Hopper", 5);
        }
        return new Hopper(hopperInventory);
    }

    @Override
    public String toString() {
        return world.getName() + " " + getLocation() + " " + type;
    }
}
