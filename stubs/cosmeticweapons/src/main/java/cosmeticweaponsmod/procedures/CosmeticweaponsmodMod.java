/**
 * Stand-in for Cosmetic Weapons: its mod class, which registers its items, its procedures' listeners and
 * their advancements, and its advancement procedures, one class each in the shape its generator
 * gives: a player tick that awards the advancement once all of the procedure's items are held.
 */
package cosmeticweaponsmod.procedures;

import static cosmeticweaponsmod.init.CosmeticweaponsmodModItems.*;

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

@Mod("cosmeticweaponsmod")
public final class CosmeticweaponsmodMod {
    /** Each procedure with the path of the advancement it awards. */
    private static final Map<Class<?>, String> ADVANCEMENTS = Map.of(
            DiamondTierWeaponAdvProdProcedure.class, "diamond_tier",
            GildedNetheriteTierWeaponAdvProdProcedure.class, "gilded_netherite_tier",
            GoldTierWeaponAdvProdProcedure.class, "gold_tier",
            IronTierWeaponAdvProdProcedure.class, "iron_tier",
            NetheriteTierWeaponAdvProdProcedure.class, "netherite_tier",
            PrismarineWeaponAdvProdProcedure.class, "prismarine",
            RoseGoldWeaponAdvProdProcedure.class, "rose_gold",
            StoneTierWeaponAdvProdProcedure.class, "stone_tier",
            WoodTierWeaponAdvProdProcedure.class, "wood_tier");

    public CosmeticweaponsmodMod(IEventBus modBus, ModContainer container) {
        REGISTRY.register(modBus);
        ADVANCEMENTS.keySet().forEach(NeoForge.EVENT_BUS::register);
        // Stands in for the advancements of the mod's data pack, one criterion each.
        NeoForge.EVENT_BUS.addListener((ServerStartingEvent event) -> ADVANCEMENTS.values().forEach(path ->
                event.getServer().getAdvancements().add(new AdvancementHolder(
                        ResourceLocation.fromNamespaceAndPath("cosmeticweaponsmod", path), new Advancement(List.of("held"))))));
    }
}

class DiamondTierWeaponAdvProdProcedure {
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        execute(event, event.getEntity());
    }

    private static void execute(Event event, Entity entity) {
        if (entity instanceof Player p && (p.getInventory().contains(new ItemStack(DIAMOND_SCYTHE.get()))
                & p.getInventory().contains(new ItemStack(DIAMOND_RAPIER.get()))) && entity instanceof ServerPlayer sp) {
            AdvancementHolder a = sp.server.getAdvancements().get(ResourceLocation.parse("cosmeticweaponsmod:diamond_tier"));
            AdvancementProgress ap = sp.getAdvancements().getOrStartProgress(a);
            if (!ap.isDone()) for (String c : ap.getRemainingCriteria()) sp.getAdvancements().award(a, c);
        }
    }
}

class GildedNetheriteTierWeaponAdvProdProcedure {
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        execute(event, event.getEntity());
    }

    private static void execute(Event event, Entity entity) {
        if (entity instanceof Player p && (p.getInventory().contains(new ItemStack(GILDED_NETHERITE_SCYTHE.get()))
                & p.getInventory().contains(new ItemStack(GILDED_NETHERITE_RAPIER.get()))) && entity instanceof ServerPlayer sp) {
            AdvancementHolder a = sp.server.getAdvancements().get(ResourceLocation.parse("cosmeticweaponsmod:gilded_netherite_tier"));
            AdvancementProgress ap = sp.getAdvancements().getOrStartProgress(a);
            if (!ap.isDone()) for (String c : ap.getRemainingCriteria()) sp.getAdvancements().award(a, c);
        }
    }
}

class GoldTierWeaponAdvProdProcedure {
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        execute(event, event.getEntity());
    }

    private static void execute(Event event, Entity entity) {
        if (entity instanceof Player p && (p.getInventory().contains(new ItemStack(GOLD_SCYTHE.get()))
                & p.getInventory().contains(new ItemStack(GOLD_RAPIER.get()))) && entity instanceof ServerPlayer sp) {
            AdvancementHolder a = sp.server.getAdvancements().get(ResourceLocation.parse("cosmeticweaponsmod:gold_tier"));
            AdvancementProgress ap = sp.getAdvancements().getOrStartProgress(a);
            if (!ap.isDone()) for (String c : ap.getRemainingCriteria()) sp.getAdvancements().award(a, c);
        }
    }
}

