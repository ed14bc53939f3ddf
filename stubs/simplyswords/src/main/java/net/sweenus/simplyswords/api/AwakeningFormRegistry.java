/** Stand-in for Simply Swords' AwakeningFormRegistry: the form a forge preview takes at its level. */
package net.sweenus.simplyswords.api;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class AwakeningFormRegistry {
    private AwakeningFormRegistry() {
    }

    /** The preview in the form of previewLevel (the stand-in has one form per level: the level itself). */
    public static ItemStack resolvePreview(ItemStack preview, ItemStack base, int baseLevel, int previewLevel,
            ServerPlayer player, BlockPos pos) {
        ItemStack resolved = preview.copy();
        AwakeningApi.setLevel(resolved, previewLevel);
        return resolved;
    }
}
