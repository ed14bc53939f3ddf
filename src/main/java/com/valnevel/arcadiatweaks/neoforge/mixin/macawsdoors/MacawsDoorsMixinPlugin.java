/*
 * Decides at mixin load time whether the garage door mixins may be applied, by comparing a
 * fingerprint of the target method, computed by ArcadiaMixinTargetInspector, with a stored
 * constant. The three name constants select the method to fingerprint, and the shared skip set
 * keeps the warning from repeating when the same target is queried again. The other plugin hooks
 * do nothing.
 */
package com.valnevel.arcadiatweaks.neoforge.mixin.macawsdoors;

import com.valnevel.arcadiatweaks.ArcadiaTweaks;
import com.valnevel.arcadiatweaks.neoforge.mixin.ArcadiaMixinTargetInspector;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Applies the garage door guard only when GarageDoor.toggleDoor matches the expected
 * fingerprint; otherwise the guard is skipped and a warning is logged once per target.
 */
public final class MacawsDoorsMixinPlugin implements IMixinConfigPlugin {
    public static final String GARAGE_DOOR = "com.mcwdoors.kikoz.objects.GarageDoor";
    public static final String TOGGLE_DOOR = "toggleDoor";
    /**
     * JVM descriptor of toggleDoor(Level, BlockPos, boolean, Direction) returning void; it is
     * passed with the name so the fingerprint is taken of that exact overload.
     */
    public static final String TOGGLE_DOOR_DESC =
            "(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;ZLnet/minecraft/core/Direction;)V";
    // Expected fingerprint of toggleDoor the guard was written against.
    public static final String TOGGLE_DOOR_FINGERPRINT =
            "65036a39722af24d7dec74ac3484a4f6c6343317f0e0a41d04a7b5375106d25e";

    /**
     * Target class names already warned about; Set.add returns false on a repeat, so each name is
     * logged at most once.
     */
    private static final Set<String> LOGGED_SKIPS = new HashSet<>();

    @Override public void onLoad(String mixinPackage) {}
    @Override public String getRefMapperConfig() { return null; }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // When the target class is not present, the mixin is declined without any warning.
        if (!ArcadiaMixinTargetInspector.hasClass(targetClassName)) return false;
        boolean compatible = TOGGLE_DOOR_FINGERPRINT.equals(ArcadiaMixinTargetInspector.methodFingerprint(
                targetClassName, TOGGLE_DOOR, TOGGLE_DOOR_DESC));
        // The short-circuit means the warning is attempted only for an incompatible target, and
        // add both checks and marks it as logged.
        if (!compatible && LOGGED_SKIPS.add(targetClassName)) {
            ArcadiaTweaks.LOGGER.warn("[macawsdoors] Skipping the garage door guard: {} changed.", targetClassName);
        }
        return compatible;
    }

    @Override public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {}
    /**
     * Returning null adds no mixins beyond those listed in the mixin config.
     */
    @Override public List<String> getMixins() { return null; }
    @Override public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {}
    @Override public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {}
}
