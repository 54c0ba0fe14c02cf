// Stand-in of the server (CraftBukkit's part) for tests and the console host: written from the plug-in's calls, not CraftBukkit's code.
package org.bukkit.craftbukkit;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.util.Vector;

import net.minecraft.server.StandInHandle;

/**
 * The state every entity shares. The revisions' CraftEntity classes extend this one in a chain,
 * so one entity answers each revision's CraftEntity and getHandle.
 */
public abstract class StandInEntity implements Entity {
	private final int id;
	private final UUID uuid;
	private final EntityType type;
	private Location location;
	private Vector velocity = new Vector(0, 0, 0);
	private String customName;
	private boolean invulnerable;
	private boolean silent;
	private boolean gravity = true;
	private boolean dead;
	/** Set while the entity's chunk is unloaded: the entity is out of the world and cannot be moved. */
	boolean unloaded;
	private final List<Entity> passengers = new ArrayList<>();
	protected final StandInHandle handle;

	protected StandInEntity(int id, UUID uuid, EntityType type, Location location) {
		this.id = id;
		this.uuid = uuid;
		this.type = type;
		this.location = location.clone();
		this.handle = new net.minecraft.server.v1_16_R3.Entity(this);
	}

	@Override
	public Location getLocation() {
		return location.clone();
	}

	@Override
	public World getWorld() {
		return location.getWorld();
	}

	@Override
	public boolean teleport(Location destination) {
		if (unloaded)
			return false;
		location = destination.clone();
		return true;
	}

	@Override
	public int getEntityId() {
		return id;
	}

	@Override
	public UUID getUniqueId() {
		return uuid;
	}

	@Override
	public EntityType getType() {
		return type;
	}

	@Override
	public String getCustomName() {
		return customName;
	}

	@Override
	public void setCustomName(String name) {
		customName = name;
	}

	@Override
	public Vector getVelocity() {
		return velocity.clone();
	}

	@Override
	public void setVelocity(Vector velocity) {
		this.velocity = velocity.clone();
	}

	@Override
	public boolean isInvulnerable() {
		return invulnerable;
	}

	@Override
	public void setInvulnerable(boolean flag) {
		invulnerable = flag;
	}

	@Override
	public boolean isSilent() {
		return silent;
	}

	@Override
	public void setSilent(boolean flag) {
		silent = flag;
	}

	@Override
	public boolean hasGravity() {
		return gravity;
	}

	@Override
	public void setGravity(boolean gravity) {
		this.gravity = gravity;
	}

	@Override
	public List<Entity> getPassengers() {
		return new ArrayList<>(passengers);
	}

	@Override
	public boolean addPassenger(Entity passenger) {
		return passengers.add(passenger);
	}

	@Override
	public Entity getPassenger() {
		return passengers.isEmpty() ? null : passengers.get(0);
	}

	@Override
	public void remove() {
		dead = true;
	}

	@Override
	public boolean isDead() {
		return dead;
	}

	@Override
	public String toString() {
		return "#" + id + " " + type + (customName == null ? "" : " \"" + customName + "\"") + " at " + location;
	}
}
