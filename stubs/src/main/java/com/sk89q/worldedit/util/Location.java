// Stand-in for WorldEdit's API (com.sk89q.worldedit), for tests and the console host; not WorldEdit's code.
package com.sk89q.worldedit.util;

import com.sk89q.worldedit.extent.Extent;

/** A position in an extent (a world). */
public class Location {
	private final Extent extent;
	private final double x;
	private final double y;
	private final double z;

	public Location(Extent extent, double x, double y, double z) {
		this.extent = extent;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Extent getExtent() {
		return extent;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getZ() {
		return z;
	}

	public int getBlockX() {
		return (int) Math.floor(x);
	}

	public int getBlockY() {
		return (int) Math.floor(y);
	}

	public int getBlockZ() {
		return (int) Math.floor(z);
	}
}
