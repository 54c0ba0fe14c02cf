// Stand-in for Residence's API (com.bekvon.bukkit.residence), for tests and the console host; not Residence's code.
package com.bekvon.bukkit.residence.containers;

/** Residence flags; only those the plug-in checks. A flag's text name is its constant's name. */
public enum Flags {
	animalkilling, mobkilling, leash, use, animals, nanimals, sanimals
}
