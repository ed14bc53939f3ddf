/*
 * Decides, for each encode call, whether to return a DataResult stored on an
 * ArcadiaVersionedStorage or to run the wrapped encoder. A stored result is returned only when one
 * exists for the storage's current content version and the current save is not a verification
 * save. Otherwise a fresh encoding is made, compared with the stored one when present, and stored
 * if it succeeded with a value. onSaveStart picks verification saves, and any mismatch or runtime
 * exception switches the cache off for the rest of the process.
 */
package com.valnevel.arcadiatweaks.neoforge.refinedstorage;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.Encoder;
import com.valnevel.arcadiatweaks.ArcadiaTweaks;

import java.util.Objects;
import java.util.Optional;

/**
 * Reuses Refined Storage's own DataResult for an unchanged component.
 *
 * <p>The cached DataResult is RS's encoder output. A periodic verification protects against a missed
 * version bump.</p>
 */
public final class ArcadiaStorageSaveCache {
    /**
     * Once set, it is cleared only by resetForTests, and every later encode goes straight to the
     * delegate.
     */
    private static volatile boolean disabledForSession;
    private static long saveCount;
    /**
     * Set by onSaveStart and read by every encode during that save.
     */
    private static boolean verifyCurrentSave;

    private static long hits;
    private static long misses;
    private static long verifications;

    private ArcadiaStorageSaveCache() {}

    public static void onSaveStart(final int verifyInterval) {
        ++saveCount;
        // With an interval of 10, saves 10, 20 and 30 verify; an interval of 0 or below never
        // verifies.
        verifyCurrentSave = verifyInterval > 0 && saveCount % verifyInterval == 0L;
    }

    @SuppressWarnings("unchecked")
    public static <V, T> DataResult<T> encode(
        final Encoder<V> delegate,
        final V input,
        final DynamicOps<T> ops,
        final T prefix,
        final boolean enabled,
        final boolean cacheableContext) {
        // Any failing condition skips the cache entirely, with no counter changes.
        if (!enabled
            || disabledForSession
            || !cacheableContext
            || !(input instanceof ArcadiaVersionedStorage storage)) {
            return delegate.encode(input, ops, prefix);
        }

        long version;
        DataResult<T> cached;

        boolean usable;
        try {
            version = storage.arcadia$getContentVersion();
            // A null reply is treated as nothing to reuse for this version.
            cached = (DataResult<T>) storage.arcadia$getCachedEncoding(version);
            usable = true;
        } catch (final RuntimeException e) {
            // After a failure the call still encodes fresh and returns that result, but stores
            // nothing.
            fail(e);
            version = 0L;
            cached = null;
            usable = false;
        }

        final boolean verify = verifyCurrentSave;
        // On a verification save even a stored result is encoded again so the two can be compared.
        if (usable && cached != null && !verify) {
            ++hits;
            return cached;
        }

        final DataResult<T> fresh = delegate.encode(input, ops, prefix);

        if (!usable) {
            return fresh;
        }

        try {
            if (cached != null) {
                ++verifications;
                // On a mismatch the fresh result is returned unstored, and the cache is turned
                // off.
                if (!sameResult(cached, fresh)) {
                    mismatch(storage);
                    return fresh;
                }
            } else {
                ++misses;
            }

            // Errors and results without a value are never stored. The version used is the one
            // read before encoding.
            if (isCleanSuccess(fresh)) {
                storage.arcadia$setCachedEncoding(version, fresh);
            }
        } catch (final RuntimeException e) {
            fail(e);
        }

        return fresh;
    }

    private static boolean isCleanSuccess(final DataResult<?> result) {
        return result.isSuccess() && result.result().isPresent();
    }

    private static boolean sameResult(final DataResult<?> cached, final DataResult<?> fresh) {
        final Optional<?> cachedValue = cached.result();
        final Optional<?> freshValue = fresh.result();
        // A failed fresh result, or either side lacking a value, never matches; otherwise the
        // encoded values are compared with equals.
        return fresh.isSuccess() && cachedValue.isPresent() && freshValue.isPresent()
            && Objects.equals(cachedValue.get(), freshValue.get());
    }

    private static void mismatch(final Object storage) {
        // Only the first switch-off logs, so repeated failures produce a single error.
        if (!disabledForSession) {
            disabledForSession = true;
            ArcadiaTweaks.LOGGER.error(
                "[refinedstorage] Storage save cache: the cached encoding of a {} differs from a fresh encoding. "
                    + "The fresh data was written and the cache is off until the next restart. Please report this "
                    + "with the Refined Storage version and its addons.",
                storage.getClass().getSimpleName());
        }
    }

    private static void fail(final RuntimeException e) {
        if (!disabledForSession) {
            disabledForSession = true;
            ArcadiaTweaks.LOGGER.error(
                "[refinedstorage] Storage save cache failed; plain RS encoding is used until the next restart.", e);
        }
    }

    public static boolean isDisabledForSession() {
        return disabledForSession;
    }

    public static void disableForSession(final String reason) {
        if (!disabledForSession) {
            disabledForSession = true;
            ArcadiaTweaks.LOGGER.error("[refinedstorage] Storage save cache turned off: {}", reason);
        }
    }

    public static long hits() {
        return hits;
    }

    public static long misses() {
        return misses;
    }

    public static long verifications() {
        return verifications;
    }

    /**
     * Clears the session switch, the save counter, the verification flag and all three statistics.
     */
    public static void resetForTests() {
        disabledForSession = false;
        saveCount = 0L;
        verifyCurrentSave = false;
        hits = 0L;
        misses = 0L;
        verifications = 0L;
    }
}
