// Stand-in for Towny's API (com.palmergames.bukkit.towny), for tests and the console host; not Towny's code.
package com.palmergames.bukkit.towny.db;

import java.util.ArrayList;
import java.util.List;

import com.palmergames.bukkit.towny.object.Resident;

/** Towny's store of residents. */
public abstract class TownyDataSource {
	private final List<Resident> residents = new ArrayList<>();

	/** Stand-in setup (not in Towny's API): registers a resident. */
	public void addResident(Resident resident) {
		residents.add(resident);
	}

	/** A copy of all registered residents. */
	public List<Resident> getResidents() {
		return new ArrayList<>(residents);
	}
}
