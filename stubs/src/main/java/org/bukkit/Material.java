// Stands in for the Bukkit API: block and item types; STONE is a block that no shelf accepts.
package org.bukkit;

public enum Material {
    AIR, BOOKSHELF, HOPPER, STONE, BOOK, BOOK_AND_QUILL, PAPER, MAP, EMPTY_MAP, ENCHANTED_BOOK, WRITTEN_BOOK, LAPIS_BLOCK
}