class IronTierWeaponAdvProdProcedure {
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        execute(event, event.getEntity());
    }

    private static void execute(Event event, Entity entity) {
        if (entity instanceof Player p && (p.getInventory().contains(new ItemStack(IRON_SCYTHE.get()))
                & p.getInventory().contains(new ItemStack(IRON_RAPIER.get()))) && entity instanceof ServerPlayer sp) {
            AdvancementHolder a = sp.server.getAdvancements().get(ResourceLocation.parse("cosmeticweaponsmod:iron_tier"));
            AdvancementProgress ap = sp.getAdvancements().getOrStartProgress(a);
            if (!ap.isDone()) for (String c : ap.getRemainingCriteria()) sp.getAdvancements().award(a, c);
        }
    }
}

class NetheriteTierWeaponAdvProdProcedure {
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        execute(event, event.getEntity());
    }

    private static void execute(Event event, Entity entity) {
        if (entity instanceof Player p && (p.getInventory().contains(new ItemStack(NETHERITE_SCYTHE.get()))
                & p.getInventory().contains(new ItemStack(NETHERITE_RAPIER.get()))) && entity instanceof ServerPlayer sp) {
            AdvancementHolder a = sp.server.getAdvancements().get(ResourceLocation.parse("cosmeticweaponsmod:netherite_tier"));
            AdvancementProgress ap = sp.getAdvancements().getOrStartProgress(a);
            if (!ap.isDone()) for (String c : ap.getRemainingCriteria()) sp.getAdvancements().award(a, c);
        }
    }
}

class PrismarineWeaponAdvProdProcedure {
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        execute(event, event.getEntity());
    }

    private static void execute(Event event, Entity entity) {
        if (entity instanceof Player p && (p.getInventory().contains(new ItemStack(PRISMARINE_SCYTHE.get()))
                & p.getInventory().contains(new ItemStack(PRISMARINE_RAPIER.get()))) && entity instanceof ServerPlayer sp) {
            AdvancementHolder a = sp.server.getAdvancements().get(ResourceLocation.parse("cosmeticweaponsmod:prismarine"));
            AdvancementProgress ap = sp.getAdvancements().getOrStartProgress(a);
            if (!ap.isDone()) for (String c : ap.getRemainingCriteria()) sp.getAdvancements().award(a, c);
        }
    }
}

class RoseGoldWeaponAdvProdProcedure {
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        execute(event, event.getEntity());
    }

    private static void execute(Event event, Entity entity) {
        if (entity instanceof Player p && (p.getInventory().contains(new ItemStack(ROSE_GOLD_SCYTHE.get()))
                & p.getInventory().contains(new ItemStack(ROSE_GOLD_RAPIER.get()))) && entity instanceof ServerPlayer sp) {
            AdvancementHolder a = sp.server.getAdvancements().get(ResourceLocation.parse("cosmeticweaponsmod:rose_gold"));
            AdvancementProgress ap = sp.getAdvancements().getOrStartProgress(a);
            if (!ap.isDone()) for (String c : ap.getRemainingCriteria()) sp.getAdvancements().award(a, c);
        }
    }
}

class StoneTierWeaponAdvProdProcedure {
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        execute(event, event.getEntity());
    }

    private static void execute(Event event, Entity entity) {
        if (entity instanceof Player p && (p.getInventory().contains(new ItemStack(STONE_SCYTHE.get()))
                & p.getInventory().contains(new ItemStack(STONE_RAPIER.get()))) && entity instanceof ServerPlayer sp) {
            AdvancementHolder a = sp.server.getAdvancements().get(ResourceLocation.parse("cosmeticweaponsmod:stone_tier"));
            AdvancementProgress ap = sp.getAdvancements().getOrStartProgress(a);
            if (!ap.isDone()) for (String c : ap.getRemainingCriteria()) sp.getAdvancements().award(a, c);
        }
    }
}

class WoodTierWeaponAdvProdProcedure {
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        execute(event, event.getEntity());
    }

    private static void execute(Event event, Entity entity) {
        if (entity instanceof Player p && (p.getInventory().contains(new ItemStack(WOODEN_SCYTHE.get()))
                & p.getInventory().contains(new ItemStack(WOODEN_RAPIER.get()))) && entity instanceof ServerPlayer sp) {
            AdvancementHolder a = sp.server.getAdvancements().get(ResourceLocation.parse("cosmeticweaponsmod:wood_tier"));
            AdvancementProgress ap = sp.getAdvancements().getOrStartProgress(a);
            if (!ap.isDone()) for (String c : ap.getRemainingCriteria()) sp.getAdvancements().award(a, c);
        }
    }
}
