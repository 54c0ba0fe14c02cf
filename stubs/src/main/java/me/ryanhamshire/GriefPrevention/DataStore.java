// Stand-in for GriefPrevention's API (me.ryanhamshire.GriefPrevention), for tests and the console host; not GriefPrevention's code.
package me.ryanhamshire.GriefPrevention;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;

/** Holds the claims that are in effect, in the order they were added. */
public abstract class DataStore {
	private final List<Claim> claims = new ArrayList<>();

	/** Stand-in setup (public here): puts the claim into effect; nothing is written anywhere. */
	public void addClaim(Claim newClaim, boolean writeToStorage) {
		newClaim.inDataStore = true;
		claims.add(newClaim);
	}

	/**
	 * The first claim in effect that contains the location, or null. With ignoreHeight a spot
	 * below the claim's lower corner still counts. The cached claim is tried first.
	 */
	public Claim getClaimAt(Location location, boolean ignoreHeight, Claim cachedClaim) {
		if (cachedClaim != null && cachedClaim.inDataStore && cachedClaim.contains(location, ignoreHeight)) {
			return cachedClaim;
		}
		for (Claim claim : claims) {
			if (claim.contains(location, ignoreHeight)) {
				return claim;
			}
		}
		return null;
	}
}
