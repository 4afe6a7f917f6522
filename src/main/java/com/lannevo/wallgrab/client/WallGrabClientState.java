/*
 * Tracks client-side wall-grab animation state per entity id in static maps and turns it into 0..1
 * blend weights for rendering. setGrabbing, stopGrabbing and tick move an entity between grabbing
 * and releasing, recording wall-clock start times that poseFactor reads back as a ramp in or out.
 * markJump and jumpFactor run a separate short jump curve, and leanFactor smooths a target lean
 * across calls. tick must run once per game tick for grabs to count down and expire.
 */
package com.lannevo.wallgrab.client;

import com.lannevo.wallgrab.logic.WallGrabLogic;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.class_1657;

public final class WallGrabClientState {
    /**
     * A key's presence alone means grabbing; the value is the number of ticks remaining.
     */
    private static final Map<Integer, Integer> GRAB_TICKS_LEFT = new HashMap<>();
    private static final Map<Integer, Long> GRAB_START_MS = new HashMap<>();
    /**
     * Set when a grab ends; removed once the fade-out finishes or a new grab starts.
     */
    private static final Map<Integer, Long> RELEASE_START_MS = new HashMap<>();
    private static final Map<Integer, Long> JUMP_START_MS = new HashMap<>();
    /**
     * Last filtered lean per entity, dropped once it settles at zero.
     */
    private static final Map<Integer, Float> LEAN = new HashMap<>();

    private WallGrabClientState() {
    }

    public static void setGrabbing(int entityId, int ticksLeft) {
        boolean wasGrabbing = GRAB_TICKS_LEFT.containsKey(entityId);
        GRAB_TICKS_LEFT.put(entityId, ticksLeft);
        // Only a fresh grab resets the timers; refreshing an ongoing grab updates ticks alone, so
        // the pose ramp does not restart.
        if (!wasGrabbing) {
            RELEASE_START_MS.remove(entityId);
            GRAB_START_MS.putIfAbsent(entityId, System.currentTimeMillis());
        }
    }

    public static void stopGrabbing(int entityId) {
        // remove returns null for an entity that was not grabbing, so stopping it does not start a
        // release fade.
        boolean wasGrabbing = GRAB_TICKS_LEFT.remove(entityId) != null;
        if (wasGrabbing) {
            GRAB_START_MS.remove(entityId);
            RELEASE_START_MS.putIfAbsent(entityId, System.currentTimeMillis());
        }
    }

    public static boolean isGrabbing(int entityId) {
        return GRAB_TICKS_LEFT.containsKey(entityId);
    }

    public static int ticksLeft(int entityId) {
        return GRAB_TICKS_LEFT.getOrDefault(entityId, 0);
    }

    /**
     * 0 = neutral pose, 1 = full grab pose, with smooth ramp on grab/release.
     */
    public static float poseFactor(int entityId) {
        long now = System.currentTimeMillis();
        if (isGrabbing(entityId)) {
            long start = GRAB_START_MS.getOrDefault(entityId, now);
            // At half of POSE_IN_MS the value is 0.5 and smooth gives 0.5; at a quarter,
            // smooth(0.25) = 0.15625.
            return smooth(clamp((now - start) / (float) WallGrabLogic.POSE_IN_MS));
        }
        Long released = RELEASE_START_MS.get(entityId);
        if (released == null) {
            return 0f;
        }
        float t = 1f - clamp((now - released) / (float) WallGrabLogic.POSE_OUT_MS);
        if (t <= 0f) {
            // Dropping the entry makes later calls take the null path.
            RELEASE_START_MS.remove(entityId);
            return 0f;
        }
        return smooth(t);
    }

    public static void markJump(int entityId) {
        // putIfAbsent keeps a running jump from restarting.
        JUMP_START_MS.putIfAbsent(entityId, System.currentTimeMillis());
    }

    public static float jumpFactor(int entityId) {
        Long start = JUMP_START_MS.get(entityId);
        if (start == null) {
            return 0f;
        }
        long elapsed = System.currentTimeMillis() - start;
        if (elapsed >= WallGrabLogic.POSE_JUMP_MS) {
            JUMP_START_MS.remove(entityId);
            return 0f;
        }
        // Quick pop-up, slow settle.
        float in = clamp(elapsed / 45f);
        float out = 1f - clamp((elapsed - 45f) / 255f);
        return smooth(Math.min(in, out));
    }

    /**
     * Smoothed lean: client-side filter on WallGrabLogic's lean.
     */
    public static float leanFactor(class_1657 player) {
        int id = player.method_5628();
        float target = isGrabbing(id) ? WallGrabLogic.leanFactor(player) : 0f;
        float current = LEAN.getOrDefault(id, 0f);
        // Moves 35% of the remaining gap on each call, e.g. 0 toward 1 gives 0.35 and then 0.5775,
        // so the speed depends on how often this is called.
        current += (target - current) * 0.35f;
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
        // Smoothstep: it maps 0 to 0 and 1 to 1 with zero slope at both ends.
        return t * t * (3f - 2f * t);
    }

    public static void tick() {
        Iterator<Map.Entry<Integer, Integer>> it = GRAB_TICKS_LEFT.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Integer> entry = it.next();
            int left = entry.getValue() - 1;
            // A value of 3 expires on the third call; 1 or less expires on the next call.
            if (left <= 0) {
                // Removing through the iterator avoids a ConcurrentModificationException during
                // the loop.
                it.remove();
                GRAB_START_MS.remove(entry.getKey());
                RELEASE_START_MS.putIfAbsent(entry.getKey(), System.currentTimeMillis());
            }
            else {
                entry.setValue(left);
            }
        }
    }
}
