package com.valnevel.arcadiatweaks.neoforge.cosmetic;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;
import com.valnevel.arcadiatweaks.ArcadiaTweaks;
import com.valnevel.arcadiatweaks.common.config.ArcadiaConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

import org.objectweb.asm.tree.ClassNode;

/**
 * Short-cuts the inventory {@code contains} checks of the Cosmetic Weapons and Cosmetic Armours
 * procedures: after a first miss, later lookups in the same run are answered from a snapshot of the
 * items the player holds, and the original check runs only when the item may be present.
 *
 * @see CosmeticMixinAudit
 * @see ItemPresence
 */
public final class CosmeticGate {

        /** Procedure classes whose {@code contains} checks go through the gate. */
        public static final List<String> GATED_PROCEDURES = List.of(
        "cosmeticweaponsmod.procedures.DiamondTierWeaponAdvProdProcedure",
                        "cosmeticweaponsmod.procedures.GildedNetheriteTierWeaponAdvProdProcedure",
                        "cosmeticweaponsmod.procedures.GoldTierWeaponAdvProdProcedure",
                        "cosmeticweaponsmod.procedures.IronTierWeaponAdvProdProcedure",
                        "cosmeticweaponsmod.procedures.NetheriteTierWeaponAdvProdProcedure",
                        "cosmeticweaponsmod.procedures.PrismarineWeaponAdvProdProcedure",
                        "cosmeticweaponsmod.procedures.RoseGoldWeaponAdvProdProcedure",
                        "cosmeticweaponsmod.procedures.StoneTierWeaponAdvProdProcedure",
                        "cosmeticweaponsmod.procedures.WoodTierWeaponAdvProdProcedure",
                        "cosmeticarmoursmod.procedures.AngelHaloAchivementProcedureProcedure",
                        "cosmeticarmoursmod.procedures.AwokenHaloAdvProdProcedure",
                        "cosmeticarmoursmod.procedures.ClothAdvProdProcedure",
                        "cosmeticarmoursmod.procedures.FallenAngelHaloAchievementProcedureProcedure",
                        "cosmeticarmoursmod.procedures.GloriousCoronationProdProcedure",
                        "cosmeticarmoursmod.procedures.GoldenHaloAchievementProcedureProcedure",
                        "cosmeticarmoursmod.procedures.ThreadAdvProdProcedure",
                        "cosmeticarmoursmod.procedures.WingedHaloAchievementProcedureProcedure");

        /**
         * Our own accessor Mixin on {@code Inventory}; if it is missing from the listing, the listing
         * cannot be trusted.
         */
        private static final String OWN_INVENTORY_ACCESSOR = "com.valnevel.arcadiatweaks."
                        + "neoforge.mixin.cosmetic.InventoryCompartmentsAccessor";

        /** The one snapshot, reused for every capture. */
        private static final ItemPresence SNAPSHOT = new ItemPresence(64);

        /** Set by the startup audit; the gate stays off until the audit has passed. */
        private static volatile boolean auditPassed;

        /** Why the audit failed, or null once it passed. */
        private static volatile String auditFailure = "server not started";

        /**
         * Set by runStartupAudit. While false, CuriosPresence is never touched.
         */
        private static boolean curiosLoaded;

        /** When set, the gate skips every lookup, so the self-check can be shown to catch a wrong answer. */
        private static boolean brokenForTesting;

        /**
         * Only incremented on the server thread; readers on other threads may see an older count.
         */
        private static long skippedLookups;
        private static long snapshots;

        private CosmeticGate() {}

        /** Whether the startup audit passed. */
        public static boolean auditPassed() {
                return auditPassed;
        }

        /** Why the gate audit failed, or null. */
        public static String auditFailure() {
                return auditFailure;
        }

        /** Lookups answered false from the snapshot without running the original check. */
        public static long skippedLookups() {
                return skippedLookups;
        }

        /** Number of snapshots captured. */
        public static long snapshots() {
                return snapshots;
        }

        /** Test switch: makes the gate skip every lookup. */
        public static void setBrokenForTesting(boolean broken) {
                brokenForTesting = broken;
        }

        /** Test switch: overrides the audit result. */
        public static void setAuditPassedForTesting(boolean passed) {
                auditPassed = passed;
        }

        /**
         * The membership test a {@code Mixin.contains} is rewritten to. Only a miss on a captured
         * snapshot is trusted to answer false; every other state runs the original unchanged.
         */
        public static boolean contains(Inventory inventory, ItemStack target, Operation<Boolean> original,
                        LocalRef<ItemPresence> presence) {
                // presence lives for one run of the wrapped method and is null until its first
                // lookup.
                ItemPresence cached = presence.get();
                if (cached == null) {
                        // First lookup in this method run: run the original and decide whether later
                        // lookups may use a snapshot.
                        boolean found = original.call(inventory, target);
                        // A hit on the first lookup, or an inactive gate, keeps the whole run on
                        // the original check. PENDING delays the snapshot to the second lookup, so
                        // a run with one lookup never captures one.
                        presence.set(found || !active(inventory) ? ItemPresence.DISABLED : ItemPresence.PENDING);
                        return found;
                }
                // Empty stacks are never recorded in the snapshot, so a miss on an empty target
                // would say nothing.
                if (cached == ItemPresence.DISABLED || target.isEmpty()) {
                        return original.call(inventory, target);
                }
                if (cached == ItemPresence.PENDING) {
                        // Captured once per run and reused for all later lookups in that run.
                        cached = capture(inventory);
                        presence.set(cached);
                }
                // mayContain compares only the Item, so a hit still runs the original to compare
                // the rest of the stack. Only a miss is answered false.
                if (!brokenForTesting && cached.mayContain(target.getItem())) {
                        return original.call(inventory, target);
                }
                skippedLookups++;
                return false;
        }

