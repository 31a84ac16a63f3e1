// Stand-in of a Minecraft server: no network, no real world, no game. It loads the plug-ins in
// plugins/, runs their tasks 20 ticks a second and takes console lines (see README.md).
package standin;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;
import com.sk89q.worldguard.protection.regions.RegionContainer;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class StandInServer implements Server, PluginManager, BukkitScheduler {
    private final File folder;
    private final PrintStream out;
    private final Map<String, Plugin> plugins = new HashMap<>();
    private final List<JavaPlugin> loaded = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private final Map<String, StandInWorld> worlds = new HashMap<>();
    private final Map<String, Sender> players = new HashMap<>();
    private final Sender console = new Sender(null);
    private final RegionContainer regions = new RegionContainer();
    private long currentTick;

    /** A server in folder, printing to out, with the WorldGuard stand-in installed as "WorldGuard". */
    public StandInServer(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        Bukkit.setServer(this);
        WorldGuard.getInstance().setPlatform(() -> regions);
        // WorldGuard is a bare Plugin object here rather than a loaded plug-in, so getPlugin finds
        // it although nothing was enabled for it.
        plugins.put("WorldGuard", new Plugin() {
        });
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("."), System.out);
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, StandInServer.class.getClassLoader()));
        }
        // Ticks and console lines all run on one thread, as on a server's main thread.
        ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor();
        thread.submit(server::enable).get();
        thread.scheduleAtFixedRate(() -> server.tick(1), 50, 50, TimeUnit.MILLISECONDS);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line = "";
        while (!line.equals("stop")) {
            String read = in.readLine();
            line = read == null ? "stop" : read;
            String command = line;
            thread.submit(() -> server.run(command)).get();
        }
        System.exit(0);
    }

    /** Loads the plug-in that plugin.yml in loader names, with its data folder and its commands. */
    public JavaPlugin load(ClassLoader loader) throws Exception {
        PluginDescriptionFile description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(folder, "plugins/" + description.getName()));
        description.getCommands().keySet().forEach(name -> commands.put(name, new PluginCommand(name)));
        plugins.put(description.getName(), plugin);
        loaded.add(plugin);
        return plugin;
    }

    public void enable() {
        // Plug-ins enable in the order they were loaded, without the ordering by declared
        // dependencies that Bukkit applies.
        loaded.forEach(JavaPlugin::onEnable);
    }

    /** Runs one console line. */
    public void run(String line) {
        String[] words = line.split(" ");
        try {
            switch (words[0]) {
                case "" -> {
                }
                case "place" -> place(player(words[1]), block(words, 2), Material.valueOf(words[6].toUpperCase()));
                case "break" -> {
                    BlockBreakEvent event = new BlockBreakEvent(block(words, 2));
                    if (!call(event)) {
                        event.getBlock().setType(Material.AIR);
                    }
                }
                case "block" -> print(block(words, 1).getType().name());
                case "set" -> block(words, 1).setType(Material.valueOf(words[5].toUpperCase()));
                case "perm" -> player(words[1]).permissions.add(words[2]);
                case "as" -> command(player(words[1]), line.split(" ", 3)[2], false);
                case "tab" -> command(words[1].equals("console") ? console : player(words[1]), line.split(" ", 3)[2], true);
                case "region" -> regions.get(BukkitAdapter.adapt(world(words[1])))
                        .addRegion(new ProtectedCuboidRegion(words[2], vector(words, 3), vector(words, 6)));
                case "stop" -> loaded.forEach(JavaPlugin::onDisable);
                default -> command(console, line, false);
            }
        } catch (RuntimeException e) {
            print("Error: " + e);
        }
    }

    /** Advances the given number of ticks, running the tasks that come due. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            currentTick++;
            for (Task task : new ArrayList<>(tasks)) {
                if (!task.cancelled && task.next <= currentTick) {
                    task.next += task.period;
                    task.cancelled = task.period <= 0;
                    try {
                        task.runnable.run();
                    } catch (RuntimeException e) {
                        print("Task failed: " + e);
                    }
                }
            }
            tasks.removeIf(task -> task.cancelled);
        }
    }

    /** Sets the block as the player places it, and undoes it when a listener cancels the event. */
    private void place(Player player, Block block, Material material) {
        Material before = block.getType();
        block.setType(material);
        if (call(new BlockPlaceEvent(block, player))) {
            block.setType(before);
        }
    }

    /** Calls each event handler that takes this event, and says whether the event was cancelled. */
    private boolean call(BlockEvent event) {
        for (Listener listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                // Only public methods are found, and handlers run in listener registration order;
                // Bukkit also picks up non-public handler methods of the listener class and orders
                // handlers by their priority.
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (ReflectiveOperationException e) {
                        print("Event handler failed: " + e.getCause());
                    }
                }
            }
        }
        return event.isCancelled();
    }

    /** Runs a command line or, for tab, prints what the command offers for its last word. */
    private void command(CommandSender sender, String line, boolean tab) {
        String[] words = line.split(" ", tab ? -1 : 0);
        PluginCommand command = commands.get(words[0].toLowerCase());
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        if (command == null) {
            print("Unknown command");
        } else if (tab) {
            print(String.valueOf(command.tabComplete(sender, words[0], args)));
        } else {
            command.execute(sender, words[0], args);
        }
    }

    private Sender player(String name) {
        return players.computeIfAbsent(name, Sender::new);
    }

    private StandInWorld world(String name) {
        return worlds.computeIfAbsent(name, StandInWorld::new);
    }

    private Block block(String[] words, int from) {
        return world(words[from]).getBlockAt(Integer.parseInt(words[from + 1]), Integer.parseInt(words[from + 2]), Integer.parseInt(words[from + 3]));
    }

    private static BlockVector3 vector(String[] words, int from) {
        return BlockVector3.at(Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]), Integer.parseInt(words[from + 2]));
    }

    private void print(String text) {
        out.println(text.replaceAll("\u00A7.", ""));
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        // The name is looked up exactly as given, with no lowercasing and no plug-in prefix form,
        // both of which Bukkit's command map accepts.
        return commands.get(name);
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // The plugin argument is ignored, so listeners aren't tied to their plug-in, unlike
        // Bukkit, which records the owner with each handler.
        listeners.add(listener);
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return runTaskTimer(plugin, task, delay, 0);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable runnable, long delay, long period) {
        // Unlike Bukkit, which refuses a task for a plug-in that isn't enabled, the plugin
        // argument is neither checked nor kept.
        Task task = new Task(runnable, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    private static class Task implements BukkitTask {
        final Runnable runnable;
        long next;
        final long period;
        boolean cancelled;

        Task(Runnable runnable, long next, long period) {
            this.runnable = runnable;
            this.next = next;
            this.period = period;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    /** The console (no name, every permission) or a player with the permissions given to it. */
    private class Sender implements Player, ConsoleCommandSender {
        final String name;
        final Set<String> permissions = new HashSet<>();

        Sender(String name) {
            this.name = name;
        }

        @Override
        public void sendMessage(String message) {
            print(name == null ? message : "[" + name + "] " + message);
        }

        @Override
        public boolean hasPermission(String permission) {
            // Players here hold only the permissions added with the perm line; Bukkit also grants
            // each player the permissions whose default is true.
            return name == null || permissions.contains(permission);
        }
    }

    /** A world of blocks, all AIR until set, that prints the sounds and particles it plays. */
    private class StandInWorld implements World {
        final String name;
        final Map<Location, Material> blocks = new HashMap<>();

        StandInWorld(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public Block getBlockAt(int x, int y, int z) {
            Location location = new Location(this, x, y, z);
            return new Block() {
                @Override
                public Material getType() {
                    return blocks.getOrDefault(location, Material.AIR);
                }

                @Override
                public void setType(Material type) {
                    blocks.put(location, type);
                }

                @Override
                public Location getLocation() {
                    return location.clone();
                }
            };
        }

        @Override
        public void playSound(Location l, Sound sound, float volume, float pitch) {
            print("sound " + sound + " at " + name + " " + l.getX() + " " + l.getY() + " " + l.getZ() + " volume " + volume + " pitch " + pitch);
        }

        @Override
        public void spawnParticle(Particle particle, Location l, int count, double dx, double dy, double dz, double extra) {
            print("particle " + particle + " at " + name + " " + l.getX() + " " + l.getY() + " " + l.getZ() + " count " + count
                    + " offset " + dx + " " + dy + " " + dz + " extra " + extra);
        }
    }
}
