// Stand-in for GriefPrevention's API (me.ryanhamshire.GriefPrevention), for tests and the console host; not GriefPrevention's code.
package me.ryanhamshire.GriefPrevention;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * A claimed area between two corners, from the lower corner's Y up to the sky. A claim only has
 * effect once added with {@link DataStore#addClaim}.
 */
public class Claim {
	/** Trust entry that applies to every player. */
	private static final String PUBLIC = "public";

	private final Location lesserBoundaryCorner;
	private final Location greaterBoundaryCorner;
	/** The owner; null for an administrative claim. */
	public UUID ownerID;
	public boolean inDataStore = false;
	private final Long id;
	/** Player UUID strings (or "public") to their trust level. */
	private final Map<String, ClaimPermission> permissions = new HashMap<>();

	/** Stand-in setup (public here): the trust lists hold player UUID strings or "public". */
	public Claim(Location lesserBoundaryCorner, Location greaterBoundaryCorner, UUID ownerID, List<String> builderIDs,
			List<String> containerIDs, List<String> accessorIDs, List<String> managerIDs, Long id) {
		Location a = lesserBoundaryCorner;
		Location b = greaterBoundaryCorner;
		this.lesserBoundaryCorner = new Location(a.getWorld(), Math.min(a.getBlockX(), b.getBlockX()),
				Math.min(a.getBlockY(), b.getBlockY()), Math.min(a.getBlockZ(), b.getBlockZ()));
		this.greaterBoundaryCorner = new Location(a.getWorld(), Math.max(a.getBlockX(), b.getBlockX()),
				Math.max(a.getBlockY(), b.getBlockY()), Math.max(a.getBlockZ(), b.getBlockZ()));
		this.ownerID = ownerID;
		this.id = id;
		for (String builder : builderIDs) {
			setPermission(builder, ClaimPermission.Build);
		}
		for (String container : containerIDs) {
			setPermission(container, ClaimPermission.Inventory);
		}
		for (String accessor : accessorIDs) {
			setPermission(accessor, ClaimPermission.Access);
		}
	}

	@Override
	public String toString() {
		return "Claim " + id + " of " + ownerID;
	}

	/** Grants a trust level to a player UUID string, or to everyone with "public". */
	public void setPermission(String playerID, ClaimPermission permissionLevel) {
		permissions.put(playerID.toLowerCase(), permissionLevel);
	}

	/** Inclusive box test on X and Z; Y must be at least the lower corner's unless ignoreHeight. */
	public boolean contains(Location location, boolean ignoreHeight) {
		if (location == null || location.getWorld() == null
				|| !location.getWorld().getName().equals(lesserBoundaryCorner.getWorld().getName())) {
			return false;
		}
		int x = location.getBlockX();
		int y = location.getBlockY();
		int z = location.getBlockZ();
		return x >= lesserBoundaryCorner.getBlockX() && x <= greaterBoundaryCorner.getBlockX()
				&& z >= lesserBoundaryCorner.getBlockZ() && z <= greaterBoundaryCorner.getBlockZ()
				&& (ignoreHeight || y >= lesserBoundaryCorner.getBlockY());
	}

	/**
	 * Null when the player may open containers here (the owner, or a player or "public" trusted
	 * at container level or higher); otherwise the reason they may not.
	 */
	public String allowContainers(Player player) {
		if (ownerID != null && ownerID.equals(player.getUniqueId())) {
			return null;
		}
		if (ClaimPermission.Inventory.isGrantedBy(permissions.get(player.getUniqueId().toString()))
				|| ClaimPermission.Inventory.isGrantedBy(permissions.get(PUBLIC))) {
			return null;
		}
		return "You don't have container trust in this claim.";
	}
}
