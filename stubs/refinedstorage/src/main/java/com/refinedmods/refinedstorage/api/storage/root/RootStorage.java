/** Stand-in for Refined Storage's RootStorage: a network's storages, seen as one, with a list of their contents. */
package com.refinedmods.refinedstorage.api.storage.root;

import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.resource.ResourceAmount;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import com.refinedmods.refinedstorage.api.resource.list.MutableResourceList;
import com.refinedmods.refinedstorage.api.resource.list.MutableResourceListImpl;
import com.refinedmods.refinedstorage.api.storage.Actor;
import com.refinedmods.refinedstorage.api.storage.Storage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RootStorage {
    private final List<Storage> sources = new ArrayList<>();
    private final MutableResourceList list = MutableResourceListImpl.create();

    public void addSource(Storage source) {
        sources.add(source);
        source.getAll().forEach(list::add);
    }

    public long insert(ResourceKey resource, long amount, Action action, Actor actor) {
        long inserted = 0;
        // Sources are filled in the order they were added; Refined Storage orders a network's
        // storages by priority.
        for (Storage source : sources) { inserted += source.insert(resource, amount - inserted, action, actor); }
        if (action == Action.EXECUTE && inserted > 0) { list.add(resource, inserted); }
        return inserted;
    }

    public long extract(ResourceKey resource, long amount, Action action, Actor actor) {
        long extracted = 0;
        for (Storage source : sources) { extracted += source.extract(resource, amount - extracted, action, actor); }
        if (action == Action.EXECUTE && extracted > 0) { list.remove(resource, extracted); }
        return extracted;
    }

    public long get(ResourceKey resource) { return list.get(resource); }

    public boolean contains(ResourceKey resource) { return list.contains(resource); }

    public Collection<ResourceAmount> getAll() { return list.copyState(); }
}
