/*
 * Calls WallGrabServer's request handlers and its tick directly, with no network and no game tick.
 * Players therefore never move, and only the server's rules decide each outcome. Each test gets
 * its own level through a fresh test instance.
 */
package com.lannevo.wallgrab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Game;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The server's rules, called as the network layer and the server tick call them. */
class WallGrabServerTest {
    private final Game game = TestWorld.withWall("minecraft:oak_planks");

    private ServerPlayer fallingBesideTheWall() {
        // 0.4 short of the wall at x 5, facing it, at mid-height y 80 and sinking 0.3 a tick, so
        // every check passes.
        ServerPlayer player = game.addPlayer("P", 4.6, 80.0, 0.5, -90.0F);
        player.setDeltaMovement(new Vec3(0.0, -0.3, 0.0));
        return player;
    }

    private void serverTicks(int count) {
        for (int i = 0; i < count; i++) {
            WallGrabServer.tick(game.server);
        }
    }

    @Test
    void aGrabIsRefusedUnlessThePlayerCanFallPastAWall() {
        // Each case spoils one condition on a fresh player, and the linked map keeps the order and
        // names the failing case; ground below means 0.4 above the stone top at 60, and yaw 90
        // faces away from the wall.
        Map<String, Consumer<ServerPlayer>> refusals = new LinkedHashMap<>();
        refusals.put("spectator", player -> player.spectator = true);
        refusals.put("dead", player -> player.health = 0.0F);
        refusals.put("riding", player -> player.passenger = true);
        refusals.put("sleeping", player -> player.sleeping = true);
        refusals.put("not falling", player -> player.setDeltaMovement(new Vec3(0.0, -0.01, 0.0)));
        refusals.put("ground below", player -> player.setPos(4.6, 60.4, 0.5));
        refusals.put("in water", player -> player.inWater = true);
        refusals.put("in lava", player -> player.inLava = true);
        refusals.put("gliding", player -> player.fallFlying = true);
        refusals.put("no wall in front", player -> player.setYRot(90.0F));
        for (Map.Entry<String, Consumer<ServerPlayer>> refusal : refusals.entrySet()) {
            ServerPlayer player = fallingBesideTheWall();
            refusal.getValue().accept(player);
            WallGrabServer.onGrabRequest(player);
            assertFalse(WallGrabServer.isGrabbing(player), refusal.getKey());
        }
        ServerPlayer player = fallingBesideTheWall();
        // A granted grab stops sprinting and resets fall distance.
        player.setSprinting(true);
        player.fallDistance = 5.0;
        WallGrabServer.onGrabRequest(player);
        assertTrue(WallGrabServer.isGrabbing(player));
        assertFalse(player.isSprinting());
        assertEquals(0.0, player.fallDistance);
    }

    @Test
    void aRepeatedGrabRequestNeverRestartsTheGrip() {
        ServerPlayer player = fallingBesideTheWall();
        WallGrabServer.onGrabRequest(player);
        // The repeated request at 30 ticks changes nothing: after 30 + 29 ticks the grip still
        // holds, and the 60th tick ends it.
        serverTicks(30);
        WallGrabServer.onGrabRequest(player);
        serverTicks(29);
        assertTrue(WallGrabServer.isGrabbing(player));
        serverTicks(1);
        assertFalse(WallGrabServer.isGrabbing(player), "a grip on planks lasts 60 ticks");
    }

    @Test
    void aWallJumpKicksThePlayerOffAndStartsTheCooldownButOnlyFromAGrip() {
        ServerPlayer player = fallingBesideTheWall();
        // Without a grip, a jump or a release does nothing: motion stays, hurtMarked stays unset
        // and no cooldown starts.
        WallGrabServer.onWallJumpRequest(player);
        WallGrabServer.onReleaseRequest(player);
        assertEquals(-0.3, player.getDeltaMovement().y, "no grip, no jump");
        assertFalse(player.hurtMarked);
        WallGrabServer.onGrabRequest(player);
        assertTrue(WallGrabServer.isGrabbing(player), "and no cooldown");

        WallGrabServer.onWallJumpRequest(player);
        assertFalse(WallGrabServer.isGrabbing(player));
        // The kick is 0.38 along -X, away from the wall, and 0.46 up; hurtMarked makes the server
        // send the player that motion.
        assertEquals(-0.38, player.getDeltaMovement().x, 1.0E-12);
        assertEquals(0.46, player.getDeltaMovement().y, 1.0E-12);
        assertTrue(player.hurtMarked);

        // Falling is restored so that only the cooldown decides: a request is refused after 9
        // ticks and granted after the 10th.
        player.setDeltaMovement(new Vec3(0.0, -0.3, 0.0));
        serverTicks(9);
        WallGrabServer.onGrabRequest(player);
        assertFalse(WallGrabServer.isGrabbing(player), "10 ticks of cooldown");
        serverTicks(1);
        WallGrabServer.onGrabRequest(player);
        assertTrue(WallGrabServer.isGrabbing(player));
    }
}
