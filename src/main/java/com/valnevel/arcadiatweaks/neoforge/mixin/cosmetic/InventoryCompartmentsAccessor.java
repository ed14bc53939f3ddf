package com.valnevel.arcadiatweaks.neoforge.mixin.cosmetic;

import com.valnevel.arcadiatweaks.neoforge.cosmetic.CosmeticGate;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

/**
 * Exposes {@link Inventory}'s {@code compartments} field through {@link CosmeticGate.CompartmentsView}, so the
 * presence gate can read the inventory's backing lists.
 */
@Mixin(Inventory.class)
public abstract class InventoryCompartmentsAccessor implements CosmeticGate.CompartmentsView {

    /**
     * This is Inventory's own list, returned without a copy, so callers see the live stacks.
     */
    @Shadow @Final private List<NonNullList<ItemStack>> compartments;

    /**
     * CosmeticMixinPlugin always applies this accessor, whether or not any cosmetic mod is
     * installed.
     */
    @Override
    public List<NonNullList<ItemStack>> arcadia$compartments() {
        return compartments;
    }
}
