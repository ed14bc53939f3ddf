/** Stand-in for Minecraft's RegistryOps: registry-aware ops delegating to a format's ops. */
package net.minecraft.resources;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.stream.Stream;

import net.minecraft.core.HolderLookup;

/**
 * Only the listed methods reach the delegate; others, such as createBoolean, run the DynamicOps
 * defaults over them, whereas the game's RegistryOps forwards nearly every call.
 */
public final class RegistryOps<T> implements DynamicOps<T> {
    private final DynamicOps<T> delegate;
    private final HolderLookup.Provider lookupProvider;

    private RegistryOps(DynamicOps<T> delegate, HolderLookup.Provider lookupProvider) {
        this.delegate = delegate;
        this.lookupProvider = lookupProvider;
    }

    public static <T> RegistryOps<T> create(DynamicOps<T> delegate, HolderLookup.Provider lookupProvider) {
        return new RegistryOps<>(delegate, lookupProvider);
    }

    public HolderLookup.Provider lookupProvider() { return lookupProvider; }

    public T empty() { return delegate.empty(); }

    public T createString(String value) { return delegate.createString(value); }

    public T createNumeric(Number value) { return delegate.createNumeric(value); }

    public T createInt(int value) { return delegate.createInt(value); }

    public T createLong(long value) { return delegate.createLong(value); }

    public T createMap(Stream<Pair<T, T>> entries) { return delegate.createMap(entries); }

    public T createList(Stream<T> elements) { return delegate.createList(elements); }

    public DataResult<String> getStringValue(T input) { return delegate.getStringValue(input); }

    public DataResult<Number> getNumberValue(T input) { return delegate.getNumberValue(input); }

    public DataResult<Stream<Pair<T, T>>> getMapValues(T input) { return delegate.getMapValues(input); }

    public DataResult<Stream<T>> getStream(T input) { return delegate.getStream(input); }

    public DataResult<T> mergeToMap(T map, T key, T value) { return delegate.mergeToMap(map, key, value); }

    public DataResult<T> mergeToList(T list, T value) { return delegate.mergeToList(list, value); }
}
