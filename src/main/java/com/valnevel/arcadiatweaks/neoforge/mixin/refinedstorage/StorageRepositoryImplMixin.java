/*
 * Hooks Refined Storage's storage repository in two places: the per-storage codec is wrapped in a
 * caching codec, and each save first notifies the save cache. At the start of each save the config
 * is read and the verify interval is passed to the cache. The first time the feature is found
 * enabled, a one-off self-check confirms that item storages expose a content version that moves on
 * insert and extract. If that check fails or throws, the cache is disabled for the session.
 */
package com.valnevel.arcadiatweaks.neoforge.mixin.refinedstorage;

import com.mojang.serialization.Codec;
import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.storage.Actor;
import com.refinedmods.refinedstorage.common.api.storage.SerializableStorage;
import com.refinedmods.refinedstorage.common.storage.StorageRepositoryImpl;
import com.refinedmods.refinedstorage.common.storage.StorageTypes;
import com.refinedmods.refinedstorage.common.support.resource.ItemResource;
import com.valnevel.arcadiatweaks.common.config.ArcadiaConfig;
import com.valnevel.arcadiatweaks.neoforge.refinedstorage.ArcadiaCachingStorageCodec;
import com.valnevel.arcadiatweaks.neoforge.refinedstorage.ArcadiaStorageSaveCache;
import com.valnevel.arcadiatweaks.neoforge.refinedstorage.ArcadiaVersionedStorage;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Items;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(StorageRepositoryImpl.class)
public abstract class StorageRepositoryImplMixin {

    /**
     * Static, so the self-check runs at most once per JVM run, not once per repository; it is set
     * before the check runs, so a failed check is not retried on later saves.
     */
    @Unique
    private static boolean arcadia$selfCheckDone = false;

    // ==================== Wrapper le codec de stockage ====================

    @ModifyArg(
            method = "createCodec",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/refinedmods/refinedstorage/common/storage/ErrorHandlingMapCodec;<init>(Lcom/mojang/serialization/Codec;Lcom/mojang/serialization/Codec;)V"
            ),
            index = 1,
            require = 1
    )
    private static Codec<?> arcadia$wrapStorageCodec(Codec<?> storageCodec) {
        // Replaces the value codec (argument index 1) passed to ErrorHandlingMapCodec inside
        // createCodec; require = 1 makes loading fail if that constructor call is not found.
        return new ArcadiaCachingStorageCodec<>(storageCodec);
    }

    // ==================== Sauvegarde incrémentale ====================

    @Inject(
            method = "save(Lnet/minecraft/nbt/CompoundTag;Lnet/minecraft/core/HolderLookup$Provider;)Lnet/minecraft/nbt/CompoundTag;",
            at = @At("HEAD"),
            require = 1
    )
    private void arcadia$onSaveStart(CompoundTag tag, HolderLookup.Provider registries, CallbackInfoReturnable<CompoundTag> cir) {
        // If either config read throws IllegalStateException or NullPointerException, whatever was
        // assigned before the throw is kept, so an unreadable config leaves the cache off with a
        // verify interval of 0.
        int verifyInterval = 0;
        boolean enabled = false;
        try {
            enabled = ArcadiaConfig.MODULE_REFINED_STORAGE_ENABLED.get()
                    && ArcadiaConfig.REFINED_STORAGE.storageSaveCache.get();
            verifyInterval = ArcadiaConfig.REFINED_STORAGE.storageSaveCacheVerifyInterval.get();
        } catch (IllegalStateException | NullPointerException ignored) {
        }

        // Called on every save, even when the feature is off, so the cache sees each save boundary
        // and the current verify interval.
        ArcadiaStorageSaveCache.onSaveStart(verifyInterval);

        if (enabled && !arcadia$selfCheckDone) {
            arcadia$selfCheckDone = true;
            arcadia$selfCheckVersionTracking();
        }
    }

    // ==================== Auto-diagnostic monde vivant ====================

    @Unique
    private static void arcadia$selfCheckVersionTracking() {
        try {
            // A throwaway item storage of capacity 1000 with an empty change listener, kept local
            // to this method.
            SerializableStorage scratch = StorageTypes.ITEM.create(1000L, () -> {
            });

            if (!(scratch instanceof ArcadiaVersionedStorage versioned)) {
                ArcadiaStorageSaveCache.disableForSession("item disks carry no content version (Mixin not applied).");
                return;
            }

            ItemResource stone = new ItemResource(Items.STONE);

            long start = versioned.arcadia$getContentVersion();
            scratch.insert(stone, 10, Action.EXECUTE, Actor.EMPTY);
            long afterInsert = versioned.arcadia$getContentVersion();
            scratch.extract(stone, 4, Action.EXECUTE, Actor.EMPTY);
            long afterExtract = versioned.arcadia$getContentVersion();
            boolean stored = scratch.getStored() == 6;

            // Worked case: inserting 10 stone and extracting 4 must leave 6 stored, and the
            // version must rise strictly after each step; an unchanged or falling version, or any
            // other count, disables the cache.
            if (afterInsert <= start || afterExtract <= afterInsert || !stored) {
                ArcadiaStorageSaveCache.disableForSession("insert/extract do not move the disk content version.");
            }
        } catch (RuntimeException | LinkageError e) {
            ArcadiaStorageSaveCache.disableForSession("version tracking self-check failed: " + e);
        }
    }
}
