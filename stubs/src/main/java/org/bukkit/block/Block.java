// Stand-in of the Bukkit API: only the members that EdBlocks calls.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public interface Block {
    Material getType();

    void setType(Material type);

    Location getLocation();
}
