// Stand-in for WorldGuard 7's API (com.sk89q.worldguard), for tests and the console host; not WorldGuard's code.
package com.sk89q.worldguard.protection.association;

/**
 * Something whose relation to regions (owner, member, non-member) can matter to a flag query.
 * The stand-in's queries ignore region groups, so no members are declared.
 */
public interface RegionAssociable {
}
