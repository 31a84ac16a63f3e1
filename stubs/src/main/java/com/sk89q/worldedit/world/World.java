// Stand-in of WorldEdit: a world, known by its name.
package com.sk89q.worldedit.world;

public interface World {
    String getName();
}
