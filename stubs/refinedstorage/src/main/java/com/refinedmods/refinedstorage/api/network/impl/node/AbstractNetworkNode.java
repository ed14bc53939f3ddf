/** Stand-in for Refined Storage's AbstractNetworkNode: a node, its network and whether it is active. */
package com.refinedmods.refinedstorage.api.network.impl.node;

import com.refinedmods.refinedstorage.api.network.Network;

public abstract class AbstractNetworkNode {
    protected Network network;
    private boolean active;

    public Network getNetwork() { return network; }

    public void setNetwork(Network network) { this.network = network; }

    public boolean isActive() { return active; }

    public void setActive(boolean active) { this.active = active; }

    /** The node's work for one tick; none by default. */
    public void doWork() {}
}
