/** Stand-in for Refined Storage's StorageTypes: the item disk type, saved as {stored: {item id: amount}, capacity}. */
package com.refinedmods.refinedstorage.common.storage;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.refinedmods.refinedstorage.common.api.storage.SerializableStorage;
import com.refinedmods.refinedstorage.common.api.storage.StorageType;
import com.refinedmods.refinedstorage.common.support.resource.ItemResource;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class StorageTypes {
    public static final StorageType ITEM = new StorageType() {
        public SerializableStorage create(Long capacity, Runnable listener) {
            return capacity == null ? new PlatformStorage(listener) : new LimitedPlatformStorage(capacity, listener);
        }

        public Codec<SerializableStorage> getCodec(Runnable listener) {
            return new Codec<>() {
                public <T> DataResult<T> encode(SerializableStorage storage, DynamicOps<T> ops, T prefix) {
                    // Only the item id and amount are saved, since this stub's item resource holds
                    // only an item; Refined Storage's item resource also carries data components.
                    T stored = ops.createMap(storage.getAll().stream().map(amount -> Pair.of(
                            ops.createString(BuiltInRegistries.ITEM.getKey(((ItemResource) amount.resource()).item()).toString()),
                            ops.createLong(amount.amount()))));
                    DataResult<T> map = ops.mergeToMap(prefix, ops.createString("stored"), stored);
                    return storage instanceof LimitedPlatformStorage limited
                            ? map.flatMap(m -> ops.mergeToMap(m, ops.createString("capacity"), ops.createLong(limited.getCapacity())))
                            : map;
                }

                /** Malformed data throws; the repository's map codec leaves such an entry out. */
                public <T> DataResult<Pair<SerializableStorage, T>> decode(DynamicOps<T> ops, T input) {
                    Map<String, T> fields = new HashMap<>();
                    ops.getMapValues(input).getOrThrow()
                            .forEach(f -> fields.put(ops.getStringValue(f.getFirst()).getOrThrow(), f.getSecond()));
                    T capacity = fields.get("capacity");
                    PlatformStorage storage = (PlatformStorage) create(
                            capacity == null ? null : ops.getNumberValue(capacity).getOrThrow().longValue(), listener);
                    ops.getMapValues(fields.get("stored")).getOrThrow().forEach(e -> storage.load(
                            new ItemResource(BuiltInRegistries.ITEM.get(ResourceLocation.parse(ops.getStringValue(e.getFirst()).getOrThrow()))),
                            ops.getNumberValue(e.getSecond()).getOrThrow().longValue()));
                    return DataResult.success(Pair.of(storage, ops.empty()));
                }
            };
        }
    };

    private StorageTypes() {}
}
