// Stand-in for Towny's API (com.palmergames.bukkit.towny), for tests and the console host; not Towny's code.
package com.palmergames.bukkit.towny.object;

import com.palmergames.bukkit.towny.exceptions.NotRegisteredException;

import org.bukkit.World;

/** A claimed 16x16 column at town-block (chunk) coordinates x, z; it may belong to a town. */
public class TownBlock {
	private final int x;
	private final int z;
	private final String worldName;
	private Town town;

	/** Stand-in setup: claim it with TownyAPI.getInstance().addTownBlock. */
	public TownBlock(int x, int z, World world) {
		this.x = x;
		this.z = z;
		this.worldName = world.getName();
	}

	public int getX() {
		return x;
	}

	public int getZ() {
		return z;
	}

	/** Stand-in: the name of the world this block is in. */
	public String getWorldName() {
		return worldName;
	}

	public void setTown(Town town) {
		this.town = town;
	}

	public Town getTown() throws NotRegisteredException {
		if (town == null) {
			throw new NotRegisteredException("This town block has no town.");
		}
		return town;
	}
}
