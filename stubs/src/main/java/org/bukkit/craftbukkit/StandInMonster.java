// Stand-in of the server (CraftBukkit's part) for tests and the console host: written from the plug-in's calls, not CraftBukkit's code.
package org.bukkit.craftbukkit;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Monster;

public class StandInMonster extends StandInLivingEntity implements Monster {
	public StandInMonster(int id, UUID uuid, EntityType type, Location location) {
		super(id, uuid, type, location);
	}
}
