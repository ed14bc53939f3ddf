/** Stand-in for Minecraft's LevelChunk: a full chunk of a level, creating and holding its block entities. */
package net.minecraft.world.level.chunk;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk extends ChunkAccess {
    private final Level level;

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos);
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    /** Removes the block entity of a replaced block and creates the one of the new block. */
    @Override
    public BlockState setBlockState(BlockPos pos, BlockState state, boolean isMoving) {
        BlockState old = super.setBlockState(pos, state, isMoving);
        if (old == null) {
            return null;
        }
        if (old.hasBlockEntity() && old.getBlock() != state.getBlock()) {
            removeBlockEntity(pos);
        }
        if (state.hasBlockEntity()) {
            BlockEntity blockEntity = getBlockEntity(pos, EntityCreationType.CHECK);
            if (blockEntity == null) {
                blockEntity = createBlockEntity(pos);
                if (blockEntity != null) {
                    setBlockEntity(blockEntity);
                }
            } else {
                blockEntity.setBlockState(state);
            }
        }
        return old;
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return getBlockEntity(pos, EntityCreationType.CHECK);
    }

    /**
     * The stored entity; else a pending NBT entry promoted into one; else, for IMMEDIATE, a new one when the
     * block has a block entity. A removed entity is dropped and null returned.
     */
    public BlockEntity getBlockEntity(BlockPos pos, EntityCreationType creationType) {
        BlockEntity blockEntity = blockEntities.get(pos);
        if (blockEntity == null) {
            CompoundTag pending = pendingBlockEntities.remove(pos);
            if (pending != null) {
                BlockEntity promoted = promotePendingBlockEntity(pos, pending);
                if (promoted != null) {
                    return promoted;
                }
            }
            if (creationType == EntityCreationType.IMMEDIATE) {
                blockEntity = createBlockEntity(pos);
                if (blockEntity != null) {
                    setBlockEntity(blockEntity);
                }
            }
        } else if (blockEntity.isRemoved()) {
            blockEntities.remove(pos);
            return null;
        }
        return blockEntity;
    }

    private BlockEntity promotePendingBlockEntity(BlockPos pos, CompoundTag tag) {
        BlockEntity blockEntity = createBlockEntity(pos);
        if (blockEntity == null) {
            return null;
        }
        blockEntity.loadWithComponents(tag);
        setBlockEntity(blockEntity);
        return blockEntity;
    }

    private BlockEntity createBlockEntity(BlockPos pos) {
        BlockState state = getBlockState(pos);
        return state.getBlock() instanceof EntityBlock entityBlock ? entityBlock.newBlockEntity(pos, state) : null;
    }

    /** Stores the entity when its block has one; a different entity it replaces is marked removed. */
    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        if (!getBlockState(pos).hasBlockEntity()) {
            return;
        }
        blockEntity.setLevel(level);
        blockEntity.clearRemoved();
        BlockEntity old = blockEntities.put(pos.immutable(), blockEntity);
        if (old != null && old != blockEntity) {
            old.setRemoved();
        }
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity blockEntity = blockEntities.remove(pos);
        if (blockEntity != null) {
            blockEntity.setRemoved();
        }
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return blockEntities;
    }

    public enum EntityCreationType {
        IMMEDIATE, QUEUED, CHECK
    }
}
