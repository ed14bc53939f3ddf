/*
 * Wraps a codec so that encoding a value implementing ArcadiaVersionedStorage goes through
 * ArcadiaStorageSaveCache, which may hand back a result stored on that value instead of encoding
 * it again. Decoding, and encoding of any other value, go straight to the wrapped codec. Whether
 * the cache may be used is decided on every encode, from two config flags and from the kind of ops
 * being written to.
 */
package com.valnevel.arcadiatweaks.neoforge.refinedstorage;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.valnevel.arcadiatweaks.common.config.ArcadiaConfig;

import net.minecraft.nbt.EndTag;
import net.minecraft.resources.RegistryOps;

/**
 * Wraps Refined Storage's storage codec so network saves can reuse an unchanged
 * storage's encoded data.
 */
public final class ArcadiaCachingStorageCodec<V> implements Codec<V> {
    private final Codec<V> delegate;

    public ArcadiaCachingStorageCodec(final Codec<V> delegate) {
        this.delegate = delegate;
    }

    @Override
    public <T> DataResult<Pair<V, T>> decode(final DynamicOps<T> ops, final T input) {
        return delegate.decode(ops, input);
    }

    @Override
    public <T> DataResult<T> encode(final V input, final DynamicOps<T> ops, final T prefix) {
        if (!(input instanceof ArcadiaVersionedStorage)) {
            return delegate.encode(input, ops, prefix);
        }
        // The enabled and context flags are only computed for versioned values; the cache itself
        // still falls back to the delegate when either is false.
        return ArcadiaStorageSaveCache.encode(delegate, input, ops, prefix, enabled(),
            isNbtSaveContext(ops, prefix));
    }

    /**
     * True only for RegistryOps whose empty value is the NBT end tag, when the prefix is that same
     * empty value: a top-level NBT encode rather than one into an existing map or another format.
     */
    private static <T> boolean isNbtSaveContext(final DynamicOps<T> ops, final T prefix) {
        final T empty = ops.empty();
        return ops instanceof RegistryOps<?> && empty == EndTag.INSTANCE && prefix == empty;
    }

    private static boolean enabled() {
        try {
            return ArcadiaConfig.MODULE_REFINED_STORAGE_ENABLED.get()
                && ArcadiaConfig.REFINED_STORAGE.storageSaveCache.get();
        } catch (final IllegalStateException | NullPointerException configNotLoaded) {
            return false;
        }
    }

    @Override
    public String toString() {
        return delegate.toString();
    }
}
