/*
 * Checks that exceptions thrown in the mod's server tick and in its client tick are caught, and
 * that each side's message appears once. The server half gives a player a grip first and breaks
 * its level afterwards. The client half swaps in a player that has no level. Each half captures
 * its own output, so the client's single error is counted apart from the server's.
 */
package com.lannevo.wallgrab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lannevo.wallgrab.client.WallGrabClient;
import com.lannevo.wallgrab.net.WallGrabNet;

import host.Game;

import java.util.HashMap;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** An error in a tick is caught, and only the first one of each side is logged. */
class WallGrabGuardTest {
    /**
     * Counted verbatim in the captured output, so it must match the mod's message character for
     * character.
     */
    private static final String ERROR = "Wall Grab hit an unexpected error and is now inactive for this session.";

    /** A level whose block lookups start failing once broken. */
    private static final class BreakingLevel extends ServerLevel {
        boolean broken;

        BreakingLevel() {
            super(new HashMap<>());
        }

        @Override
        public BlockState getBlockState(BlockPos pos) {
            if (broken) {
                throw new IllegalStateException("broken level");
            }
            return super.getBlockState(pos);
        }
    }

    private static int count(String log) {
        // A limit of -1 keeps trailing empty pieces, so a message at the very end still counts:
        // text holding two copies, the last at the end, splits into three pieces and gives 2,
        // where the default limit would drop the last piece and give 1.
        return log.split(ERROR, -1).length - 1;
    }

    @Test
    void anErrorInATickIsCaughtAndOnlyTheFirstIsLogged() {
        new WallGrabMod().onInitialize();
        new WallGrabClient().onInitializeClient();
        Game game = TestWorld.withWall("minecraft:oak_planks");
        game.addPlayer("Steve", 0.5, 60.0, 0.5, 0.0F);

        // The player's own level holds one stone block 0.4 ahead at head height, the player facing
        // it and sinking 0.3 a tick, so the grab passes the server's checks.
        BreakingLevel level = new BreakingLevel();
        level.setBlock(new BlockPos(5, 80, 0), Block.byId("minecraft:stone").defaultBlockState());
        ServerPlayer ghost = new ServerPlayer(level, "Ghost", new Connection("Ghost", false));
        ghost.setPos(4.6, 79.0, 0.5);
        ghost.setYRot(-90.0F);
        ghost.setDeltaMovement(new Vec3(0.0, -0.3, 0.0));
        // Added straight to the list so that the server tick visits this player.
        game.server.getPlayerList().getPlayers().add(ghost);
        ghost.connection.sendToServer(new WallGrabNet.GrabRequestPayload());
        TestWorld.tick(game, 1);
        assertTrue(WallGrabServer.isGrabbing(ghost));

        // Broken only after the grip is confirmed, so the grab request itself still succeeds.
        level.broken = true;
        String serverLog = TestWorld.log(() -> TestWorld.tick(game, 3));
        assertEquals(1, count(serverLog), serverLog);
        assertTrue(serverLog.contains("broken level"));

        // a client player whose level fails: the client tick throws on the ground check
        game.client.player = new LocalPlayer(null, "Broken", game.client.player.connection);
        // Sinking fast with sprint held is what sends the client tick into its grab checks.
        game.client.player.setDeltaMovement(new Vec3(0.0, -0.3, 0.0));
        game.client.options.keySprint.setDown(true);
        String clientLog = TestWorld.log(() -> TestWorld.tick(game, 3));
        assertEquals(1, count(clientLog), clientLog);
        assertTrue(clientLog.contains("NullPointerException"));
    }
}
