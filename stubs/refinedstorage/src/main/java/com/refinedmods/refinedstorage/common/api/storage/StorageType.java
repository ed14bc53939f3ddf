/** Stand-in for Refined Storage's StorageType: creates and (de)serializes one kind of disk storage. */
package com.refinedmods.refinedstorage.common.api.storage;

import com.mojang.serialization.Codec;

public interface StorageType {
    /** A storage without a limit when capacity is null; the listener runs when its contents change. */
    SerializableStorage create(Long capacity, Runnable listener);

    Codec<SerializableStorage> getCodec(Runnable listener);
}
