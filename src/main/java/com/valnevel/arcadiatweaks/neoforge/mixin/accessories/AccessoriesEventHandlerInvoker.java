package com.valnevel.arcadiatweaks.neoforge.mixin.accessories;

import io.wispforest.accessories.api.components.AccessoryNestContainerContents;
import io.wispforest.accessories.api.slot.SlotReference;
import io.wispforest.accessories.impl.AccessoriesEventHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Invoker sur la méthode privée {@code recursiveStackChange} d'Accessories.
 * Appliqué seulement si le contrôle de build du tick (T-A) passe.
 */
@Mixin(value = AccessoriesEventHandler.class, remap = false)
public interface AccessoriesEventHandlerInvoker {

    @Invoker("recursiveStackChange")
    static void arcadia$recursiveStackChange(SlotReference reference,
                                             AccessoryNestContainerContents last,
                                             AccessoryNestContainerContents current) {
        // Mixin replaces this body when the invoker is applied. This line runs only if it is
        // called while the plugin has skipped it.
        throw new AssertionError("Mixin invoker not applied");
    }
}
