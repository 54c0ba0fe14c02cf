// Stand-in of the Bukkit API (org.bukkit) for tests and the console host: written from the plug-in's calls, not Bukkit's code.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

public interface Entity {
	Location getLocation();

	World getWorld();

	boolean teleport(Location location);

	int getEntityId();

	UUID getUniqueId();

	EntityType getType();

	String getCustomName();

	void setCustomName(String name);

	Vector getVelocity();

	void setVelocity(Vector velocity);

	boolean isInvulnerable();

	void setInvulnerable(boolean flag);

	boolean isSilent();

	void setSilent(boolean flag);

	boolean hasGravity();

	void setGravity(boolean gravity);

	List<Entity> getPassengers();

	boolean addPassenger(Entity passenger);

	@Deprecated
	Entity getPassenger();

	void remove();

	boolean isDead();
}
