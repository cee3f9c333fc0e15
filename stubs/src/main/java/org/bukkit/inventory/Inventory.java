// Stands in for the Bukkit API: a titled row of slots, null where a slot is empty.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringJoiner;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;

public class Inventory {
    private final String title;
    private final ItemStack[] contents;
    private final List<HumanEntity> viewers = new ArrayList<>();

    public Inventory(String title, int size) {
        this.title = title;
        contents = new ItemStack[size];
    }

    public String getTitle() {
        return title;
    }

    public ItemStack[] getContents() {
        return contents.clone();
    }

    public ItemStack getItem(int slot) {
        return contents[slot];
    }

    public void setItem(int slot, ItemStack item) {
        contents[slot] = item;
    }

    public List<HumanEntity> getViewers() {
        return viewers;
    }

    /** Puts the stack into the first empty slot; AIR adds nothing. Returns what did not fit. */
    public HashMap<Integer, ItemStack> addItem(ItemStack item) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        if (item.getType() == Material.AIR) {
            return left;
        }
        for (int i = 0; i < contents.length; i++) {
            if (contents[i] == null) {
                contents[i] = item;
                return left;
            }
        }
        left.put(0, item);
        return left;
    }

    /** Empties the first slot holding an equal stack. */
    public void removeItem(ItemStack item) {
        for (int i = 0; i < contents.length; i++) {
            if (item.equals(contents[i])) {
                contents[i] = null;
                return;
            }
        }
    }

    @Override
    public String toString() {
        String head = title + " (" + contents.length + " slots): ";
        StringJoiner slots = new StringJoiner(", ", head, "").setEmptyValue(head + "empty");
        for (int i = 0; i < contents.length; i++) {
            if (contents[i] != null) {
                slots.add(i + "=" + contents[i]);
            }
        }
        return slots.toString();
    }
}
