package com.valnevel.arcadiatweaks.neoforge.mixin.cosmetic;

import com.valnevel.arcadiatweaks.ArcadiaTweaks;
import com.valnevel.arcadiatweaks.neoforge.mixin.ArcadiaMixinTargetInspector;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Version-tolerance gate for the achievement presence gate.
 *
 * <p>A procedure mixin is applied only when its target procedure class exists, the environment (Curios / Accessories
 * {@code Inventory.contains} hooks) is compatible, and its {@code execute} still matches the expected structural
 * signature ({@link ArcadiaMixinTargetInspector}). Everything else is skipped with a warning, leaving the procedure's
 * own scan untouched.
 */
public final class CosmeticMixinPlugin implements IMixinConfigPlugin {

    // The structural signature a procedure's execute must match.
    static final String EXECUTE = "execute";
    /**
     * These strings must stay identical to the method and target strings in the procedure mixins,
     * or the checks and the injections disagree.
     */
    static final String EXECUTE_DESC = "(Lnet/neoforged/bus/api/Event;Lnet/minecraft/world/entity/Entity;)V";
    static final String ON_PLAYER_TICK = "onPlayerTick";
    static final String ON_PLAYER_TICK_DESC = "(Lnet/neoforged/neoforge/event/tick/PlayerTickEvent$Post;)V";
    /**
     * CONTAINS and AWARD use the slash-separated owner.name+descriptor form of ALLOWED_CALLS,
     * unlike the dotted owner names passed to hasMethodCall.
     */
    static final String CONTAINS = "net/minecraft/world/entity/player/Inventory.contains(Lnet/minecraft/world/item/ItemStack;)Z";
    static final String AWARD = "net/minecraft/server/PlayerAdvancements.award(Lnet/minecraft/advancements/AdvancementHolder;Ljava/lang/String;)Z";
    /**
     * Any call in execute outside this set fails onlyCalls, so a procedure that gained a new call
     * is skipped rather than gated.
     */
    static final Set<String> ALLOWED_CALLS = Set.of(
            "net/minecraft/server/level/ServerPlayer.level()Lnet/minecraft/world/level/Level;",
            "net/minecraft/server/level/ServerPlayer.getAdvancements()Lnet/minecraft/server/PlayerAdvancements;",
            "net/minecraft/server/MinecraftServer.getAdvancements()Lnet/minecraft/server/ServerAdvancementManager;",
            "net/minecraft/resources/ResourceLocation.parse(Ljava/lang/String;)Lnet/minecraft/resources/ResourceLocation;",
            "net/minecraft/server/ServerAdvancementManager.get(Lnet/minecraft/resources/ResourceLocation;)Lnet/minecraft/advancements/AdvancementHolder;",
            "net/minecraft/server/PlayerAdvancements.getOrStartProgress(Lnet/minecraft/advancements/AdvancementHolder;)Lnet/minecraft/advancements/AdvancementProgress;",
            "net/minecraft/advancements/AdvancementProgress.isDone()Z",
            "net/minecraft/advancements/AdvancementProgress.getRemainingCriteria()Ljava/lang/Iterable;",
            "java/lang/Iterable.iterator()Ljava/util/Iterator;",
            "java/util/Iterator.hasNext()Z",
            "java/util/Iterator.next()Ljava/lang/Object;",
            "net/minecraft/world/entity/player/Player.getInventory()Lnet/minecraft/world/entity/player/Inventory;",
            "net/neoforged/neoforge/registries/DeferredItem.get()Ljava/lang/Object;",
            "net/minecraft/world/item/ItemStack.<init>(Lnet/minecraft/world/level/ItemLike;)V",
            CONTAINS,
            AWARD
    );

    // Classes whose Inventory.contains hooks must stay compatible for the presence gate to apply.
    static final String CURIOS_INVENTORY_MIXIN = "top.theillusivec4.curios.mixin.core.MixinInventory";
    static final String CURIOS_HOOKS = "top.theillusivec4.curios.mixin.CuriosUtilMixinHooks";
    static final String ACCESSORIES_INVENTORY_MIXIN = "io.wispforest.accessories.mixin.InventoryMixin";
    static final String ITEM_STACK = "net.minecraft.world.item.ItemStack";
    static final String SAME_COMPONENTS_DESC = "(Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/item/ItemStack;)Z";
    static final String CIR_ITEM_STACK_DESC = "(Lnet/minecraft/world/item/ItemStack;Lorg/spongepowered/asm/mixin/injection/callback/CallbackInfoReturnable;)V";

