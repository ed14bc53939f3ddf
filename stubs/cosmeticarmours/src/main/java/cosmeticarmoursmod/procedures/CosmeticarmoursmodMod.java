/**
 * Stand-in for Cosmetic Armours: its mod class, which registers its items, its procedures' listeners and
 * their advancements, and its advancement procedures, one class each in the shape its generator
 * gives: a player tick that awards the advancement once all of the procedure's items are held.
 */
package cosmeticarmoursmod.procedures;

import static cosmeticarmoursmod.init.CosmeticarmoursmodModItems.*;

import java.util.List;
import java.util.Map;

import net.minecraft.advancements.*;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.*;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@Mod("cosmeticarmoursmod")
public final class CosmeticarmoursmodMod {
    /** Each procedure with the path of the advancement it awards. */
    private static final Map<Class<?>, String> ADVANCEMENTS = Map.of(
            AngelHaloAchivementProcedureProcedure.class, "angel_halo",
            AwokenHaloAdvProdProcedure.class, "awoken_halo",
            ClothAdvProdProcedure.class, "cloth",
            FallenAngelHaloAchievementProcedureProcedure.class, "fallen_angel_halo",
            GloriousCoronationProdProcedure.class, "glorious_coronation",
            GoldenHaloAchievementProcedureProcedure.class, "golden_halo",
            ThreadAdvProdProcedure.class, "thread",
            WingedHaloAchievementProcedureProcedure.class, "winged_halo");

    public CosmeticarmoursmodMod(IEventBus modBus, ModContainer container) {
        REGISTRY.register(modBus);
        ADVANCEMENTS.keySet().forEach(NeoForge.EVENT_BUS::register);
        // Stands in for the advancements of the mod's data pack, one criterion each.
        NeoForge.EVENT_BUS.addListener((ServerStartingEvent event) -> ADVANCEMENTS.values().forEach(path ->
                event.getServer().getAdvancements().add(new AdvancementHolder(
                        ResourceLocation.fromNamespaceAndPath("cosmeticarmoursmod", path), new Advancement(List.of("held"))))));
    }
}

class AngelHaloAchivementProcedureProcedure {
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        execute(event, event.getEntity());
    }

    private static void execute(Event event, Entity entity) {
        if (entity instanceof Player p && (p.getInventory().contains(new ItemStack(ANGEL_HALO.get()))
                & p.getInventory().contains(new ItemStack(ANGEL_WINGS.get()))) && entity instanceof ServerPlayer sp) {
            AdvancementHolder a = sp.server.getAdvancements().get(ResourceLocation.parse("cosmeticarmoursmod:angel_halo"));
            AdvancementProgress ap = sp.getAdvancements().getOrStartProgress(a);
            if (!ap.isDone()) for (String c : ap.getRemainingCriteria()) sp.getAdvancements().award(a, c);
        }
    }
}

class AwokenHaloAdvProdProcedure {
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        execute(event, event.getEntity());
    }

    private static void execute(Event event, Entity entity) {
        if (entity instanceof Player p && (p.getInventory().contains(new ItemStack(AWOKEN_HALO.get()))
                & p.getInventory().contains(new ItemStack(AWOKEN_WINGS.get()))) && entity instanceof ServerPlayer sp) {
            AdvancementHolder a = sp.server.getAdvancements().get(ResourceLocation.parse("cosmeticarmoursmod:awoken_halo"));
            AdvancementProgress ap = sp.getAdvancements().getOrStartProgress(a);
            if (!ap.isDone()) for (String c : ap.getRemainingCriteria()) sp.getAdvancements().award(a, c);
        }
    }
}

class ClothAdvProdProcedure {
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        execute(event, event.getEntity());
    }

    private static void execute(Event event, Entity entity) {
        if (entity instanceof Player p && (p.getInventory().contains(new ItemStack(CLOTH_HOOD.get()))
                & p.getInventory().contains(new ItemStack(CLOTH_ROBE.get()))) && entity instanceof ServerPlayer sp) {
            AdvancementHolder a = sp.server.getAdvancements().get(ResourceLocation.parse("cosmeticarmoursmod:cloth"));
            AdvancementProgress ap = sp.getAdvancements().getOrStartProgress(a);
            if (!ap.isDone()) for (String c : ap.getRemainingCriteria()) sp.getAdvancements().award(a, c);
        }
    }
}

