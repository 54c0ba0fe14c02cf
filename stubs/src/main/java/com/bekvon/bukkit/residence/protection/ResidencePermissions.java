// Stand-in for Residence's API (com.bekvon.bukkit.residence), for tests and the console host; not Residence's code.
package com.bekvon.bukkit.residence.protection;

/** The flags of one residence, and its owner's name. */
public class ResidencePermissions extends FlagPermissions {
	private final String owner;

	ResidencePermissions(String owner) {
		this.owner = owner;
	}

	public String getOwner() {
		return owner;
	}
}
