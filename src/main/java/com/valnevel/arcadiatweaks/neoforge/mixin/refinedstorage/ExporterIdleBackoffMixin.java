/*
 * Redirects the SchedulingMode.execute call inside doWork so that it passes through a per-node
 * ArcadiaIdleBackoff driven by the server tick and the node's network. ArcadiaExporterActivity
 * collects activity between begin and end, while ExporterTaskActivityMixin marks it from inside
 * each task run, and the collected result is passed to record. The setter hooks clear the backoff
 * state after the node is reconfigured.
 */
package com.valnevel.arcadiatweaks.neoforge.mixin.refinedstorage;

import com.refinedmods.refinedstorage.api.network.impl.node.AbstractNetworkNode;
import com.refinedmods.refinedstorage.api.network.impl.node.exporter.ExporterNetworkNode;
import com.refinedmods.refinedstorage.api.network.node.SchedulingMode;
import com.valnevel.arcadiatweaks.common.modules.refinedstorage.RefinedStorageRuntimeFlags;
import com.valnevel.arcadiatweaks.neoforge.refinedstorage.ArcadiaExporterActivity;
import com.valnevel.arcadiatweaks.neoforge.refinedstorage.ArcadiaIdleBackoff;

import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Idle backoff for exporters: the scheduled tasks only run when the backoff allows an attempt,
 * and whether any task reported activity is recorded afterwards. Changing the transfer strategy,
 * filters or scheduling mode resets the backoff.
 */
@Mixin(ExporterNetworkNode.class)
public abstract class ExporterIdleBackoffMixin extends AbstractNetworkNode {

    /**
     * One backoff per exporter node, created together with the node.
     */
    @Unique
    private final ArcadiaIdleBackoff arcadia$backoff = new ArcadiaIdleBackoff();

    @Redirect(
            method = "doWork",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/refinedmods/refinedstorage/api/network/node/SchedulingMode;execute(Ljava/util/List;)V"
            )
    )
    private void arcadia$executeUnlessIdle(SchedulingMode schedulingMode, List<? extends SchedulingMode.ScheduledTask> tasks) {
        // With the flag off, the state is cleared on every tick, so nothing from an earlier
        // enabled period carries over when the flag is turned back on.
        if (!RefinedStorageRuntimeFlags.exporterIdleBackoff()) {
            this.arcadia$backoff.reset();
            schedulingMode.execute(tasks);
            return;
        }

        long now = RefinedStorageRuntimeFlags.serverTicks();
        // A tick that is not allowed runs no tasks and records nothing.
        if (!this.arcadia$backoff.shouldAttempt(now, this.network)) {
            return;
        }

        // The value returned by begin is handed back to end, so activity is only counted between
        // this pair of calls.
        boolean outerActive = ArcadiaExporterActivity.begin();
        try {
            schedulingMode.execute(tasks);
        } finally {
            // Running in finally, the activity result is recorded even if a task throws.
            boolean active = ArcadiaExporterActivity.end(outerActive);
            // The record uses the same tick that shouldAttempt checked, together with the
            // currently configured maximum delay.
            this.arcadia$backoff.record(now, active, RefinedStorageRuntimeFlags.idleBackoffMaxTicks());
        }
    }

    /**
     * TAIL runs after the setter body, so the reset follows the new value being stored.
     */
    @Inject(method = {"setTransferStrategy", "setFilters", "setSchedulingMode"}, at = @At("TAIL"))
    private void arcadia$resetBackoff(CallbackInfo ci) {
        this.arcadia$backoff.reset();
    }
}
