/** Stand-in for Minecraft's ProtoChunk: a chunk still being generated, not yet a full level chunk. */
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;

public class ProtoChunk extends ChunkAccess {
    public ProtoChunk(ChunkPos chunkPos) {
        super(chunkPos);
    }
}
