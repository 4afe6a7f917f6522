/*
 * Plays the mod's whole loop on the host Game: held keys on the client become request payloads,
 * the server grants, times and ends grips, and GrabStatePayload lines carry the result back to
 * clients. Every payload that crosses the network is recorded as text and matched exactly, and the
 * mod's log is captured around the ticks that matter. The mod is started once for the class while
 * each test builds a fresh level, so tests begin with TestWorld.falling, which lets leftovers from
 * earlier tests run out.
 */
package com.lannevo.wallgrab;

import static com.lannevo.wallgrab.TestWorld.falling;
import static com.lannevo.wallgrab.TestWorld.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lannevo.wallgrab.client.WallGrabClient;
import com.lannevo.wallgrab.net.WallGrabNet;
import com.mojang.blaze3d.platform.InputConstants;

import host.Game;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The jobs, started as the host starts the mod and played tick by tick on a level with a wall. */
class WallGrabJobsTest {
    /**
     * Holds each traced payload line in order; JUnit makes a new test instance per test, so the
     * list starts empty each time.
     */
    private final List<String> network = new ArrayList<>();
    private Game game;

    @BeforeAll
    static void startMod() {
        new WallGrabMod().onInitialize();
        new WallGrabClient().onInitializeClient();
    }

    @BeforeEach
    void trace() {
        // Connection.trace is static, so it is pointed at this instance's list before anything is
        // sent.
        Connection.trace = network::add;
        game = TestWorld.withWall("minecraft:oak_planks");
    }

    /**
     * The recipient is always Steve, the client's player, so a call with Alex matches what Steve's
     * client is told about Alex; state(steve, true, 60, false) is the line for a fresh grip on
     * planks.
     */
    private String state(ServerPlayer player, boolean grabbing, int ticksLeft, boolean jumped) {
        return "[net] server -> Steve: GrabStatePayload[entityId=" + player.getId() + ", grabbing=" + grabbing
                + ", ticksLeft=" + ticksLeft + ", jumped=" + jumped + "] (4 bytes)";
    }

    private ServerPlayer grabbing() {
        ServerPlayer steve = falling(game, "Steve", 80);
        game.client.options.keySprint.setDown(true);
        tick(game, 2);
        return steve;
    }

    @Test
    void grabKeyWhileFallingPastAWallStartsTheGripForItsBlock() {
        ServerPlayer steve = falling(game, "Steve", 80);
        game.client.options.keySprint.setDown(true);
        String log = TestWorld.log(() -> tick(game, 2));

        assertTrue(network.contains("[net] Steve -> server: GrabRequestPayload[] (0 bytes)"));
        assertTrue(log.contains("Steve grabbed a wall made of minecraft:oak_planks - the grip lasts 60 ticks (3.0 s)."), log);
        assertTrue(WallGrabServer.isGrabbing(steve));
        assertTrue(network.contains(state(steve, true, 60, false)));
        assertTrue(WallGrabClient.isGrabbing(steve.getId()));
        assertTrue(WallGrabClient.isSlidingLocally());
    }

    @Test
    void eitherControlKeyGrabsToo() {
        falling(game, "Steve", 80);
        // Right control alone, with sprint never pressed, must send a grab; the key set is static,
        // so it is let go in finally and later tests are not affected.
        InputConstants.setKeyDown(InputConstants.KEY_RCONTROL, true);
        try {
            tick(game, 1);
        } finally {
            InputConstants.setKeyDown(InputConstants.KEY_RCONTROL, false);
        }
        assertTrue(network.contains("[net] Steve -> server: GrabRequestPayload[] (0 bytes)"));
    }

    @Test
    void theGripSlidesPressedToTheWallThreeTimesFasterWithSneakAndBuildsNoFallDamage() {
        ServerPlayer steve = grabbing();
        LocalPlayer local = game.client.player;
        double y = local.getY();
        tick(game, 1);
        // A plain grip sinks 0.04 a tick; x 4.7 puts the player's 0.3 half-width against the face
        // at x 5, and fall distance stays 0.
        assertEquals(-0.04, local.getY() - y, 1.0E-9);
        assertEquals(4.7, local.getX(), 1.0E-9, "pressed against the wall face");
        assertEquals(0.0, steve.fallDistance);

        game.client.options.keyShift.setDown(true);
        y = local.getY();
        tick(game, 1);
        // Holding sneak sinks 0.12 a tick, three times the plain slide.
        assertEquals(-0.12, local.getY() - y, 1.0E-9);
        assertEquals(0.0, steve.fallDistance);
    }

    @Test
    void jumpWhileGrippingKicksUpAndAwayOnTheClientAtOnceAndOnTheServer() {
        ServerPlayer steve = grabbing();
        LocalPlayer local = game.client.player;
        double x = local.getX();
        double y = local.getY();
        game.client.options.keyJump.setDown(true);
        tick(game, 1);

        // The kick lands locally on the same tick as the request, 0.38 away from the wall along -X
        // and 0.46 up; the server's jumped=true state arrives one tick later.
        assertEquals(-0.38, local.getX() - x, 1.0E-9);
        assertEquals(0.46, local.getY() - y, 1.0E-9);
        assertTrue(network.contains("[net] Steve -> server: WallJumpRequestPayload[] (0 bytes)"));
        assertFalse(WallGrabServer.isGrabbing(steve));
        assertFalse(WallGrabClient.isSlidingLocally());
        tick(game, 1);
        assertTrue(network.contains(state(steve, false, 0, true)));
    }

