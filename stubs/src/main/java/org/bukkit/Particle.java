// Stand-in of the Bukkit API: a few particles.
package org.bukkit;

public enum Particle {
    SMOKE_NORMAL, FLAME, CLOUD, CRIT, HEART, PORTAL, VILLAGER_HAPPY
}
