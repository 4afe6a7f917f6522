package com.lannevo.wallgrab.client;

import com.lannevo.wallgrab.WallGrabMod;
import com.lannevo.wallgrab.logic.WallGrabLogic;
import com.lannevo.wallgrab.net.WallGrabNet;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * Client side of Wall Grab. The server holds the authoritative grab state;
 * the client
 *  - sends grab, wall-jump and release requests from the local key input,
 *  - predicts the player's own grip and movement locally, so input feels responsive,
 * and tracks all players' grab state for visuals.
 *
 * The client tick handler is guarded so an unexpected error is logged once
 * instead of crashing the client.
 */
public class WallGrabClient implements ClientModInitializer {
    /** entityId -> ticks remaining, for every client-known grabbing player */
    private static final Map<Integer, Integer> GRAB_TICKS_LEFT = new HashMap<>();

    /** entityId -> System.currentTimeMillis() at the moment the current grab started */
    private static final Map<Integer, Long> GRAB_START_MS = new HashMap<>();
    /** entityId -> System.currentTimeMillis() at the moment the grab was released */
    private static final Map<Integer, Long> RELEASE_START_MS = new HashMap<>();
    /** entityId -> System.currentTimeMillis() at the moment a wall-jump was triggered */
    private static final Map<Integer, Long> JUMP_START_MS = new HashMap<>();

    /** entityId -> smoothed signed lean factor (see WallGrabLogic#leanFactor), eased toward its target */
    private static final Map<Integer, Float> LEAN = new HashMap<>();

    /**
     * Set in onInitializeClient; onState writes to its fields, so it must be set before any state
     * packet is handled.
     */
    private static WallGrabClient instance;

    private static boolean errorLogged = false;

    /** Ticks left in the locally predicted grip, counted down every client tick. */
    private int localGrabTicks = 0;

    /** edge detection for the client-side jump (wall-jump) key */
    private boolean jumpWasDown = false;

    /** local mirror of the server's per-player re-grab cooldown, in ticks */
    private int localCooldownTicks = 0;

    public static boolean isGrabbing(int entityId) {
        return GRAB_TICKS_LEFT.containsKey(entityId);
    }

    /** Records the start of a grip for render-animation purposes. */
    private static void markGrabStart(int entityId) {
        // Clearing the release time lets a re-grab during the release fade switch straight back to
        // the grab pose.
        RELEASE_START_MS.remove(entityId);
        // putIfAbsent keeps the first start time, so repeated updates for the same grip never
        // restart the ramp.
        GRAB_START_MS.putIfAbsent(entityId, System.currentTimeMillis());
    }

    /** Records the end of a grip for render-animation purposes. */
    private static void markRelease(int entityId) {
        GRAB_START_MS.remove(entityId);
        RELEASE_START_MS.putIfAbsent(entityId, System.currentTimeMillis());
    }

    /** 0 = idle, 1 = fully grabbing pose, for a player (local or remote). */
    public static float poseFactor(int entityId) {
        long now = System.currentTimeMillis();
        if (isGrabbing(entityId)) {
            long start = GRAB_START_MS.getOrDefault(entityId, now);
            // Ramps in over 120 ms with smoothstep, e.g. 60 ms in gives 0.5; with no start time
            // recorded it reads 0.
            return smooth(clamp((now - start) / (float) WallGrabLogic.POSE_IN_MS));
        }
        Long releaseStart = RELEASE_START_MS.get(entityId);
        if (releaseStart == null) {
            return 0.0F;
        }
        // Fades out over 300 ms; the release entry is dropped once the fade reaches 0.
        float t = 1.0F - clamp((now - releaseStart) / (float) WallGrabLogic.POSE_OUT_MS);
        if (t <= 0.0F) {
            RELEASE_START_MS.remove(entityId);
            return 0.0F;
        }
        return smooth(t);
    }

    /** Records a wall-jump so its burst can play. */
    public static void markJump(int entityId) {
        // A second jump inside the 300 ms window keeps the first start, so the burst does not
        // restart.
        JUMP_START_MS.putIfAbsent(entityId, System.currentTimeMillis());
    }

    /** 0 = idle, peaks quickly right after a wall-jump, then fades. */
    public static float jumpFactor(int entityId) {
        Long start = JUMP_START_MS.get(entityId);
        if (start == null) {
            return 0.0F;
        }
        long elapsed = System.currentTimeMillis() - start;
        if (elapsed >= WallGrabLogic.POSE_JUMP_MS) {
            JUMP_START_MS.remove(entityId);
            return 0.0F;
        }
        // Rises over the first 45 ms and falls over the remaining 255 ms, e.g. at 100 ms "in" is 1
        // and "out" about 0.78, giving about 0.88.
        float in = clamp(elapsed / 45.0F);
        float out = 1.0F - clamp((elapsed - 45.0F) / 255.0F);
        return smooth(Math.min(in, out));
    }

