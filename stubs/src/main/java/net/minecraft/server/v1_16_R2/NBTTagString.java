// Stand-in of the server internals (net.minecraft.server) for tests and the console host: written from the plug-in's calls, not the game's code.
package net.minecraft.server.v1_16_R2;

public class NBTTagString extends net.minecraft.server.StandInTag {
	private NBTTagString(String value) {
		super(value);
	}

	public static NBTTagString a(String value) {
		return new NBTTagString(value);
	}
}
