// Stand-in for Minecraft's Screen (stubs/): a screen open over the game.
package net.minecraft.client.gui.screens;

public class Screen {
}
