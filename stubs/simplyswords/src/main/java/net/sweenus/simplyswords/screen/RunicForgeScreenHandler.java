/** Stand-in for Simply Swords' RunicForgeScreenHandler: slot 0 weapon, 1-2 gems, 3-10 awakening tablets. */
package net.sweenus.simplyswords.screen;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.sweenus.simplyswords.api.AwakeningApi;
import net.sweenus.simplyswords.api.AwakeningFormRegistry;

public class RunicForgeScreenHandler extends AbstractContainerMenu {
    private final Container forge = new SimpleContainer(11);
    private final Player player;
    private final BlockPos pos;
    /** The weapon as it entered the forge. */
    private ItemStack originalStack = ItemStack.EMPTY;

    public RunicForgeScreenHandler(int containerId, Player player, BlockPos pos) {
        super(null, containerId);
        this.player = player;
        this.pos = pos;
        addSlot(new Slot(forge, 0, 0, 0) {
            @Override
            public boolean mayPlace(ItemStack stack) { return AwakeningApi.usesAwakeningProgression(stack); }

            @Override
            public void set(ItemStack stack) {
                super.set(stack);
                if (mayPlace(stack)) {
                    originalStack = stack.copy();
                    extractWeaponContents(stack);
                }
            }
        });
        addSlot(new Slot(forge, 1, 0, 0));
        addSlot(new Slot(forge, 2, 0, 0));
        for (int slot = 3; slot < 11; slot++) {
            addSlot(new TabletSlot(forge, slot, 0, 0));
        }
    }

    /** Spreads the weapon's awakening level into tablets in the forge and leaves the weapon at level 0. */
    private void extractWeaponContents(ItemStack weapon) {
        int tablets = Math.min(AwakeningApi.getLevel(weapon), 8);
        for (int i = 0; i < tablets; i++) {
            forge.setItem(3 + i, new ItemStack(AwakeningApi.RUNIC_TABLET));
        }
        AwakeningApi.setLevel(weapon, 0);
    }

    /** The weapon as it would come out: its level is the number of tablets placed. */
    public ItemStack buildConfiguredPreview(ItemStack weapon) {
        int count = 0;
        for (int slot = 3; slot < 11; slot++) {
            count += forge.getItem(slot).isEmpty() ? 0 : 1;
        }
        ItemStack preview = weapon.copy();
        AwakeningApi.setLevel(preview, count);
        if (player instanceof ServerPlayer serverPlayer) {
            preview = AwakeningFormRegistry.resolvePreview(preview, originalStack, AwakeningApi.getLevel(originalStack),
                    count, serverPlayer, pos);
        }
        return preview;
    }

    public static class TabletSlot extends Slot {
        public TabletSlot(Container container, int slot, int x, int y) { super(container, slot, x, y); }

        @Override
        public boolean mayPlace(ItemStack stack) { return stack.is(AwakeningApi.RUNIC_TABLET); }
    }
}
