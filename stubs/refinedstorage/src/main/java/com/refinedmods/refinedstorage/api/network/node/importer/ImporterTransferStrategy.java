/** Stand-in for Refined Storage's ImporterTransferStrategy: moves resources from a source into the network. */
package com.refinedmods.refinedstorage.api.network.node.importer;

import com.refinedmods.refinedstorage.api.network.Network;
import com.refinedmods.refinedstorage.api.resource.filter.Filter;
import com.refinedmods.refinedstorage.api.storage.Actor;

public interface ImporterTransferStrategy {
    /** True when something moved. */
    boolean transfer(Filter filter, Actor actor, Network network);
}
