/** Stand-in for Simply Swords' AwakeningApi: a weapon's awakening level and the simplyswords:awakening component. */
package net.sweenus.simplyswords.api;

import com.mojang.serialization.Codec;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.sweenus.simplyswords.item.AwakenableItem;

public final class AwakeningApi {
    public static final DataComponentType<Integer> AWAKENING = Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE,
            ResourceLocation.fromNamespaceAndPath("simplyswords", "awakening"),
            DataComponentType.<Integer>builder().persistent(Codec.INT).build());
    public static final Item RUNIC_TABLET = Registry.register(BuiltInRegistries.ITEM,
            ResourceLocation.fromNamespaceAndPath("simplyswords", "runic_tablet"), new Item(new Item.Properties()));

    private AwakeningApi() {
    }

    public static boolean usesAwakeningProgression(ItemStack stack) { return stack.getItem() instanceof AwakenableItem; }

    /** The component's level, else the level the weapon has unlocked by itself. */
    public static int getLevel(ItemStack stack) {
        Integer level = stack.get(AWAKENING);
        return level != null ? level : stack.getItem() instanceof AwakenableItem item ? item.unlockedLevel() : 0;
    }

    public static void setLevel(ItemStack stack, int level) { stack.set(AWAKENING, level); }
}
