// Stands in for the Bukkit API: whoever can view an inventory.
package org.bukkit.entity;

public interface HumanEntity {
    void closeInventory();
}
