/*
 * Keeps per-node fields for the coalesced activeness and transmitter-state checks on each network
 * node block entity, and exposes them, together with the shadowed change-ticks counter, through
 * getter and setter pairs. Callers reach them by casting the block entity to
 * ArcadiaRefinedStorageNodeState; no method here holds logic, so when each field is read or
 * written is up to the caller.
 */
package com.valnevel.arcadiatweaks.neoforge.mixin.refinedstorage;

import com.refinedmods.refinedstorage.common.support.network.AbstractBaseNetworkNodeContainerBlockEntity;
import com.valnevel.arcadiatweaks.neoforge.refinedstorage.ArcadiaActivenessDebounce;
import com.valnevel.arcadiatweaks.neoforge.refinedstorage.ArcadiaRefinedStorageNodeState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

/**
 * Gives every network node block entity the state the coalesced activeness check keeps. The
 * change-ticks accessor is RS's own counter, so updateActiveness reads what the ticker sets.
 */
@Mixin(AbstractBaseNetworkNodeContainerBlockEntity.class)
public abstract class NetworkNodeStateMixin implements ArcadiaRefinedStorageNodeState {
    /**
     * Shadowed, not copied, so a write through the setter changes the very value the node's own
     * code reads next.
     */
    @Shadow private int activenessChangeTicks;

    /**
     * Both cooldowns start at 0 on each new block entity; what 0 means is decided by the code that
     * reads them.
     */
    @Unique private int arcadia$activenessCheckCooldown;
    @Unique private int arcadia$transmitterStateCheckCooldown;
    /**
     * Starts at the NEVER_CHECKED sentinel, so a reader can tell a node never checked from one
     * checked at a real tick.
     */
    @Unique private long arcadia$lastActivenessCheckTick = ArcadiaActivenessDebounce.NEVER_CHECKED;

    @Override
    public int arcadia$getActivenessCheckCooldown() {
        return arcadia$activenessCheckCooldown;
    }

    @Override
    public void arcadia$setActivenessCheckCooldown(final int cooldown) {
        arcadia$activenessCheckCooldown = cooldown;
    }

    @Override
    public int arcadia$getTransmitterStateCheckCooldown() {
        return arcadia$transmitterStateCheckCooldown;
    }

    @Override
    public void arcadia$setTransmitterStateCheckCooldown(final int cooldown) {
        arcadia$transmitterStateCheckCooldown = cooldown;
    }

    @Override
    public int arcadia$getActivenessChangeTicks() {
        return activenessChangeTicks;
    }

    @Override
    public void arcadia$setActivenessChangeTicks(final int ticks) {
        activenessChangeTicks = ticks;
    }

    @Override
    public long arcadia$getLastActivenessCheckTick() {
        return arcadia$lastActivenessCheckTick;
    }

    @Override
    public void arcadia$setLastActivenessCheckTick(final long tick) {
        arcadia$lastActivenessCheckTick = tick;
    }
}
