// Stands in for the Bukkit API: the one player of the stand-in server, who prints what it is told.
package org.bukkit.entity;

import java.io.PrintStream;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;

public class Player implements CommandSender, HumanEntity {
    private final PrintStream out;
    private final Inventory inventory = new Inventory("Inventory", 36);
    private Inventory openInventory;
    private boolean op = true;
    private boolean sneaking;
    private GameMode gameMode = GameMode.SURVIVAL;

    public Player(PrintStream out) {
        this.out = out;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    /** Prints the message with its colour codes removed. */
    @Override
    public void sendMessage(String message) {
        out.println(ChatColor.stripColor(message));
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        out.println("sound " + sound + " at " + location);
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    public Inventory getInventory() {
        return inventory;
    }

    /** Closes another open inventory first, as a server does. */
    public void openInventory(Inventory inventory) {
        if (openInventory != inventory) {
            closeInventory();
            inventory.getViewers().add(this);
        }
        openInventory = inventory;
        out.println("opened " + inventory);
    }

    public Inventory getOpenInventory() {
        return openInventory;
    }

    /** Tells the plug-in of the close while this player still views the inventory, then leaves it. */
    @Override
    public void closeInventory() {
        if (openInventory != null) {
            out.println("closed " + openInventory.getTitle());
            Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(this, openInventory));
            openInventory.getViewers().remove(this);
            openInventory = null;
        }
    }
}
