// Stand-in for IridiumSkyblock's API (com.iridium.iridiumskyblock), for tests and the console host; not IridiumSkyblock's code.
package com.iridium.iridiumskyblock.database;

import java.util.UUID;

/** A player known to IridiumSkyblock. */
public final class User {
	private final UUID uuid;
	private final String name;

	public User(UUID uuid, String name) {
		this.uuid = uuid;
		this.name = name;
	}

	public UUID getUuid() {
		return uuid;
	}

	@Override
	public String toString() {
		return "User " + name + " (" + uuid + ")";
	}
}
