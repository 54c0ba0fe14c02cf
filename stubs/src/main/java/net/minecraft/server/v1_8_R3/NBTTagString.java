// Stand-in of the server internals (net.minecraft.server) for tests and the console host: written from the plug-in's calls, not the game's code.
package net.minecraft.server.v1_8_R3;

public class NBTTagString extends net.minecraft.server.StandInTag {
	public NBTTagString(String value) {
		super(value);
	}
}