    /** One warning per skipped target (or for the environment), not per mixin. */
    private static final Set<String> LOGGED_SKIPS = new HashSet<>();

    /** Environment probe result, computed at most once per launch. {@code null} = no problem found. */
    private static String environmentProblem;

    /**
     * A separate flag is needed because null is itself a valid cached result meaning no problem
     * was found.
     */
    private static boolean environmentChecked;

    @Override
    public void onLoad(String mixinPackage) {}

    @Override
    public String getRefMapperConfig() {
        // No refmap is supplied by this plugin.
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // The Inventory compartments accessor is not a presence gate, so it is always applied.
        String simpleMixinName = mixinClassName.substring(mixinClassName.lastIndexOf('.') + 1);
        // Only the simple name is compared, so a mixin with this name in any package bypasses
        // every check below.
        if (simpleMixinName.equals("InventoryCompartmentsAccessor")) {
            return true;
        }
        // A missing target is always skipped. It warns only when the owning mod's items class
        // exists, so a mod that is simply absent stays silent.
        if (!ArcadiaMixinTargetInspector.hasClass(targetClassName)) {
            // Only warn when the cosmetic mod itself is installed but lost the class.
            if (modClassesPresent(targetClassName) && LOGGED_SKIPS.add(targetClassName)) {
                ArcadiaTweaks.LOGGER.warn("[cosmetic] Skipping presence gate for {}: class missing in this mod version.",
                        targetClassName);
            }
            return false;
        }
        // The environment is checked before structure, so when it fails no per-procedure structure
        // warnings are logged.
        String problem = environmentProblem();
        if (problem != null) {
            // The "environment" key shares the set with class names, so this warning appears once
            // across all mixins.
            if (LOGGED_SKIPS.add("environment")) {
                ArcadiaTweaks.LOGGER.warn("[cosmetic] Presence gate skipped for all procedures: {}", problem);
            }
            return false;
        }
        if (!procedureCompatible(targetClassName)) {
            if (LOGGED_SKIPS.add(targetClassName)) {
                ArcadiaTweaks.LOGGER.warn("[cosmetic] Skipping presence gate for {}: procedure structure changed.", targetClassName);
            }
            return false;
        }
        return true;
    }

    /**
     * Whether {@code className}'s {@code execute} still matches the structural signature: at least two inventory
     * scans, an {@code isDone} check, an {@code award} call after every scan, and no calls outside {@link #ALLOWED_CALLS}.
     */
    public static boolean procedureCompatible(String className) {
        // The && chain stops at the first failing check. onPlayerTick must exist too, although no
        // mixin here injects into it.
        return ArcadiaMixinTargetInspector.hasMethod(className, EXECUTE, EXECUTE_DESC)
                && ArcadiaMixinTargetInspector.hasMethod(className, ON_PLAYER_TICK, ON_PLAYER_TICK_DESC)
                && ArcadiaMixinTargetInspector.countMethodCalls(className, EXECUTE, EXECUTE_DESC, "net.minecraft.world.entity.player.Inventory", "contains", "(Lnet/minecraft/world/item/ItemStack;)Z") >= 2
                && ArcadiaMixinTargetInspector.hasMethodCall(className, EXECUTE, EXECUTE_DESC, "net.minecraft.advancements.AdvancementProgress", "isDone", "()Z")
                && ArcadiaMixinTargetInspector.hasMethodCall(className, EXECUTE, EXECUTE_DESC, "net.minecraft.server.PlayerAdvancements", "award", "(Lnet/minecraft/advancements/AdvancementHolder;Ljava/lang/String;)Z")
                && ArcadiaMixinTargetInspector.onlyCalls(className, EXECUTE, EXECUTE_DESC, ALLOWED_CALLS)
                && ArcadiaMixinTargetInspector.callsStrictlyBefore(className, EXECUTE, EXECUTE_DESC, CONTAINS, AWARD);
    }

    /**
     * A reason the presence gate must not be applied in this environment, or {@code null} when it is safe.
     * Memoized: the probe runs at most once per launch.
     */
    public static synchronized String environmentProblem() {
        // Synchronized together with the flag, the probe runs once even if several threads call
        // this concurrently.
        if (!environmentChecked) {
            environmentProblem = computeEnvironmentProblem();
            environmentChecked = true;
        }
        return environmentProblem;
    }

