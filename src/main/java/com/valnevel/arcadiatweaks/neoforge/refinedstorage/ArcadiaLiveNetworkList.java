/*
 * Adapts a RootStorage to the MutableResourceList interface without copying it up front. get,
 * contains and the reads built on getAll query the storage on every call, so they reflect later
 * storage changes. add, remove and clear always throw UnsupportedOperationException. A static
 * counter records how many views have been constructed.
 */
package com.valnevel.arcadiatweaks.neoforge.refinedstorage;

import com.refinedmods.refinedstorage.api.resource.ResourceAmount;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import com.refinedmods.refinedstorage.api.resource.list.MutableResourceList;
import com.refinedmods.refinedstorage.api.resource.list.MutableResourceListImpl;
import com.refinedmods.refinedstorage.api.storage.root.RootStorage;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Read-only view of a network's root storage.
 *
 * <p>Reads go straight to the storage. Mutating operations fail fast instead of silently doing nothing.</p>
 */
public final class ArcadiaLiveNetworkList implements MutableResourceList {
    /**
     * Incremented in the constructor, never reset here and read through created().
     */
    private static long created;

    private final RootStorage network;

    public ArcadiaLiveNetworkList(final RootStorage network) {
        this.network = network;
        ++created;
    }

    public static long created() {
        return created;
    }

    @Override
    public long get(final ResourceKey resource) {
        return network.get(resource);
    }

    @Override
    public boolean contains(final ResourceKey resource) {
        return network.contains(resource);
    }

    @Override
    public Collection<ResourceAmount> copyState() {
        // Unlike the other reads, this is an unmodifiable snapshot of the amounts at call time.
        return List.copyOf(network.getAll());
    }

    @Override
    public Set<ResourceKey> getAll() {
        // A new set is built on each call, so the caller may change it without affecting storage.
        // The cost grows with the number of stored resources.
        final Set<ResourceKey> all = new HashSet<>();
        for (final ResourceAmount amount : network.getAll()) {
            all.add(amount.resource());
        }
        return all;
    }

    @Override
    public boolean isEmpty() {
        return network.getAll().isEmpty();
    }

    @Override
    public MutableResourceList copy() {
        // Returns an independent mutable list filled from the current amounts; changes made to it
        // later are not applied to the storage.
        final MutableResourceList copy = MutableResourceListImpl.create();
        network.getAll().forEach(copy::add);
        return copy;
    }

    @Override
    public MutableResourceList.OperationResult add(final ResourceKey resource, final long amount) {
        throw new UnsupportedOperationException("read-only view of the network storage");
    }

    @Override
    public MutableResourceList.OperationResult remove(final ResourceKey resource, final long amount) {
        throw new UnsupportedOperationException("read-only view of the network storage");
    }

    @Override
    public void clear() {
        throw new UnsupportedOperationException("read-only view of the network storage");
    }
}
