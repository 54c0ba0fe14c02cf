// Stand-in of the server (CraftBukkit's part) for tests and the console host: written from the plug-in's calls, not CraftBukkit's code.
package org.bukkit.craftbukkit.v1_16_R1.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;

/** Every stand-in entity is one of these; see StandInEntity. */
public abstract class CraftEntity extends org.bukkit.craftbukkit.v1_15_R1.entity.CraftEntity {
	protected CraftEntity(int id, UUID uuid, EntityType type, Location location) {
		super(id, uuid, type, location);
	}

	public net.minecraft.server.v1_16_R1.Entity getHandle() {
		return (net.minecraft.server.v1_16_R1.Entity) handle;
	}
}
