// Stand-in for WorldGuard 7's API (com.sk89q.worldguard), for tests and the console host; not WorldGuard's code.
package com.sk89q.worldguard.protection.flags;

/** The built-in flags the plug-in checks, with WorldGuard's defaults. */
public final class Flags {
	public static final StateFlag MOB_SPAWNING = new StateFlag("mob-spawning", true);
	public static final StateFlag INTERACT = new StateFlag("interact", false);
	public static final StateFlag USE = new StateFlag("use", false);

	private Flags() {
	}
}
