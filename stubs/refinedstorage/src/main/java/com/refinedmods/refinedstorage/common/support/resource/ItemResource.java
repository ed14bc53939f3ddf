/** Stand-in for Refined Storage's ItemResource: an item as a storable resource. */
package com.refinedmods.refinedstorage.common.support.resource;

import com.refinedmods.refinedstorage.api.resource.ResourceKey;

import net.minecraft.world.item.Item;

public record ItemResource(Item item) implements ResourceKey {}
