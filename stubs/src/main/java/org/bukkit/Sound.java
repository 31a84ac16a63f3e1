// Stand-in of the Bukkit API: a few sounds.
package org.bukkit;

public enum Sound {
    ENTITY_ITEM_BREAK, BLOCK_FIRE_EXTINGUISH, BLOCK_STONE_BREAK, ENTITY_ITEM_PICKUP, BLOCK_NOTE_BLOCK_PLING
}
