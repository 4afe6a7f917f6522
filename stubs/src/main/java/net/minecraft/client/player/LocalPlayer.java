// Stand-in for Minecraft's LocalPlayer (stubs/): the player this client plays.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.Connection;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public final Connection connection;

    public LocalPlayer(ClientLevel level, String name, Connection connection) {
        super(level, name);
        this.connection = connection;
    }
}
