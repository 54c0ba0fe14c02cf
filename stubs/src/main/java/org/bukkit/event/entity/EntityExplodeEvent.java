// Stand-in of the Bukkit API (org.bukkit) for tests and the console host: written from the plug-in's calls, not Bukkit's code.
package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/**
 * Unlike Bukkit's event, this stub defines no getHandlers or static getHandlerList.
 */
public class EntityExplodeEvent extends Event implements Cancellable {
	private final Entity entity;
	private final Location location;
	private final List<Block> blocks;
	private final float yield;
	private boolean cancelled;

	public EntityExplodeEvent(Entity what, Location location, List<Block> blocks, float yield) {
		this.entity = what;
		this.location = location;
		this.blocks = blocks;
		this.yield = yield;
	}

	public Entity getEntity() {
		return entity;
	}

	public Location getLocation() {
		return location;
	}

	public List<Block> blockList() {
		return blocks;
	}

	public float getYield() {
		return yield;
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
