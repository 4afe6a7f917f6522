// Stand-in for Minecraft's MinecraftServer (stubs/): one level and its players; tasks run on the calling thread,
// which here is always the game's.
package net.minecraft.server;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.block.state.BlockState;

public class MinecraftServer {
    private final ServerLevel overworld;
    private final PlayerList playerList = new PlayerList();

    public MinecraftServer(Map<BlockPos, BlockState> blocks) {
        this.overworld = new ServerLevel(blocks);
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public void execute(Runnable task) {
        task.run();
    }
}
