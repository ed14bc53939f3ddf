/** Stand-in for Minecraft's EntityBlock: a block that has a block entity, and optionally a ticker for it. */
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;

public interface EntityBlock {
    BlockEntity newBlockEntity(BlockPos pos, BlockState state);

    /** The real method also takes the block entity type; the stand-ins have no such registry. */
    default <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state) {
        return null;
    }
}
