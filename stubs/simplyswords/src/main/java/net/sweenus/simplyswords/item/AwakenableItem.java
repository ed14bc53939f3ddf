/** Stand-in for a Simply Swords weapon on awakening progression: the level it has unlocked by itself. */
package net.sweenus.simplyswords.item;

import net.minecraft.world.item.Item;

public class AwakenableItem extends Item {
    private final int unlockedLevel;

    public AwakenableItem(int unlockedLevel) {
        super(new Properties());
        this.unlockedLevel = unlockedLevel;
    }

    public int unlockedLevel() { return unlockedLevel; }
}
