/** Stand-in for Refined Storage's PlatformStorage: a disk's contents; executed changes run its listener. */
package com.refinedmods.refinedstorage.common.storage;

import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.resource.ResourceAmount;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import com.refinedmods.refinedstorage.api.resource.list.MutableResourceList;
import com.refinedmods.refinedstorage.api.resource.list.MutableResourceListImpl;
import com.refinedmods.refinedstorage.api.storage.Actor;
import com.refinedmods.refinedstorage.common.api.storage.SerializableStorage;

import java.util.Collection;

public class PlatformStorage implements SerializableStorage {
    private final MutableResourceList contents = MutableResourceListImpl.create();
    private final Runnable listener;

    public PlatformStorage(Runnable listener) { this.listener = listener; }

    /** Fills the storage from saved data, which is no change to report. */
    void load(ResourceKey resource, long amount) { contents.add(resource, amount); }

    /**
     * The actor is ignored here; Refined Storage's platform storage records which actor last
     * changed each resource.
     */
    public long insert(ResourceKey resource, long amount, Action action, Actor actor) {
        if (action == Action.EXECUTE && amount > 0) {
            contents.add(resource, amount);
            listener.run();
        }
        return Math.max(0, amount);
    }

    public long extract(ResourceKey resource, long amount, Action action, Actor actor) {
        long extracted = Math.max(0, Math.min(amount, contents.get(resource)));
        if (action == Action.EXECUTE && extracted > 0) {
            contents.remove(resource, extracted);
            listener.run();
        }
        return extracted;
    }

    public Collection<ResourceAmount> getAll() { return contents.copyState(); }

    public long getStored() { return getAll().stream().mapToLong(ResourceAmount::amount).sum(); }
}
