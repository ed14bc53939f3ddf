package com.valnevel.arcadiatweaks.neoforge.mixin.accessories;

import net.minecraft.world.entity.player.Inventory;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Ancrage vide de la cible C1 sur {@link Inventory}. Il n'injecte rien :
 * après son application, {@link AccessoriesMixinPlugin} passe la classe cible
 * à {@code AccessoriesContainsSurgery}.
 */
@Mixin(value = Inventory.class, priority = 2000)
public abstract class AccessoriesInventoryAnchorMixin {
}
