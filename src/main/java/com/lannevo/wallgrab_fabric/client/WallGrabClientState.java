package com.lannevo.wallgrab_fabric.client;

import com.lannevo.wallgrab_fabric.logic.WallGrabLogic;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.class_1657;

/**
 * Shared client-side state of every player currently holding a wall grab.
 * Written from two sides:
 * <ul>
 *   <li>{@link WallGrabClient} mirrors the local prediction immediately.</li>
 *   <li>The {@code GRAB_STATE} receiver adds/updates entries for everyone else.</li>
 * </ul>
 * Amounts of the climbing pose fade in/out over a few frames so the change of
 * shape is smooth instead of instant, and a transient jump animation is tracked
 * separately so exiting the grab doesn't snap the arms sideways.
 *
 * <p>{@link #leanFactor(class_1657)} additionally smooths the body lean
 * computed by {@link com.lannevo.wallgrab_fabric.logic.WallGrabLogic#leanFactor}
 * across calls.</p>
 */
public final class WallGrabClientState {

    /** Time needed to ease the climbing pose in. */
    private static final float VISUAL_FADE_MS = 120f;

    /** Entity id -> remaining grab ticks (mirrors {@code GRAB_TICKS_LEFT}). */
    private static final Map<Integer, Integer> GRAB_TICKS_LEFT = new HashMap<>();

    /** When each entity's climbing pose started fading in. */
    private static final Map<Integer, Long> GRAB_START_MS = new HashMap<>();

    /** When each entity's climbing pose started fading out (after the grab ended). */
    private static final Map<Integer, Long> RELEASE_START_MS = new HashMap<>();

    /** When each entity last jumped clear of a wall - drives the jump animation. */
    private static final Map<Integer, Long> JUMP_START_MS = new HashMap<>();

    /** Whether the local player is currently sliding on a wall. */
    private static volatile boolean localSliding;

    private WallGrabClientState() {}

    public static boolean isLocalPlayerSliding() {
        // Plain read of the volatile flag written at the end of each client tick.
        return localSliding;
    }

    public static void setLocalSliding(boolean sliding) {
        localSliding = sliding;
    }

    public static void setGrabbing(int id, int ticksLeft) {
        // (Re)starting the grab cancels any release pose still playing out.
        boolean wasGrabbing = GRAB_TICKS_LEFT.containsKey(id);
        // Overwriting an active entry only updates the timer and does not restart the fade-in.
        GRAB_TICKS_LEFT.put(id, ticksLeft);
        if (!wasGrabbing) {
            RELEASE_START_MS.remove(id);
            // putIfAbsent keeps the original start time, so repeated calls never restart the
            // ease-in.
            GRAB_START_MS.putIfAbsent(id, System.currentTimeMillis());
        }
    }

    public static void stopGrabbing(int id) {
        boolean wasGrabbing = GRAB_TICKS_LEFT.remove(id) != null;
        if (wasGrabbing) {
            GRAB_START_MS.remove(id);
            // A fade-out already running is not restarted.
            RELEASE_START_MS.putIfAbsent(id, System.currentTimeMillis());
        }
    }

    public static boolean isGrabbing(int id) {
        return GRAB_TICKS_LEFT.containsKey(id);
    }

    public static int ticksLeft(int id) {
        return GRAB_TICKS_LEFT.getOrDefault(id, 0);
    }

    /**
     * 0 = no climbing pose, {@code 1} = fully climbing. Eases in/out so the pose
     * morphs smoothly instead of snapping.
     */
    public static float poseFactor(int id) {
        long now = System.currentTimeMillis();
        if (isGrabbing(id)) {
            long start = GRAB_START_MS.getOrDefault(id, now);
            // Example: 60 ms into a grab, 60 / 120 = 0.5, and smooth(0.5) = 0.5.
            return smooth(clamp((now - start) / VISUAL_FADE_MS));
        }
        Long released = RELEASE_START_MS.get(id);
        if (released == null) return 0f;

        // The fade-out lasts 300 ms. At 150 ms t = 0.5, giving 0.5; the entry is deleted once it
        // reaches 0.
        float t = 1f - clamp((now - released) / (float) WallGrabLogic.POSE_OUT_MS);
        if (t <= 0f) {
            RELEASE_START_MS.remove(id);
            return 0f;
        }
        return smooth(t);
    }

    /** Marks the starting moment of a wall jump animation. */
    public static void markJump(int id) {
        // A second jump within 300 ms does not restart the animation.
        JUMP_START_MS.putIfAbsent(id, System.currentTimeMillis());
    }

    /**
     * 0 = no jump animation, {@code 1} = right at the peak of the jump push-off.
     * Eases in quickly and back out, ending 300 ms after the jump.
     */
    public static float jumpFactor(int id) {
        Long start = JUMP_START_MS.get(id);
        if (start == null) return 0f;

        long elapsed = System.currentTimeMillis() - start;
        if (elapsed >= WallGrabLogic.POSE_JUMP_MS) {
            JUMP_START_MS.remove(id);
            return 0f;
        }
        // In over the first 45 ms, then ease out over the remaining 255 ms.
        float in = clamp(elapsed / 45f);
        float out = 1f - clamp((elapsed - 45f) / 255f);
        // At 45 ms this peaks at 1. At 172.5 ms out = 0.5, giving 0.5.
        return smooth(Math.min(in, out));
    }

    /**
     * Signed lean for {@code player}'s grab, easing toward 0 once {@code player}
     * is no longer grabbing. Smoothed a little on each call.
     */
    private static final Map<Integer, Float> LEAN = new HashMap<>();

    /**
     * Moves 35% of the remaining gap each call. From 0 toward 1: 0.35, then 0.5775, then 0.725.
     */
    public static float leanFactor(class_1657 player) {
        int id = player.method_5628();
        float target = isGrabbing(id) ? WallGrabLogic.leanFactor(player) : 0f;

        float current = LEAN.getOrDefault(id, 0f);
        // Fixed per-call smoothing, not framerate independent.
        current += (target - current) * 0.35f;
        // The entry is dropped only once easing toward 0 has settled, so idle entities leave no
        // entry.
        if (Math.abs(current) < 0.001f && target == 0f) {
            LEAN.remove(id);
            return 0f;
        }
        LEAN.put(id, current);
        return current;
    }

    private static float clamp(float v) {
        return v < 0f ? 0f : Math.min(v, 1f);
    }

    private static float smooth(float t) {
        // Smoothstep 3t² − 2t³: 0 and 1 map to themselves with a flat slope at both ends.
        return t * t * (3f - 2f * t);
    }

    /** Advances the grab timers once per client tick. */
    public static void tick() {
        Iterator<Map.Entry<Integer, Integer>> it = GRAB_TICKS_LEFT.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            int left = entry.getValue() - 1;
            // An entry that runs out without stopGrabbing starts the same release fade, so entries
            // stop even if the server's stop packet is missed.
            if (left <= 0) {
                it.remove();
                GRAB_START_MS.remove(entry.getKey());
                RELEASE_START_MS.putIfAbsent(entry.getKey(), System.currentTimeMillis());
            } else {
                entry.setValue(left);
            }
        }
    }
}
