// Stand-in of the Bukkit API (org.bukkit) for tests and the console host: written from the plug-in's calls, not Bukkit's code.
package org.bukkit;

import org.bukkit.entity.Entity;

public interface Chunk {
	int getX();

	int getZ();

	World getWorld();

	Entity[] getEntities();

	boolean isLoaded();

	boolean load();

	boolean unload();
}
