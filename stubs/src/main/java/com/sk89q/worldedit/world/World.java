// Stand-in for WorldEdit's API (com.sk89q.worldedit), for tests and the console host; not WorldEdit's code.
package com.sk89q.worldedit.world;

import com.sk89q.worldedit.extent.Extent;

/** A world as WorldEdit sees it. */
public interface World extends Extent {
	String getName();
}
