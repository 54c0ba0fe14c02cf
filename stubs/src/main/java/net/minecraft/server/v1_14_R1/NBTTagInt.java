// Stand-in of the server internals (net.minecraft.server) for tests and the console host: written from the plug-in's calls, not the game's code.
package net.minecraft.server.v1_14_R1;

public class NBTTagInt extends net.minecraft.server.StandInTag {
	public NBTTagInt(int value) {
		super(value);
	}
}
