/** Stand-in for DataFixerUpper's PrimitiveCodec: a codec for one plain value. */
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

public interface PrimitiveCodec<A> extends Codec<A> {
    <T> DataResult<A> read(DynamicOps<T> ops, T input);

    <T> T write(DynamicOps<T> ops, A value);

    @Override
    default <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
        return read(ops, input).map(value -> Pair.of(value, ops.empty()));
    }

    @Override
    default <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
        // Unlike DataFixerUpper, which passes the written value to ops.mergeToPrimitive, this
        // checks the prefix itself and its error carries no partial result.
        return prefix.equals(ops.empty()) ? DataResult.success(write(ops, input))
                : DataResult.error(() -> "Cannot merge " + input + " into " + prefix);
    }
}
