/*
 * Tests two Accessories patches by comparing each against Accessories' own code. C1 rewrites the
 * merged Inventory handler with AccessoriesContainsSurgery and answers contains through
 * ArcadiaAccessoriesContains.handle. T-A ticks entities with ArcadiaAccessoriesTick.tick instead
 * of AccessoriesEventHandler.onLivingEntityTick. Both patches report themselves as skipped here,
 * so the tests apply them directly. The tick tests build twin entities, change them alike, tick
 * one each way, and compare the StandInLog call log and a full state dump. Shared state: the
 * static server, the slot layout registered before all tests, and the counter x that gives each
 * entity its own position.
 */
package com.valnevel.arcadiatweaks.neoforge.accessories;

import static com.valnevel.arcadiatweaks.neoforge.accessories.AccessoriesContainsSurgery.Result.*;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.authlib.GameProfile;
import com.valnevel.arcadiatweaks.common.config.ArcadiaConfig;
import com.valnevel.arcadiatweaks.common.modules.accessories.AccessoriesTweaks;
import com.valnevel.arcadiatweaks.neoforge.mixin.accessories.AccessoriesHolderImplAccessor;

import io.wispforest.accessories.StandInLog;
import io.wispforest.accessories.api.*;
import io.wispforest.accessories.api.attributes.AccessoryAttributeBuilder;
import io.wispforest.accessories.api.components.AccessoryNestContainerContents;
import io.wispforest.accessories.api.slot.SlotReference;
import io.wispforest.accessories.data.EntitySlotLoader;
import io.wispforest.accessories.impl.*;

import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.*;
import java.util.function.Consumer;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.*;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.*;
import org.objectweb.asm.*;
import org.objectweb.asm.tree.*;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

import standin.server.StandInServer;

/** C1 and T-A: their pins skip them on the stand-in; behind the pins, each keeps Accessories' own answers. */
class AccessoriesTest {
    /**
     * One server for the whole class: every helper places its entities in this overworld.
     */
    static final StandInServer SERVER = StandInServer.start(Path.of(""));
    /**
     * Binary names of the two classes that the custom loader in the C1 test defines itself instead
     * of taking them from its parent.
     */
    static final String INVENTORY = "net.minecraft.world.entity.player.Inventory", HOOK = ArcadiaAccessoriesContains.class.getName();
    /**
     * MOB receives the ring/necklace layout in slots(); BARE is never registered, so its entities
     * have no accessory slots.
     */
    static final EntityType<LivingEntity> MOB = new EntityType<>(LivingEntity::new), BARE = new EntityType<>(LivingEntity::new);
    /**
     * RING gives 1 armor per count; AMULET and POUCH give none, so they change slots without
     * changing armor.
     */
    static final Item RING = item("ring", 1), AMULET = item("amulet", 0), POUCH = item("pouch", 0);
    /**
     * Placement counter: place() moves each new entity to x * 10, so no two entities share an x,
     * and dropped() can match ground items by x alone.
     */
    static int x;
    final ItemStack held = new ItemStack(Items.STONE), worn = new ItemStack(Items.DIAMOND);

    @BeforeAll
    static void slots() {
        // ring gets two slots and necklace one; LinkedHashMap keeps ring first in the registered
        // layout.
        Map<String, Integer> slots = new LinkedHashMap<>(Map.of("ring", 2));
        slots.put("necklace", 1);
        EntitySlotLoader.register(EntityType.PLAYER, slots);
        EntitySlotLoader.register(MOB, slots);
    }

    @AfterAll
    static void playersHaveNoSlots() {
        // Resets the player layout that slots() set; MOB is only used by this class and is left
        // registered.
        EntitySlotLoader.register(EntityType.PLAYER, Map.of());
    }

