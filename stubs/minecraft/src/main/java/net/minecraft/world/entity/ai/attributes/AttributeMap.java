/** Stand-in for Minecraft's AttributeMap: an entity's attributes (by name), each with its modifiers by id. */
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class AttributeMap {
    private final Map<String, Map<ResourceLocation, AttributeModifier>> modifiers = new HashMap<>();

    public void addTransientAttributeModifiers(Map<String, ? extends Collection<AttributeModifier>> add) {
        add.forEach((attribute, list) -> list.forEach(
                modifier -> modifiers.computeIfAbsent(attribute, a -> new HashMap<>()).put(modifier.id(), modifier)));
    }

    public void removeAttributeModifiers(Map<String, ? extends Collection<AttributeModifier>> remove) {
        remove.forEach((attribute, list) -> list.forEach(
                modifier -> modifiers.getOrDefault(attribute, new HashMap<>()).remove(modifier.id())));
    }

    /** The sum of the attribute's modifiers (base 0). */
    public double getValue(String attribute) {
        return modifiers.getOrDefault(attribute, Map.of()).values().stream().mapToDouble(AttributeModifier::amount).sum();
    }
}
