// Stand-in for Minecraft's Options (stubs/): the key bindings Wall Grab reads.
package net.minecraft.client;

public class Options {
    public final KeyMapping keySprint = new KeyMapping("key.sprint");
    public final KeyMapping keyJump = new KeyMapping("key.jump");
    public final KeyMapping keyShift = new KeyMapping("key.sneak");
}
