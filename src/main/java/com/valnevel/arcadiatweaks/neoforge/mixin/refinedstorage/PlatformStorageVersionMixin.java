package com.valnevel.arcadiatweaks.neoforge.mixin.refinedstorage;

import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import com.refinedmods.refinedstorage.api.storage.Actor;
import com.refinedmods.refinedstorage.common.storage.PlatformStorage;
import com.valnevel.arcadiatweaks.neoforge.refinedstorage.ArcadiaVersionedStorage;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Gives the disk storages a content version for the save cache, and room for one cached encoding.
 * The limited storages insert through this class, so they are covered too.
 */
@Mixin(PlatformStorage.class)
public abstract class PlatformStorageVersionMixin implements ArcadiaVersionedStorage {
    @Unique private long arcadia$contentVersion;
    @Unique private long arcadia$cachedVersion;
    @Unique private Object arcadia$cachedEncoding;

    /** Only an executed change that moved something changes the contents. */
    @Inject(method = {"insert", "extract"}, at = @At("RETURN"))
    private void arcadia$bumpVersion(final ResourceKey resource, final long amount, final Action action,
            final Actor actor, final CallbackInfoReturnable<Long> cir) {
        if (action == Action.EXECUTE && cir.getReturnValueJ() > 0) {
            arcadia$contentVersion++;
        }
    }

    @Override
    public long arcadia$getContentVersion() {
        return arcadia$contentVersion;
    }

    @Override
    public Object arcadia$getCachedEncoding(final long version) {
        return version == arcadia$cachedVersion ? arcadia$cachedEncoding : null;
    }

    @Override
    public void arcadia$setCachedEncoding(final long version, final Object encoding) {
        arcadia$cachedVersion = version;
        arcadia$cachedEncoding = encoding;
    }
}
