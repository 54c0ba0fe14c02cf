// Stand-in for WorldEdit's API (com.sk89q.worldedit), for tests and the console host; not WorldEdit's code.
package com.sk89q.worldedit.math;

/** An immutable block position. */
public final class BlockVector3 {
	private final int x;
	private final int y;
	private final int z;

	private BlockVector3(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public static BlockVector3 at(int x, int y, int z) {
		return new BlockVector3(x, y, z);
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getZ() {
		return z;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof BlockVector3)) {
			return false;
		}
		BlockVector3 o = (BlockVector3) other;
		return x == o.x && y == o.y && z == o.z;
	}

	@Override
	public int hashCode() {
		return (x * 31 + y) * 31 + z;
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ", " + z + ")";
	}
}
