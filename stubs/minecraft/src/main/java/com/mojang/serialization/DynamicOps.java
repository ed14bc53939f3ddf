/** Stand-in for DataFixerUpper's DynamicOps: how to build and read one serialized format. */
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.stream.Stream;

public interface DynamicOps<T> {
    T empty();

    T createString(String value);

    T createNumeric(Number value);

    default T createInt(int value) { return createNumeric(value); }

    default T createLong(long value) { return createNumeric(value); }

    T createMap(Stream<Pair<T, T>> entries);

    T createList(Stream<T> elements);

    DataResult<String> getStringValue(T input);

    DataResult<Number> getNumberValue(T input);

    DataResult<Stream<Pair<T, T>>> getMapValues(T input);

    DataResult<Stream<T>> getStream(T input);

    /** Adds key/value to a map (or to the empty value), giving a new map. */
    DataResult<T> mergeToMap(T map, T key, T value);

    /** Adds value to a list (or to the empty value), giving a new list. */
    DataResult<T> mergeToList(T list, T value);
}
