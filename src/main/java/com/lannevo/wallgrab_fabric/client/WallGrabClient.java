/*
 * Predicts the local player's wall grab on the client. At the end of each client tick it reads the
 * grab key and the field_1903 key. It starts a grab through attemptGrab, drives it with
 * applyGrabMovement, and ends it through releaseGrab or wallJump, each of which sends the matching
 * packet. The single instance holds localGrabTicks and localCooldownTicks. onState overwrites them
 * when a GRAB_STATE broadcast names the local entity, so a server stop cuts the local grab short.
 * WallGrabClientState gets the same starts and stops for the local player and for every other
 * entity. guard logs only the first exception thrown during a tick.
 */
package com.lannevo.wallgrab_fabric.client;

import com.lannevo.wallgrab_fabric.WallGrabMod;
import com.lannevo.wallgrab_fabric.logic.WallGrabLogic;
import com.lannevo.wallgrab_fabric.net.WallGrabNet;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_746;

/**
 * Client side of Wall Grab (Fabric): detects the grab key against a wall,
 * applies the wall slide locally and syncs grab, release and wall jump with the server.
 */
public class WallGrabClient implements ClientModInitializer {

    /** Singleton so the static network handler can reach the local grab state. */
    private static WallGrabClient instance;

    /** Set after the first exception so the log is not flooded by a per-tick failure. */
    private static boolean errorLogged = false;

    /**
     * Above zero means the local player is grabbing. It counts down in onEndTick and is forced to
     * 0 by release, wall jump, an open screen or a stop broadcast.
     */
    private int localGrabTicks = 0;
    /**
     * The previous tick's jump key state, kept so a jump counts only on the press edge.
     */
    private boolean jumpWasDown = false;
    /**
     * Set to REGRAB_COOLDOWN_TICKS whenever a grab ends, matching the server cooldown so
     * attemptGrab does not send requests the server would refuse.
     */
    private int localCooldownTicks = 0;

    private class_304 grabKey;

    /** Mirrors a server broadcast onto the local client-side grab/animation state. */
    public static void onState(int entityId, boolean grabbing, int ticksLeft, boolean jumped) {
        if (grabbing) {
            WallGrabClientState.setGrabbing(entityId, ticksLeft);
            class_746 local = class_310.method_1551().field_1724;
            if (local != null && entityId == local.method_5628()) {
                // Math.max keeps a start broadcast with ticksLeft 0 from reading as "not
                // grabbing". The grab then lasts at least one local tick.
                instance.localGrabTicks = Math.max(ticksLeft, 1);
            }
        } else {
            WallGrabClientState.stopGrabbing(entityId);
            if (jumped) WallGrabClientState.markJump(entityId);
            class_746 player = class_310.method_1551().field_1724;
            if (player != null && entityId == player.method_5628()) {
                instance.localGrabTicks = 0;
                // The cooldown restarts even if the local grab had already ended on its own.
                instance.localCooldownTicks = WallGrabLogic.REGRAB_COOLDOWN_TICKS;
            }
        }
    }

