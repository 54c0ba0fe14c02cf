// Stand-in of the server internals (net.minecraft.server) for tests and the console host: written from the plug-in's calls, not the game's code.
package net.minecraft.server.v1_16_R3;

/** Saving and loading under this revision's method names; see StandInHandle. */
public class Entity extends net.minecraft.server.v1_16_R2.Entity {
	public Entity(org.bukkit.entity.Entity entity) {
		super(entity);
	}

	public boolean a_(NBTTagCompound compound) {
		saveFlags(compound);
		return true;
	}

	public void load(NBTTagCompound compound) {
		loadFlags(compound);
	}
}
