package com.valnevel.arcadiatweaks.neoforge.mixin.copycats;

import com.copycatsplus.copycats.foundation.copycat.multistate.MaterialItemStorage;
import com.valnevel.arcadiatweaks.common.config.ArcadiaConfig;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Keeps multi-state copycat blocks' placed materials when the block entity is invalidated.
 *
 * <p>Suppresses the {@link MaterialItemStorage#clear()} call inside {@code invalidate()} while
 * {@link ArcadiaConfig#COPYCATS_KEEP_MATERIALS_ON_REMOVE} is on; with the switch off the call goes through unchanged.
 */
@Mixin(targets = "com.copycatsplus.copycats.foundation.copycat.multistate.MultiStateCopycatBlockEntity")
public abstract class MultiStateCopycatKeepMaterialsMixin {

    /**
     * Every MaterialItemStorage.clear() call inside invalidate goes through this handler, not only
     * the first.
     */
    @Redirect(method = "invalidate",
            at = @At(value = "INVOKE",
                    target = "Lcom/copycatsplus/copycats/foundation/copycat/multistate/MaterialItemStorage;clear()V"))
    private void arcadia$keepMaterialsOnRemove(MaterialItemStorage storage) {
        if (!keepMaterials()) {
            storage.clear(); // vanilla: materials emptied on removal
        }
        // keepMaterials: the placed materials survive the removal.
    }

    /** Read {@link ArcadiaConfig#COPYCATS_KEEP_MATERIALS_ON_REMOVE} defensively. */
    @Unique
    private static boolean keepMaterials() {
        // Reading the config before it is loaded throws IllegalStateException. That case falls
        // back to keeping materials, the same result as the switch being on.
        try {
            return ArcadiaConfig.COPYCATS_KEEP_MATERIALS_ON_REMOVE.get();
        } catch (IllegalStateException notLoadedYet) {
            return true; // config not loaded yet; keep the materials.
        }
    }
}
