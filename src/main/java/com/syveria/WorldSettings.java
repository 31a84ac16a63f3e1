/*
 * Turns one configuration section into per-world settings for timed block removal. These cover
 * which materials are removed, the removal delay, the sound and particles played on removal,
 * Y-level multipliers and countdown particle parameters. The constructor resolves each value once,
 * substituting defaults and logging warnings for unknown names, so later code only reads getters.
 * playEffects turns the stored effect strings into a sound and particle spawns at a block, and
 * getYMultiplier maps a height to a multiplier from the configured ranges.
 */
package com.syveria;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;

public class WorldSettings {
    private final long delayTicks;
    private final long unlistedDelayTicks;
    /**
     * Enum-backed set of block materials; names that match no material, or match a non-block one,
     * are skipped with a warning, so the set may be empty.
     */
    private final Set<Material> blocksToRemove;
    private final boolean effectsEnabled;
    private final Sound removeSound;
    private final float soundVolume;
    private final float soundPitch;
    private final List<String> effectList;
    private final boolean yMultiplierEnabled;
    private final List<YRange> yRanges;
    private final boolean countdownEnabled;
    private final Particle countdownParticle;
    private final int particleCount;
    private final double particleOffsetX;
    private final double particleOffsetY;
    private final double particleOffsetZ;
    private final double particleExtra;
    public WorldSettings(ConfigurationSection section, Logger logger) {
        List<String> blockNames = section.getStringList("blocks-to-remove");
        this.blocksToRemove = EnumSet.noneOf(Material.class);
        for(String name : blockNames) {
            Material mat = Material.matchMaterial(name);
            if(mat != null && mat.isBlock()) blocksToRemove.add(mat);
            else logger.warning("Invalid material in blocks-to-remove: " + name);
        }
        // Delays are configured in seconds and stored as ticks at 20 per second; zero or negative
        // falls back to 5, and 3 seconds becomes 60 ticks.
        long delaySec = section.getLong("delay-seconds", 5);
        if(delaySec <= 0) delaySec = 5;
        this.delayTicks = delaySec * 20;
        long unlistedSec = section.getLong("unlisted-blocks-delay-seconds", -1);
        // Any negative value is stored as -1, while 0 stays 0 ticks and 10 seconds becomes 200.
        this.unlistedDelayTicks = unlistedSec < 0 ? -1 : unlistedSec * 20;
        this.effectsEnabled = section.getBoolean("effects-enabled", true);
        String soundName = section.getString("remove-sound");
        // With no remove-sound key, an "effects" subsection with enabled true supplies the sound
        // name (default BLOCK_FIRE_EXTINGUISH); otherwise ENTITY_ITEM_BREAK is used.
        if(soundName == null) {
            ConfigurationSection legacyEffects = section.getConfigurationSection("effects");
            if(legacyEffects != null && legacyEffects.getBoolean("enabled", false)) {
                soundName = legacyEffects.getString("sound", "BLOCK_FIRE_EXTINGUISH");
            } else {
                soundName = "ENTITY_ITEM_BREAK";
            }
        }
        Sound tmpSound;
        try {
            // The name is upper-cased before lookup so lowercase config values match; an unknown
            // name falls back to ENTITY_ITEM_BREAK with a warning.
            tmpSound = Sound.valueOf(soundName.toUpperCase());
        } catch(IllegalArgumentException e) {
            tmpSound = Sound.ENTITY_ITEM_BREAK;
            logger.warning("Invalid sound: " + soundName + " - using ENTITY_ITEM_BREAK");
        }
        this.removeSound = tmpSound;
        this.soundVolume = (float)section.getDouble("sound-volume", 1.0);
        this.soundPitch = (float)section.getDouble("sound-pitch", 1.0);
        this.effectList = new ArrayList<>();
        // "effects" may be a string list or a subsection; when no list is read, an enabled
        // subsection is converted into one entry with offsets 0.5, count 20 and extra 0.
        List<String> configuredEffects = section.getStringList("effects");
        if(!configuredEffects.isEmpty()) {
            effectList.addAll(configuredEffects);
        } else {
            ConfigurationSection legacyEffects = section.getConfigurationSection("effects");
            if(legacyEffects != null && legacyEffects.getBoolean("enabled", false)) {
                String particleName = legacyEffects.getString("particle", "SMOKE_NORMAL");
                effectList.add(particleName + " 0.5 0.5 0.5 20 0");
            }
        }
        this.yMultiplierEnabled = section.getBoolean("y-multiplier.enabled", false);
        this.yRanges = new ArrayList<>();
        if(yMultiplierEnabled) {
            ConfigurationSection ranges = section.getConfigurationSection("y-multiplier.ranges");
            if(ranges != null) {
                // Each child key is one range, kept in the section's key order; a missing min-y or
                // max-y reads as 0 and a missing multiplier as 1.0.
                for(String key : ranges.getKeys(false)) {
                    int minY = ranges.getInt(key + ".min-y");
                    int maxY = ranges.getInt(key + ".max-y");
                    double mult = ranges.getDouble(key + ".multiplier", 1.0);
                    yRanges.add(new YRange(minY, maxY, mult));
                }
            }
            // If the feature is enabled but no ranges were read, a single 0 to 255 range with
            // multiplier 1.0 is added.
            if(yRanges.isEmpty()) yRanges.add(new YRange(0, 255, 1.0));
        }
        this.countdownEnabled = section.getBoolean("countdown-particles.enabled", false);
        if(countdownEnabled) {
            String particleName = section.getString("countdown-particles.type", "SMOKE_NORMAL");
            Particle tmpParticle;
            try {
                tmpParticle = Particle.valueOf(particleName.toUpperCase());
            } catch(IllegalArgumentException e) {
                tmpParticle = Particle.SMOKE_NORMAL;
                logger.warning("Invalid countdown particle: " + particleName + " - using SMOKE_NORMAL");
            }
            this.countdownParticle = tmpParticle;
            this.particleCount = section.getInt("countdown-particles.count", 5);
            this.particleOffsetX = section.getDouble("countdown-particles.offset-x", 0.3);
            this.particleOffsetY = section.getDouble("countdown-particles.offset-y", 0.3);
            this.particleOffsetZ = section.getDouble("countdown-particles.offset-z", 0.3);
            this.particleExtra = section.getDouble("countdown-particles.extra", 0.0);
        } else {
            // The fields are final, so the disabled branch still assigns them, with all offsets
            // set to 0.
            this.countdownParticle = Particle.SMOKE_NORMAL;
            this.particleCount = 5;
            this.particleOffsetX = this.particleOffsetY = this.particleOffsetZ = 0.0;
            this.particleExtra = 0.0;
        }
    }
    public long getDelayTicks() { return delayTicks; }
    public long getUnlistedDelayTicks() { return unlistedDelayTicks; }
    public Set<Material> getBlocksToRemove() { return blocksToRemove; }
    public boolean isEffectsEnabled() { return effectsEnabled; }
    public void playEffects(Location loc) {
        // Nothing is played, not even the sound, when effects are off or the location has no
        // world.
        if(!effectsEnabled) return;
        World world = loc.getWorld();
        if(world == null) return;
        world.playSound(loc, removeSound, soundVolume, soundPitch);
        // Each entry: PARTICLE [dx] [dy] [dz] [count] [extra]
        for(String effect : effectList) {
            // Missing trailing fields take defaults: "FLAME 0.2" gives dx 0.2, dy and dz 0.5,
            // count 10 and extra 0.
            String[] parts = effect.split(" ");
            if(parts.length == 0) continue;
            // A bad particle name or number skips only that entry; the remaining entries still
            // spawn.
            try {
                Particle particle = Particle.valueOf(parts[0].toUpperCase());
                double dx = parts.length > 1 ? Double.parseDouble(parts[1]) : 0.5;
                double dy = parts.length > 2 ? Double.parseDouble(parts[2]) : 0.5;
                double dz = parts.length > 3 ? Double.parseDouble(parts[3]) : 0.5;
                int count = parts.length > 4 ? Integer.parseInt(parts[4]) : 10;
                double extra = parts.length > 5 ? Double.parseDouble(parts[5]) : 0.0;
                // Particles are centred in the block by adding 0.5 on each axis to a clone,
                // leaving the caller's location unchanged.
                world.spawnParticle(particle, loc.clone().add(0.5, 0.5, 0.5), count, dx, dy, dz, extra);
            } catch(Exception e) {
            }
        }
    }
    public boolean isYMultiplierEnabled() { return yMultiplierEnabled; }
    public double getYMultiplier(int y) {
        if(!yMultiplierEnabled) return 1.0;
        for(YRange range : yRanges) {
            // Bounds are inclusive and the first matching range in list order wins; with 0–64 ×2
            // and 50–100 ×3, y 60 returns 2. A height outside every range returns 1.0.
            if(y >= range.minY && y <= range.maxY) return range.multiplier;
        }
        return 1.0;
    }
    public boolean isCountdownEnabled() { return countdownEnabled; }
    public Particle getCountdownParticle() { return countdownParticle; }
    public int getParticleCount() { return particleCount; }
    public double getParticleOffsetX() { return particleOffsetX; }
    public double getParticleOffsetY() { return particleOffsetY; }
    public double getParticleOffsetZ() { return particleOffsetZ; }
    public double getParticleExtra() { return particleExtra; }
    /**
     * One inclusive height band and the multiplier returned for heights inside it.
     */
    private static class YRange {
        final int minY;
        final int maxY;
        final double multiplier;
        YRange(int minY, int maxY, double mult) {
            this.minY = minY;
            this.maxY = maxY;
            this.multiplier = mult;
        }
    }
}
