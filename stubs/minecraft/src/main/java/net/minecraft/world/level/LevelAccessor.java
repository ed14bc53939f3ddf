/** Stand-in for Minecraft's LevelAccessor (with LevelReader's chunk lookups): what a StructureManager reads. */
package net.minecraft.world.level;

import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public interface LevelAccessor {
    /** Returns the chunk at the status, loading it when {@code load}; null when absent and not loading. */
    ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean load);

    default ChunkAccess getChunk(int x, int z, ChunkStatus status) {
        return getChunk(x, z, status, true);
    }

    boolean isClientSide();
}
