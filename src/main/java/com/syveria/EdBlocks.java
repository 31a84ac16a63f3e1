/*
 * Removes blocks that players place after a delay. The delay is set per world, can be overridden
 * by permission and scaled by height, and optional particles count it down. WorldGuard regions can
 * exclude placements entirely or exempt single materials. onEnable loads the config into settings
 * objects and lookup tables. onBlockPlace chooses a delay, schedules removeBlock and records the
 * tasks in pendingBlocks by location; removeBlock, onBlockBreak, a later placement at the same
 * spot, reload and disable each take entries out of that map and cancel their tasks. The admin
 * command lists, adds and removes listed blocks, saves the config and then rebuilds all settings
 * from it.
 */
package com.syveria;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import com.sk89q.worldguard.protection.regions.RegionContainer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.StringUtil;

/**
 * One instance serves as plugin, event listener, command executor and tab completer, so every
 * handler shares the fields below.
 */
public class EdBlocks extends JavaPlugin implements Listener, CommandExecutor, TabCompleter {

    /**
     * Settings from default-settings. Used for any world that has no section of its own, and for
     * the "default" name in commands.
     */
    private WorldSettings defaultSettings;
    /**
     * Lower-cased world name mapped to that world's settings. Rebuilt from scratch on every call
     * to loadConfigValues.
     */
    private Map<String, WorldSettings> worldSettingsMap;
    /**
     * Lower-cased world name mapped to the section name as it is written in the config, so that
     * add and remove write back to the same section.
     */
    private Map<String, String> worldSectionNames;
    /**
     * Pairs of delay in ticks and permission node, sorted from longest to shortest delay, so the
     * first permission a player holds gives the longest delay among those they have.
     */
    private List<Map.Entry<Long, String>> sortedPermissionDelays;
    private Set<String> wgExcludedRegions;
    /**
     * WorldGuard region id mapped to materials that are never removed inside that region. Invalid
     * names in the config are dropped when loading.
     */
    private Map<String, Set<Material>> wgRegionBlockExceptions;
    /**
     * Stays false unless setupWorldGuard finds the plugin and gets a region container. While it is
     * false, both region checks return false.
     */
    private boolean isWorldGuardEnabled = false;
    private RegionContainer regionContainer;
    /**
     * Message key mapped to its raw text with & color codes. getMsg translates the codes when it
     * builds a message.
     */
    private Map<String, String> messages = new HashMap<>();

    private final List<String> ADMIN_SUBCOMMANDS = Arrays.asList("reload", "list", "add", "remove", "help");
    /**
     * Names of every block material. Built once in onEnable and used only to suggest materials for
     * add and remove.
     */
    private List<String> allMaterialNames;

    /**
     * One entry per block position waiting for removal. A new placement at the same Location
     * replaces the old entry, because block locations compare by world and coordinates.
     */
    private Map<Location, PendingBlockInfo> pendingBlocks = new HashMap<>();

    /**
     * Holds the tasks scheduled for one placed block, so any path that ends the wait can cancel
     * both.
     */
    private static class PendingBlockInfo {
        final BukkitTask removalTask;
        /**
         * Null when countdown particles are off or the delay is under 20 ticks, which is why every
         * cancel site checks it first.
         */
        final BukkitTask countdownTask;
        final Material material;

        PendingBlockInfo(BukkitTask removalTask, BukkitTask countdownTask, Material material) {
            this.removalTask = removalTask;
            this.countdownTask = countdownTask;
            this.material = material;
        }
    }

