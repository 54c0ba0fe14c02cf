// Stand-in for WorldEdit's API (com.sk89q.worldedit), for tests and the console host; not WorldEdit's code.
package com.sk89q.worldedit.extent;

/** Something that holds blocks; here only worlds. */
public interface Extent {
}