    /**
     * Lean/sway for the player's model, eased gradually toward its current
     * target (cached per entity id) so it never snaps.
     */
    public static float leanFactor(Player player) {
        int id = player.getId();
        float target = isGrabbing(id) ? WallGrabLogic.leanFactor(player) : 0.0F;
        float current = LEAN.getOrDefault(id, 0.0F);
        // Closes 35% of the gap per call, e.g. from 0 toward 1: 0.35, then about 0.58, then 0.73.
        current += (target - current) * 0.35F;
        // Once near zero with a zero target the entry is removed, so idle players leave no cached
        // lean.
        if (Math.abs(current) < 0.001F && target == 0.0F) {
            LEAN.remove(id);
            return 0.0F;
        }
        LEAN.put(id, current);
        return current;
    }

    private static float clamp(float v) {
        return v < 0.0F ? 0.0F : Math.min(v, 1.0F);
    }

    private static float smooth(float t) {
        // Smoothstep 3t²-2t³ maps 0 to 0, 0.5 to 0.5 and 1 to 1, with zero slope at both ends.
        return t * t * (3.0F - 2.0F * t);
    }

    /** Applies an authoritative grab-state update received from the server. */
    public static void onState(int entityId, boolean grabbing, int ticksLeft, boolean jumped) {
        if (grabbing) {
            boolean wasGrabbing = GRAB_TICKS_LEFT.containsKey(entityId);
            GRAB_TICKS_LEFT.put(entityId, ticksLeft);
            if (!wasGrabbing) {
                markGrabStart(entityId);
            }
            LocalPlayer local = Minecraft.getInstance().player;
            if (local != null && entityId == local.getId()) {
                // Floored at 1 so a state update with zero ticks left still keeps the local grip
                // running.
                instance.localGrabTicks = Math.max(ticksLeft, 1);
            }
        } else {
            boolean wasGrabbing = GRAB_TICKS_LEFT.remove(entityId) != null;
            if (wasGrabbing) {
                markRelease(entityId);
            }
            if (jumped) {
                markJump(entityId);
            }

            LocalPlayer player = Minecraft.getInstance().player;
            if (player != null && entityId == player.getId()) {
                instance.localGrabTicks = 0;
                // Matches the server's 10-tick re-grab cooldown.
                instance.localCooldownTicks = WallGrabLogic.REGRAB_COOLDOWN_TICKS;
            }
        }
    }

