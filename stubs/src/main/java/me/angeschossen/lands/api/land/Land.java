// Stand-in for the Lands API (me.angeschossen.lands.api), for tests and the console host; not Lands' code.
package me.angeschossen.lands.api.land;

import java.util.Collection;
import java.util.UUID;

/** A land: a named set of claimed chunks with an owner and trusted players. */
public interface Land {
	/** Everyone trusted in the whole land, the owner included. */
	Collection<UUID> getTrustedPlayers();

	/** Trusts the player in the whole land; false if already trusted. */
	boolean trustPlayer(UUID playerUID);
}
