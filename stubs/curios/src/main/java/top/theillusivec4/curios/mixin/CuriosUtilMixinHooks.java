/** Stand-in for Curios' mixin hooks: whether a player wears a stack like the given one. */
package top.theillusivec4.curios.mixin;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.CuriosApi;

public final class CuriosUtilMixinHooks {
    private CuriosUtilMixinHooks() {}

    public static boolean containsStack(Player player, ItemStack stack) {
        return CuriosApi.getCuriosInventory(player)
                .map(h -> h.findFirstCurio(worn -> !worn.isEmpty() && ItemStack.isSameItemSameComponents(worn, stack)).isPresent())
                .orElse(false);
    }
}
