// Stand-in for Minecraft's LivingEntity (stubs/): only what Wall Grab calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    public float health = 20.0F;
    public boolean sleeping;
    public boolean fallFlying;

    protected LivingEntity(Level level, String name) {
        super(level, name);
    }

    /**
     * Health is a bare public field here, not clamped to the zero-to-maximum range that the game's
     * setHealth keeps.
     */
    @Override
    public boolean isAlive() {
        return super.isAlive() && health > 0.0F;
    }

    public boolean isSleeping() {
        return sleeping;
    }

    public boolean isFallFlying() {
        return fallFlying;
    }
}
