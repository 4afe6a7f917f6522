// Stand-in for Minecraft's InputConstants (stubs/): the raw keyboard, by GLFW key code.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public final class InputConstants {
    public static final int KEY_LCONTROL = 341;
    public static final int KEY_RCONTROL = 345;

    private static final Set<Integer> DOWN = new HashSet<>();

    private InputConstants() {
    }

    /**
     * Minecraft's version takes a window handle and asks GLFW instead.
     */
    public static boolean isKeyDown(int key) {
        return DOWN.contains(key);
    }

    public static void setKeyDown(int key, boolean down) {
        if (down) {
            DOWN.add(key);
        } else {
            DOWN.remove(key);
        }
    }
}
