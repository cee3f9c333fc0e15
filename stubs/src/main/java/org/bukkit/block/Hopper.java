// Stands in for the Bukkit API: the state of a hopper block.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

public class Hopper {
    private final Inventory inventory;

    public Hopper(Inventory inventory) {
        this.inventory = inventory;
    }

    public Inventory getInventory() {
        return inventory;
    }
}
