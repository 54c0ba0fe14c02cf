// Stand-in for GriefPrevention's API (me.ryanhamshire.GriefPrevention), for tests and the console host; not GriefPrevention's code.
package me.ryanhamshire.GriefPrevention;

/** Trust levels, strongest first: each level also grants the ones after it. */
public enum ClaimPermission {
	Build, Inventory, Access;

	/** Whether holding {@code other} grants this level. */
	public boolean isGrantedBy(ClaimPermission other) {
		return other != null && other.ordinal() <= ordinal();
	}
}
