/** Stand-in for Curios' per-entity curio inventory. */
package top.theillusivec4.curios.api.type.capability;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;

public interface ICuriosItemHandler {
    /** Walks every curio slot (empty ones included) and returns the first stack the filter accepts. */
    Optional<ItemStack> findFirstCurio(Predicate<ItemStack> filter);

    void setEquippedCurio(String identifier, int index, ItemStack stack);
}
