package com.valnevel.arcadiatweaks.neoforge.sparework;

import com.valnevel.arcadiatweaks.common.modules.sparework.SpareWorkFlags;
import com.valnevel.arcadiatweaks.neoforge.mixin.sparework.ChunkAccessPendingAccessor;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Whether Crabber's Delight's tackle-box search would find nothing and change nothing. It calls
 * level.getBlockEntity on every position within 3 blocks, and such a read can load a chunk,
 * promote a pending entry, create a missing block entity or drop a removed one.
 */
public final class ArcadiaTackleBoxSearch {
    private static final int RANGE = 3;
    /** Matched by name, so this class never loads the mod's classes. */
    private static final String TACKLE_BOX = "alabaster.crabbersdelight.common.block.entity.TackleBoxBlockEntity";

    private ArcadiaTackleBoxSearch() {}

    public static boolean provablyEmpty(final Player player) {
        // The chunk cache is read without loading only on the server thread.
        if (!SpareWorkFlags.onServerThread() || !(player.level() instanceof ServerLevel level)) {
            return false;
        }
        final BlockPos min = player.blockPosition().offset(-RANGE, -RANGE, -RANGE);
        final BlockPos max = player.blockPosition().offset(RANGE, RANGE, RANGE);
        for (int cx = min.getX() >> 4; cx <= max.getX() >> 4; cx++) {
            for (int cz = min.getZ() >> 4; cz <= max.getZ() >> 4; cz++) {
                // getChunkNow never loads; a chunk that is not fully loaded is one the search would load.
                final LevelChunk chunk = level.getChunkSource().getChunkNow(cx, cz);
                if (chunk == null || !chunkEmpty(level, chunk, min, max)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean chunkEmpty(final ServerLevel level, final LevelChunk chunk, final BlockPos min,
            final BlockPos max) {
        for (final BlockEntity blockEntity : chunk.getBlockEntities().values()) {
            if (inside(blockEntity.getBlockPos(), min, max) && (blockEntity.isRemoved() || isTackleBox(blockEntity))) {
                return false;
            }
        }
        for (final BlockPos pending : ((ChunkAccessPendingAccessor) chunk).arcadia$pendingBlockEntities().keySet()) {
            if (inside(pending, min, max)) {
                return false;
            }
        }
        // A block that should have a block entity and has none would get one from the read.
        final int baseX = chunk.getPos().x << 4;
        final int baseZ = chunk.getPos().z << 4;
        for (int y = min.getY(); y <= max.getY(); y++) {
            if (level.isOutsideBuildHeight(y)) {
                continue; // there the read answers null without touching the chunk
            }
            for (int x = Math.max(min.getX(), baseX); x <= Math.min(max.getX(), baseX + 15); x++) {
                for (int z = Math.max(min.getZ(), baseZ); z <= Math.min(max.getZ(), baseZ + 15); z++) {
                    final BlockPos pos = new BlockPos(x, y, z);
                    if (chunk.getBlockState(pos).hasBlockEntity() && !chunk.getBlockEntities().containsKey(pos)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private static boolean inside(final BlockPos pos, final BlockPos min, final BlockPos max) {
        return pos.getX() >= min.getX() && pos.getX() <= max.getX() && pos.getY() >= min.getY()
            && pos.getY() <= max.getY() && pos.getZ() >= min.getZ() && pos.getZ() <= max.getZ();
    }

    /** Subclasses count too: the search's instanceof matches them. */
    private static boolean isTackleBox(final BlockEntity blockEntity) {
        for (Class<?> c = blockEntity.getClass(); c != null; c = c.getSuperclass()) {
            if (c.getName().equals(TACKLE_BOX)) {
                return true;
            }
        }
        return false;
    }
}
