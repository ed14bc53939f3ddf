/** Stand-in for Refined Storage's MutableResourceListImpl: a map of resource to amount. */
package com.refinedmods.refinedstorage.api.resource.list;

import com.refinedmods.refinedstorage.api.resource.ResourceAmount;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class MutableResourceListImpl implements MutableResourceList {
    private final Map<ResourceKey, Long> entries = new LinkedHashMap<>();

    private MutableResourceListImpl() {}

    public static MutableResourceListImpl create() { return new MutableResourceListImpl(); }

    public OperationResult add(ResourceKey resource, long amount) {
        return new OperationResult(resource, entries.merge(resource, amount, Long::sum), true);
    }

    public OperationResult remove(ResourceKey resource, long amount) {
        long left = Math.max(0, get(resource) - amount);
        if (left == 0) { entries.remove(resource); } else {
            entries.put(resource, left);
        }
        return new OperationResult(resource, left, left > 0);
    }

    public long get(ResourceKey resource) { return entries.getOrDefault(resource, 0L); }

    public boolean contains(ResourceKey resource) { return entries.containsKey(resource); }

    public Collection<ResourceAmount> copyState() {
        return entries.entrySet().stream().map(e -> new ResourceAmount(e.getKey(), e.getValue())).toList();
    }

    public Set<ResourceKey> getAll() { return new LinkedHashSet<>(entries.keySet()); }

    public boolean isEmpty() { return entries.isEmpty(); }

    public MutableResourceList copy() {
        MutableResourceListImpl copy = create();
        copy.entries.putAll(entries);
        return copy;
    }

    public void clear() { entries.clear(); }
}
