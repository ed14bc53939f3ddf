/** Stand-in for Minecraft's Entity: a thing in a level with a position and a velocity. */
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private final EntityType<?> type;
    private Level level;
    private double x;
    private double y;
    private double z;
    private Vec3 deltaMovement = Vec3.ZERO;
    protected UUID uuid = UUID.randomUUID();
    private boolean removed;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() { return type; }

    public Level level() { return level; }

    public UUID getUUID() { return uuid; }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }

    public Vec3 getDeltaMovement() { return deltaMovement; }

    public void setDeltaMovement(Vec3 deltaMovement) { this.deltaMovement = deltaMovement; }

    /** Moves the entity by the vector (no collisions in the stand-in). */
    public void move(MoverType type, Vec3 movement) { setPos(x + movement.x, y + movement.y, z + movement.z); }

    /** One game tick: the entity travels by its velocity. */
    public void tick() {
        if (deltaMovement != Vec3.ZERO) { move(MoverType.SELF, deltaMovement); }
    }

    /** Drops the stack at the entity's feet. */
    public ItemEntity spawnAtLocation(ItemStack stack) {
        ItemEntity item = new ItemEntity(level, x, y, z, stack);
        level.addFreshEntity(item);
        return item;
    }

    public boolean isRemoved() { return removed; }

    /** Removes the entity from its level. */
    public void discard() {
        removed = true;
        level.removeEntity(this);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + type + " " + uuid + " at " + x + ", " + y + ", " + z + "]";
    }
}
