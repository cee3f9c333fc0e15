// Stands in for the Bukkit API: Minecraft's chat formatting codes.
package org.bukkit;

public enum ChatColor {
    GOLD('6'), GRAY('7'), RED('c'), YELLOW('e'), WHITE('f'), BOLD('l'), ITALIC('o');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }

    /** The text with its formatting codes removed. */
    public static String stripColor(String text) {
        return text.replaceAll("\u00a7.", "");
    }
}
