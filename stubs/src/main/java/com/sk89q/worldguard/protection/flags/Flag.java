// Stand-in for WorldGuard 7's API (com.sk89q.worldguard), for tests and the console host; not WorldGuard's code.
package com.sk89q.worldguard.protection.flags;

/** A region flag with values of type T. */
public abstract class Flag<T> {
	private final String name;

	protected Flag(String name) {
		this.name = name;
	}

	public final String getName() {
		return name;
	}

	/** The value used where no applicable region sets the flag; may be null. */
	public T getDefault() {
		return null;
	}

	@Override
	public String toString() {
		return name;
	}
}
