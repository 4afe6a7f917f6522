// Stand-in for Minecraft's ServerPlayer (stubs/): a player as the server holds it.
package net.minecraft.server.level;

import net.minecraft.network.Connection;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final Connection connection;

    public ServerPlayer(ServerLevel level, String name, Connection connection) {
        super(level, name);
        this.connection = connection;
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }
}
