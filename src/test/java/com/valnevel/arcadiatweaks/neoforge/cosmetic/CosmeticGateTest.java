/*
 * Tests CosmeticGate, which wraps the Inventory.contains lookups made by the cosmetic mods' gated
 * procedures. An ItemPresence snapshot, built once per run and kept in a LocalRef, lets a lookup
 * for an item known to be absent skip the inventory scan. CosmeticMixinAudit looks for foreign
 * mixins on watched methods, and a failed audit keeps the gate off. The tests compare advancements
 * and lookup answers with the gate on and off, start a new JVM with a foreign mixin, check
 * selector matching, and check ItemPresence growth and clearing. GATE is shared config and is set
 * back to true after each change.
 */
package com.valnevel.arcadiatweaks.neoforge.cosmetic;

import static com.valnevel.arcadiatweaks.neoforge.cosmetic.CosmeticMixinAudit.*;
import static cosmeticarmoursmod.init.CosmeticarmoursmodModItems.*;
import static cosmeticweaponsmod.init.CosmeticweaponsmodModItems.*;
import static org.junit.jupiter.api.Assertions.*;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;
import com.mojang.authlib.GameProfile;
import com.valnevel.arcadiatweaks.FreshJvm;
import com.valnevel.arcadiatweaks.common.config.ArcadiaConfig;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.*;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.objectweb.asm.*;
import org.objectweb.asm.tree.*;

import standin.server.StandInServer;
import top.theillusivec4.curios.api.CuriosApi;

class CosmeticGateTest {
    /**
     * Shared alias for the config switch, which several tests flip and then restore.
     */
    static final ModConfigSpec.BooleanValue GATE = ArcadiaConfig.COSMETIC.containsPresenceGate;
    /**
     * Each test gets a new instance and so a new server.
     */
    final StandInServer server = StandInServer.start(Path.of(""));

    @TempDir
    Path gameDir;

    @Test
    void proceduresAwardTheSameAdvancementsWithAndWithoutTheGate() {
        // The audit's failure text is the assert message, so a failed audit says why.
        assertTrue(CosmeticGate.auditPassed(), CosmeticGate.auditFailure());
        for (String procedure : CosmeticGate.GATED_PROCEDURES) {
            // Each gated procedure must carry an applied mixin ending in ProcedureMixin; without
            // one the gate would never be reached and the comparison would prove nothing.
            assertTrue(appliedMixins(procedure).keySet().stream().anyMatch(m -> m.endsWith("ProcedureMixin")), procedure);
        }
        long skipped = CosmeticGate.skippedLookups();
        List<Set<String>> gated = awards();
        // The skip counter must rise during the award run, which shows the gate actually skipped
        // at least one scan.
        assertTrue(CosmeticGate.skippedLookups() > skipped);
        // In the order none, all, some: only the player with every item earns the diamond tier and
        // angel halo advancements.
        assertEquals(List.of(Set.of(), Set.of("cosmeticweaponsmod:diamond_tier", "cosmeticarmoursmod:angel_halo"), Set.of()), gated);
        GATE.set(false);
        try {
            // With the gate off, the same players must earn the same advancements.
            assertEquals(gated, awards());
        } finally {
            GATE.set(true);
        }
    }

    /** After one server tick, the advancements of players holding none, all and some of the items. */
    private List<Set<String>> awards() {
        ServerPlayer none = player(), all = player(), some = player();
        // all: scythe in the main inventory, rapier in the offhand, halo in armor slot 3 and wings
        // in the Curios back slot, so every kind of storage is covered.
        all.getInventory().add(new ItemStack(DIAMOND_SCYTHE.get()));
        all.getInventory().offhand.set(0, new ItemStack(DIAMOND_RAPIER.get()));
        all.getInventory().armor.set(3, new ItemStack(ANGEL_HALO.get()));
        CuriosApi.getCuriosInventory(all).orElseThrow().setEquippedCurio("back", 0, new ItemStack(ANGEL_WINGS.get()));
        // some holds a gold rapier and a cloth hood and earns nothing, so a partial match must not
        // award anything.
        some.getInventory().add(new ItemStack(GOLD_RAPIER.get()));
        some.getInventory().add(new ItemStack(CLOTH_HOOD.get()));
        List<ServerPlayer> players = List.of(none, all, some);
        // The players are in the world for exactly one tick and are then removed, so the next call
        // to awards() starts from an empty world.
        players.forEach(server.overworld()::addFreshEntity);
        server.tick();
        players.forEach(server.overworld()::removeEntity);
        // For each player, the ids of all server advancements that player has completed.
        return players.stream().map(p -> server.server().getAdvancements().getAllAdvancements().stream()
                .filter(a -> p.getAdvancements().getOrStartProgress(a).isDone())
                .map(a -> a.id().toString()).collect(Collectors.toSet())).toList();
    }

