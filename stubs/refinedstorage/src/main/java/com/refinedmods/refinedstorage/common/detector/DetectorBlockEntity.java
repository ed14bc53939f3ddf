/** Stand-in for Refined Storage's DetectorBlockEntity: the block entity of a detector node. */
package com.refinedmods.refinedstorage.common.detector;

import com.refinedmods.refinedstorage.api.network.impl.node.AbstractNetworkNode;
import com.refinedmods.refinedstorage.common.support.network.AbstractBaseNetworkNodeContainerBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class DetectorBlockEntity extends AbstractBaseNetworkNodeContainerBlockEntity<AbstractNetworkNode> {
    public DetectorBlockEntity(BlockPos pos, BlockState state) {
        // This stub gives the detector a bare node; Refined Storage's detector uses its own
        // detector node.
        super(pos, state, new AbstractNetworkNode() {});
    }
}
