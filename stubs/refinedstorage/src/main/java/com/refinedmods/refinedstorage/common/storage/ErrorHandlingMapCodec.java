/** Stand-in for Refined Storage's ErrorHandlingMapCodec: a map codec that leaves out entries that fail. */
package com.refinedmods.refinedstorage.common.storage;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

public class ErrorHandlingMapCodec<K, V> implements Codec<Map<K, V>> {
    private final Codec<K> keyCodec;
    private final Codec<V> valueCodec;

    public ErrorHandlingMapCodec(Codec<K> keyCodec, Codec<V> valueCodec) {
        this.keyCodec = keyCodec;
        this.valueCodec = valueCodec;
    }

    public <T> DataResult<T> encode(Map<K, V> input, DynamicOps<T> ops, T prefix) {
        DataResult<T> result = DataResult.success(prefix.equals(ops.empty()) ? ops.createMap(Stream.empty()) : prefix);
        for (Map.Entry<K, V> entry : input.entrySet()) {
            DataResult<T> key = keyCodec.encodeStart(ops, entry.getKey());
            DataResult<T> value = valueCodec.encodeStart(ops, entry.getValue());
            if (key.isSuccess() && value.isSuccess()) {
                result = result.flatMap(map -> ops.mergeToMap(map, key.getOrThrow(), value.getOrThrow()));
            }
        }
        return result;
    }

    public <T> DataResult<Pair<Map<K, V>, T>> decode(DynamicOps<T> ops, T input) {
        return ops.getMapValues(input).map(entries -> {
            Map<K, V> map = new LinkedHashMap<>();
            entries.forEach(e -> {
                try {
                    map.put(keyCodec.parse(ops, e.getFirst()).getOrThrow(), valueCodec.parse(ops, e.getSecond()).getOrThrow());
                } catch (RuntimeException broken) {
                    // A broken entry is left out; the others still load.
                }
            });
            return Pair.of(map, ops.empty());
        });
    }
}
