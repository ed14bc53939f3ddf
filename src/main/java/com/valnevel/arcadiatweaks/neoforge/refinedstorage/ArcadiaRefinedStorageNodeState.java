package com.valnevel.arcadiatweaks.neoforge.refinedstorage;

/**
 * Access contract for the cooldown state injected into Refined Storage network nodes.
 */
public interface ArcadiaRefinedStorageNodeState {
    /**
     * The arcadia$ prefix keeps these accessors apart from the node's own members.
     */
    int arcadia$getActivenessCheckCooldown();
    void arcadia$setActivenessCheckCooldown(int cooldown);

    int arcadia$getTransmitterStateCheckCooldown();
    void arcadia$setTransmitterStateCheckCooldown(int cooldown);

    int arcadia$getActivenessChangeTicks();
    void arcadia$setActivenessChangeTicks(int ticks);

    long arcadia$getLastActivenessCheckTick();
    void arcadia$setLastActivenessCheckTick(long tick);
}
