/** Stand-in for Refined Storage's MutableResourceList: amounts per resource. */
package com.refinedmods.refinedstorage.api.resource.list;

import com.refinedmods.refinedstorage.api.resource.ResourceAmount;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;

import java.util.Collection;
import java.util.Set;

public interface MutableResourceList {
    OperationResult add(ResourceKey resource, long amount);

    default OperationResult add(ResourceAmount amount) { return add(amount.resource(), amount.amount()); }

    /** Removes at most what is there. */
    OperationResult remove(ResourceKey resource, long amount);

    long get(ResourceKey resource);

    boolean contains(ResourceKey resource);

    Collection<ResourceAmount> copyState();

    Set<ResourceKey> getAll();

    boolean isEmpty();

    MutableResourceList copy();

    void clear();

    /** The amount left after the change, and whether the resource is still listed. */
    record OperationResult(ResourceKey resource, long amount, boolean available) {}
}
