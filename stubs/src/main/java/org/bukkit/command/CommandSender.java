// Stand-in of the Bukkit API: only the members that EdBlocks calls.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    boolean hasPermission(String name);
}
