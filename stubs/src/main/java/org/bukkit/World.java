// Stand-in of the Bukkit API (org.bukkit) for tests and the console host: written from the plug-in's calls, not Bukkit's code.
package org.bukkit;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

public interface World {
	String getName();

	Chunk getChunkAt(int x, int z);

	Chunk getChunkAt(Location location);

	Block getBlockAt(int x, int y, int z);

	List<Entity> getEntities();

	Entity spawnEntity(Location location, EntityType type);

	void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ);

	void playEffect(Location location, Effect effect, int data);

	void playSound(Location location, Sound sound, float volume, float pitch);
}
