package com.valnevel.arcadiatweaks.neoforge.mixin.accessories;

import io.wispforest.accessories.api.AccessoriesContainer;
import io.wispforest.accessories.impl.AccessoriesHolderImpl;

import java.util.Map;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Accesseurs sur l'état interne privé du holder d'Accessories
 * ({@code loadedFromTag} et {@code getAllSlotContainers}). Appliqués seulement
 * si le contrôle de build du tick (T-A) passe.
 */
@Mixin(value = AccessoriesHolderImpl.class, remap = false)
public interface AccessoriesHolderImplAccessor {

    /**
     * The field name must match the loadedFromTag field of type Z that tickMismatches checks.
     */
    @Accessor("loadedFromTag")
    boolean arcadia$isLoadedFromTag();

    @Accessor("loadedFromTag")
    void arcadia$setLoadedFromTag(boolean value);

    /**
     * Its return type must match the ()Ljava/util/Map; descriptor that tickMismatches checks.
     */
    @Invoker("getAllSlotContainers")
    Map<String, AccessoriesContainer> arcadia$getAllSlotContainers();
}
