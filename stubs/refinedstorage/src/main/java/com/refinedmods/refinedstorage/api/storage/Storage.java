/** Stand-in for Refined Storage's Storage: resources inserted and extracted by amount. */
package com.refinedmods.refinedstorage.api.storage;

import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.resource.ResourceAmount;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;

import java.util.Collection;

public interface Storage {
    /** Returns the amount inserted (or that would be). */
    long insert(ResourceKey resource, long amount, Action action, Actor actor);

    /** Returns the amount extracted (or that would be). */
    long extract(ResourceKey resource, long amount, Action action, Actor actor);

    Collection<ResourceAmount> getAll();

    long getStored();
}
