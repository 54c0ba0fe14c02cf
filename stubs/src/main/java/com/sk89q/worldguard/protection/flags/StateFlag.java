// Stand-in for WorldGuard 7's API (com.sk89q.worldguard), for tests and the console host; not WorldGuard's code.
package com.sk89q.worldguard.protection.flags;

/** An allow/deny flag. */
public class StateFlag extends Flag<StateFlag.State> {
	public enum State {
		ALLOW, DENY
	}

	private final boolean def;

	/** def true: ALLOW where no region sets the flag; def false: no value there (not allowed). */
	public StateFlag(String name, boolean def) {
		super(name);
		this.def = def;
	}

	@Override
	public State getDefault() {
		return def ? State.ALLOW : null;
	}
}