    @Test
    void laterLookupsAnswerAsTheOriginalAndOnlyMissesSkipTheScan() {
        server.tick(); // makes this thread the server thread
        ServerPlayer player = player();
        player.getInventory().add(new ItemStack(DIAMOND_SCYTHE.get()));
        player.getInventory().offhand.set(0, new ItemStack(IRON_SCYTHE.get()));
        player.getInventory().armor.set(3, new ItemStack(ANGEL_HALO.get()));
        CuriosApi.getCuriosInventory(player).orElseThrow().setEquippedCurio("ring", 0, new ItemStack(IRON_RAPIER.get()));
        // Targets the player holds and lacks, plus an empty stack; the gold scythe and gold rapier
        // are absent.
        List<ItemStack> targets = List.of(new ItemStack(GOLD_SCYTHE.get()), new ItemStack(DIAMOND_SCYTHE.get()),
                new ItemStack(IRON_SCYTHE.get()), new ItemStack(ANGEL_HALO.get()), new ItemStack(IRON_RAPIER.get()),
                new ItemStack(GOLD_RAPIER.get()), ItemStack.EMPTY);
        // The reference answers come from the plain contains, called directly with no gate.
        List<Boolean> original = targets.stream().map(player.getInventory()::contains).toList();
        long skipped = CosmeticGate.skippedLookups(), snapshots = CosmeticGate.snapshots();
        // One run of seven lookups shares one LocalRef, so the snapshot is built once and exactly
        // one lookup is counted as skipped.
        assertEquals(original, lookups(player, targets));
        assertEquals(skipped + 1, CosmeticGate.skippedLookups());
        assertEquals(snapshots + 1, CosmeticGate.snapshots());

        // A client player, the switch off or a failed audit: every lookup runs the original.
        Player client = new Player(server.overworld(), BlockPos.ZERO, 0, new GameProfile(UUID.randomUUID(), "c"));
        assertEquals(targets.stream().map(client.getInventory()::contains).toList(), lookups(client, targets));
        GATE.set(false);
        assertEquals(original, lookups(player, targets));
        GATE.set(true);
        CosmeticGate.setAuditPassedForTesting(false);
        assertEquals(original, lookups(player, targets));
        CosmeticGate.setAuditPassedForTesting(true);
        // None of the client, switched-off or failed-audit runs may add a skip.
        assertEquals(skipped + 1, CosmeticGate.skippedLookups());

        // The broken mode must change at least one answer, which shows these comparisons can
        // detect a gate that answers wrongly.
        CosmeticGate.setBrokenForTesting(true);
        try {
            assertNotEquals(original, lookups(player, targets));
        } finally {
            CosmeticGate.setBrokenForTesting(false);
        }
    }

    private ServerPlayer player() {
        return new ServerPlayer(server.server(), server.overworld(), new GameProfile(UUID.randomUUID(), "p"));
    }

    /** The targets looked up in one run, as the procedure mixins do. */
    private static List<Boolean> lookups(Player player, List<ItemStack> targets) {
        // Starts empty and is shared by every lookup in one call, in the way a local variable
        // would be shared inside one procedure run.
        LocalRef<ItemPresence> presence = new LocalRef<>() {
            ItemPresence value;
            public ItemPresence get() { return value; }
            public void set(ItemPresence v) { value = v; }
        };
        // The wrapped operation calls the real contains with the inventory and the stack, so it
        // gives the original answer.
        Operation<Boolean> original = args -> ((Inventory) args[0]).contains((ItemStack) args[1]);
        return targets.stream().map(t -> CosmeticGate.contains(player.getInventory(), t, original, presence)).toList();
    }

    @Test
    void foreignMixinOnAGatedProcedureTurnsTheGateOffAtStart() throws Exception {
        // root is gameDir/mods and becomes a class-path entry holding the mixin config, the
        // mods.toml and foreign/ProcedureMixin.class.
        Path root = Files.createDirectories(gameDir.resolve("mods/foreign")).getParent();
        Files.writeString(root.resolve("foreign.mixins.json"),
                "{\"minVersion\":\"0.8\",\"package\":\"foreign\",\"mixins\":[\"ProcedureMixin\"]}");
        Files.writeString(Files.createDirectories(root.resolve("META-INF")).resolve("neoforge.mods.toml"),
                "[[mods]]\nmodId=\"foreign\"\n[[mixins]]\nconfig=\"foreign.mixins.json\"\n");
        String procedure = CosmeticGate.GATED_PROCEDURES.get(0);
        // An abstract class with only a @Mixin annotation that targets the first gated procedure
        // is enough for the audit to see a foreign mixin there.
        ClassWriter mixin = new ClassWriter(0);
        mixin.visit(Opcodes.V21, Opcodes.ACC_ABSTRACT, "foreign/ProcedureMixin", null, "java/lang/Object", null);
        AnnotationVisitor annotation = mixin.visitAnnotation("Lorg/spongepowered/asm/mixin/Mixin;", false);
        AnnotationVisitor targets = annotation.visitArray("targets");
        // ASM expects a null name for each element of an annotation array.
        targets.visit(null, procedure);
        targets.visitEnd();
        annotation.visitEnd();
        Files.write(root.resolve("foreign/ProcedureMixin.class"), mixin.toByteArray());
        // The new JVM starts with the extra root on its class path, so the startup audit finds the
        // foreign mixin config.
        String log = start(root);
        assertTrue(log.contains("[cosmetic] Item-presence gate turned off: unexpected Mixin on a method it relies on: "
                + "foreign.ProcedureMixin -> " + procedure), log);
        // The switch itself stays true, but the failed audit keeps the gate off.
        assertTrue(log.contains("presenceGate=true (startup audit passed=false)"), log);
    }

