/** Stand-in for Refined Storage's ComponentMap: a network's components by type. */
package com.refinedmods.refinedstorage.api.core.component;

import java.util.Map;

public final class ComponentMap<C> {
    private final Map<Class<? extends C>, C> map;

    public ComponentMap(Map<Class<? extends C>, C> map) { this.map = map; }

    @SuppressWarnings("unchecked")
    public <I extends C> I getComponent(Class<I> componentType) {
        if (!map.containsKey(componentType)) {
            throw new IllegalArgumentException("Component not present: " + componentType);
        }
        return (I) map.get(componentType);
    }
}