        /** The gate answers only for server players on the server thread, and only once the audit passed. */
        public static boolean active(Inventory inventory) {
                // A snapshot is only ever captured after this passed, so SNAPSHOT is touched only
                // on the server thread.
                return auditPassed
                                && inventory.player instanceof ServerPlayer player
                                && player.server != null
                                && player.server.isSameThread()
                                && ArcadiaConfig.COSMETIC.containsPresenceGate.get();
        }

        /** Records the items in every inventory compartment, plus every Curios slot when Curios is loaded. */
        static ItemPresence capture(Inventory inventory) {
                // The shared instance is cleared and refilled, so there is no allocation per
                // capture.
                ItemPresence snapshot = SNAPSHOT;
                snapshot.clear();
                // The cast needs our accessor Mixin on Inventory. The audit requires it to be
                // listed before auditPassed can be true.
                for (NonNullList<ItemStack> compartment : ((CompartmentsView) inventory).arcadia$compartments()) {
                        for (int i = 0, n = compartment.size(); i < n; i++) {
                                ItemStack stack = compartment.get(i);
                                if (!stack.isEmpty()) {
                                        snapshot.add(stack.getItem());
                                }
                        }
                }
                if (curiosLoaded) {
                        CuriosPresence.addCurioItems(inventory.player, snapshot);
                }
                snapshots++;
                return snapshot;
        }

        /**
         * Checks that the gate can be trusted: our own accessor is listed on {@code Inventory} and no
         * other Mixin hooks the watched {@code Inventory} and {@code ItemStack} methods, and no foreign
         * Mixin touches a gated procedure. Any problem turns the gate off.
         */
        public static void runStartupAudit() {
                // With no mod list, Curios counts as not loaded.
                curiosLoaded = ModList.get() != null
                                && ModList.get().isLoaded("curios");

                List<String> problems = new ArrayList<>();
                Map<String, ClassNode> onInventory = CosmeticMixinAudit.appliedMixins(CosmeticMixinAudit.INVENTORY);
                // An unreadable listing counts as a problem, not a pass, so the gate stays off.
                if (onInventory == null) {
                        problems.add("cannot list the Mixins applied to Inventory");
                } else if (!onInventory.containsKey(OWN_INVENTORY_ACCESSOR)) {
                        // Our own accessor is missing, so the listing is incomplete.
                        problems.add("Mixins listed for Inventory miss our own accessor, the listing cannot be "
                                        + "trusted: " + onInventory.keySet());
                } else {
                        problems.addAll(CosmeticMixinAudit.findUnexpected(onInventory,
                                        CosmeticMixinAudit.INVENTORY_WATCHED,
                                        CosmeticMixinAudit.INVENTORY_ALLOWED));
                }
                Map<String, ClassNode> onItemStack = CosmeticMixinAudit.appliedMixins(CosmeticMixinAudit.ITEM_STACK);
                if (onItemStack == null) {
                        problems.add("cannot list the Mixins applied to ItemStack");
                } else {
                        problems.addAll(CosmeticMixinAudit.findUnexpected(onItemStack,
                                        CosmeticMixinAudit.ITEM_STACK_WATCHED,
                                        CosmeticMixinAudit.ITEM_STACK_ALLOWED));
                }
                for (String procedure : GATED_PROCEDURES) {
                        Map<String, ClassNode> onProcedure = CosmeticMixinAudit.appliedMixins(procedure);
                        if (onProcedure == null) {
                                continue; // no Mixin listing for this procedure: nothing to check
                        }
                        // Any foreign Mixin on a gated procedure is a problem, whatever it hooks.
                        for (String name : CosmeticMixinAudit.findForeign(onProcedure.keySet())) {
                                problems.add(name + " -> " + procedure);
                        }
                }

                if (problems.isEmpty()) {
                        // auditFailure is written before auditPassed, so a reader that sees the
                        // gate on also sees null here.
                        auditFailure = null;
                        auditPassed = true;
                } else {
                        auditFailure = String.join("; ", problems);
                        auditPassed = false;
                        ArcadiaTweaks.LOGGER.warn(
                                        "[cosmetic] Item-presence gate turned off: unexpected Mixin on a method"
                                                        + " it relies on: {}",
                                        auditFailure);
                }
        }

        /** Exposes an inventory's compartments; our own accessor Mixin gives this to {@code Inventory}. */
        public interface CompartmentsView {
                List<NonNullList<ItemStack>> arcadia$compartments();
        }
}
