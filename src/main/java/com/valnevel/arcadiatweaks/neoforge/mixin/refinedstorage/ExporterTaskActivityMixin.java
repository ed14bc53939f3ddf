/*
 * Hooks each scheduled exporter task's run so that its outcome reaches ArcadiaExporterActivity,
 * which ExporterIdleBackoffMixin reads around SchedulingMode.execute.
 */
package com.valnevel.arcadiatweaks.neoforge.mixin.refinedstorage;

import com.refinedmods.refinedstorage.api.network.node.exporter.ExporterTransferStrategy;
import com.valnevel.arcadiatweaks.neoforge.refinedstorage.ArcadiaExporterActivity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Reports exporter activity for the idle backoff: a task run counts as active when its last
 * result was EXPORTED or AUTOCRAFTING_STARTED.
 */
@Mixin(targets = "com.refinedmods.refinedstorage.api.network.impl.node.exporter.ExporterNetworkNode$ExporterTask")
public abstract class ExporterTaskActivityMixin {

    /**
     * The task's own result field, read here instead of run's boolean return value.
     */
    @Shadow private ExporterTransferStrategy.Result lastResult;

    @Inject(method = "run", at = @At("RETURN"))
    private void arcadia$reportActivity(CallbackInfoReturnable<Boolean> cir) {
        // Any other result, null included, marks nothing. If several tasks in one execute call
        // export, each of them calls markActive.
        if (this.lastResult == ExporterTransferStrategy.Result.EXPORTED
                || this.lastResult == ExporterTransferStrategy.Result.AUTOCRAFTING_STARTED) {
            ArcadiaExporterActivity.markActive();
        }
    }
}
