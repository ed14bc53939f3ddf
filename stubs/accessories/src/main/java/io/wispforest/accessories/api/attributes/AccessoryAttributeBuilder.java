/** Stand-in for Accessories' AccessoryAttributeBuilder: attribute modifiers gathered from accessories. */
package io.wispforest.accessories.api.attributes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public final class AccessoryAttributeBuilder {
    private final Map<String, List<AttributeModifier>> modifiers = new HashMap<>();

    public AccessoryAttributeBuilder addExclusive(String attribute, AttributeModifier modifier) {
        modifiers.computeIfAbsent(attribute, a -> new ArrayList<>()).add(modifier);
        return this;
    }

    public Map<String, List<AttributeModifier>> getAttributeModifiers() { return modifiers; }
}
