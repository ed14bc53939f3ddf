/** Stand-in for Refined Storage's StorageRepositoryImpl: the world's disk storages by id, saved to NBT. */
package com.refinedmods.refinedstorage.common.storage;

import com.mojang.serialization.Codec;
import com.refinedmods.refinedstorage.common.api.storage.SerializableStorage;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;

public class StorageRepositoryImpl {
    private final Map<UUID, SerializableStorage> entries = new LinkedHashMap<>();
    private final Codec<Map<UUID, SerializableStorage>> codec;

    /** The listener marks the world data changed; storages loaded through the codec report to it. */
    public StorageRepositoryImpl(Runnable listener) { this.codec = createCodec(listener); }

    public void set(UUID id, SerializableStorage storage) { entries.put(id, storage); }

    public static Codec<Map<UUID, SerializableStorage>> createCodec(Runnable listener) {
        return new ErrorHandlingMapCodec<>(Codec.STRING.xmap(UUID::fromString, UUID::toString),
                StorageTypes.ITEM.getCodec(listener));
    }

    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        codec.encodeStart(provider.createSerializationContext(NbtOps.INSTANCE), entries).result()
                .ifPresent(storages -> tag.put("storages", storages));
        return tag;
    }
}
