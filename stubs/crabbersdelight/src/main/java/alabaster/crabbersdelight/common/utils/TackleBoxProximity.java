/** Stand-in for Crabber's Delight's TackleBoxProximity: every server player tick, the closest placed tackle box within 3 blocks. */
package alabaster.crabbersdelight.common.utils;

import alabaster.crabbersdelight.common.block.entity.TackleBoxBlockEntity;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public final class TackleBoxProximity {
    private static final int RANGE = 3;
    private static final Map<Player, TackleBoxAccess> CLOSEST = new WeakHashMap<>();

    private TackleBoxProximity() {
    }

    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()) {
            return;
        }
        CLOSEST.put(player, findClosestPlaced(player));
    }

    /** The tackle box the player's last tick found within reach, or null. */
    public static TackleBoxAccess closest(Player player) {
        return CLOSEST.get(player);
    }

    private static TackleBoxAccess findClosestPlaced(Player player) {
        Level level = player.level();
        BlockPos center = player.blockPosition();
        TackleBoxBlockEntity best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (int dx = -RANGE; dx <= RANGE; dx++) {
            for (int dy = -RANGE; dy <= RANGE; dy++) {
                for (int dz = -RANGE; dz <= RANGE; dz++) {
                    int distance = dx * dx + dy * dy + dz * dz;
                    if (level.getBlockEntity(center.offset(dx, dy, dz)) instanceof TackleBoxBlockEntity box
                            && distance < bestDistance) {
                        best = box;
                        bestDistance = distance;
                    }
                }
            }
        }
        return best == null ? null : new TackleBoxAccess(best);
    }

    /** A tackle box the player can draw from. */
    public record TackleBoxAccess(TackleBoxBlockEntity box) {
    }
}
