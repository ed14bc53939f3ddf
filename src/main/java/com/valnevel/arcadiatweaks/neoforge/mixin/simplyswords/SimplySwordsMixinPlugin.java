/*
 * Decides at class-load time whether each Simply Swords mixin may be applied. It checks, through
 * ArcadiaMixinTargetInspector, that the target classes still have the fields, methods and call
 * sites those mixins inject into. A mixin whose target no longer matches is skipped with a warning
 * instead of failing the load, and mixins not named in the switch are always allowed.
 */
package com.valnevel.arcadiatweaks.neoforge.mixin.simplyswords;

import com.valnevel.arcadiatweaks.ArcadiaTweaks;
import com.valnevel.arcadiatweaks.neoforge.mixin.ArcadiaMixinTargetInspector;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

public final class SimplySwordsMixinPlugin implements IMixinConfigPlugin {

    private static final String HANDLER = "net.sweenus.simplyswords.screen.RunicForgeScreenHandler";
    private static final String AWAKENING_API = "net.sweenus.simplyswords.api.AwakeningApi";
    private static final String FORM_REGISTRY = "net.sweenus.simplyswords.api.AwakeningFormRegistry";

    /**
     * Simple names of mixins already warned about, so each skipped mixin is logged once however
     * often it is asked about.
     */
    private static final Set<String> LOGGED_SKIPS = new HashSet<>();

    @Override
    public void onLoad(String mixinPackage) {
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // Matches on the simple class name, e.g. a.b.RunicForgeTabletSlotMixin gives
        // RunicForgeTabletSlotMixin; lastIndexOf returns -1 for a name without dots, so the whole
        // name is kept.
        String name = mixinClassName.substring(mixinClassName.lastIndexOf('.') + 1);

        boolean compatible = switch (name) {
            case "RunicForgeScreenHandlerMixin" -> handlerCompatible();
            // The slot mixin also requires the handler checks, since it reads the lock that the
            // handler mixin records.
            case "RunicForgeTabletSlotMixin" -> handlerCompatible()
                    && ArcadiaMixinTargetInspector.hasMethod(
                    targetClassName, "mayPlace", "(Lnet/minecraft/world/item/ItemStack;)Z");
            case "GloamStainPurgeMixin" -> ArcadiaMixinTargetInspector.hasMethod(
                    targetClassName, "purgeOrphans",
                    "(Lnet/minecraft/server/level/ServerLevel;Ljava/util/Set;)V");
            default -> true;
        };

        if (!compatible && LOGGED_SKIPS.add(name)) {
            ArcadiaTweaks.LOGGER.warn("[simplyswords] Skipping {}: target structure changed in {}.", name, targetClassName);
        }
        return compatible;
    }

    private static boolean handlerCompatible() {
        // Checks the shadowed originalStack field, both injected methods, and each of the four
        // calls that RunicForgeScreenHandlerMixin redirects; if any one is missing, the whole
        // handler mixin is skipped.
        return ArcadiaMixinTargetInspector.hasField(HANDLER, "originalStack", "Lnet/minecraft/world/item/ItemStack;")

                && ArcadiaMixinTargetInspector.hasMethod(HANDLER, "extractWeaponContents", "(Lnet/minecraft/world/item/ItemStack;)V")
                && ArcadiaMixinTargetInspector.hasMethod(HANDLER, "buildConfiguredPreview", "(Lnet/minecraft/world/item/ItemStack;)Lnet/minecraft/world/item/ItemStack;")

                && ArcadiaMixinTargetInspector.hasMethodCall(HANDLER, "extractWeaponContents", "(Lnet/minecraft/world/item/ItemStack;)V",
                AWAKENING_API, "getLevel", "(Lnet/minecraft/world/item/ItemStack;)I")
                && ArcadiaMixinTargetInspector.hasMethodCall(HANDLER, "extractWeaponContents", "(Lnet/minecraft/world/item/ItemStack;)V",
                AWAKENING_API, "setLevel", "(Lnet/minecraft/world/item/ItemStack;I)V")
                && ArcadiaMixinTargetInspector.hasMethodCall(HANDLER, "buildConfiguredPreview", "(Lnet/minecraft/world/item/ItemStack;)Lnet/minecraft/world/item/ItemStack;",
                AWAKENING_API, "setLevel", "(Lnet/minecraft/world/item/ItemStack;I)V")
                && ArcadiaMixinTargetInspector.hasMethodCall(HANDLER, "buildConfiguredPreview", "(Lnet/minecraft/world/item/ItemStack;)Lnet/minecraft/world/item/ItemStack;",
                FORM_REGISTRY, "resolvePreview",
                "(Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/item/ItemStack;IILnet/minecraft/server/level/ServerPlayer;Lnet/minecraft/core/BlockPos;)Lnet/minecraft/world/item/ItemStack;");
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        // Null adds no mixins beyond those listed in the mixin config.
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }
}
