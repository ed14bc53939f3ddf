package com.valnevel.arcadiatweaks.neoforge.refinedstorage;

/**
 * Minimal access contract for Refined Storage's persistent storage mixin.
 */
public interface ArcadiaVersionedStorage {
    long arcadia$getContentVersion();

    /**
     * A null return is treated as a miss and triggers a fresh encoding.
     */
    Object arcadia$getCachedEncoding(long version);

    void arcadia$setCachedEncoding(long version, Object encoding);
}
