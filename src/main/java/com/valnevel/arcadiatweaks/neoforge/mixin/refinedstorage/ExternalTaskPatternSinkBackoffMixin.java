/*
 * Two injections on the same pattern share state. The HEAD hook decides whether the sink may be
 * asked and stores the tick of an allowed attempt. The RETURN hook then feeds that tick and the
 * method's boolean result into the pattern's ArcadiaIdleBackoff, whose shouldAttempt is keyed on
 * the sink provider.
 */
package com.valnevel.arcadiatweaks.neoforge.mixin.refinedstorage;

import com.refinedmods.refinedstorage.api.autocrafting.task.ExternalPatternSinkProvider;
import com.refinedmods.refinedstorage.api.resource.list.MutableResourceList;
import com.valnevel.arcadiatweaks.common.modules.refinedstorage.RefinedStorageRuntimeFlags;
import com.valnevel.arcadiatweaks.neoforge.refinedstorage.ArcadiaIdleBackoff;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Backoff for external patterns whose sink refuses the inputs: while the backoff does not allow
 * an attempt, acceptsIterationInputs returns false without asking the sink. The result of each
 * attempt that did run is recorded on return.
 */
@Mixin(targets = "com.refinedmods.refinedstorage.api.autocrafting.task.ExternalTaskPattern")
public abstract class ExternalTaskPatternSinkBackoffMixin {

    /**
     * One backoff per pattern instance.
     */
    @Unique
    private final ArcadiaIdleBackoff arcadia$backoff = new ArcadiaIdleBackoff();

    // Tick of the attempt in progress, Long.MIN_VALUE when none was started.
    @Unique
    private long arcadia$attemptTick = Long.MIN_VALUE;

    @Inject(method = "acceptsIterationInputs", at = @At("HEAD"), cancellable = true)
    private void arcadia$skipWhileRefused(MutableResourceList internalStorage, ExternalPatternSinkProvider sinkProvider,
            CallbackInfoReturnable<Boolean> cir) {
        // With the flag off, both the backoff and the pending tick are cleared, and the original
        // method runs unchanged.
        if (!RefinedStorageRuntimeFlags.autocraftingSinkBackoff()) {
            this.arcadia$backoff.reset();
            this.arcadia$attemptTick = Long.MIN_VALUE;
            return;
        }

        long now = RefinedStorageRuntimeFlags.serverTicks();
        if (!this.arcadia$backoff.shouldAttempt(now, sinkProvider)) {
            // The caller sees the same false it would get from a refusing sink, but the sink
            // itself is never asked. The attempt tick stays unset, so nothing is recorded.
            cir.setReturnValue(false);
            return;
        }
        // The tick is stored so that the RETURN hook can record the result against the tick when
        // the attempt began.
        this.arcadia$attemptTick = now;
    }

    @Inject(method = "acceptsIterationInputs", at = @At("RETURN"))
    private void arcadia$recordAttempt(MutableResourceList internalStorage, ExternalPatternSinkProvider sinkProvider,
            CallbackInfoReturnable<Boolean> cir) {
        // Both checks are needed: the marker skips calls that never started an attempt, and the
        // flag check skips recording if the backoff was switched off during the call.
        if (this.arcadia$attemptTick != Long.MIN_VALUE && RefinedStorageRuntimeFlags.autocraftingSinkBackoff()) {
            this.arcadia$backoff.record(
                    this.arcadia$attemptTick,
                    cir.getReturnValueZ(),
                    RefinedStorageRuntimeFlags.idleBackoffMaxTicks()
            );
        }
        // The marker is always cleared so that the next call starts with no pending attempt.
        this.arcadia$attemptTick = Long.MIN_VALUE;
    }
}
