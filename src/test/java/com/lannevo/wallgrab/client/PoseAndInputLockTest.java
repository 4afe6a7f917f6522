/*
 * Checks the client's model pose and input lock with the mixins applied. Arms must be raised while
 * gripping, with the outer layers copying each part, and the pose must be kept as a locally
 * predicted grip ends. A wall jump must pull the knees up, and keyboard input must be emptied only
 * while sliding. The pose blends by wall-clock time, so the tests sleep between ticks.
 */
package com.lannevo.wallgrab.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lannevo.wallgrab.TestWorld;
import com.lannevo.wallgrab.WallGrabMod;

import host.Game;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The two mixins, as the Mixin library applies them to the game's model and keyboard input. */
class PoseAndInputLockTest {
    private final Game game = TestWorld.withWall("minecraft:oak_planks");

    @BeforeAll
    static void startMod() {
        new WallGrabMod().onInitialize();
        new WallGrabClient().onInitializeClient();
    }

    /**
     * Two ticks grant the grip, the sleep outlasts the blend, and one more tick poses the model
     * with the blend finished.
     */
    private ServerPlayer gripping() throws InterruptedException {
        ServerPlayer steve = TestWorld.falling(game, "Steve", 80);
        game.client.options.keySprint.setDown(true);
        TestWorld.tick(game, 2);
        Thread.sleep(150); // the hanging pose blends in over 120 ms
        TestWorld.tick(game, 1);
        return steve;
    }

    /**
     * Exact equality: each outer layer must copy its part's rotations, not approximate them.
     */
    private static void assertFollows(ModelPart part, ModelPart layer) {
        assertEquals(part.xRot, layer.xRot);
        assertEquals(part.yRot, layer.yRot);
        assertEquals(part.zRot, layer.zRot);
    }

    @Test
    void aGrippingPlayerHangsWithArmsUpAndTheOuterLayersFollow() throws InterruptedException {
        ServerPlayer steve = TestWorld.falling(game, "Steve", 80);
        PlayerModel<Player> model = game.model(steve.getId());
        assertEquals(0.0F, model.rightArm.xRot, 1.0E-6F, "an idle player keeps the vanilla pose");
        assertEquals(0.0F, model.rightLeg.xRot, 1.0E-6F);

        gripping();
        // Below -2.0 radians, about 115 degrees, both arms are raised above shoulder height.
        assertTrue(model.rightArm.xRot < -2.0F && model.leftArm.xRot < -2.0F, model.rightArm + " " + model.leftArm);
        // outerLayers is indexed body, left arm, right arm, left leg, right leg, and the hat
        // follows the head.
        ModelPart[] outer = model.outerLayers();
        assertFollows(model.body, outer[0]);
        assertFollows(model.leftArm, outer[1]);
        assertFollows(model.rightArm, outer[2]);
        assertFollows(model.leftLeg, outer[3]);
        assertFollows(model.rightLeg, outer[4]);
        assertFollows(model.head, model.hat);
    }

    @Test
    void aPredictedGripThatRunsOutFadesOutWithoutDroppingThePose() throws InterruptedException {
        ServerPlayer steve = TestWorld.falling(game, "Steve", 80);
        steve.passenger = true; // the server refuses the grab, so only the client's own count ends it
        game.client.options.keySprint.setDown(true);
        TestWorld.tick(game, 1);
        Thread.sleep(150);
        // Ticks until the client's own prediction gives up; the arms must still be raised at that
        // moment.
        while (WallGrabClient.isSlidingLocally()) {
            TestWorld.tick(game, 1);
        }
        PlayerModel<Player> model = game.model(steve.getId());
        assertTrue(model.rightArm.xRot < -2.0F, model.rightArm.toString());
    }

    @Test
    void aWallJumpPullsTheKneesUp() throws InterruptedException {
        ServerPlayer steve = gripping();
        game.client.options.keyJump.setDown(true);
        TestWorld.tick(game, 1);
        Thread.sleep(60); // the burst peaks after 45 ms
        TestWorld.tick(game, 1);

        PlayerModel<Player> model = game.model(steve.getId());
        // Legs below -0.5 radians pull the knees up, and arms above 0.4 swing back.
        assertTrue(model.rightLeg.xRot < -0.5F, model.rightLeg.toString());
        assertTrue(model.rightArm.xRot > 0.4F, model.rightArm.toString());
    }

    @Test
    void theKeyboardInputIsClearedOnlyWhileSliding() throws InterruptedException {
        TestWorld.falling(game, "Steve", 80);
        game.client.options.keyShift.setDown(true);
        // Outside a grip, sneak and the forward impulse pass through untouched.
        game.input.forwardImpulse = 1.0F;
        TestWorld.tick(game, 1);
        assertTrue(game.input.shiftKeyDown);
        assertEquals(1.0F, game.input.forwardImpulse);

        // Adding sprint starts a local slide within one tick, and from then on both inputs are
        // cleared.
        game.client.options.keySprint.setDown(true);
        TestWorld.tick(game, 1);
        assertTrue(WallGrabClient.isSlidingLocally());
        assertFalse(game.input.shiftKeyDown);
        assertEquals(0.0F, game.input.forwardImpulse);
    }
}
