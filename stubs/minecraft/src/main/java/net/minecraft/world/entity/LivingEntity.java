/** Stand-in for Minecraft's LivingEntity: an entity with health. */
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private float health = 20.0F;
    private final AttributeMap attributes = new AttributeMap();

    public LivingEntity(EntityType<? extends LivingEntity> type, Level level) { super(type, level); }

    /**
     * Stores the value unclamped; the game clamps it between 0 and max health.
     */
    public void setHealth(float health) { this.health = health; }

    public AttributeMap getAttributes() {
        return attributes;
    }

    public boolean isDeadOrDying() { return health <= 0.0F; }
}
