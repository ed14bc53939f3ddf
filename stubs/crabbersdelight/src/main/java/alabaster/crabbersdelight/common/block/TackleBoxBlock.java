/** Stand-in for Crabber's Delight's TackleBoxBlock: a block with a tackle-box block entity. */
package alabaster.crabbersdelight.common.block;

import alabaster.crabbersdelight.common.block.entity.TackleBoxBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class TackleBoxBlock extends Block implements EntityBlock {
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new TackleBoxBlockEntity(pos, state);
    }
}
