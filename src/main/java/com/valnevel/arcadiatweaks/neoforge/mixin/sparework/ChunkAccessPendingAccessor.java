package com.valnevel.arcadiatweaks.neoforge.mixin.sparework;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.chunk.ChunkAccess;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Read access to the vanilla pending block entity map of a chunk.
 */
@Mixin(ChunkAccess.class)
public interface ChunkAccessPendingAccessor {
    /**
     * Applied only when SpareWorkMixinPlugin finds this field on ChunkAccess with a Map type.
     */
    @Accessor("pendingBlockEntities")
    Map<BlockPos, CompoundTag> arcadia$pendingBlockEntities();
}
