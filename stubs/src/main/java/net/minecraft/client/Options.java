// Stand-in for Minecraft's Options (stubs/): the key bindings Wall Grab reads.
package net.minecraft.client;

public class Options {
    public final KeyMapping keySprint = new KeyMapping();
    public final KeyMapping keyJump = new KeyMapping();
    public final KeyMapping keyShift = new KeyMapping();
}