    /**
     * Saves the default config when none exists, adds missing keys, and reads the values before
     * hooking WorldGuard. Listeners and commands are registered only after the settings exist, so
     * no handler sees null settings.
     */
    @Override
    public void onEnable() {
        long startTime = System.currentTimeMillis();

        saveDefaultConfig();
        updateConfigSchema();
        loadConfigValues();
        setupWorldGuard();

        getServer().getPluginManager().registerEvents(this, this);

        // getCommand returns null when the command is not declared in the plugin description. The
        // guard keeps enable from failing in that case.
        if (getCommand("edblocks") != null) {
            getCommand("edblocks").setExecutor(this);
            getCommand("edblocks").setTabCompleter(this);
        }

        allMaterialNames = Arrays.stream(Material.values())
                .filter(Material::isBlock)
                .map(Enum::name)
                .collect(Collectors.toList());

        long loadTime = System.currentTimeMillis() - startTime;

        CommandSender console = Bukkit.getConsoleSender();
        console.sendMessage("");
        console.sendMessage(ChatColor.GREEN + "\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557");
        console.sendMessage(ChatColor.GREEN + "║" + ChatColor.GOLD + "          EdBlocks v" + getDescription().getVersion() + " - Premium Edition          " + ChatColor.GREEN + "║");
        console.sendMessage(ChatColor.GREEN + "\u2560\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2563");
        console.sendMessage(ChatColor.GREEN + "║ " + ChatColor.WHITE + "Load time: " + ChatColor.AQUA + loadTime + " ms" + ChatColor.GREEN + "                                      \u2551");
        console.sendMessage(ChatColor.GREEN + "║ " + ChatColor.WHITE + "WorldGuard: " + (isWorldGuardEnabled ? ChatColor.GREEN + "✓ ENABLED" : ChatColor.RED + "✗ DISABLED") + ChatColor.GREEN + "                                      \u2551");
        console.sendMessage(ChatColor.GREEN + "║ " + ChatColor.WHITE + "Y-Multiplier: " + (defaultSettings.isYMultiplierEnabled() ? ChatColor.GREEN + "ON" : ChatColor.GRAY + "OFF") + ChatColor.GREEN + "                                           \u2551");
        console.sendMessage(ChatColor.GREEN + "║ " + ChatColor.WHITE + "Countdown Particles: " + (defaultSettings.isCountdownEnabled() ? ChatColor.GREEN + "ON" : ChatColor.GRAY + "OFF") + ChatColor.GREEN + "                              \u2551");
        console.sendMessage(ChatColor.GREEN + "║ " + ChatColor.WHITE + "Custom Sounds: " + ChatColor.GREEN + "ON" + ChatColor.GREEN + "                                           \u2551");
        
        // The custom world count excludes the default settings, so the total shown adds one for
        // them.
        int worldsLoaded = worldSettingsMap.size();
        console.sendMessage(ChatColor.GREEN + "║ " + ChatColor.WHITE + "Worlds loaded: " + ChatColor.AQUA + (worldsLoaded + 1) + ChatColor.GREEN + " (default + " + worldsLoaded + " custom)" + ChatColor.GREEN + "        \u2551");
        console.sendMessage(ChatColor.GREEN + "\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d");
        console.sendMessage("");
    }

    /**
     * Adds defaults for each optional feature whose key is missing, then saves once. The save
     * happens only if something was added, so an up-to-date config is never rewritten.
     */
    private void updateConfigSchema() {
        boolean modified = false;
        if (!getConfig().contains("default-settings.unlisted-blocks-delay-seconds")) {
            getConfig().set("default-settings.unlisted-blocks-delay-seconds", -1);
            modified = true;
        }
        // Volume and pitch are written only together with a missing remove-sound. A config that
        // has remove-sound keeps whatever volume and pitch it already holds.
        if (!getConfig().contains("default-settings.remove-sound")) {
            getConfig().set("default-settings.remove-sound", "ENTITY_ITEM_BREAK");
            getConfig().set("default-settings.sound-volume", 1.0);
            getConfig().set("default-settings.sound-pitch", 1.0);
            modified = true;
        }
        if (!getConfig().contains("default-settings.y-multiplier")) {
            getConfig().set("default-settings.y-multiplier.enabled", false);
            getConfig().set("default-settings.y-multiplier.ranges.low.min-y", 0);
            getConfig().set("default-settings.y-multiplier.ranges.low.max-y", 30);
            getConfig().set("default-settings.y-multiplier.ranges.low.multiplier", 2.0);
            getConfig().set("default-settings.y-multiplier.ranges.high.min-y", 100);
            getConfig().set("default-settings.y-multiplier.ranges.high.max-y", 255);
            getConfig().set("default-settings.y-multiplier.ranges.high.multiplier", 0.5);
            modified = true;
        }
        if (!getConfig().contains("default-settings.countdown-particles")) {
            getConfig().set("default-settings.countdown-particles.enabled", false);
            getConfig().set("default-settings.countdown-particles.type", "SMOKE_NORMAL");
            getConfig().set("default-settings.countdown-particles.count", 5);
            getConfig().set("default-settings.countdown-particles.offset-x", 0.3);
            getConfig().set("default-settings.countdown-particles.offset-y", 0.3);
            getConfig().set("default-settings.countdown-particles.offset-z", 0.3);
            getConfig().set("default-settings.countdown-particles.extra", 0.0);
            modified = true;
        }
        if (!getConfig().contains("worldguard-region-block-exceptions")) {
            getConfig().set("worldguard-region-block-exceptions.example_region", Arrays.asList("STONE", "COBBLESTONE"));
            modified = true;
        }
        if (modified) {
            saveConfig();
            getLogger().info("Configuration automatically updated to latest schema.");
        }
    }

