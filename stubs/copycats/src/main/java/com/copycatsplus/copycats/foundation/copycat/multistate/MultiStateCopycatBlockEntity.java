/** Stand-in for Copycats+' MultiStateCopycatBlockEntity: a copycat whose parts each hold a material. */
package com.copycatsplus.copycats.foundation.copycat.multistate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class MultiStateCopycatBlockEntity extends BlockEntity {
    private final MaterialItemStorage materialItemStorage = new MaterialItemStorage();

    public MultiStateCopycatBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    public MaterialItemStorage getMaterialItemStorage() {
        return materialItemStorage;
    }

    /** Called when the block entity goes away: its materials are emptied. */
    public void invalidate() {
        materialItemStorage.clear();
    }
}