class FallenAngelHaloAchievementProcedureProcedure {
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        execute(event, event.getEntity());
    }

    private static void execute(Event event, Entity entity) {
        if (entity instanceof Player p && (p.getInventory().contains(new ItemStack(FALLEN_ANGEL_HALO.get()))
                & p.getInventory().contains(new ItemStack(FALLEN_ANGEL_WINGS.get()))) && entity instanceof ServerPlayer sp) {
            AdvancementHolder a = sp.server.getAdvancements().get(ResourceLocation.parse("cosmeticarmoursmod:fallen_angel_halo"));
            AdvancementProgress ap = sp.getAdvancements().getOrStartProgress(a);
            if (!ap.isDone()) for (String c : ap.getRemainingCriteria()) sp.getAdvancements().award(a, c);
        }
    }
}

class GloriousCoronationProdProcedure {
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        execute(event, event.getEntity());
    }

    private static void execute(Event event, Entity entity) {
        if (entity instanceof Player p && (p.getInventory().contains(new ItemStack(GLORIOUS_CROWN.get()))
                & p.getInventory().contains(new ItemStack(GLORIOUS_CAPE.get()))) && entity instanceof ServerPlayer sp) {
            AdvancementHolder a = sp.server.getAdvancements().get(ResourceLocation.parse("cosmeticarmoursmod:glorious_coronation"));
            AdvancementProgress ap = sp.getAdvancements().getOrStartProgress(a);
            if (!ap.isDone()) for (String c : ap.getRemainingCriteria()) sp.getAdvancements().award(a, c);
        }
    }
}

class GoldenHaloAchievementProcedureProcedure {
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        execute(event, event.getEntity());
    }

    private static void execute(Event event, Entity entity) {
        if (entity instanceof Player p && (p.getInventory().contains(new ItemStack(GOLDEN_HALO.get()))
                & p.getInventory().contains(new ItemStack(GOLDEN_WINGS.get()))) && entity instanceof ServerPlayer sp) {
            AdvancementHolder a = sp.server.getAdvancements().get(ResourceLocation.parse("cosmeticarmoursmod:golden_halo"));
            AdvancementProgress ap = sp.getAdvancements().getOrStartProgress(a);
            if (!ap.isDone()) for (String c : ap.getRemainingCriteria()) sp.getAdvancements().award(a, c);
        }
    }
}

class ThreadAdvProdProcedure {
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        execute(event, event.getEntity());
    }

    private static void execute(Event event, Entity entity) {
        if (entity instanceof Player p && (p.getInventory().contains(new ItemStack(THREAD_HOOD.get()))
                & p.getInventory().contains(new ItemStack(THREAD_ROBE.get()))) && entity instanceof ServerPlayer sp) {
            AdvancementHolder a = sp.server.getAdvancements().get(ResourceLocation.parse("cosmeticarmoursmod:thread"));
            AdvancementProgress ap = sp.getAdvancements().getOrStartProgress(a);
            if (!ap.isDone()) for (String c : ap.getRemainingCriteria()) sp.getAdvancements().award(a, c);
        }
    }
}

class WingedHaloAchievementProcedureProcedure {
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        execute(event, event.getEntity());
    }

    private static void execute(Event event, Entity entity) {
        if (entity instanceof Player p && (p.getInventory().contains(new ItemStack(WINGED_HALO.get()))
                & p.getInventory().contains(new ItemStack(HALO_WINGS.get()))) && entity instanceof ServerPlayer sp) {
            AdvancementHolder a = sp.server.getAdvancements().get(ResourceLocation.parse("cosmeticarmoursmod:winged_halo"));
            AdvancementProgress ap = sp.getAdvancements().getOrStartProgress(a);
            if (!ap.isDone()) for (String c : ap.getRemainingCriteria()) sp.getAdvancements().award(a, c);
        }
    }
}
