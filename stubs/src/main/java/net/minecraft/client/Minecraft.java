// Stand-in for Minecraft's client (stubs/): only what Wall Grab calls; tasks run on the calling thread, which
// here is always the game's.
package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    private static Minecraft instance;

    public final Options options = new Options();
    public LocalPlayer player;
    public ClientLevel level;
    /** The screen open over the game, or null. */
    public Screen screen;
    public boolean paused;

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public boolean isPaused() {
        return paused;
    }

    public void execute(Runnable task) {
        task.run();
    }
}