    /** The probe itself, unmemoized. */
    static String computeEnvironmentProblem() {
        // Each hook is checked only when its mixin class exists. Curios is tested first, so if
        // both fail only the Curios reason is reported.
        if (ArcadiaMixinTargetInspector.hasClass(CURIOS_INVENTORY_MIXIN) && !curiosHookCompatible()) {
            return "Curios' Inventory.contains hook changed";
        }
        if (ArcadiaMixinTargetInspector.hasClass(ACCESSORIES_INVENTORY_MIXIN)
                && !accessoriesHookNeverMatches(ACCESSORIES_INVENTORY_MIXIN)) {
            return "Accessories' Inventory.contains hook changed (its predicate may now match equipped accessories)";
        }
        return null;
    }

    /**
     * Curios' {@code MixinInventory} must still route {@code Inventory.contains} through
     * {@code CuriosUtilMixinHooks.containsStack}, which must still read the player's {@code CuriosApi} inventory, and the
     * hooks must still call {@code ICuriosItemHandler.findFirstCurio} and {@code ItemStack.isSameItemSameComponents}.
     */
    static boolean curiosHookCompatible() {
        // This depends on the handler name curios$containsStack; a rename in Curios fails this
        // check.
        return ArcadiaMixinTargetInspector.hasMethodCall(CURIOS_INVENTORY_MIXIN, "curios$containsStack", CIR_ITEM_STACK_DESC,
                CURIOS_HOOKS, "containsStack", "(Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/item/ItemStack;)Z")
                && ArcadiaMixinTargetInspector.hasMethodCall(CURIOS_HOOKS, "containsStack",
                "(Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/item/ItemStack;)Z",
                "top.theillusivec4.curios.api.CuriosApi", "getCuriosInventory", "(Lnet/minecraft/world/entity/LivingEntity;)Ljava/util/Optional;")
                && ArcadiaMixinTargetInspector.anyMethodCalls(CURIOS_HOOKS,
                "top.theillusivec4.curios.api.type.capability.ICuriosItemHandler", "findFirstCurio",
                "(Ljava/util/function/Predicate;)Ljava/util/Optional;")
                && ArcadiaMixinTargetInspector.anyMethodCalls(CURIOS_HOOKS, ITEM_STACK, "isSameItemSameComponents", SAME_COMPONENTS_DESC);
    }

    /**
     * Whether an Accessories inventory mixin's {@code extendContainsCheck} still calls
     * {@code AccessoriesCapability.isEquipped}, and every predicate method that calls
     * {@code ItemStack.isSameItemSameComponents} still begins with an emptiness check on its stack argument.
     */
    public static boolean accessoriesHookNeverMatches(String mixinClassName) {
        // Without the isEquipped call the hook is treated as changed.
        if (!ArcadiaMixinTargetInspector.hasMethodCall(mixinClassName, "extendContainsCheck", CIR_ITEM_STACK_DESC,
                "io.wispforest.accessories.api.AccessoriesCapability", "isEquipped",
                "(Ljava/util/function/Predicate;)Z")) return false;
        // Only methods with the (ItemStack, ItemStack)Z descriptor that call
        // isSameItemSameComponents are selected. Finding none counts as changed.
        List<MethodNode> predicates = ArcadiaMixinTargetInspector.methodsCalling(mixinClassName, SAME_COMPONENTS_DESC,
                ITEM_STACK, "isSameItemSameComponents", SAME_COMPONENTS_DESC);
        if (predicates.isEmpty()) return false;
        // Each predicate must start with `if (stack.isEmpty())` on its second argument.
        for (MethodNode predicate : predicates) {
            // ALOAD 1 is the second parameter only in a static method, where slot 0 holds the
            // first. IFEQ then continues past the check only for a non-empty stack.
            if (!ArcadiaMixinTargetInspector.methodStartsWith(predicate,
                    "ALOAD 1", "INVOKEVIRTUAL net/minecraft/world/item/ItemStack.isEmpty()Z", "IFEQ")) return false;
        }
        return true;
    }

    /** Whether the cosmetic mod the target belongs to is installed. */
    private static boolean modClassesPresent(String targetClassName) {
        // The prefix selects which mod's items class is probed. Any other prefix returns false, so
        // its missing-class skip logs nothing.
        if (targetClassName.startsWith("cosmeticweaponsmod.")) {
            return ArcadiaMixinTargetInspector.hasClass("cosmeticweaponsmod.init.CosmeticweaponsmodModItems");
        }
        if (targetClassName.startsWith("cosmeticarmoursmod.")) {
            return ArcadiaMixinTargetInspector.hasClass("cosmeticarmoursmod.init.CosmeticarmoursmodModItems");
        }
        return false;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {}

    @Override
    public List<String> getMixins() {
        // Null adds no mixins beyond those listed in the config.
        return null; // the mixins JSON lists the classes
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {}

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {}
}
