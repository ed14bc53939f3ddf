/** Stand-in for Refined Storage's ImporterNetworkNode: runs its transfer strategy each tick while active. */
package com.refinedmods.refinedstorage.api.network.impl.node.importer;

import com.refinedmods.refinedstorage.api.network.impl.node.AbstractNetworkNode;
import com.refinedmods.refinedstorage.api.network.node.importer.ImporterTransferStrategy;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import com.refinedmods.refinedstorage.api.resource.filter.Filter;
import com.refinedmods.refinedstorage.api.resource.filter.FilterMode;
import com.refinedmods.refinedstorage.api.storage.Actor;

import java.util.Set;
import java.util.function.UnaryOperator;

public class ImporterNetworkNode extends AbstractNetworkNode {
    private final Filter filter = new Filter();
    private final Actor actor = Actor.EMPTY;
    private ImporterTransferStrategy transferStrategy;

    public void setTransferStrategy(ImporterTransferStrategy transferStrategy) {
        this.transferStrategy = transferStrategy;
    }

    public void setFilters(Set<ResourceKey> filters) { filter.setFilters(filters); }

    public void setFilterMode(FilterMode mode) { filter.setMode(mode); }

    public void setNormalizer(UnaryOperator<Object> normalizer) { filter.setNormalizer(normalizer); }

    public void doWork() {
        if (network == null || !isActive() || transferStrategy == null) { return; }
        transferStrategy.transfer(filter, actor, network);
    }
}
