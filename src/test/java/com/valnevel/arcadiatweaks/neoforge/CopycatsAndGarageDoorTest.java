/*
 * Checks two NeoForge tweaks. A multi-state copycat block entity keeps its material items through
 * invalidate() while ArcadiaConfig.COPYCATS_KEEP_MATERIALS_ON_REMOVE is on, and empties them once
 * the switch is off. The garage door mixin is declined by MacawsDoorsMixinPlugin, so the loaded
 * GarageDoor class has no arcadia$ members and StandInAgent reports no failures. The config switch
 * is global state, so the test puts it back in a finally block.
 */
package com.valnevel.arcadiatweaks.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.copycatsplus.copycats.foundation.copycat.multistate.MaterialItemStorage;
import com.copycatsplus.copycats.foundation.copycat.multistate.MultiStateCopycatBlockEntity;
import com.mcwdoors.kikoz.objects.GarageDoor;
import com.valnevel.arcadiatweaks.common.config.ArcadiaConfig;
import com.valnevel.arcadiatweaks.neoforge.mixin.ArcadiaMixinTargetInspector;
import com.valnevel.arcadiatweaks.neoforge.mixin.macawsdoors.MacawsDoorsMixinPlugin;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import standin.loader.StandInAgent;
import standin.server.StandInServer;

class CopycatsAndGarageDoorTest {
    @Test
    void invalidatedCopycatKeepsItsMaterialsOnlyWithTheSwitchOn() {
        // The returned server is not kept; starting it before the block entity is built is all
        // this test needs.
        StandInServer.start(Path.of(""));
        var copycat = new MultiStateCopycatBlockEntity(BlockPos.ZERO, Blocks.STONE.defaultBlockState());
        MaterialItemStorage materials = copycat.getMaterialItemStorage();
        materials.setMaterialItem("top", new ItemStack(Items.STONE));
        // The first invalidate runs with the switch on, so the stone stored under "top" must
        // survive it.
        copycat.invalidate();
        assertEquals(Items.STONE, materials.getMaterialItem("top").getItem());
        // The switch is shared config, and the finally block turns it back on even if invalidate
        // throws, so the off value cannot leak into other tests.
        ArcadiaConfig.COPYCATS_KEEP_MATERIALS_ON_REMOVE.set(false);
        try {
            copycat.invalidate();
        } finally {
            ArcadiaConfig.COPYCATS_KEEP_MATERIALS_ON_REMOVE.set(true);
        }
        // The storage object was fetched before both invalidations, so this checks that it was
        // emptied in place.
        assertTrue(materials.getMaterialItem("top").isEmpty());
    }

    /** Not the pinned build: the plugin refuses the guard and the loader leaves the door unpatched. */
    @Test
    void garageDoorGuardIsSkippedOnAnUnpinnedBuild() {
        // Confirms the target class is present, so the refusal below is a decision of the plugin
        // and not the result of a missing target.
        assertTrue(ArcadiaMixinTargetInspector.hasClass(MacawsDoorsMixinPlugin.GARAGE_DOOR));
        assertFalse(new MacawsDoorsMixinPlugin().shouldApplyMixin(MacawsDoorsMixinPlugin.GARAGE_DOOR,
                "com.valnevel.arcadiatweaks.neoforge.mixin.macawsdoors.GarageDoorRefusedWriteMixin"));
        // Members added by the guard would carry the arcadia$ prefix, so none may appear among
        // GarageDoor's declared methods.
        assertTrue(Stream.of(GarageDoor.class.getDeclaredMethods()).noneMatch(m -> m.getName().contains("arcadia$")));
        // An empty failure list shows that the transformer refused the mixin without error, rather
        // than failing part way through a transform.
        assertEquals(List.of(), StandInAgent.failures());
    }
}