    /**
     * Looks up WorldGuard only when a plugin with that name is loaded. The catch includes
     * NoClassDefFoundError, so missing WorldGuard classes leave region features off instead of
     * stopping the enable.
     */
    private void setupWorldGuard() {
        try {
            if (getServer().getPluginManager().getPlugin("WorldGuard") != null) {
                regionContainer = WorldGuard.getInstance().getPlatform().getRegionContainer();
                isWorldGuardEnabled = (regionContainer != null);
                if (isWorldGuardEnabled) {
                    getLogger().info("WorldGuard detected - region exclusion & block exceptions enabled.");
                }
            }
        } catch (NoClassDefFoundError | Exception e) {
            isWorldGuardEnabled = false;
            getLogger().info("WorldGuard not found - region features disabled.");
        }
    }

    /**
     * Rebuilds every lookup table from the current config. Called at enable, on reload, and after
     * each add and remove, so state built from an older config never lingers.
     */
    private void loadConfigValues() {
        ConfigurationSection defaultSection = getConfig().getConfigurationSection("default-settings");
        // An absent default section becomes an empty one, so defaultSettings is always built and
        // never null.
        if (defaultSection == null) {
            defaultSection = getConfig().createSection("default-settings");
        }
        defaultSettings = new WorldSettings(defaultSection, getLogger());

        worldSettingsMap = new HashMap<>();
        worldSectionNames = new HashMap<>();
        ConfigurationSection worldSection = getConfig().getConfigurationSection("per-world-settings");
        if (worldSection != null) {
            for (String worldName : worldSection.getKeys(false)) {
                ConfigurationSection ws = worldSection.getConfigurationSection(worldName);
                if (ws != null) {
                    // World names are stored lower-case, and the lookup lowercases as well, so
                    // world matching ignores case. The name as written is kept for add and remove.
                    worldSettingsMap.put(worldName.toLowerCase(), new WorldSettings(ws, getLogger()));
                    worldSectionNames.put(worldName.toLowerCase(), worldName);
                }
            }
        }

        // Delays are configured in seconds and stored in ticks at 20 per second, so 30 seconds
        // becomes 600 ticks. Zero and negative values are dropped. Each permission keeps its own
        // entry, so two permissions with the same delay both count.
        sortedPermissionDelays = new ArrayList<>();
        ConfigurationSection permSection = getConfig().getConfigurationSection("permission-delays");
        if (permSection != null) {
            for (String perm : permSection.getKeys(false)) {
                long seconds = permSection.getLong(perm);
                if (seconds > 0) {
                    sortedPermissionDelays.add(Map.entry(seconds * 20L, perm));
                }
            }
        }
        // Sorted by descending ticks. For example, a permission at 30 seconds (600 ticks) sorts
        // before one at 10 seconds (200 ticks), and a player holding both gets 600. List.sort is
        // stable, so equal delays keep the order in which they were read.
        sortedPermissionDelays.sort((a, b) -> b.getKey().compareTo(a.getKey()));

        wgExcludedRegions = new HashSet<>(getConfig().getStringList("worldguard-excluded-regions"));

        wgRegionBlockExceptions = new HashMap<>();
        ConfigurationSection exceptionsSection = getConfig().getConfigurationSection("worldguard-region-block-exceptions");
        if (exceptionsSection != null) {
            for (String regionId : exceptionsSection.getKeys(false)) {
                // Each region gets an entry even when none of its names match a block material. In
                // that case the set is empty and exempts nothing.
                List<String> mats = exceptionsSection.getStringList(regionId);
                Set<Material> materialSet = new HashSet<>();
                for (String matName : mats) {
                    Material m = Material.matchMaterial(matName);
                    if (m != null && m.isBlock()) {
                        materialSet.add(m);
                    } else {
                        getLogger().warning("Invalid material in region exception for " + regionId + ": " + matName);
                    }
                }
                wgRegionBlockExceptions.put(regionId, materialSet);
            }
        }

        // Cleared rather than replaced, so keys that have been removed from the config stop
        // resolving after a reload.
        messages.clear();
        ConfigurationSection msgSection = getConfig().getConfigurationSection("messages");
        if (msgSection != null) {
            for (String key : msgSection.getKeys(false)) {
                messages.put(key, msgSection.getString(key));
            }
        }
    }

