/** Stand-in for DataFixerUpper's DataResult: a value or an error message. */
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

public sealed interface DataResult<R> permits DataResult.Success, DataResult.Error {
    static <R> DataResult<R> success(R result) { return new Success<>(result); }

    static <R> DataResult<R> error(Supplier<String> message) { return new Error<>(message); }

    Optional<R> result();

    default boolean isSuccess() { return this instanceof Success; }

    @SuppressWarnings("unchecked")
    default <U> DataResult<U> map(Function<? super R, ? extends U> f) {
        return this instanceof Success<R> s ? success(f.apply(s.value())) : (DataResult<U>) this;
    }

    @SuppressWarnings("unchecked")
    default <U> DataResult<U> flatMap(Function<? super R, ? extends DataResult<U>> f) {
        return this instanceof Success<R> s ? f.apply(s.value()) : (DataResult<U>) this;
    }

    default R getOrThrow() {
        if (this instanceof Success<R> s) {
            return s.value();
        }
        throw new IllegalStateException(((Error<R>) this).message());
    }

    record Success<R>(R value) implements DataResult<R> {
        @Override
        public Optional<R> result() { return Optional.ofNullable(value); }
    }

    /**
     * Holds no partial result or lifecycle, unlike DataFixerUpper's Error, so map and flatMap
     * return an error unchanged.
     */
    record Error<R>(Supplier<String> messageSupplier) implements DataResult<R> {
        public String message() { return messageSupplier.get(); }

        @Override
        public Optional<R> result() { return Optional.empty(); }

        @Override
        public String toString() { return "DataResult.Error[" + message() + "]"; }
    }
}
