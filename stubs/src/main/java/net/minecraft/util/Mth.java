// Stand-in for Minecraft's Mth (stubs/): only what Wall Grab calls.
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    public static float sin(float radians) {
        return (float) Math.sin(radians);
    }
}