    /**
     * Replacements come in placeholder and value pairs. For example, ("block-added", "%material%",
     * "STONE", "%world%", "default") swaps both placeholders. A missing key produces a visible
     * "Missing:" line instead of null.
     */
    private String getMsg(String key, String... replacements) {
        String msg = messages.getOrDefault(key, "&cMissing: " + key);
        for (int i = 0; i < replacements.length; i += 2) {
            msg = msg.replace(replacements[i], replacements[i + 1]);
        }
        return ChatColor.translateAlternateColorCodes('&', msg);
    }

    /**
     * Lowercases the name to match the keys stored by loadConfigValues. Any unknown name,
     * including "default", gets the default settings.
     */
    private WorldSettings getSettingsForWorld(String worldName) {
        return worldSettingsMap.getOrDefault(worldName.toLowerCase(), defaultSettings);
    }

    /**
     * True when any WorldGuard region covering the block has an id in the excluded list. When
     * region data is unavailable or the lookup throws, the result is false, so the block is
     * treated as outside every region.
     */
    private boolean isLocationInExcludedRegion(Location loc) {
        if (!isWorldGuardEnabled || wgExcludedRegions.isEmpty() || loc.getWorld() == null) return false;
        if (regionContainer == null) return false;
        try {
            World wgWorld = BukkitAdapter.adapt(loc.getWorld());
            RegionManager rm = regionContainer.get(wgWorld);
            if (rm == null) return false;
            ApplicableRegionSet set = rm.getApplicableRegions(BukkitAdapter.asBlockVector(loc));
            for (ProtectedRegion region : set.getRegions()) {
                if (wgExcludedRegions.contains(region.getId())) return true;
            }
            return false;
        } catch (Exception e) {
            getLogger().warning("WG region check error: " + e.getMessage());
            return false;
        }
    }

