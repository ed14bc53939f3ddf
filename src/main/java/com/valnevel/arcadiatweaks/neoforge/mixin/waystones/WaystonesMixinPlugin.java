/*
 * Gates the waystones mixins. The only mixin checked is WaystoneIndexManagerMixin. Its target must
 * still declare getTeamTargets(ServerPlayer) returning Collection, and every Waystones and FTB
 * Teams method the mixin calls must be present. Mixins of any other name apply unchecked. A
 * rejected mixin is logged once per name.
 */
package com.valnevel.arcadiatweaks.neoforge.mixin.waystones;

import com.valnevel.arcadiatweaks.ArcadiaTweaks;
import com.valnevel.arcadiatweaks.neoforge.mixin.ArcadiaMixinTargetInspector;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

public final class WaystonesMixinPlugin implements IMixinConfigPlugin {
    /**
     * Dotted class names; FTBTeamsAPI$API is the binary name of the nested type that api()
     * returns.
     */
    private static final String WAYSTONE = "net.blay09.mods.waystones.api.Waystone";
    private static final String WAYSTONE_MANAGER = "net.blay09.mods.waystones.core.WaystoneManagerImpl";
    private static final String FTB_TEAMS_API = "dev.ftb.mods.ftbteams.api.FTBTeamsAPI";
    private static final String FTB_TEAMS_API_INSTANCE = "dev.ftb.mods.ftbteams.api.FTBTeamsAPI$API";
    private static final String FTB_TEAM_MANAGER = "dev.ftb.mods.ftbteams.api.TeamManager";
    /**
     * Set.add returning false marks a name already warned about, so the warning appears at most
     * once per mixin.
     */
    private final static Set<String> LOGGED_SKIPS = new HashSet<>();

    @Override
    public void onLoad(final String mixinPackage) {
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public boolean shouldApplyMixin(final String targetClassName, final String mixinClassName) {
        // Keeps the text after the last dot, e.g. "x.WaystoneIndexManagerMixin" gives
        // "WaystoneIndexManagerMixin".
        final String simpleMixinName = mixinClassName.substring(mixinClassName.lastIndexOf('.') + 1);
        final boolean compatible = switch (simpleMixinName) {
            // && stops at the first failure, so the Waystones and FTB Teams checks run only when
            // the target method is present.
            case "WaystoneIndexManagerMixin" -> ArcadiaMixinTargetInspector.hasMethod(targetClassName, "getTeamTargets",
                        "(Lnet/minecraft/server/level/ServerPlayer;)Ljava/util/Collection;")
                    && waystonesApiCompatible() && ftbTeamsApiCompatible();
            // Unlike the sparework plugin, an unlisted mixin is accepted here without any check or
            // warning.
            default -> true;
        };

        // Only rejections are logged. The message names a missing FTB Teams install as one
        // possible cause, alongside a changed target.
        if (!compatible && LOGGED_SKIPS.add(simpleMixinName)) {
            ArcadiaTweaks.LOGGER.warn(
                    "[waystones] Skipping {}: target structure changed in {}, or FTB Teams is not installed.",
                    simpleMixinName, targetClassName);
        }
        return compatible;
    }

    /**
     * Checks get(MinecraftServer), getWaystones() returning a Stream, getOwnerUid() and
     * getVisibility(), the exact calls the index mixin makes on the manager and on each waystone.
     */
    private static boolean waystonesApiCompatible() {
        return ArcadiaMixinTargetInspector.hasMethod(WAYSTONE_MANAGER, "get",
                "(Lnet/minecraft/server/MinecraftServer;)Lnet/blay09/mods/waystones/core/WaystoneManagerImpl;")
                && ArcadiaMixinTargetInspector.hasMethod(WAYSTONE_MANAGER, "getWaystones",
                        "()Ljava/util/stream/Stream;")
                && ArcadiaMixinTargetInspector.hasMethod(WAYSTONE, "getOwnerUid", "()Ljava/util/UUID;")
                && ArcadiaMixinTargetInspector.hasMethod(WAYSTONE, "getVisibility",
                        "()Lnet/blay09/mods/waystones/api/WaystoneVisibility;");
    }

    /**
     * Checks api(), isManagerLoaded(), getManager() and arePlayersInSameTeam(UUID, UUID), the
     * chain the mixin follows to reach the team test.
     */
    private static boolean ftbTeamsApiCompatible() {
        return ArcadiaMixinTargetInspector.hasMethod(FTB_TEAMS_API, "api",
                "()Ldev/ftb/mods/ftbteams/api/FTBTeamsAPI$API;")
                && ArcadiaMixinTargetInspector.hasMethod(FTB_TEAMS_API_INSTANCE,
                        "isManagerLoaded", "()Z")
                && ArcadiaMixinTargetInspector.hasMethod(FTB_TEAMS_API_INSTANCE,
                        "getManager", "()Ldev/ftb/mods/ftbteams/api/TeamManager;")
                && ArcadiaMixinTargetInspector.hasMethod(FTB_TEAM_MANAGER, "arePlayersInSameTeam",
                        "(Ljava/util/UUID;Ljava/util/UUID;)Z");
    }

    @Override
    public void acceptTargets(final Set<String> myTargets, final Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        // Returning null adds no mixins beyond those listed in the config.
        return null;
    }

    @Override
    public void preApply(final String targetClassName, final ClassNode targetClass, final String mixinClassName,
            final IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(final String targetClassName, final ClassNode targetClass, final String mixinClassName,
            final IMixinInfo mixinInfo) {
    }
}
