// Stand-in of the Bukkit API: a few blocks, and a few items that are not blocks.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR(true), STONE(true), COBBLESTONE(true), DIRT(true), SAND(true), GRAVEL(true), OAK_PLANKS(true), GLASS(true),
    TNT(true), DIAMOND(false), STICK(false), APPLE(false);

    private final boolean block;

    Material(boolean block) {
        this.block = block;
    }

    public boolean isBlock() {
        return block;
    }

    /** The material of that name in any case, or null. */
    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
