/*
 * Redirects the transfer call inside doWork through a per-node ArcadiaIdleBackoff. shouldAttempt
 * is consulted with the current server tick and the importer's network, and the transfer's own
 * boolean result is what record receives. The setter hooks clear the backoff after any change to
 * the importer's configuration.
 */
package com.valnevel.arcadiatweaks.neoforge.mixin.refinedstorage;

import com.refinedmods.refinedstorage.api.network.Network;
import com.refinedmods.refinedstorage.api.network.impl.node.importer.ImporterNetworkNode;
import com.refinedmods.refinedstorage.api.network.node.importer.ImporterTransferStrategy;
import com.refinedmods.refinedstorage.api.resource.filter.Filter;
import com.refinedmods.refinedstorage.api.storage.Actor;
import com.valnevel.arcadiatweaks.common.modules.refinedstorage.RefinedStorageRuntimeFlags;
import com.valnevel.arcadiatweaks.neoforge.refinedstorage.ArcadiaIdleBackoff;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Idle backoff for importers: the transfer only runs when the backoff allows an attempt, and
 * whether anything moved is recorded afterwards. Changing the transfer strategy, filters,
 * filter mode or normalizer resets the backoff.
 */
@Mixin(ImporterNetworkNode.class)
public abstract class ImporterIdleBackoffMixin {

    /**
     * One backoff per importer node, created together with the node.
     */
    @Unique
    private final ArcadiaIdleBackoff arcadia$backoff = new ArcadiaIdleBackoff();

    @Redirect(
            method = "doWork",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/refinedmods/refinedstorage/api/network/node/importer/ImporterTransferStrategy;transfer(Lcom/refinedmods/refinedstorage/api/resource/filter/Filter;Lcom/refinedmods/refinedstorage/api/storage/Actor;Lcom/refinedmods/refinedstorage/api/network/Network;)Z"
            )
    )
    private boolean arcadia$transferUnlessIdle(ImporterTransferStrategy importerTransferStrategy, Filter filter, Actor actor, Network network) {
        // With the flag off, the state is cleared on every call, so nothing stale remains when the
        // flag is turned back on, and the transfer runs unchanged.
        if (!RefinedStorageRuntimeFlags.importerIdleBackoff()) {
            this.arcadia$backoff.reset();
            return importerTransferStrategy.transfer(filter, actor, network);
        }

        long now = RefinedStorageRuntimeFlags.serverTicks();
        // A skipped tick returns false, exactly like a transfer that moved nothing, and records
        // nothing.
        if (!this.arcadia$backoff.shouldAttempt(now, network)) {
            return false;
        }

        // For example, a transfer returning true is recorded as active at this tick, and false is
        // recorded as idle.
        boolean moved = importerTransferStrategy.transfer(filter, actor, network);
        this.arcadia$backoff.record(now, moved, RefinedStorageRuntimeFlags.idleBackoffMaxTicks());
        return moved;
    }

    /**
     * TAIL runs after each setter body, so the reset follows the new value being stored.
     */
    @Inject(method = {"setTransferStrategy", "setFilters", "setFilterMode", "setNormalizer"},
            at = @At("TAIL"))
    private void arcadia$resetBackoff(CallbackInfo ci) {
        this.arcadia$backoff.reset();
    }
}
