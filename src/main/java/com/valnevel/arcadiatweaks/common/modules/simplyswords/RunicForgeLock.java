/*
 * Stores a locked awakening level for SimplySwords items as an integer key in the stack's custom
 * data, and reads it back clamped to 0..MAX_LEVEL. get answers 0 when there is no lock.
 * lockImplicitLevel, the only writer here, copies an item's current awakening level into that key.
 * It does so only when the item uses awakening progression, has no lock yet and carries no
 * awakening data component, and it writes the same value to a saved copy when one is given.
 * enabled only reads a config switch and is not checked inside this class.
 */
package com.valnevel.arcadiatweaks.common.modules.simplyswords;

import com.valnevel.arcadiatweaks.common.config.ArcadiaConfig;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.sweenus.simplyswords.api.AwakeningApi;

/**
 * Locked awakening level for SimplySwords awakening progression, stored in the stack's custom data.
 */
public final class RunicForgeLock {
    /**
     * Bound for every level written or read: a stored 12 reads back as 8, and a stored -3 as 0.
     */
    public static final int MAX_LEVEL = 8;

    private static final String KEY = "arcadiatweaks_locked_awakening";
    private static final ResourceLocation AWAKENING_ID =
            ResourceLocation.fromNamespaceAndPath("simplyswords", "awakening");
    /**
     * Looked up from the registry on first need and cached; while the registry has no entry for
     * AWAKENING_ID it stays null and is looked up again on each call.
     */
    private static DataComponentType<?> awakeningType;

    private RunicForgeLock() {}

    public static boolean enabled() {
        return ArcadiaConfig.RUNIC_FORGE_LOCK_ENABLED.get();
    }

    /**
     * Zero means unlocked: it is returned for an empty stack, a stack without custom data, or
     * custom data without the key.
     */
    public static int get(ItemStack stack) {
        if (stack.isEmpty()) {
            return 0;
        }

        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null || !data.contains(KEY)) {
            return 0;
        }

        return Math.clamp(data.copyTag().getInt(KEY), 0, MAX_LEVEL);
    }

    /**
     * For an item without a locked level and without an awakening component, its already-unlocked
     * SimplySwords level becomes its locked level, on the stack and on the saved copy.
     */
    public static void lockImplicitLevel(ItemStack stack, ItemStack savedCopy) {
        // Any existing lock above 0 wins, so a second call never overwrites a level already
        // stored.
        if (!AwakeningApi.usesAwakeningProgression(stack)
                || get(stack) > 0
                || hasAwakeningComponent(stack)) {
            return;
        }

        // The current level is clamped first, so a level 10 is locked as 8; a level of 0 or below
        // writes nothing.
        int implicit = Math.clamp(AwakeningApi.getLevel(stack), 0, MAX_LEVEL);
        if (implicit <= 0) {
            return;
        }

        put(stack, implicit);
        // The saved copy is optional; null or empty skips it, and the stack itself is still
        // written.
        if (savedCopy != null && !savedCopy.isEmpty()) {
            put(savedCopy, implicit);
        }
    }

    private static void put(ItemStack stack, int level) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putInt(KEY, level));
    }

    /**
     * False when the awakening component type is not registered.
     */
    private static boolean hasAwakeningComponent(ItemStack stack) {
        if (awakeningType == null) {
            awakeningType = BuiltInRegistries.DATA_COMPONENT_TYPE.get(AWAKENING_ID);
        }

        return awakeningType != null && stack.has(awakeningType);
    }
}
