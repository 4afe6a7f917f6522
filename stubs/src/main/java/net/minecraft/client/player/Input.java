// Stand-in for Minecraft's Input (stubs/): this tick's movement input of the local player.
package net.minecraft.client.player;

import java.util.Locale;

public class Input {
    public float forwardImpulse;
    public float leftImpulse;
    public boolean jumping;
    public boolean shiftKeyDown;

    @Override
    public String toString() {
        return String.format(Locale.ROOT, "forward=%.1f left=%.1f jump=%s shift=%s",
                forwardImpulse, leftImpulse, jumping, shiftKeyDown);
    }
}
