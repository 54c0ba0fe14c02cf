// Stand-in for Towny's API (com.palmergames.bukkit.towny), for tests and the console host; not Towny's code.
package com.palmergames.bukkit.towny.object;

import java.util.ArrayList;
import java.util.List;

/** A town: its residents and its mayor. */
public class Town {
	private final String name;
	private final List<Resident> residents = new ArrayList<>();
	private Resident mayor;

	public Town(String name) {
		this.name = name;
	}

	/** Adds a resident to the town (once). */
	public void addResident(Resident resident) {
		if (!residents.contains(resident)) {
			residents.add(resident);
		}
	}

	/** Makes a resident the mayor; the mayor also becomes a resident. */
	public void setMayor(Resident mayor) {
		addResident(mayor);
		this.mayor = mayor;
	}

	public boolean hasResident(Resident resident) {
		return resident != null && residents.contains(resident);
	}

	public boolean isMayor(Resident resident) {
		return resident != null && resident == mayor;
	}

	@Override
	public String toString() {
		return "Town " + name;
	}
}
