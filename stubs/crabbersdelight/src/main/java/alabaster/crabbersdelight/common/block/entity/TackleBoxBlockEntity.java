/** Stand-in for Crabber's Delight's TackleBoxBlockEntity: a placed tackle box. */
package alabaster.crabbersdelight.common.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class TackleBoxBlockEntity extends BlockEntity {
    public TackleBoxBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }
}
