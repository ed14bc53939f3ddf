package com.valnevel.arcadiatweaks.neoforge.mixin;

import com.valnevel.arcadiatweaks.ArcadiaTweaks;
import com.valnevel.arcadiatweaks.common.config.ArcadiaConfig;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Stops entity movement that looks like a runaway bug or exploit.
 *
 * <p>This guard cancels any movement whose per-tick distance on any axis
 * exceeds {@code ENTITY_MOVE_GUARD_LIMIT}, zeroes the entity velocity so the
 * same movement is not applied again on the next tick, and logs at most one
 * line in 10 seconds, because this path can fire every tick.
 */
@Mixin(Entity.class)
public abstract class EntityMoveGuardMixin {

    /** Latest log instant (ms): bounds the rate at which the guard logs. */
    @Unique
    private static long arcadia$lastLogMillis = 0L;

    @Inject(
            method = "move",
            at = @At("HEAD"),
            cancellable = true
    )
    private void arcadia$stopRunawayMovement(MoverType type,
                                             Vec3 movement,
                                             CallbackInfo ci) {
        // The in-range test runs first, so ordinary moves return before the enabled flag is read.
        double limit = ArcadiaConfig.ENTITY_MOVE_GUARD_LIMIT.get();
        // The bound is inclusive: with a limit of 10, a move of 10 passes and a move of (0, -12,
        // 0) is stopped. A NaN component fails every <= test, so it is stopped too.
        if (Math.abs(movement.x) <= limit
                && Math.abs(movement.y) <= limit
                && Math.abs(movement.z) <= limit) {
            return;
        }
        if (!ArcadiaConfig.ENTITY_MOVE_GUARD_ENABLED.get()) {
            return;
        }
        Entity self = (Entity) (Object) this;
        // Without zeroing, the stored velocity would replay the same move on the next tick.
        self.setDeltaMovement(Vec3.ZERO);
        ci.cancel();

        long now = System.currentTimeMillis();
        // The timestamp is static and shared by all entities. Starting from 0, the first stop
        // always logs.
        if (now - arcadia$lastLogMillis > 10_000L) {
            arcadia$lastLogMillis = now;
            ArcadiaTweaks.LOGGER.warn(
                    "[EntityMoveGuard] Stopped {} at {} {} {} in {}: movement {} per tick (limit {})",
                    BuiltInRegistries.ENTITY_TYPE.getKey(self.getType()),
                    Math.round(self.getX()), Math.round(self.getY()), Math.round(self.getZ()),
                    self.level().dimension().location(),
                    movement, limit);
        }
    }
}
