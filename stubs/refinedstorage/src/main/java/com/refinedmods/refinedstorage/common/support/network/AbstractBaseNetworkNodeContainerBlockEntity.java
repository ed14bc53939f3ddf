/** Stand-in for Refined Storage's AbstractBaseNetworkNodeContainerBlockEntity: the block entity of a network node. */
package com.refinedmods.refinedstorage.common.support.network;

import com.refinedmods.refinedstorage.api.network.impl.node.AbstractNetworkNode;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public abstract class AbstractBaseNetworkNodeContainerBlockEntity<T extends AbstractNetworkNode> extends BlockEntity {
    protected final T mainNetworkNode;
    private int activenessChangeTicks;

    protected AbstractBaseNetworkNodeContainerBlockEntity(BlockPos pos, BlockState state, T node) {
        super(pos, state);
        this.mainNetworkNode = node;
    }

    /** The wanted activeness: connected to a network. */
    protected boolean calculateActive() { return mainNetworkNode.getNetwork() != null; }

    /** Applies a wanted change only on every 20th tick that disagrees, counting from the first. */
    public void updateActiveness(BlockState state, BooleanProperty activenessProperty) {
        boolean newActive = calculateActive();
        boolean nodeNeedsUpdate = newActive != mainNetworkNode.isActive();
        boolean blockStateNeedsUpdate = activenessProperty != null && state.getValue(activenessProperty) != newActive;
        if ((nodeNeedsUpdate || blockStateNeedsUpdate) && activenessChangeTicks++ % 20 == 0) {
            mainNetworkNode.setActive(newActive);
            if (blockStateNeedsUpdate && level != null) {
                level.setBlockAndUpdate(worldPosition, state.setValue(activenessProperty, newActive));
            }
        }
    }

    public void doWork() { mainNetworkNode.doWork(); }
}