    @Override
    public void onInitializeClient() {
        instance = this;

        grabKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.wallgrab.grab",
                class_3675.class_307.field_1668,
                341, // left control
                "key.categories.wallgrab"
        ));

        // Fields must be read in the same order the sender writes them. client.execute moves the
        // state change onto the client thread, where onEndTick touches the same maps.
        ClientPlayNetworking.registerGlobalReceiver(WallGrabNet.GRAB_STATE, (client, handler, buf, sender) -> {
            int entityId = buf.method_10816();
            boolean grabbing = buf.readBoolean();
            int ticksLeft = buf.method_10816();
            boolean jumped = buf.readBoolean();
            client.execute(() -> onState(entityId, grabbing, ticksLeft, jumped));
        });

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            try {
                onEndTick(client);
            } catch (Throwable t) {
                guard(t);
            }
        });
    }

    private static void guard(Throwable t) {
        if (!errorLogged) {
            errorLogged = true;
            WallGrabMod.LOGGER.error("Wall Grab hit an unexpected error and is now inactive for this session.", t);
        }
    }

    private void onEndTick(class_310 mc) {
        // Runs before the early return, so every entity's timer keeps counting even while a screen
        // is open or method_1493 is true.
        WallGrabClientState.tick();

        class_746 player = mc.field_1724;
        // An open screen or method_1493 ends the local grab and the slide flag on that tick.
        if (player == null || mc.field_1755 != null || mc.method_1493()) {
            localGrabTicks = 0;
            WallGrabClientState.setLocalSliding(false);
            return;
        }

        if (localCooldownTicks > 0) localCooldownTicks--;

        boolean jumpDownNow = mc.field_1690.field_1903.method_1434();
        // True only on the tick the key goes from up to down, so holding jump through a new grab
        // does not fire a wall jump.
        boolean jumpPressed = jumpDownNow && !jumpWasDown;
        jumpWasDown = jumpDownNow;

        boolean down = isGrabKeyDown(mc);
        // Letting go of the key ends a grab. While the key stays down, attemptGrab is retried
        // every tick until its conditions hold.
        if (localGrabTicks > 0 && !down) {
            releaseGrab(player);
        } else if (localGrabTicks <= 0 && down) {
            attemptGrab(mc, player);
        }

        // This comes after the branch above, so a grab started this tick gets its first movement
        // at once.
        if (localGrabTicks > 0) {
            if (WallGrabLogic.hasGroundBelow(player)) {
                releaseGrab(player);
            } else if (jumpPressed) {
                wallJump(player);
            } else {
                // The decrement comes before the movement. With 1 tick left the slide still
                // applies once, then the value is 0 and no setGrabbing refresh is sent.
                localGrabTicks--;
                applyGrabMovement(player);
                // Refreshed while localGrabTicks runs; on its last tick WallGrabClientState.tick
                // has already ended the entry and started the release fade.
                if (localGrabTicks > 0) {
                    WallGrabClientState.setGrabbing(player.method_5628(), localGrabTicks);
                }
            }
        }

        // Reflects the value left at the end of the tick, including an end by release or jump.
        WallGrabClientState.setLocalSliding(localGrabTicks > 0);
    }

    private boolean isGrabKeyDown(class_310 mc) {
        return grabKey != null && grabKey.method_1434();
    }

    private void wallJump(class_746 player) {
        player.method_18799(WallGrabLogic.wallJumpVelocity(player));
        player.field_6037 = true;
        player.field_6017 = 0.0F;
        localGrabTicks = 0;
        localCooldownTicks = WallGrabLogic.REGRAB_COOLDOWN_TICKS;
        WallGrabClientState.stopGrabbing(player.method_5628());
        WallGrabClientState.markJump(player.method_5628());
        ClientPlayNetworking.send(WallGrabNet.WALL_JUMP, PacketByteBufs.empty());
    }

    private void releaseGrab(class_746 player) {
        localGrabTicks = 0;
        localCooldownTicks = WallGrabLogic.REGRAB_COOLDOWN_TICKS;
        WallGrabClientState.stopGrabbing(player.method_5628());
        ClientPlayNetworking.send(WallGrabNet.GRAB_RELEASE, PacketByteBufs.empty());
    }

    private void attemptGrab(class_310 mc, class_746 player) {
        // Without a registered GRAB_REQUEST channel on the server, no local grab starts.
        if (!ClientPlayNetworking.canSend(WallGrabNet.GRAB_REQUEST)) return;
        if (localGrabTicks > 0) return;
        if (localCooldownTicks > 0) return;
        if (player.method_7325() || player.method_5765()) return;
        if (!WallGrabLogic.isFalling(player)) return;
        if (WallGrabLogic.hasGroundBelow(player)) return;
        if (!WallGrabLogic.isFloorFarBelow(player)) return;
        // The wall check here is isWallInFront, while the server's grab request uses
        // findWallBlock.
        if (!WallGrabLogic.isWallInFront(player)) return;
        if (player.method_5799() || player.method_5771() || player.method_6128()) return;

        int duration = WallGrabLogic.grabDurationTicks(player);
        // A duration of 0 or less falls back to DEFAULT_GRAB_TICKS, so a started grab always has a
        // positive timer.
        localGrabTicks = duration > 0 ? duration : WallGrabLogic.DEFAULT_GRAB_TICKS;
        // The prediction is shown before the server answers.
        WallGrabClientState.setGrabbing(player.method_5628(), localGrabTicks);
        ClientPlayNetworking.send(WallGrabNet.GRAB_REQUEST, PacketByteBufs.empty());
    }

    private void applyGrabMovement(class_746 player) {
        // WallGrabLogic.slideVelocity owns the whole hug-the-wall movement.
        player.method_18799(WallGrabLogic.slideVelocity(player,
                class_310.method_1551().field_1690.field_1832.method_1434()));
        // field_6037 is set after every velocity change here, as in wallJump and the server-side
        // jump.
        player.field_6037 = true;
        player.method_5728(false);
        player.field_6017 = 0.0F;
    }
}
