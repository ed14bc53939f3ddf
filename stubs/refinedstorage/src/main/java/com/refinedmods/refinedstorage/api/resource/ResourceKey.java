/** Stand-in for Refined Storage's ResourceKey: a kind of resource (an item, a fluid). */
package com.refinedmods.refinedstorage.api.resource;

public interface ResourceKey {}
