/*
 * Tests the runic forge lock and the gloam stain purge through Simply Swords' own forge handler
 * and stain manager. Slot 0 of the forge holds the weapon, slots 3 to 10 hold tablets, and
 * tablets() counts the filled ones. Stains made by stain() add to the shared discards count on
 * each discard and may run a callback afterwards, which is how a nested purge is started. Each
 * config switch is turned off inside try and turned back on in finally, because the values are
 * static.
 */
package com.valnevel.arcadiatweaks.neoforge.simplyswords;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.valnevel.arcadiatweaks.common.config.ArcadiaConfig;
import com.valnevel.arcadiatweaks.common.modules.simplyswords.RunicForgeLock;

import java.nio.file.Path;
import java.util.ConcurrentModificationException;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.sweenus.simplyswords.api.AwakeningApi;
import net.sweenus.simplyswords.item.AwakenableItem;
import net.sweenus.simplyswords.screen.RunicForgeScreenHandler;
import net.sweenus.simplyswords.world.GloamStainManager;

import org.junit.jupiter.api.Test;

import standin.server.StandInServer;

/** The runic forge lock and the deferred gloam stain purge, as Simply Swords runs them. */
class SimplySwordsTest {
    final StandInServer server = StandInServer.start(Path.of(""));
    /**
     * Forge screen handler with id 1, opened for a new player on the overworld at the origin.
     */
    final RunicForgeScreenHandler forge = new RunicForgeScreenHandler(1,
            new ServerPlayer(server.server(), server.overworld(), new GameProfile(UUID.randomUUID(), "smith")), BlockPos.ZERO);
    final ItemStack tablet = new ItemStack(AwakeningApi.RUNIC_TABLET);
    /**
     * A level of its own for the stains these tests add and purge.
     */
    final ServerLevel level = new ServerLevel(server.server(), Level.OVERWORLD);
    /**
     * Discard calls on stains made by stain() in this test instance.
     */
    int discards;

    @Test
    void unlockedLevelIsLockedWhenTheWeaponEntersTheForge() throws Exception {
        ItemStack sword = new ItemStack(new AwakenableItem(3));
        // Putting the weapon in slot 0 is what records the lock, here at 3.
        forge.getSlot(0).set(sword);
        assertEquals(3, RunicForgeLock.get(sword));
        // The handler's private originalStack is read by reflection to show the copy it keeps
        // carries the same lock.
        var original = RunicForgeScreenHandler.class.getDeclaredField("originalStack");
        original.setAccessible(true);
        assertEquals(3, RunicForgeLock.get((ItemStack) original.get(forge)));
        // An unawakened weapon gives back no tablets.
        assertEquals(0, tablets());
    }

    @Test
    void lockedAt3AwakenedTo5GivesBack2AndKeepsItsLock() {
        ItemStack sword = awakened(3, 5);
        forge.getSlot(0).set(sword);
        // Awakened to 5 with a lock at 3 gives back the 5 - 3 = 2 tablets above the lock.
        assertEquals(2, tablets());
        assertEquals(3, AwakeningApi.getLevel(sword));
        // The weapon itself reads level 3, while the preview built from it shows the full 5.
        assertEquals(5, AwakeningApi.getLevel(forge.buildConfiguredPreview(sword)));
        // With the lock at 3, slot 7 still takes a tablet and slot 8 does not.
        assertTrue(forge.getSlot(7).mayPlace(tablet));
        assertFalse(forge.getSlot(8).mayPlace(tablet));
        // set() fills the slot directly without asking mayPlace, so slots 5 to 8 all hold a
        // tablet, six with the two given back.
        for (int slot = 5; slot < 9; slot++) {
            forge.getSlot(slot).set(tablet.copy());
        }
        assertEquals(8, AwakeningApi.getLevel(forge.buildConfiguredPreview(sword))); // 6 placed + 3
    }

    @Test
    void existingLockOrAwakeningIsKeptAndTheLockReadsWithinItsBounds() {
        // Lock 12 with level 2.
        ItemStack over = awakened(12, 2);
        forge.getSlot(0).set(over);
        assertEquals(0, tablets()); // a lock above the level gives nothing back
        // The level reads 8 for a lock of 12.
        assertEquals(8, AwakeningApi.getLevel(over));
        // No tablet fits, not even in the first tablet slot.
        assertFalse(forge.getSlot(3).mayPlace(tablet));
        // A lock of 2 written on a weapon made with 3.
        ItemStack locked = lock(new ItemStack(new AwakenableItem(3)), 2);
        forge.getSlot(0).set(locked);
        // The lock already on the stack is kept, not replaced by the item's 3.
        assertEquals(2, RunicForgeLock.get(locked));
        // One tablet, 3 - 2, comes back above the kept lock.
        assertEquals(1, tablets());
        // A negative lock with level 2 gives both levels back as tablets.
        forge.getSlot(0).set(awakened(-3, 2));
        assertEquals(2, tablets()); // nothing locked: the component is kept and -3 reads as 0
        assertTrue(forge.getSlot(10).mayPlace(tablet));
    }