    @Test
    void c1IsSkippedByItsPinsAndBehindThemContainsAnswersAsBefore() throws Exception {
        // The patch's pins refuse it on this build, so the surgery is applied by hand below.
        assertEquals("skipped, Accessories build changed", AccessoriesTweaks.containsPatchState());
        ClassNode inventory = mergedInventory();
        // A second apply recognises its own earlier change and reports ALREADY_APPLIED instead of
        // rewriting the class again.
        assertEquals(APPLIED, AccessoriesContainsSurgery.apply(inventory));
        assertEquals(ALREADY_APPLIED, AccessoriesContainsSurgery.apply(inventory));
        // The patched class and its own copy of the hook in a loader of their own, defined without a
        // name: the agent then leaves them alone (it would mix Accessories in again over the patch).
        byte[] patched = bytes(inventory);
        // Child-first for exactly two names: Inventory gets the patched bytes and the hook gets
        // its own class-path bytes, while every other name is delegated to the parent. A null name
        // makes defineClass take the name from the bytes.
        ClassLoader loader = new ClassLoader(getClass().getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                synchronized (getClassLoadingLock(name)) {
                    Class<?> loaded = findLoadedClass(name);
                    // A class already defined by this loader is returned as is, since defining the
                    // same name twice in one loader would throw LinkageError.
                    byte[] code = loaded != null ? null : name.equals(INVENTORY) ? patched : name.equals(HOOK) ? resource(HOOK) : null;
                    return code != null ? defineClass(null, code, 0, code.length) : loaded != null ? loaded : super.loadClass(name, resolve);
                }
            }
        };
        Class<?> type = loader.loadClass(INVENTORY);
        ServerPlayer player = player();
        // The copy is an Inventory of the same player, so both it and the real inventory see one
        // Accessories holder; each gets one stone through add.
        Object copy = type.getConstructor(Player.class).newInstance(player);
        player.getInventory().add(held.copy());
        type.getMethod("add", ItemStack.class).invoke(copy, held.copy());
        // The diamond goes only into ring slot 0, so contains can find it only by looking through
        // the accessories.
        slot(player, "ring").setItem(0, worn.copy());
        ItemStack absent = held.copy(); // a stone with data no held stone has
        absent.set(AccessoryNestUtils.NESTED_ACCESSORIES, new AccessoryNestContainerContents(List.of()));
        Method contains = type.getMethod("contains", ItemStack.class);
        // Each expected answer comes from the unpatched Inventory of the parent loader; the
        // stack's text names the case that fails.
        for (ItemStack stack : List.of(held, worn, absent)) {
            assertEquals(player.getInventory().contains(stack), contains.invoke(copy, stack), stack.toString());
        }
        // The hook does run there: its faulty variant (no empty check) counts the worn diamond.
        loader.loadClass(HOOK).getField("faultForTest").setInt(null, 2);
        assertEquals(true, contains.invoke(copy, worn));
    }

    @Test
    void surgeryRefusesAnyOtherShapeAndLeavesTheClassAsItWas() {
        // method() matches by substring, so these partial names find the merged handler and its
        // lambda whatever prefix or suffix they carry.
        String handler = "accessories$extendContainsCheck";
        String lambda = "lambda$extendContainsCheck";
        // Each case changes a fresh merged Inventory, and assertRefused then checks both the
        // reported reason and that apply left the bytes unchanged.
        assertRefused(HANDLER_NOT_FOUND, node -> node.methods.remove(method(node, handler)));
        // Adding the same MethodNode a second time leaves two methods that match the handler name.
        assertRefused(HANDLER_AMBIGUOUS, node -> node.methods.add(method(node, handler)));
        // One NOP changes the handler's instruction sequence without changing what it does, and
        // that alone must be refused.
        assertRefused(HANDLER_SHAPE_CHANGED, node -> method(node, handler).instructions.insert(new InsnNode(Opcodes.NOP)));
        assertRefused(PREDICATE_NOT_FOUND, node -> node.methods.remove(method(node, lambda)));
        // Accessories fixing its predicate (!isEmpty) would make the scan live: no fast path then.
        assertRefused(PREDICATE_CHANGED, node -> ((JumpInsnNode) AccessoriesContainsSurgery.code(method(node, lambda)).get(2))
                .setOpcode(Opcodes.IFNE));
    }

    @Test
    void handleAnswersAsTheOriginalHandlerAndFallsThroughOnTheClientOrSwitchedOff() {
        // A ServerPlayer that supplies its own capability, a new anonymous subclass of
        // AccessoriesCapabilityImpl on every call, so handle is also checked with a capability
        // object other than the one built for the standard player.
        class OwnCapability extends ServerPlayer implements AccessoriesCapability.Provider {
            OwnCapability() {
                super(SERVER.server(), SERVER.overworld(), new GameProfile(UUID.randomUUID(), "own"));
            }

            @Override
            public AccessoriesCapability accessoriesCapability() {
                return new AccessoriesCapabilityImpl(this) {};
            }
        }
        ServerPlayer standard = player();
        for (Player player : List.of(standard, new OwnCapability())) {
            slot(player, "ring").setItem(0, worn.copy());
            // The callback is created cancellable; handle must cancel it exactly when the real
            // contains would answer true for the worn diamond.
            CallbackInfoReturnable<Boolean> cir = new CallbackInfoReturnable<>("contains", true);
            assertTrue(ArcadiaAccessoriesContains.handle(player.getInventory(), worn, cir));
            assertEquals(player.getInventory().contains(worn), cir.isCancelled());
        }
        // On a client player handle returns false and leaves the call to the original code.
        assertFalse(handled(clientPlayer()));
        // The switch is shared config and is put back in finally, so the fast path stays on for
        // the other tests.
        ArcadiaConfig.ACCESSORIES.containsFastPath.set(false);
        try {
            assertFalse(handled(standard));
        } finally {
            ArcadiaConfig.ACCESSORIES.containsFastPath.set(true);
        }
    }

    @Test
    void taIsSkippedByItsPinsAndBehindThemTicksCallForCallAsAccessories() {
        assertEquals("skipped, Accessories build changed", AccessoriesTweaks.tickPatchState());
        // The same sequence runs for a player and for a registered mob; each kind gets two fresh
        // twins, a and b.
        for (EntityType<?> kind : List.of(EntityType.PLAYER, MOB)) {
            LivingEntity a = kind == MOB ? mob(MOB) : player();
            LivingEntity b = kind == MOB ? mob(MOB) : player();
            // Filling both slots must log a replacement followed by a sync; the ring's 1 armor per
            // count then gives a total armor of 1.
            assertTrue(tickBoth(a, b, e -> {
                slot(e, "ring").setItem(0, new ItemStack(RING));
                slot(e, "necklace").setItem(0, new ItemStack(AMULET));
            }).matches(".*REPLACEMENT.*sync.*"));
            assertEquals(1, a.getAttributes().getValue("armor"));
            // A tick with no change must not send a sync.
            assertFalse(tickBoth(a, b, e -> {}).contains("sync"));
            // Growing the ring stack to 2 in place counts as a mutation, not a replacement; 1
            // armor × 2 = 2.
            assertTrue(tickBoth(a, b, e -> slot(e, "ring").getItem(0).setCount(2)).contains("MUTATION"));
            assertEquals(2, b.getAttributes().getValue("armor"));
            tickBoth(a, b, e -> {
                slot(e, "necklace").setItem(0, new ItemStack(AMULET)); // a fresh stack of the same item flags the slot
                slot(e, "necklace").setItem(0, nest(new ItemStack(POUCH), RING));
            });
            // The flag is read only for the same item, so it is still up: this nest change is a replacement.
            assertTrue(tickBoth(a, b, e -> nest(slot(e, "necklace").getItem(0), AMULET)).contains("REPLACEMENT"));
            // Emptying the ring removes its modifier, so armor falls back to 0.
            tickBoth(a, b, e -> slot(e, "ring").setItem(0, ItemStack.EMPTY));
            assertEquals(0, b.getAttributes().getValue("armor"));
            // Only the cosmetic container changed, so the logged dirty sets show cosmetic ring
            // slot 1 and no main-slot change.
            assertTrue(tickBoth(a, b, e -> AccessoriesCapability.get(e).getContainers().get("ring").getCosmeticAccessories().setItem(1, new ItemStack(AMULET)))
                    .contains("dirtyStacks={}, dirtyCosmeticStacks={ring/1=1 test:amulet}"));
            // Loaded from a tag: the stack that fits no slot goes back to the player or to the ground.
            tickBoth(a, b, e -> AccessoriesHolderImpl.of(e).read(Map.of("ring", List.of(new ItemStack(RING), new ItemStack(AMULET), held.copy()))));
            // Ring has two slots: the ring and the amulet fill them and the stone is left over.
            // state(b) includes both ground drops and a player's main items, so the stone is found
            // wherever it went.
            assertTrue(state(b).contains("1 minecraft:stone"), state(b));
        }
    }

    @Test
    void clientDeadAndSlotlessEntitiesTickAsInAccessories() {
        // With true, the twins are live client players with health 1; with false, they are server
        // mobs at health 0.
        for (boolean client : new boolean[] {true, false}) {
            LivingEntity a = client ? clientPlayer() : mob(MOB);
            LivingEntity b = client ? clientPlayer() : mob(MOB);
            a.setHealth(client ? 1 : 0); // the mobs are dead
            b.setHealth(client ? 1 : 0);
            // Ring slot 1 is filled before the tick, so a tick that took the change would set its
            // previous stack.
            String calls = tickBoth(a, b, e -> slot(e, "ring").setItem(1, new ItemStack(RING)));
            // Ticked, but no change taken: the previous stack stays empty.
            assertTrue(calls.contains("tick") && !calls.contains("change"), calls);
            assertTrue(slot(b, "ring").getPreviousItem(1).isEmpty());
        }
        // BARE has no slots, so the ring read from the tag has nowhere to go; a mob is not a
        // player, so it drops to the ground at slotless's x.
        LivingEntity slotless = mob(BARE);
        tickBoth(mob(BARE), slotless, e -> AccessoriesHolderImpl.of(e).read(Map.of("ring", List.of(new ItemStack(RING)))));
        assertEquals("[1 test:ring]", dropped(slotless).toString());
    }

    /** Changes both twins alike, ticks a with Accessories' tick and b with T-A, compares; gives the calls. */
    private static String tickBoth(LivingEntity a, LivingEntity b, Consumer<LivingEntity> change) {
        // Both twins are changed before either ticks, so each tick sees the same starting state.
        change.accept(a);
        change.accept(b);
        // Accessories' tick runs first; its call log is the reference that T-A must match entry
        // for entry.
        String calls = calls(a, AccessoriesEventHandler::onLivingEntityTick);
        assertEquals(calls, calls(b, ArcadiaAccessoriesTick::tick));
        // Matching calls is not enough: slots, previous stacks, armor, invalid stacks and drops
        // must also match.
        assertEquals(state(a), state(b));
        return calls;
    }

    private static String calls(LivingEntity entity, Consumer<LivingEntity> tick) {
        StandInLog.CALLS.clear();
        tick.accept(entity);
        // The twins print differently, so each entity's toString is replaced with E before the two
        // logs are compared.
        return StandInLog.CALLS.toString().replace(entity.toString(), "E");
    }

    /** Stacks and last-tick stacks of every slot, attributes, invalid, dropped and given-back stacks. */
    private static String state(LivingEntity entity) {
        AccessoriesHolderImpl holder = AccessoriesHolderImpl.of(entity);
        StringBuilder state = new StringBuilder();
        // The accessor reaches every slot container of the holder; each index adds its current
        // stack and its last-tick stack, for both main and cosmetic containers.
        for (AccessoriesContainer container : ((AccessoriesHolderImplAccessor) holder).arcadia$getAllSlotContainers().values()) {
            for (ExpandedSimpleContainer stacks : List.of(container.getAccessories(), container.getCosmeticAccessories())) {
                for (int i = 0; i < stacks.getContainerSize(); i++) state.append(stacks.getItem(i)).append('/').append(stacks.getPreviousItem(i));
            }
        }
        // Players also add their main inventory, which is where a stack given back to the player
        // shows up.
        return state.append(entity.getAttributes().getValue("armor")).append(holder.invalidStacks).append(dropped(entity))
                .append(entity instanceof Player player ? player.getInventory().items : "").toString();
    }

    private static List<ItemStack> dropped(Entity entity) {
        List<ItemStack> dropped = new ArrayList<>();
        SERVER.overworld().getAllEntities().forEach(e -> {
            // Matching on x alone relies on place() giving every entity a distinct x.
            if (e instanceof ItemEntity item && item.getX() == entity.getX()) dropped.add(item.getItem());
        });
        return dropped;
    }

    private static ExpandedSimpleContainer slot(LivingEntity entity, String name) {
        return AccessoriesCapability.get(entity).getContainers().get(name).getAccessories();
    }

    private static ItemStack nest(ItemStack stack, Item inner) {
        // The component is set on the given stack itself, so nesting into a stack already in a
        // slot changes that slot's stack in place.
        stack.set(AccessoryNestUtils.NESTED_ACCESSORIES, new AccessoryNestContainerContents(List.of(new ItemStack(inner))));
        return stack;
    }

    private boolean handled(Player player) {
        // Each call gets a fresh cancellable callback; only handle's return value is checked.
        return ArcadiaAccessoriesContains.handle(player.getInventory(), worn, new CallbackInfoReturnable<>("contains", true));
    }

    private static void assertRefused(AccessoriesContainsSurgery.Result expected, Consumer<ClassNode> change) {
        ClassNode node = mergedInventory();
        change.accept(node);
        // The bytes are taken after the change and before apply, so the comparison sees only what
        // apply itself did.
        byte[] before = bytes(node);
        assertEquals(expected, AccessoriesContainsSurgery.apply(node));
        assertArrayEquals(before, bytes(node), expected + " changed the class");
    }

    /** Inventory as Mixin merges it here (Accessories' handler named with its mod id), unpatched. */
    private static ClassNode mergedInventory() {
        // Runs the active Mixin transformer over Inventory's raw class-path bytes; each call
        // parses a new ClassNode, so every test can change its copy freely.
        IMixinTransformer mixin = (IMixinTransformer) MixinEnvironment.getCurrentEnvironment().getActiveTransformer();
        ClassNode node = new ClassNode();
        new ClassReader(mixin.transformClassBytes(INVENTORY, INVENTORY, resource(INVENTORY))).accept(node, 0);
        return node;
    }

    private static byte[] resource(String name) {
        // The binary name becomes a resource path, for example a.B becomes a/B.class, looked up on
        // the system class path.
        try (var in = ClassLoader.getSystemResourceAsStream(name.replace('.', '/') + ".class")) {
            return in.readAllBytes();
        } catch (java.io.IOException e) {
            // A read failure becomes an AssertionError, so the test fails instead of working with
            // missing bytes.
            throw new AssertionError(e);
        }
    }

    private static MethodNode method(ClassNode node, String part) {
        // The first method whose name contains part; orElseThrow fails the test at once if none
        // matches.
        return node.methods.stream().filter(m -> m.name.contains(part)).findFirst().orElseThrow();
    }

    private static byte[] bytes(ClassNode node) {
        // Flag 0 makes ASM compute no frames or maxima, so the bytes are written from the node as
        // it stands.
        ClassWriter writer = new ClassWriter(0);
        node.accept(writer);
        return writer.toByteArray();
    }

    private static ServerPlayer player() {
        return place(new ServerPlayer(SERVER.server(), SERVER.overworld(), new GameProfile(UUID.randomUUID(), "p")));
    }

    private static Player clientPlayer() {
        // A player in a ClientLevel, the client side on which the contains hook and the tick must
        // do nothing of their own.
        return place(new Player(new ClientLevel(Level.OVERWORLD), BlockPos.ZERO, 0, new GameProfile(UUID.randomUUID(), "c")));
    }

    private static LivingEntity mob(EntityType<LivingEntity> type) {
        return place(type.create(SERVER.overworld()));
    }

    private static <T extends LivingEntity> T place(T entity) {
        // Pre-increment: the first entity gets x = 10, the next 20, and so on.
        entity.setPos(++x * 10, 0, 0);
        return entity;
    }

    /** An item that is its own accessory: records its calls and gives `armor` per count. */
    static final class TestItem extends Item implements Accessory {
        final String name;
        final double armor;

        TestItem(String name, double armor) {
            super(new Item.Properties());
            this.name = name;
            this.armor = armor;
        }

        /**
         * The four callbacks log into StandInLog.CALLS, which calls() clears and reads around each
         * tick.
         */
        public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) { StandInLog.record("inventoryTick", stack, entity, slot); }

        public void tick(ItemStack stack, SlotReference slot) { StandInLog.record("tick", stack, slot); }

        public void onEquip(ItemStack stack, SlotReference slot) { StandInLog.record("equip", stack, slot); }

        public void onUnequip(ItemStack stack, SlotReference slot) { StandInLog.record("unequip", stack, slot); }

        public void getModifiers(ItemStack stack, SlotReference slot, AccessoryAttributeBuilder builder) {
            // The modifier id joins the item name with slot.slot(), so the same item in two slots
            // gives two ids; armor × count means a ring stack of 2 adds 2.
            if (armor > 0) builder.addExclusive("armor", new AttributeModifier(ResourceLocation.fromNamespaceAndPath("test", name + slot.slot()), armor * stack.getCount()));
        }
    }

    private static Item item(String name, double armor) {
        // Registered under the test namespace with itself as its accessory, so the slots tick
        // these items directly.
        TestItem item = Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("test", name), new TestItem(name, armor));
        AccessoriesAPI.registerAccessory(item, item);
        return item;
    }
}
