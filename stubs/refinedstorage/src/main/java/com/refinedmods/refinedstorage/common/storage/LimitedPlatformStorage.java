/** Stand-in for Refined Storage's LimitedPlatformStorage: a disk storage holding at most its capacity. */
package com.refinedmods.refinedstorage.common.storage;

import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import com.refinedmods.refinedstorage.api.storage.Actor;

public class LimitedPlatformStorage extends PlatformStorage {
    private final long capacity;

    public LimitedPlatformStorage(long capacity, Runnable listener) {
        super(listener);
        this.capacity = capacity;
    }

    public long getCapacity() { return capacity; }

    public long insert(ResourceKey resource, long amount, Action action, Actor actor) {
        return super.insert(resource, Math.min(amount, capacity - getStored()), action, actor);
    }
}
