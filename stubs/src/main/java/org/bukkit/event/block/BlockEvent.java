// Stand-in of the Bukkit API; here it also carries the cancelled flag that both block events have.
package org.bukkit.event.block;

import org.bukkit.block.Block;

public abstract class BlockEvent {
    private final Block block;
    private boolean cancelled;

    protected BlockEvent(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
