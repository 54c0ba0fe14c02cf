// Stand-in for Residence's API (com.bekvon.bukkit.residence), for tests and the console host; not Residence's code.
package com.bekvon.bukkit.residence.protection;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Location;

/** All residences, by lower-cased name, in the order they were added. */
public class ResidenceManager {
	private final Map<String, ClaimedResidence> residences = new LinkedHashMap<>();

	/**
	 * Creates a residence between two corners (inclusive). False when the name is taken (ignoring
	 * case) or the corners are in different worlds.
	 */
	public boolean addResidence(String name, String owner, Location loc1, Location loc2) {
		if (name == null || loc1 == null || loc2 == null || loc1.getWorld() == null || loc2.getWorld() == null
				|| !loc1.getWorld().getName().equals(loc2.getWorld().getName())
				|| residences.containsKey(name.toLowerCase())) {
			return false;
		}
		residences.put(name.toLowerCase(), new ClaimedResidence(name, owner, loc1, loc2));
		return true;
	}

	/** The residence with this name, ignoring case, or null. */
	public ClaimedResidence getByName(String name) {
		return name == null ? null : residences.get(name.toLowerCase());
	}

	/** The first residence containing the location, or null. */
	public ClaimedResidence getByLoc(Location loc) {
		for (ClaimedResidence res : residences.values()) {
			if (res.contains(loc)) {
				return res;
			}
		}
		return null;
	}
}
