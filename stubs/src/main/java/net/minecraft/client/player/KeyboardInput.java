// Stand-in for Minecraft's KeyboardInput (stubs/): the input read from the keys held this tick.
package net.minecraft.client.player;

import net.minecraft.client.Options;

public class KeyboardInput extends Input {
    private final Options options;

    public KeyboardInput(Options options) {
        this.options = options;
    }

    /** The stand-in's keyboard has no movement keys, so the impulses stay 0 unless set. */
    public void tick() {
        jumping = options.keyJump.isDown();
        shiftKeyDown = options.keyShift.isDown();
    }
}
