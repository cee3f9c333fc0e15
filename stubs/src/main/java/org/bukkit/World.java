// Stands in for the Bukkit API: the one world of the stand-in server, one Block object per position.
package org.bukkit;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;

public class World {
    private final Map<String, Block> blocks = new HashMap<>();
    private final PrintStream out;

    public World(PrintStream out) {
        this.out = out;
    }

    public String getName() {
        return "world";
    }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(x + " " + y + " " + z, key -> new Block(this, x, y, z));
    }

    /** AIR drops nothing, as an empty item entity vanishes in Minecraft. */
    public void dropItemNaturally(Location location, ItemStack item) {
        if (item.getType() != Material.AIR) {
            out.println("dropped " + item + " at " + location);
        }
    }
}
