/*
 * Reads a map value and throws IllegalArgumentException when the key is absent; a key that is
 * present but mapped to null returns null.
 */
package com.valnevel.arcadiatweaks.neoforge.refinedstorage;

import java.util.Map;

/**
 * Fail-fast component lookup.
 */
public final class ArcadiaComponentLookup {
    private ArcadiaComponentLookup() {}

    @SuppressWarnings("unchecked")
    public static <I> I get(final Map<?, ?> map, final Object componentType) {
        final Object value = map.get(componentType);
        // containsKey runs only after a null read, so a present non-null value costs a single
        // lookup.
        if (value == null && !map.containsKey(componentType)) {
            throw new IllegalArgumentException("Component not present: " + componentType);
        }
        return (I) value;
    }
}
