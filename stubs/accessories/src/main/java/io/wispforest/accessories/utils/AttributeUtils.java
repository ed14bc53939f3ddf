/** Stand-in for Accessories' AttributeUtils: applies an attribute builder to an entity. */
package io.wispforest.accessories.utils;

import io.wispforest.accessories.api.attributes.AccessoryAttributeBuilder;

import net.minecraft.world.entity.LivingEntity;

public final class AttributeUtils {
    private AttributeUtils() {}

    public static void removeTransientAttributeModifiers(LivingEntity entity, AccessoryAttributeBuilder builder) {
        entity.getAttributes().removeAttributeModifiers(builder.getAttributeModifiers());
    }

    public static void addTransientAttributeModifiers(LivingEntity entity, AccessoryAttributeBuilder builder) {
        entity.getAttributes().addTransientAttributeModifiers(builder.getAttributeModifiers());
    }
}
