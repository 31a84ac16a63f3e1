// Stand-in of WorldGuard: the regions of one world.
package com.sk89q.worldguard.protection.managers;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class RegionManager {
    private final List<ProtectedRegion> regions = new ArrayList<>();

    public void addRegion(ProtectedRegion region) {
        // Same-id regions pile up here; WorldGuard's manager replaces the old one.
        regions.add(region);
    }

    /** The regions that hold the position. */
    public ApplicableRegionSet getApplicableRegions(BlockVector3 position) {
        Set<ProtectedRegion> found = regions.stream().filter(region -> region.contains(position)).collect(Collectors.toSet());
        return () -> found;
    }
}
