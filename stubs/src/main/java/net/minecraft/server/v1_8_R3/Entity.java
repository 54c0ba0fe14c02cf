// Stand-in of the server internals (net.minecraft.server) for tests and the console host: written from the plug-in's calls, not the game's code.
package net.minecraft.server.v1_8_R3;

/** Saving and loading under this revision's method names; see StandInHandle. */
public class Entity extends net.minecraft.server.StandInHandle {
	public Entity(org.bukkit.entity.Entity entity) {
		super(entity);
	}

	public boolean c(NBTTagCompound compound) {
		saveFlags(compound);
		return true;
	}

	public void f(NBTTagCompound compound) {
		loadFlags(compound);
	}
}
