/**
 * Stand-in for Macaw's Doors' GarageDoor (closed source: shaped as the guard mixin names it): a door made of
 * stacked panels; toggling walks up the panels and, when closing, lowers panels into the air below.
 */
package com.mcwdoors.kikoz.objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class GarageDoor extends Block {
    public GarageDoor() {
        registerDefaultState(defaultBlockState().setValue(BlockStateProperties.OPEN, false));
    }

    public void toggleDoor(Level level, BlockPos pos, boolean opening, Direction direction) {
        BlockPos topPos = pos.above();
        BlockState top = level.getBlockState(topPos);
        if (top.is(this) && top.getValue(BlockStateProperties.OPEN) != opening) {
            level.setBlock(topPos, top.setValue(BlockStateProperties.OPEN, opening), 3);
            toggleDoor(level, topPos, opening, direction);
        }
        if (!opening) {
            BlockPos current = pos.below();
            while (level.getBlockState(current).isAir()) {
                level.setBlock(current, defaultBlockState(), 3);
                current = current.below();
            }
        }
    }
}
