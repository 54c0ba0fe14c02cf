// Stand-in for Towny's API (com.palmergames.bukkit.towny), for tests and the console host; not Towny's code.
package com.palmergames.bukkit.towny.object;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** A registered player. */
public class Resident {
	private final String name;
	private UUID uuid;
	private final List<String> townRanks = new ArrayList<>();

	public Resident(String name) {
		this.name = name;
	}

	public UUID getUUID() {
		return uuid;
	}

	public void setUUID(UUID uuid) {
		this.uuid = uuid;
	}

	/** Gives the resident a town rank, such as "assistant". */
	public void addTownRank(String rank) {
		if (!townRanks.contains(rank)) {
			townRanks.add(rank);
		}
	}

	/** A copy of the resident's town ranks. */
	public List<String> getTownRanks() {
		return new ArrayList<>(townRanks);
	}

	@Override
	public String toString() {
		return "Resident " + name;
	}
}
