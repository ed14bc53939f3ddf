package com.valnevel.arcadiatweaks.neoforge.mixin.sparework;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.valnevel.arcadiatweaks.common.modules.sparework.SpareWorkFlags;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * For a chunk that is already fully loaded, the chunk system answers the older status with an
 * ImposterProtoChunk delegating its structure data to that chunk, so the chunk is read directly.
 * SpareWorkMixinPlugin.structureLookupsCompatible checks both facts first.
 */
@Mixin(StructureManager.class)
public abstract class StructureManagerLoadedChunkMixin {
    @WrapOperation(
            method = {
                    "startsForStructure(Lnet/minecraft/world/level/ChunkPos;Ljava/util/function/Predicate;)Ljava/util/List;",
                    "startsForStructure(Lnet/minecraft/core/SectionPos;"
                            + "Lnet/minecraft/world/level/levelgen/structure/Structure;)Ljava/util/List;",
                    "fillStartsForStructure(Lnet/minecraft/world/level/levelgen/structure/Structure;"
                            + "Lit/unimi/dsi/fastutil/longs/LongSet;Ljava/util/function/Consumer;)V",
                    "hasAnyStructureAt(Lnet/minecraft/core/BlockPos;)Z",
                    "getAllStructuresAt(Lnet/minecraft/core/BlockPos;)Ljava/util/Map;"
            },
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/LevelAccessor;getChunk(II"
                    + "Lnet/minecraft/world/level/chunk/status/ChunkStatus;)Lnet/minecraft/world/level/chunk/ChunkAccess;"))
    private ChunkAccess arcadia$loadedChunk(final LevelAccessor level, final int x, final int z,
            final ChunkStatus status, final Operation<ChunkAccess> original) {
        // Only a server level's own cache, and only on its thread; a world-gen region answers for itself.
        if (SpareWorkFlags.structureLookupUsesLoadedChunk() && SpareWorkFlags.onServerThread()
                && level instanceof ServerLevel serverLevel) {
            final LevelChunk loaded = serverLevel.getChunkSource().getChunkNow(x, z);
            if (loaded != null) {
                return loaded;
            }
        }
        return original.call(level, x, z, status);
    }
}