    /** The start command's log, with an extra class-path root. */
    private String start(Path extra) throws Exception {
        String log = FreshJvm.run(gameDir, System.getProperty("java.class.path") + File.pathSeparator + extra,
                "standin.server.StandInServer");
        // A skip message would mean the gate was never set up, and the audit lines checked
        // afterwards would then prove nothing.
        assertFalse(log.contains("[cosmetic] Skipping") || log.contains("[cosmetic] Presence gate skipped"), log);
        return log;
    }

    @Test
    void auditReportsForeignHooksOnWatchedMethodsOnly() {
        ClassNode foreign = new ClassNode();
        // An @Overwrite of isEmpty()Z counts as a hook by itself, with no injection selector.
        MethodNode overwrite = new MethodNode(0, "isEmpty", "()Z", null, null);
        overwrite.invisibleAnnotations = List.of(new AnnotationNode("Lorg/spongepowered/asm/mixin/Overwrite;"));
        foreign.methods = List.of(hook("contains"), hook("add"), hook("Lnet/minecraft/world/item/ItemStack;is*"), overwrite);
        // Against the Inventory lists only the contains hook is reported; against the ItemStack
        // lists the is* selector and the isEmpty overwrite are reported, the overwrite shown with
        // its descriptor.
        assertEquals(List.of("a.Foreign -> contains"),
                findUnexpected(Map.of("a/Foreign", foreign), INVENTORY_WATCHED, INVENTORY_ALLOWED));
        assertEquals(List.of("a.Foreign -> Lnet/minecraft/world/item/ItemStack;is*", "a.Foreign -> isEmpty()Z"),
                findUnexpected(Map.of("a/Foreign", foreign), ITEM_STACK_WATCHED, ITEM_STACK_ALLOWED));
        // Curios' MixinInventory and classes under com.valnevel.arcadiatweaks are not reported,
        // even with hooks on watched methods.
        assertEquals(List.of(), findUnexpected(Map.of("top.theillusivec4.curios.mixin.core.MixinInventory", foreign,
                "com.valnevel.arcadiatweaks.Own", foreign), INVENTORY_WATCHED, INVENTORY_ALLOWED));
        // Unreadable selectors count as hooks; another overload or a blank does not.
        assertEquals(List.of(true, true, true, true, false, false), Stream.of("desc:x", "*", "cont?ins",
                "net/minecraft/Foo", "contains(I)Z", " ").map(sel -> matchesWatched(sel, INVENTORY_WATCHED)).toList());
        // Slash names come back dotted, and the mod's own class is left out.
        assertEquals(List.of("a.Foreign"), findForeign(List.of("a/Foreign", "com.valnevel.arcadiatweaks.Own")));
    }

    private static MethodNode hook(String selector) {
        MethodNode method = new MethodNode(0, "h", "()V", null, null);
        AnnotationNode inject = new AnnotationNode("Lorg/spongepowered/asm/mixin/injection/Inject;");
        // ASM keeps annotation values as a flat list of alternating names and values, so the
        // selector list is the value paired with "method".
        inject.values = List.of("method", List.of(selector));
        method.visibleAnnotations = List.of(inject);
        return method;
    }

    @Test
    void presenceGrowsPastHalfFullForgetsOnClearAndMisses() {
        // Starts with capacity 64; growth is checked from the capacity after each add.
        ItemPresence presence = new ItemPresence(64);
        List<Object> items = Stream.generate(Object::new).limit(65).toList();
        items.subList(0, 64).forEach(presence::add);
        // Worked case: 64 distinct items fill exactly half of 128 slots, and adding a duplicate
        // does not raise the size, so the capacity stays 128.
        presence.add(items.get(0));
        assertEquals(128, presence.capacity());
        // The 65th distinct item takes the size past half of 128, so the capacity doubles to 256.
        presence.add(items.get(64));
        assertEquals(256, presence.capacity());
        assertEquals(65, presence.size());
        assertTrue(items.stream().allMatch(presence::mayContain));
        // A new object and null both give false, so a miss is definite.
        assertFalse(presence.mayContain(new Object()));
        assertFalse(presence.mayContain(null));
        presence.clear();
        assertEquals(0, presence.size());
        // After clear every earlier item misses, so a cleared presence never reports a stale hit.
        assertTrue(items.stream().noneMatch(presence::mayContain));
    }
}
