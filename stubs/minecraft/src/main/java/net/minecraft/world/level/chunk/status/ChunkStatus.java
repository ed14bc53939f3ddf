/** Stand-in for Minecraft's ChunkStatus: generation stages in order (only those the callers name). */
package net.minecraft.world.level.chunk.status;

public enum ChunkStatus {
    EMPTY, STRUCTURE_STARTS, STRUCTURE_REFERENCES, FULL
}
