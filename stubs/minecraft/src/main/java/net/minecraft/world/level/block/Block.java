/** Stand-in for Minecraft's Block: a kind of block with a default state. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private BlockState defaultBlockState = new BlockState(this);

    /** Sets the default state, e.g. {@code defaultBlockState().setValue(OPEN, false)}: its properties are the block's. */
    protected final void registerDefaultState(BlockState state) {
        this.defaultBlockState = state;
    }

    public final BlockState defaultBlockState() {
        return defaultBlockState;
    }
}
