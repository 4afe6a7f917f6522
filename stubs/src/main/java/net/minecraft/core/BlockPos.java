// Stand-in for Minecraft's BlockPos (stubs/): only what Wall Grab and the host call.
package net.minecraft.core;

/** The whole-number position of one block. */
public record BlockPos(int getX, int getY, int getZ) {
    /** The block that holds the point: each coordinate floored. */
    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }
}
