/** Stand-in for Minecraft's AttributeModifier: an id and an amount added to an attribute. */
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.ResourceLocation;

public record AttributeModifier(ResourceLocation id, double amount) {}