    @Override
    public void onInitializeClient() {
        instance = this;

        // grab-state updates from the server, for other players and our own
        ClientPlayNetworking.registerGlobalReceiver(WallGrabNet.GrabStatePayload.TYPE,
                (payload, context) -> context.client().execute(
                        () -> onState(payload.entityId(), payload.grabbing(), payload.ticksLeft(), payload.jumped())));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            try {
                onEndTick(client);
            } catch (Throwable t) {
                guard(t);
            }
        });
    }

    /** Logs an unexpected error once per session instead of letting it crash the client. */
    private static void guard(Throwable t) {
        if (!errorLogged) {
            errorLogged = true;
            WallGrabMod.LOGGER.error("Wall Grab hit an unexpected error and is now inactive for this session.", t);
        }
    }

    private void onEndTick(Minecraft mc) {
        tickStates(mc);

        LocalPlayer player = mc.player;
        // Without a player, with a screen open or while paused, the local prediction is dropped
        // with no release request sent, and neither the cooldown nor the jump-key state advances.
        if (player == null || mc.screen != null || mc.isPaused()) {
            localGrabTicks = 0;
            return;
        }

        if (localCooldownTicks > 0) {
            localCooldownTicks--;
        }

        // key input is read here and sent up as requests for the authoritative action
        boolean jumpDownNow = mc.options.keyJump.isDown();
        // True only on the tick the jump key goes down, so holding it does not repeat wall-jumps.
        boolean jumpPressed = jumpDownNow && !jumpWasDown;
        jumpWasDown = jumpDownNow;

        boolean down = isGrabKeyDown(mc);
        if (localGrabTicks > 0 && !down) {
            // genuine release - start the re-grab cooldown immediately
            releaseGrab(player);
        } else if (localGrabTicks <= 0 && down) {
            attemptGrab(mc, player);
        }

        // locally predicted tick of a running grip: floor contact or a jump
        // end it first, otherwise the timer counts down
        if (localGrabTicks > 0) {
            // Ground contact wins over a jump on the same tick; only a tick with neither counts
            // down and slides.
            if (WallGrabLogic.hasGroundBelow(player)) {
                releaseGrab(player);
            } else if (jumpPressed) {
                wallJump(player);
            } else {
                localGrabTicks--;
                applyGrabMovement(player);
                // Kept only while the local count is still running; on its last tick tickStates has
                // already dropped the entry and started the release fade.
                if (localGrabTicks > 0) {
                    GRAB_TICKS_LEFT.put(player.getId(), localGrabTicks);
                }
            }
        }
    }

    /**
     * Counts down the client-known grips each tick, dropping those whose timer
     * ran out or whose entity is no longer loaded.
     */
    private static void tickStates(Minecraft mc) {
        var iterator = GRAB_TICKS_LEFT.entrySet().iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next();
            Entity entity = mc.level == null ? null : mc.level.getEntity(entry.getKey());
            int left = entry.getValue() - 1;
            // An unloaded entity has its animation times cleared; a loaded one whose grip ran out
            // starts the release fade.
            if (entity == null || left <= 0) {
                iterator.remove();
                if (entity != null) {
                    markRelease(entry.getKey());
                } else {
                    GRAB_START_MS.remove(entry.getKey());
                    RELEASE_START_MS.remove(entry.getKey());
                }
            } else {
                entry.setValue(left);
            }
        }
    }

    /** The "grab" key is the sprint key itself, plus both control keys (GLFW 341 and 345). */
    private boolean isGrabKeyDown(Minecraft mc) {
        if (mc.options.keySprint.isDown()) {
            return true;
        }
        // Both control keys count even if sprint is bound to another key.
        return InputConstants.isKeyDown(InputConstants.KEY_LCONTROL)
                || InputConstants.isKeyDown(InputConstants.KEY_RCONTROL);
    }

    /**
     * Locally applies (predicts) a wall jump so the camera/body respond
     * immediately, then asks the server to make it authoritative.
     */
    private void wallJump(LocalPlayer player) {
        player.setDeltaMovement(WallGrabLogic.wallJumpVelocity(player));
        player.hurtMarked = true;
        player.fallDistance = 0.0;
        localGrabTicks = 0;
        localCooldownTicks = WallGrabLogic.REGRAB_COOLDOWN_TICKS;
        if (GRAB_TICKS_LEFT.remove(player.getId()) != null) {
            markRelease(player.getId());
        }
        markJump(player.getId());
        ClientPlayNetworking.send(new WallGrabNet.WallJumpRequestPayload());
    }

    /**
     * Client-side release (grab key let go or floor reached); the server is
     * told with an explicit release request.
     */
    private void releaseGrab(LocalPlayer player) {
        localGrabTicks = 0;
        localCooldownTicks = WallGrabLogic.REGRAB_COOLDOWN_TICKS;
        if (GRAB_TICKS_LEFT.remove(player.getId()) != null) {
            markRelease(player.getId());
        }
        ClientPlayNetworking.send(new WallGrabNet.ReleaseRequestPayload());
    }

    /**
     * Probes the wall locally and, if it looks grabbable, predicts the grip and
     * asks the server for an authoritative one.
     */
    private void attemptGrab(Minecraft mc, LocalPlayer player) {
        // False when the server has not registered the grab channel, so no grip is predicted
        // there.
        if (!ClientPlayNetworking.canSend(WallGrabNet.GrabRequestPayload.TYPE)) {
            return; // the server does not accept grab requests
        }
        if (localGrabTicks > 0 || localCooldownTicks > 0) {
            return;
        }
        if (player.isSpectator() || player.isPassenger()) {
            return;
        }
        if (!WallGrabLogic.isFalling(player) || WallGrabLogic.hasGroundBelow(player)) {
            return;
        }
        if (!WallGrabLogic.isWallInFront(player)) {
            return;
        }
        if (player.isInWater() || player.isInLava() || player.isFallFlying()) {
            return;
        }

        int duration = WallGrabLogic.grabDurationTicks(player);
        // A non-positive duration falls back to 20 ticks.
        localGrabTicks = duration > 0 ? duration : WallGrabLogic.DEFAULT_GRAB_TICKS;
        // mirror the grab state locally so the animation starts immediately
        GRAB_TICKS_LEFT.put(player.getId(), localGrabTicks);
        markGrabStart(player.getId());
        ClientPlayNetworking.send(new WallGrabNet.GrabRequestPayload());
    }

    /** Whether the local player is currently locked to their wall (client-side prediction). */
    public static boolean isSlidingLocally() {
        return instance != null && instance.localGrabTicks > 0;
    }

    /**
     * See {@link WallGrabLogic#slideVelocity} for the actual physics.
     */
    private void applyGrabMovement(LocalPlayer player) {
        player.setDeltaMovement(WallGrabLogic.slideVelocity(player, Minecraft.getInstance().options.keyShift.isDown()));
        player.hurtMarked = true;
        // The grab key doubles as sprint, so sprinting is cleared on every slide tick.
        player.setSprinting(false);
        player.fallDistance = 0.0;
    }
}
