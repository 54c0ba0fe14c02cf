// Stand-in of the server internals (net.minecraft.server) for tests and the console host: written from the plug-in's calls, not the game's code.
package net.minecraft.server.v1_15_R1;

public class NBTTagCompound extends net.minecraft.server.StandInCompound {
}
