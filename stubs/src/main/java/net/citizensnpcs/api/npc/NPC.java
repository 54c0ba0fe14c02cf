// Stand-in for the Citizens API (net.citizensnpcs.api), for tests and the console host; not Citizens' code.
package net.citizensnpcs.api.npc;

/** A registered NPC. The plug-in only tests whether one exists, so no members are declared. */
public interface NPC {
}
