// Stand-in of the server internals (net.minecraft.server) for tests and the console host: written from the plug-in's calls, not the game's code.
package net.minecraft.server;

/** One tag value: each revision's NBTTagInt and NBTTagString extend it. */
public abstract class StandInTag {
	private final Object value;

	protected StandInTag(Object value) {
		this.value = value;
	}

	public Object value() {
		return value;
	}
}