    /**
     * True when any region covering the block lists this material among its exceptions. A failed
     * lookup counts as not exempt, so the normal removal rules still apply.
     */
    private boolean isMaterialExemptByRegion(Location loc, Material material) {
        if (!isWorldGuardEnabled || wgRegionBlockExceptions.isEmpty() || loc.getWorld() == null) return false;
        if (regionContainer == null) return false;
        try {
            World wgWorld = BukkitAdapter.adapt(loc.getWorld());
            RegionManager rm = regionContainer.get(wgWorld);
            if (rm == null) return false;
            ApplicableRegionSet set = rm.getApplicableRegions(BukkitAdapter.asBlockVector(loc));
            for (ProtectedRegion region : set.getRegions()) {
                Set<Material> exempt = wgRegionBlockExceptions.get(region.getId());
                if (exempt != null && exempt.contains(material)) return true;
            }
            return false;
        } catch (Exception e) {
            getLogger().warning("WG region exemption error: " + e.getMessage());
            return false;
        }
    }

    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) {
        // A placement cancelled by another handler never happened, so nothing is scheduled for it.
        if (event.isCancelled()) return;

        Player player = event.getPlayer();
        Block block = event.getBlockPlaced();
        Location loc = block.getLocation();
        Material material = block.getType();

        // A block placed here means the earlier one vanished without a break event, by an
        // explosion or a piston, so its tasks are cancelled before they can remove this one.
        PendingBlockInfo previous = pendingBlocks.remove(loc);
        if (previous != null) {
            previous.removalTask.cancel();
            if (previous.countdownTask != null) {
                previous.countdownTask.cancel();
            }
        }

        // These checks run after the old tasks are cancelled, so a placement in an excluded region
        // still clears any earlier timer at that spot.
        if (isLocationInExcludedRegion(loc)) return;
        if (isMaterialExemptByRegion(loc, material)) return;

        WorldSettings settings = getSettingsForWorld(loc.getWorld().getName());
        // A listed block uses the world delay, replaced by the longest permission delay the player
        // holds. An unlisted block uses the world's unlisted delay, and permission delays never
        // apply to it.
        boolean isListed = settings.getBlocksToRemove().contains(material);
        long baseDelayTicks = -1;

        if (isListed) {
            baseDelayTicks = settings.getDelayTicks();
            for (Map.Entry<Long, String> entry : sortedPermissionDelays) {
                if (player.hasPermission(entry.getValue())) {
                    baseDelayTicks = entry.getKey();
                    break;
                }
            }
        } else {
            baseDelayTicks = settings.getUnlistedDelayTicks();
        }

        // A negative delay means the block stays. The schema default of -1 for unlisted blocks
        // keeps them all in place.
        if (baseDelayTicks < 0) return;

        long finalDelayTicks = baseDelayTicks;
        if (settings.isYMultiplierEnabled()) {
            double multiplier = settings.getYMultiplier(loc.getBlockY());
            // The scaled delay is truncated and held to at least one tick. For example, 600 × 0.5
            // gives 300, and 1 × 0.5 gives 0.5, which truncates to 0 and is raised to 1.
            finalDelayTicks = Math.max(1, (long) (baseDelayTicks * multiplier));
        }

        // The lambda captures this world's settings, so the removal effects follow the settings
        // that were in force when the block was placed.
        BukkitTask removalTask = Bukkit.getScheduler().runTaskLater(this, () -> removeBlock(loc, material, settings), finalDelayTicks);

        BukkitTask countdownTask = null;
        // Particles appear once per second, so delays shorter than one second (20 ticks) get no
        // countdown.
        if (settings.isCountdownEnabled() && finalDelayTicks >= 20) {
            countdownTask = startCountdownParticles(loc, material, settings, finalDelayTicks);
        }

        pendingBlocks.put(loc, new PendingBlockInfo(removalTask, countdownTask, material));
    }

    private BukkitTask startCountdownParticles(Location loc, Material material, WorldSettings settings, long totalTicks) {
        // Whole seconds, rounded down. For example, 610 ticks gives 30, so the last particle can
        // come up to 10 ticks before removal.
        final int totalSeconds = (int)(totalTicks / 20L);
        final Particle particle = settings.getCountdownParticle();
        final int count = settings.getParticleCount();
        final double ox = settings.getParticleOffsetX();
        final double oy = settings.getParticleOffsetY();
        final double oz = settings.getParticleOffsetZ();
        final double extra = settings.getParticleExtra();

        return new BukkitRunnable() {
            int elapsedSeconds = 0;

            @Override
            public void run() {
                // The counter is raised before the check. The runs numbered 1 through totalSeconds
                // spawn particles, at ticks 20, 40 and so on, and the next run cancels the timer.
                elapsedSeconds++;
                if (elapsedSeconds > totalSeconds) {
                    this.cancel();
                    return;
                }
                Block current = loc.getBlock();
                // Stops once the block has been broken or replaced by something else, so particles
                // never show over a different block.
                if (current.getType() != material) {
                    this.cancel();
                    return;
                }
                // clone keeps the stored Location unchanged, because Location.add modifies the
                // object it is called on. The offset of 0.5 centers the particles in the block.
                loc.getWorld().spawnParticle(particle, loc.clone().add(0.5, 0.5, 0.5), count, ox, oy, oz, extra);
            }
        }.runTaskTimer(this, 20L, 20L);
    }

    private void removeBlock(Location loc, Material originalMaterial, WorldSettings settings) {
        // Removing the entry first means a later break or reload finds nothing to cancel for this
        // location.
        PendingBlockInfo info = pendingBlocks.remove(loc);
        if (info != null && info.countdownTask != null) {
            info.countdownTask.cancel();
        }

        Block current = loc.getBlock();
        // Only a block of the original material is turned to air. The block is left alone when
        // something else now stands there.
        if (current.getType() == originalMaterial) {
            settings.playEffects(loc);
            current.setType(Material.AIR);
        }
    }

    /**
     * A manual break ends the wait, so the scheduled removal and countdown never act on whatever
     * is placed there next.
     */
    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        Location loc = event.getBlock().getLocation();
        PendingBlockInfo info = pendingBlocks.remove(loc);
        if (info != null) {
            info.removalTask.cancel();
            if (info.countdownTask != null) {
                info.countdownTask.cancel();
            }
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!command.getName().equalsIgnoreCase("edblocks")) return false;

        // Every subcommand, help included, requires edblocks.admin. Returning true prevents Bukkit
        // from printing the command usage.
        if (!sender.hasPermission("edblocks.admin")) {
            sender.sendMessage(getMsg("no-permission"));
            return true;
        }

        if (args.length == 0) {
            return handleHelp(sender);
        }

        switch (args[0].toLowerCase()) {
            case "reload":  return handleReload(sender);
            case "list":    return handleList(sender, args);
            case "add":     return handleAdd(sender, args);
            case "remove":  return handleRemove(sender, args);
            case "help":    return handleHelp(sender);
            default:
                sender.sendMessage(getMsg("wrong-usage"));
                return true;
        }
    }

    /**
     * Pending tasks are cancelled before the config is re-read. Blocks placed before a reload are
     * no longer tracked and stay in the world.
     */
    private boolean handleReload(CommandSender sender) {
        for (PendingBlockInfo info : pendingBlocks.values()) {
            info.removalTask.cancel();
            if (info.countdownTask != null) {
                info.countdownTask.cancel();
            }
        }
        pendingBlocks.clear();
        reloadConfig();
        updateConfigSchema();
        loadConfigValues();
        sender.sendMessage(getMsg("reload-success"));
        return true;
    }

    private boolean handleHelp(CommandSender sender) {
        // The help text is read directly from the config list, not from the messages map, because
        // it spans several lines.
        List<String> help = getConfig().getStringList("messages.help-list");
        if (help.isEmpty()) {
            sender.sendMessage(ChatColor.RED + "No help configured.");
        } else {
            help.forEach(line -> sender.sendMessage(ChatColor.translateAlternateColorCodes('&', line)));
        }
        return true;
    }

    private boolean handleList(CommandSender sender, String[] args) {
        // The world name is lowercased before the lookup. An unknown name shows the default list
        // under a header that uses the name as typed.
        String world = args.length > 1 ? args[1].toLowerCase() : "default";
        WorldSettings ws = getSettingsForWorld(world);
        sender.sendMessage(getMsg("list-header", "%world%", world));
        if (ws.getBlocksToRemove().isEmpty()) {
            sender.sendMessage(getMsg("list-empty"));
        } else {
            sender.sendMessage(getMsg("list-item", "%blocks%", ws.getBlocksToRemove().stream()
                    .map(Enum::name)
                    .collect(Collectors.joining(", "))));
        }
        return true;
    }

    private boolean handleAdd(CommandSender sender, String[] args) {
        if (args.length < 2) {
            sender.sendMessage(getMsg("wrong-usage-add"));
            return true;
        }
        // Upper-casing lets lower-case input match. For example, "stone" resolves to STONE.
        // Materials that are not blocks are rejected, like unknown names.
        Material mat = Material.matchMaterial(args[1].toUpperCase());
        if (mat == null || !mat.isBlock()) {
            sender.sendMessage(getMsg("block-invalid", "%material%", args[1]));
            return true;
        }
        String world = args.length > 2 ? args[2].toLowerCase() : "default";
        WorldSettings ws = getSettingsForWorld(world);
        // A false result from add is reported as the material already being listed, and nothing is
        // written.
        if (ws.getBlocksToRemove().add(mat)) {
            // The config path comes from the world name, with "default" mapping to
            // default-settings, and an existing section keeps the case it is written in.
            String path = (world.equals("default") ? "default-settings" : "per-world-settings." + worldSectionNames.getOrDefault(world, world)) + ".blocks-to-remove";
            // A world without its own section has used the default list so far, so its new list
            // starts from that one.
            List<String> list = new ArrayList<>(getConfig().getStringList(ws == defaultSettings ? "default-settings.blocks-to-remove" : path));
            list.add(mat.name());
            getConfig().set(path, list);
            saveConfig();
            // A world without its own section shares the default set changed above; reloading the
            // settings from the config gives it its new section and leaves the default list as saved.
            loadConfigValues();
            sender.sendMessage(getMsg("block-added", "%material%", mat.name(), "%world%", world));
        } else {
            sender.sendMessage(getMsg("block-already-in-list", "%material%", mat.name(), "%world%", world));
        }
        return true;
    }

    private boolean handleRemove(CommandSender sender, String[] args) {
        if (args.length < 2) {
            sender.sendMessage(getMsg("wrong-usage-remove"));
            return true;
        }
        Material mat = Material.matchMaterial(args[1].toUpperCase());
        if (mat == null || !mat.isBlock()) {
            sender.sendMessage(getMsg("block-invalid", "%material%", args[1]));
            return true;
        }
        // Lower-cased to match the settings keys. worldSectionNames then recovers the section name
        // as it is spelled in the config.
        String world = args.length > 2 ? args[2].toLowerCase() : "default";
        WorldSettings ws = getSettingsForWorld(world);
        if (ws.getBlocksToRemove().remove(mat)) {
            String path = (world.equals("default") ? "default-settings" : "per-world-settings." + worldSectionNames.getOrDefault(world, world)) + ".blocks-to-remove";
            // For a world without its own section, the new section starts as a copy of the default
            // list with this material taken out.
            List<String> list = new ArrayList<>(getConfig().getStringList(ws == defaultSettings ? "default-settings.blocks-to-remove" : path));
            // Removes the first entry whose text equals the upper-case material name.
            list.remove(mat.name());
            getConfig().set(path, list);
            saveConfig();
            // Rebuilds all settings from the saved config, so every world sees the list that was
            // written to disk.
            loadConfigValues();
            sender.sendMessage(getMsg("block-removed", "%material%", mat.name(), "%world%", world));
        } else {
            sender.sendMessage(getMsg("block-not-in-list", "%material%", mat.name(), "%world%", world));
        }
        return true;
    }

    /**
     * Suggests only to admins. The first argument completes subcommands, the second completes
     * materials for add and remove or worlds for list, and the third completes worlds for add and
     * remove.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {
        if (!sender.hasPermission("edblocks.admin")) return Collections.emptyList();

        List<String> completions = new ArrayList<>();

        if (args.length == 1) {
            StringUtil.copyPartialMatches(args[0], ADMIN_SUBCOMMANDS, completions);
        } else if (args.length == 2) {
            if (args[0].equalsIgnoreCase("add") || args[0].equalsIgnoreCase("remove")) {
                // copyPartialMatches keeps entries that start with the typed text, ignoring case,
                // so "sto" offers STONE and other matches.
                StringUtil.copyPartialMatches(args[1], allMaterialNames, completions);
            } else if (args[0].equalsIgnoreCase("list")) {
                // World suggestions use the lower-cased keys plus "default", which all resolve
                // through getSettingsForWorld.
                List<String> worlds = new ArrayList<>(worldSettingsMap.keySet());
                worlds.add("default");
                StringUtil.copyPartialMatches(args[1], worlds, completions);
            }
        } else if (args.length == 3 && (args[0].equalsIgnoreCase("add") || args[0].equalsIgnoreCase("remove"))) {
            List<String> worlds = new ArrayList<>(worldSettingsMap.keySet());
            worlds.add("default");
            StringUtil.copyPartialMatches(args[2], worlds, completions);
        }

        Collections.sort(completions);
        return completions;
    }

    @Override
    public void onDisable() {
        // The count is taken before the map is cleared, so the shutdown banner reports how many
        // removals were dropped.
        int cancelled = pendingBlocks.size();
        // Cancels every pending removal and countdown. Blocks still waiting at shutdown stay in
        // the world.
        for (PendingBlockInfo info : pendingBlocks.values()) {
            info.removalTask.cancel();
            if (info.countdownTask != null) {
                info.countdownTask.cancel();
            }
        }
        pendingBlocks.clear();

        CommandSender console = Bukkit.getConsoleSender();
        console.sendMessage("");
        console.sendMessage(ChatColor.RED + "\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557");
        console.sendMessage(ChatColor.RED + "║" + ChatColor.GOLD + "          EdBlocks v" + getDescription().getVersion() + " - Premium Edition          " + ChatColor.RED + "║");
        console.sendMessage(ChatColor.RED + "\u2560\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2563");
        console.sendMessage(ChatColor.RED + "║ " + ChatColor.WHITE + "Cancelled pending tasks: " + ChatColor.AQUA + cancelled + ChatColor.RED + "                                   \u2551");
        console.sendMessage(ChatColor.RED + "║ " + ChatColor.WHITE + "Unloaded successfully." + ChatColor.RED + "                                              \u2551");
        console.sendMessage(ChatColor.RED + "\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d");
        console.sendMessage("");
    }
}
