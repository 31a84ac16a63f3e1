// Stand-in of the Bukkit API: only the members that EdBlocks and JavaPlugin call.
package org.bukkit;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    PluginManager getPluginManager();

    ConsoleCommandSender getConsoleSender();

    BukkitScheduler getScheduler();

    PluginCommand getPluginCommand(String name);
}
