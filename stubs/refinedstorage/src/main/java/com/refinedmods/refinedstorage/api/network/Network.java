/** Stand-in for Refined Storage's Network: connected nodes sharing components, here its root storage. */
package com.refinedmods.refinedstorage.api.network;

import com.refinedmods.refinedstorage.api.core.component.ComponentMap;
import com.refinedmods.refinedstorage.api.storage.root.RootStorage;

import java.util.HashMap;
import java.util.Map;

public class Network {
    private final ComponentMap<Object> components;

    /**
     * Only a RootStorage component is registered. Asking this network for any other component type
     * throws IllegalArgumentException from ComponentMap.
     */
    public Network(RootStorage storage) {
        Map<Class<?>, Object> map = new HashMap<>();
        map.put(RootStorage.class, storage);
        this.components = new ComponentMap<>(map);
    }

    public <I> I getComponent(Class<I> componentType) { return components.getComponent(componentType); }
}
