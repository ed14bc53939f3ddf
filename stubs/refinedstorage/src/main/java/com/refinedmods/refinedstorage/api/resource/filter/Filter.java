/** Stand-in for Refined Storage's Filter: a node's filtered resources, mode and normalizer. */
package com.refinedmods.refinedstorage.api.resource.filter;

import com.refinedmods.refinedstorage.api.resource.ResourceKey;

import java.util.Set;
import java.util.function.UnaryOperator;

public class Filter {
    private Set<ResourceKey> filters = Set.of();
    private FilterMode mode = FilterMode.BLOCK;
    private UnaryOperator<Object> normalizer = UnaryOperator.identity();

    public void setFilters(Set<ResourceKey> filters) { this.filters = Set.copyOf(filters); }

    public void setMode(FilterMode mode) { this.mode = mode; }

    public void setNormalizer(UnaryOperator<Object> normalizer) { this.normalizer = normalizer; }
}
