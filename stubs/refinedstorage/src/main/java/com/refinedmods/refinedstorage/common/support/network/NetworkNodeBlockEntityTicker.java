/** Stand-in for Refined Storage's NetworkNodeBlockEntityTicker: a node block entity's tick. */
package com.refinedmods.refinedstorage.common.support.network;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class NetworkNodeBlockEntityTicker<T extends AbstractBaseNetworkNodeContainerBlockEntity<?>>
        implements BlockEntityTicker<T> {
    private final BooleanProperty activenessProperty;

    /** A null property: the block shows no activeness. */
    public NetworkNodeBlockEntityTicker(BooleanProperty activenessProperty) {
        this.activenessProperty = activenessProperty;
    }

    public void tick(Level level, BlockPos pos, BlockState state, T blockEntity) {
        blockEntity.updateActiveness(state, activenessProperty);
        blockEntity.doWork();
    }
}
