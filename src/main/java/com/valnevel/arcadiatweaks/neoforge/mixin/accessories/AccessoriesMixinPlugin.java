/*
 * Decides, for each mixin in the accessories config, whether it may be applied. It checks once
 * that Accessories is installed, then compares the loaded build against the one that was verified,
 * with one check for the contains path (C1) and another for the tick path (T-A). Each verdict is
 * computed on first use, cached in a Boolean field, logged when negative, and recorded as a state
 * string through AccessoriesTweaks. After the anchor mixin has been merged into its target,
 * postApply passes that class node to AccessoriesContainsSurgery and records whether the rewrite
 * took.
 */
package com.valnevel.arcadiatweaks.neoforge.mixin.accessories;

import com.valnevel.arcadiatweaks.ArcadiaTweaks;
import com.valnevel.arcadiatweaks.common.modules.accessories.AccessoriesTweaks;
import com.valnevel.arcadiatweaks.neoforge.accessories.AccessoriesContainsSurgery;
import com.valnevel.arcadiatweaks.neoforge.accessories.AccessoriesFingerprints;
import com.valnevel.arcadiatweaks.neoforge.mixin.ArcadiaMixinTargetInspector;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Plugin de la config Mixin {@code accessories}.
 *
 * <p>Rien n'est appliqué si Accessories est absent. C1
 * ({@link AccessoriesInventoryAnchorMixin}) est gaté par
 * {@link #containsMismatches()}; le tick (T-A), l'invoker et les accesseurs
 * sont gatés par {@link #tickMismatches()}.
 */
public final class AccessoriesMixinPlugin implements IMixinConfigPlugin {

    /**
     * Fully qualified names handed to ArcadiaMixinTargetInspector. The event handler doubles as
     * the probe that tells whether Accessories is installed at all.
     */
    static final String EVENT_HANDLER =
            "io.wispforest.accessories.impl.AccessoriesEventHandler";

    static final String HOLDER =
            "io.wispforest.accessories.impl.AccessoriesHolderImpl";

    static final String CAPABILITY_IMPL =
            "io.wispforest.accessories.impl.AccessoriesCapabilityImpl";

    static final String CONTAINER_IMPL =
            "io.wispforest.accessories.impl.AccessoriesContainerImpl";

    /**
     * Simple name only. shouldApplyMixin compares it with the text after the last dot, while
     * postApply matches it as a dot-prefixed suffix.
     */
    private static final String ANCHOR = "AccessoriesInventoryAnchorMixin";

    /** Testé une fois, au premier appel. */
    private Boolean accessoriesPresent;

    /**
     * These are tri-state: null means not checked yet. The first query fills the field, and every
     * later mixin reuses that verdict, so each check and its warning happen at most once per
     * plugin instance.
     */
    private Boolean containsCompatible;
    private Boolean tickCompatible;

    @Override
    public void onLoad(String mixinPackage) {
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // Keeps the text after the last dot, so "...accessories.AccessoriesEventHandlerInvoker"
        // becomes "AccessoriesEventHandlerInvoker". A name without a dot gives lastIndexOf -1, and
        // the whole string is kept.
        String simpleMixinName = mixinClassName.substring(
                mixinClassName.lastIndexOf('.') + 1
        );

        // Presence is tested before any build comparison. Without Accessories, no fingerprint or
        // member check runs, and every mixin here is refused.
        if (!accessoriesPresent()) {
            return false;
        }

        return switch (simpleMixinName) {
            case ANCHOR -> containsCompatible();

            // L'invoker et l'accesseur suivent le même contrôle que le tick.
            case "AccessoriesEventHandlerTickMixin",
                    "AccessoriesEventHandlerInvoker",
                    "AccessoriesHolderImplAccessor" -> tickCompatible();

            // Any mixin in this config that is not named above is applied whenever Accessories is
            // present.
            default -> true;
        };
    }

    private boolean accessoriesPresent() {
        if (accessoriesPresent == null) {
            accessoriesPresent = ArcadiaMixinTargetInspector.hasClass(EVENT_HANDLER);
            // Both states are set to "Accessories absent" only here, on the first call. Later
            // calls return the cached false silently.
            if (!accessoriesPresent) {
                ArcadiaTweaks.LOGGER.info(
                        "[accessories] Accessories is not installed; the module patches nothing."
                );
                AccessoriesTweaks.setContainsPatchState("Accessories absent");
                AccessoriesTweaks.setTickPatchState("Accessories absent");
            }
        }

        return accessoriesPresent;
    }

    /**
     * Liste les écarts entre le build d'Accessories chargé et celui vérifié
     * pour C1 : empreintes {@link AccessoriesFingerprints#CONTAINS}, plus toute
     * surcharge de {@code isEquipped} ou de {@code createReference}. Vide si
     * C1 peut s'appliquer.
     */
    public static List<String> containsMismatches() {
        // Copied into a new ArrayList because the override and member checks below append to it.
        List<String> mismatches = new ArrayList<>(
                AccessoriesFingerprints.mismatches(AccessoriesFingerprints.CONTAINS)
        );
        // Overrides of isEquipped in the capability implementation are reported.
        for (String descriptor : List.of(
                "(Ljava/util/function/Predicate;)Z",
                "(Ljava/util/function/Predicate;Lio/wispforest/accessories/api/EquipmentChecking;)Z",
                "(Lio/wispforest/accessories/api/caching/ItemStackBasedPredicate;Lio/wispforest/accessories/api/EquipmentChecking;)Z"
        )) {
            // Finding any one of the three isEquipped signatures on the capability implementation
            // counts as an override and blocks C1.
            if (ArcadiaMixinTargetInspector.hasMethod(CAPABILITY_IMPL, "isEquipped", descriptor)) {
                mismatches.add(CAPABILITY_IMPL + ".isEquipped" + descriptor
                        + " (overridden)");
            }
        }
        // Same for the container: an override of createReference is reported.
        if (ArcadiaMixinTargetInspector.hasMethod(CONTAINER_IMPL, "createReference",
                "(I)Lio/wispforest/accessories/api/slot/SlotReference;")) {
            mismatches.add(CONTAINER_IMPL + ".createReference (overridden)");
        }
        return mismatches;
    }

    /**
     * Lists the differences between the loaded Accessories build and the one
     * verified for the allocation-trimmed tick: the {@link AccessoriesFingerprints#TICK}
     * fingerprints, an override of {@code createReference}, and the private
     * members reached by name ({@code loadedFromTag}, {@code invalidStacks},
     * {@code getAllSlotContainers}, {@code recursiveStackChange}). Empty when
     * the tick mixins can be applied.
     */
    public static List<String> tickMismatches() {
        // Built the same way as the contains list. The createReference check is repeated because
        // this path depends on it as well.
        List<String> mismatches = new ArrayList<>(
                AccessoriesFingerprints.mismatches(AccessoriesFingerprints.TICK)
        );
        if (ArcadiaMixinTargetInspector.hasMethod(CONTAINER_IMPL, "createReference",
                "(I)Lio/wispforest/accessories/api/slot/SlotReference;")) {
            mismatches.add(CONTAINER_IMPL + ".createReference (overridden)");
        }
        // Here the logic is inverted: a missing member is the mismatch. These are the names the
        // accessor and invoker reach by name, plus invalidStacks.
        if (!ArcadiaMixinTargetInspector.hasField(HOLDER, "loadedFromTag", "Z")) {
            mismatches.add(HOLDER + ".loadedFromTag (missing)");
        }
        if (!ArcadiaMixinTargetInspector.hasField(HOLDER, "invalidStacks", "Ljava/util/List;")) {
            mismatches.add(HOLDER + ".invalidStacks (missing)");
        }
        if (!ArcadiaMixinTargetInspector.hasMethod(HOLDER, "getAllSlotContainers",
                "()Ljava/util/Map;")) {
            mismatches.add(HOLDER + ".getAllSlotContainers (missing)");
        }
        // The descriptor must match exactly (SlotReference and two AccessoryNestContainerContents,
        // returning void). A change to any parameter type counts as missing.
        if (!ArcadiaMixinTargetInspector.hasMethod(EVENT_HANDLER, "recursiveStackChange",
                "(Lio/wispforest/accessories/api/slot/SlotReference;" +
                        "Lio/wispforest/accessories/api/components/AccessoryNestContainerContents;" +
                        "Lio/wispforest/accessories/api/components/AccessoryNestContainerContents;)V")) {
            mismatches.add(EVENT_HANDLER + ".recursiveStackChange (missing)");
        }
        return mismatches;
    }

    private boolean containsCompatible() {
        if (containsCompatible == null) {
            List<String> mismatches = containsMismatches();
            // An empty list is the only passing case. Any single entry skips C1 entirely.
            containsCompatible = mismatches.isEmpty();
            if (!containsCompatible) {
                ArcadiaTweaks.LOGGER.warn(
                        "[accessories] C1 (contains fast path) skipped: Accessories is not the build it was verified on (1.1.0-beta.54). Changed: {}",
                        mismatches
                );
                // A passing verdict records nothing here. The contains state becomes "applied"
                // only in postApply, once the surgery has succeeded.
                AccessoriesTweaks.setContainsPatchState(
                        "skipped, Accessories build changed"
                );
            }
        }

        return containsCompatible;
    }

    private boolean tickCompatible() {
        if (tickCompatible == null) {
            List<String> mismatches = tickMismatches();
            tickCompatible = mismatches.isEmpty();
            // Unlike C1, the tick path has no later rewrite step, so passing the check is enough
            // to record "applied".
            if (tickCompatible) {
                AccessoriesTweaks.setTickPatchState("applied");
            } else {
                ArcadiaTweaks.LOGGER.warn(
                        "[accessories] T-A (allocation-trimmed tick) skipped: Accessories is not the build it was verified on (1.1.0-beta.54). Changed: {}",
                        mismatches
                );
                AccessoriesTweaks.setTickPatchState("skipped, Accessories build changed");
            }
        }

        return tickCompatible;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        // Returning null adds no mixins beyond those listed in the config.
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass,
                         String mixinClassName, IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass,
                          String mixinClassName, IMixinInfo mixinInfo) {
        // Only the anchor triggers the surgery. Every other mixin passes through untouched.
        if (!mixinClassName.endsWith("." + ANCHOR)) {
            return;
        }

        AccessoriesContainsSurgery.Result result = AccessoriesContainsSurgery.apply(targetClass);

        // ALREADY_APPLIED also counts as success, so a class that already carries the rewrite is
        // still recorded as "applied".
        if (result == AccessoriesContainsSurgery.Result.APPLIED
                || result == AccessoriesContainsSurgery.Result.ALREADY_APPLIED) {
            AccessoriesTweaks.setContainsPatchState("applied");
            ArcadiaTweaks.LOGGER.info(
                    "[accessories] C1 contains fast path installed in {}.",
                    targetClassName
            );
        } else {
            // Any other result is recorded by its own name, for example "skipped, " followed by
            // the enum constant. Inventory then keeps the merged Accessories handler as it was.
            AccessoriesTweaks.setContainsPatchState("skipped, " + result);
            ArcadiaTweaks.LOGGER.warn(
                    "[accessories] C1 (contains fast path) skipped: merged Accessories handler in {} does not have the verified shape ({}). Accessories runs unchanged.",
                    targetClassName,
                    result
            );
        }
    }
}
