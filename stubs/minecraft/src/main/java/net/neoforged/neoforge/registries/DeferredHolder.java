/** Stand-in for NeoForge's DeferredHolder: a registry entry looked up once it is registered. */
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final Registry<R> registry;
    private final ResourceLocation id;
    private T value;

    protected DeferredHolder(Registry<R> registry, ResourceLocation id) {
        this.registry = registry;
        this.id = id;
    }

    public ResourceLocation getId() { return id; }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        if (value == null) {
            value = (T) registry.get(id);
            if (value == null) {
                throw new NullPointerException("Trying to access unbound value: " + id);
            }
        }
        return value;
    }

    @Override
    public String toString() { return "DeferredHolder{" + id + "}"; }
}
