/** Stand-in for Minecraft's DataComponents: the vanilla component types. */
package net.minecraft.core.component;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.CustomData;

public final class DataComponents {
    /**
     * No codec here; Minecraft's custom_data persists via CustomData.CODEC.
     */
    public static final DataComponentType<CustomData> CUSTOM_DATA = Registry.register(
            BuiltInRegistries.DATA_COMPONENT_TYPE, ResourceLocation.withDefaultNamespace("custom_data"),
            DataComponentType.<CustomData>builder().build());

    private DataComponents() {
    }
}