    @Test
    void lettingGoOfTheKeyReleases() {
        ServerPlayer steve = grabbing();
        game.client.options.keySprint.setDown(false);
        tick(game, 2);

        // Letting go sends a release, and the server answers with grabbing=false and no jump.
        assertTrue(network.contains("[net] Steve -> server: ReleaseRequestPayload[] (0 bytes)"));
        assertFalse(WallGrabServer.isGrabbing(steve));
        assertTrue(network.contains(state(steve, false, 0, false)));
        assertFalse(WallGrabClient.isGrabbing(steve.getId()));
    }

    @Test
    void reachingTheGroundReleasesAndThePlayerLands() {
        // Starting from y 62 puts the grip close to the ground; it must end there, with the player
        // standing at y 60, the top of the stone layer at y 59.
        ServerPlayer steve = falling(game, "Steve", 62);
        game.client.options.keySprint.setDown(true);
        tick(game, 2);
        assertTrue(WallGrabServer.isGrabbing(steve));
        tick(game, 30);

        assertFalse(WallGrabServer.isGrabbing(steve));
        assertTrue(network.contains(state(steve, false, 0, false)));
        assertFalse(WallGrabClient.isSlidingLocally());
        assertTrue(game.client.player.onGround());
        assertEquals(60.0, game.client.player.getY(), 1.0E-9);
    }

    @Test
    void aScreenOverTheGameDropsTheLocalGripWithoutARelease() {
        ServerPlayer steve = grabbing();
        // A screen stops only the local slide; no release is sent, so the server still holds the
        // grip.
        game.client.screen = new Screen();
        tick(game, 1);

        assertFalse(WallGrabClient.isSlidingLocally());
        assertFalse(network.contains("[net] Steve -> server: ReleaseRequestPayload[] (0 bytes)"));
        assertTrue(WallGrabServer.isGrabbing(steve));
    }

    @Test
    void theServerEndsAGripWhoseTimeRanOutOrWhoseWallIsGoneThenWaitsTheCooldown() {
        // Glass walls give 10-tick grips; Steve, added first, is the client's player, and Alex is
        // driven by payloads sent on its own connection.
        game = TestWorld.withWall("minecraft:glass");
        game.addPlayer("Steve", 0.5, 60.0, 0.5, 0.0F);
        ServerPlayer alex = falling(game, "Alex", 85);
        alex.connection.sendToServer(new WallGrabNet.GrabRequestPayload());
        tick(game, 1);
        assertTrue(WallGrabServer.isGrabbing(alex));
        // One tick to grant plus 8 more still gripping; the tenth tick ends it.
        tick(game, 8);
        assertTrue(WallGrabServer.isGrabbing(alex));
        tick(game, 1);
        assertFalse(WallGrabServer.isGrabbing(alex), "a grip on glass lasts 10 ticks");

        // This request arrives in the cooldown and is refused; once its 10 ticks have passed, a
        // fresh request is granted within one tick.
        alex.connection.sendToServer(new WallGrabNet.GrabRequestPayload());
        tick(game, 10);
        assertTrue(network.contains(state(alex, false, 0, false)));
        assertFalse(WallGrabServer.isGrabbing(alex), "10 ticks of cooldown");
        alex.connection.sendToServer(new WallGrabNet.GrabRequestPayload());
        tick(game, 1);
        assertTrue(WallGrabServer.isGrabbing(alex));

        // Clearing column z -3, the one in front of Alex at z -2.5, takes the wall away; the
        // server ends the grip on the next tick and the client one tick after.
        for (int y = 60; y <= 90; y++) {
            game.setBlock(5, y, -3, "minecraft:air");
        }
        tick(game, 1);
        assertFalse(WallGrabServer.isGrabbing(alex), "the wall is gone");
        tick(game, 1);
        assertFalse(WallGrabClient.isGrabbing(alex.getId()));
    }

    @Test
    void anotherPlayersGripReachesThisClientAndEndsWithItsTimerOrItsEntity() {
        game.addPlayer("Steve", 0.5, 60.0, 0.5, 0.0F);
        ServerPlayer alex = falling(game, "Alex", 85);
        alex.connection.sendToServer(new WallGrabNet.GrabRequestPayload());
        tick(game, 2);
        assertTrue(network.contains(state(alex, true, 60, false)));
        assertTrue(WallGrabClient.isGrabbing(alex.getId()));

        // Alex leaves the server: no more state comes, and this client's timer runs out by itself
        game.server.getPlayerList().getPlayers().remove(alex);
        // The state carried ticksLeft 60 within the first two ticks, so 57 more leave the client
        // just short of it and 2 more pass it.
        tick(game, 57);
        assertTrue(WallGrabClient.isGrabbing(alex.getId()));
        tick(game, 2);
        assertFalse(WallGrabClient.isGrabbing(alex.getId()));

        game.server.getPlayerList().getPlayers().add(alex);
        alex.setDeltaMovement(new Vec3(0.0, -0.5, 0.0));
        alex.setPos(4.6, 85.0, -2.5);
        alex.connection.sendToServer(new WallGrabNet.GrabRequestPayload());
        tick(game, 2);
        assertTrue(WallGrabClient.isGrabbing(alex.getId()));
        // Removing Alex's entity on the client must drop the grip within one tick, well before its
        // timer would.
        game.client.level.removeEntity(alex.getId());
        tick(game, 1);
        assertFalse(WallGrabClient.isGrabbing(alex.getId()), "dropped once the entity is gone");
    }
}