    @Test
    void switchOffForgeBehavesAsSimplySwords() {
        ItemStack sword = new ItemStack(new AwakenableItem(3));
        // Off only while the weapon is placed; the checks after finally look at what that
        // placement left.
        ArcadiaConfig.RUNIC_FORGE_LOCK_ENABLED.set(false);
        try {
            forge.getSlot(0).set(sword);
        } finally {
            ArcadiaConfig.RUNIC_FORGE_LOCK_ENABLED.set(true);
        }
        // No lock was written, all 3 levels came back as tablets, and the weapon reads level 0.
        assertEquals(0, RunicForgeLock.get(sword));
        assertEquals(3, tablets());
        assertEquals(0, AwakeningApi.getLevel(sword));
    }

    @Test
    void purgeDiscardsEachOrphanOnceAfterTheWalk() {
        Entity kept = stain(null);
        Entity[] orphans = {stain(null), stain(null), stain(null)};
        // Only the first stain is in the set to keep.
        GloamStainManager.purgeOrphans(level, Set.of(kept.getUUID()));
        assertTrue(orphans[0].isRemoved() && orphans[1].isRemoved() && orphans[2].isRemoved());
        assertFalse(kept.isRemoved());
        // Exactly 3 discards, one per orphan and none for the kept stain.
        assertEquals(3, discards);
    }

    @Test
    void nestedPurgeFromADiscardLosesNothing() {
        // A second level, so the nested purge walks a different set of stains.
        ServerLevel other = new ServerLevel(server.server(), Level.OVERWORLD);
        // A plain entity, not made by stain(), so its discard does not touch the count.
        Entity inner = new Entity(GloamStainManager.GLOAM_STAIN, other);
        other.addFreshEntity(inner);
        // Discarding this stain starts a purge of the other level while this level's purge is
        // still running.
        Entity first = stain(() -> GloamStainManager.purgeOrphans(other, Set.of()));
        Entity second = stain(null);
        GloamStainManager.purgeOrphans(level, Set.of());
        assertTrue(first.isRemoved() && second.isRemoved() && inner.isRemoved());
        // Both counted stains are discarded once, and the inner one is still removed by the nested
        // purge.
        assertEquals(2, discards);
    }

    @Test
    void switchOffDiscardsDuringTheWalk() {
        Entity first = stain(null);
        Entity second = stain(null);
        stain(null);
        ArcadiaConfig.GLOAM_PURGE_DEFERRED_DISCARD.set(false);
        try {
            // Discarding during the walk changes the collection being walked, so the purge throws
            // ConcurrentModificationException.
            assertThrows(ConcurrentModificationException.class, () -> GloamStainManager.purgeOrphans(level, Set.of()));
        } finally {
            ArcadiaConfig.GLOAM_PURGE_DEFERRED_DISCARD.set(true);
        }
        // The walk stopped after the first discard, so the first stain is gone and the second is
        // still there.
        assertTrue(first.isRemoved());
        assertFalse(second.isRemoved());
    }

    /**
     * Counts filled tablet slots, one per slot whatever the stack size.
     */
    private int tablets() {
        int count = 0;
        for (int slot = 3; slot < 11; slot++) {
            count += forge.getSlot(slot).getItem().isEmpty() ? 0 : 1;
        }
        return count;
    }

    private static ItemStack awakened(int lock, int level) {
        // Built from an item made with 0, with the lock written before the level.
        ItemStack stack = lock(new ItemStack(new AwakenableItem(0)), lock);
        AwakeningApi.setLevel(stack, level);
        return stack;
    }

    private static ItemStack lock(ItemStack stack, int level) {
        // Writes the lock as an int under the custom data key the lock is read from.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putInt("arcadiatweaks_locked_awakening", level));
        return stack;
    }

    /** A stain in the level that counts its discards and may run something once discarded. */
    private Entity stain(Runnable onDiscard) {
        // Counts first, then removes the stain, then runs the callback, so a nested purge starts
        // after this stain is already removed.
        Entity stain = new Entity(GloamStainManager.GLOAM_STAIN, level) {
            @Override
            public void discard() {
                discards++;
                super.discard();
                if (onDiscard != null) {
                    onDiscard.run();
                }
            }
        };
        // Added to the level so the purge can find it.
        level.addFreshEntity(stain);
        return stain;
    }
}
