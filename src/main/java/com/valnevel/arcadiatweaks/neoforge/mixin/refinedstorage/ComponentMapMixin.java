/*
 * Overwrites getComponent so that each call picks its lookup path from a runtime flag. Both paths
 * read the same shadowed map.
 */
package com.valnevel.arcadiatweaks.neoforge.mixin.refinedstorage;

import com.refinedmods.refinedstorage.api.core.component.ComponentMap;
import com.valnevel.arcadiatweaks.common.modules.refinedstorage.RefinedStorageRuntimeFlags;
import com.valnevel.arcadiatweaks.neoforge.refinedstorage.ArcadiaComponentLookup;

import java.util.Map;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Shadow;

/**
 * Replaces the component lookup with ArcadiaComponentLookup when the single-lookup flag is on;
 * otherwise keeps the containsKey-then-get lookup with its IllegalArgumentException.
 */
@Mixin(ComponentMap.class)
public abstract class ComponentMapMixin<C> {
    @Shadow @Final private Map<Class<? extends C>, C> map;

    @Overwrite
    public <I extends C> I getComponent(Class<I> componentType) {
        if (RefinedStorageRuntimeFlags.singleComponentLookup()) {
            return ArcadiaComponentLookup.get(this.map, componentType);
        }
        // On this path an absent type is reported by an exception rather than by a null return, so
        // a missing component fails loudly.
        if (!this.map.containsKey(componentType)) {
            throw new IllegalArgumentException("Component not present: " + componentType);
        }
        // Unchecked cast: it relies on each key in the map being paired with an instance of that
        // key's class.
        return (I) this.map.get(componentType);
    }
}
