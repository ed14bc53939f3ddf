/** Stand-in for Refined Storage's CraftingState: what a crafting calculation sees of the network's storage. */
package com.refinedmods.refinedstorage.api.autocrafting.calculation;

import com.refinedmods.refinedstorage.api.resource.list.LazyCopyMutableResourceList;
import com.refinedmods.refinedstorage.api.resource.list.MutableResourceList;
import com.refinedmods.refinedstorage.api.resource.list.MutableResourceListImpl;
import com.refinedmods.refinedstorage.api.storage.root.RootStorage;

public final class CraftingState {
    private final MutableResourceList storage;

    private CraftingState(MutableResourceList storage) { this.storage = storage; }

    public static CraftingState of(RootStorage rootStorage) {
        MutableResourceList storage = MutableResourceListImpl.create();
        rootStorage.getAll().forEach(storage::add);
        return new CraftingState(LazyCopyMutableResourceList.create(storage));
    }

    public MutableResourceList storage() { return storage; }
}
