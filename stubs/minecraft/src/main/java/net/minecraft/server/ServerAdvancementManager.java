/** Stand-in for Minecraft's ServerAdvancementManager: the loaded advancements by id. */
package net.minecraft.server;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;

public class ServerAdvancementManager {
    private final Map<ResourceLocation, AdvancementHolder> advancements = new HashMap<>();

    public AdvancementHolder get(ResourceLocation id) { return advancements.get(id); }

    public Collection<AdvancementHolder> getAllAdvancements() { return advancements.values(); }

    /** Stand-in for loading one advancement from a data pack. */
    public void add(AdvancementHolder holder) { advancements.put(holder.id(), holder); }
}
