/** Stand-in for Refined Storage's LazyCopyMutableResourceList: reads a list, copies it on the first write. */
package com.refinedmods.refinedstorage.api.resource.list;

import com.refinedmods.refinedstorage.api.resource.ResourceAmount;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;

import java.util.Collection;
import java.util.Set;

public final class LazyCopyMutableResourceList implements MutableResourceList {
    private MutableResourceList delegate;
    private boolean copied;

    private LazyCopyMutableResourceList(MutableResourceList delegate) { this.delegate = delegate; }

    public static LazyCopyMutableResourceList create(MutableResourceList original) {
        return new LazyCopyMutableResourceList(original);
    }

    private MutableResourceList writable() {
        if (!copied) {
            delegate = delegate.copy();
            copied = true;
        }
        return delegate;
    }

    public OperationResult add(ResourceKey resource, long amount) { return writable().add(resource, amount); }

    public OperationResult remove(ResourceKey resource, long amount) { return writable().remove(resource, amount); }

    public void clear() { writable().clear(); }

    public long get(ResourceKey resource) { return delegate.get(resource); }

    public boolean contains(ResourceKey resource) { return delegate.contains(resource); }

    public Collection<ResourceAmount> copyState() { return delegate.copyState(); }

    public Set<ResourceKey> getAll() { return delegate.getAll(); }

    public boolean isEmpty() { return delegate.isEmpty(); }

    public MutableResourceList copy() { return delegate.copy(); }
}
