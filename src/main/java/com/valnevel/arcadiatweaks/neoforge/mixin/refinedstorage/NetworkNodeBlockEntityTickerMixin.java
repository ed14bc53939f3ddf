/*
 * Wraps each updateActiveness call made by the ticker. The interval comes from config, or is fixed
 * at 1 for detectors. A per-entity cooldown held through ArcadiaRefinedStorageNodeState and
 * advanced by ArcadiaIntervalGate decides which ticks run. On a tick that runs, the entity's
 * last-check tick and activeness change counter are adjusted before the original call and
 * reconciled after it, so the counter reflects the whole window since the previous check rather
 * than a single tick.
 */
package com.valnevel.arcadiatweaks.neoforge.mixin.refinedstorage;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.refinedmods.refinedstorage.common.detector.DetectorBlockEntity;
import com.refinedmods.refinedstorage.common.support.network.AbstractBaseNetworkNodeContainerBlockEntity;
import com.refinedmods.refinedstorage.common.support.network.NetworkNodeBlockEntityTicker;
import com.valnevel.arcadiatweaks.common.config.ArcadiaConfig;
import com.valnevel.arcadiatweaks.neoforge.refinedstorage.ArcadiaActivenessDebounce;
import com.valnevel.arcadiatweaks.neoforge.refinedstorage.ArcadiaRefinedStorageNodeState;
import com.valnevel.arcadiatweaks.neoforge.support.ArcadiaIntervalGate;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Coalesces the activeness check of network node block entities: with coalescing enabled,
 * updateActiveness runs only every interval-th tick. Around each run the node's activeness
 * change counter is adjusted for the ticks that were skipped, via ArcadiaActivenessDebounce.
 * Detectors are always checked every tick.
 */
@Mixin(NetworkNodeBlockEntityTicker.class)
public abstract class NetworkNodeBlockEntityTickerMixin {

    @WrapOperation(
            method = "tick",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/refinedmods/refinedstorage/common/support/network/AbstractBaseNetworkNodeContainerBlockEntity;updateActiveness(Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/world/level/block/state/properties/BooleanProperty;)V"
            )
    )
    private void arcadia$coalesceActivenessCheck(
            AbstractBaseNetworkNodeContainerBlockEntity<?> blockEntity,
            BlockState state,
            BooleanProperty activenessProperty,
            Operation<Void> original
    ) {
        // An interval of 1 or less means no coalescing: the original check runs on every tick with
        // no state touched.
        int interval = arcadia$coalescingInterval(blockEntity);
        if (interval <= 1) {
            original.call(blockEntity, state, activenessProperty);
            return;
        }

        // The cast only succeeds if the block entity implements ArcadiaRefinedStorageNodeState,
        // which holds the cooldown, the last-check tick and the counter.
        ArcadiaRefinedStorageNodeState nodeState = (ArcadiaRefinedStorageNodeState) blockEntity;
        ArcadiaIntervalGate.Decision decision = ArcadiaIntervalGate.next(
                nodeState.arcadia$getActivenessCheckCooldown(),
                interval
        );
        // The new cooldown is stored before the run decision is checked, so skipped ticks still
        // advance the gate.
        nodeState.arcadia$setActivenessCheckCooldown(decision.nextCooldown());
        if (!decision.shouldRun()) {
            return;
        }

        Level level = blockEntity.getLevel();
        // Without a level there is no game time, so the check runs with no counter adjustment. The
        // test switch takes the same path.
        if (level == null || ArcadiaActivenessDebounce.legacyBehaviourForTests()) {
            original.call(blockEntity, state, activenessProperty);
            return;
        }

        // The window length is derived from the game time, the previous check tick and the
        // interval. The current tick is then saved for the next window before the original runs.
        long now = level.getGameTime();
        int windowTicks = ArcadiaActivenessDebounce.windowTicks(
                now,
                nodeState.arcadia$getLastActivenessCheckTick(),
                interval
        );
        nodeState.arcadia$setLastActivenessCheckTick(now);
        int counterBefore = nodeState.arcadia$getActivenessChangeTicks();
        // The proposed counter is written before the call, so that updateActiveness reads the
        // value adjusted for the skipped ticks.
        int proposed = ArcadiaActivenessDebounce.preCounter(counterBefore, windowTicks);
        nodeState.arcadia$setActivenessChangeTicks(proposed);
        // The finally block reconciles the counter even if updateActiveness throws. postCounter
        // gets the value from before the call, the proposed value and the value the original left
        // behind.
        try {
            original.call(blockEntity, state, activenessProperty);
        } finally {
            nodeState.arcadia$setActivenessChangeTicks(
                    ArcadiaActivenessDebounce.postCounter(
                            counterBefore,
                            proposed,
                            nodeState.arcadia$getActivenessChangeTicks()
                    )
            );
        }
    }

    @Unique
    private static int arcadia$coalescingInterval(AbstractBaseNetworkNodeContainerBlockEntity<?> blockEntity) {
        // Detectors return 1, so they skip the gate and are checked on every tick.
        if (blockEntity instanceof DetectorBlockEntity) {
            return 1;
        }
        if (!ArcadiaConfig.MODULE_REFINED_STORAGE_ENABLED.get()
                || !ArcadiaConfig.REFINED_STORAGE.activenessCheckCoalescing.get()) {
            return 1;
        }
        // Math.max clamps the configured value: for example, 0 or -3 becomes 1, which turns
        // coalescing off, while 4 sends the gate an interval of 4.
        return Math.max(1, ArcadiaConfig.REFINED_STORAGE.activenessCheckInterval.get());
    }
}
