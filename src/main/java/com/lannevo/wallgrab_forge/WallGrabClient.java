package com.lannevo.wallgrab_forge;

import com.lannevo.wallgrab_forge.logic.WallGrabLogic;
import com.lannevo.wallgrab_forge.net.WallGrabNet;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * Client-side wall grab: predicts the grab for the local player and tracks the grab/release/
 * wall-jump state of every player the client has been told about.
 *
 * <ul>
 *   <li>{@link #GRAB_TICKS_LEFT} holds every currently grabbing player (other players via
 *       {@link #onState}, the local player via {@link #tick}), mapping entity id -&gt; remaining
 *       grab ticks.</li>
 *   <li>A grab records {@link #GRAB_START_MS} and a release records {@link #RELEASE_START_MS};
 *       {@link #poseFactor} turns them into a time-based blend in and out.</li>
 *   <li>A wall jump records {@link #JUMP_START_MS}, read by {@link #jumpFactor}.</li>
 * </ul>
 */
public final class WallGrabClient {

    /** entity id -> grab ticks remaining. */
    private static final Map<Integer, Integer> GRAB_TICKS_LEFT = new HashMap<>();

    /** entity id -> when its current grab started. */
    private static final Map<Integer, Long> GRAB_START_MS = new HashMap<>();

    /** entity id -> when its most recent release started (cleared by {@link #poseFactor}). */
    private static final Map<Integer, Long> RELEASE_START_MS = new HashMap<>();

    /** entity id -> when the most recent wall jump started (see {@link #markJump}). */
    private static final Map<Integer, Long> JUMP_START_MS = new HashMap<>();

    /** entity id -> smoothed lean factor, only while not fully upright (entry removed at 0). */
    private static final Map<Integer, Float> LEAN = new HashMap<>();

    private static int localGrabTicks = 0;
    private static boolean jumpWasDown = false;
    private static int localCooldownTicks = 0;

    public static KeyMapping grabKey;

    private WallGrabClient() { }

    /** True while the given entity is in grab state, by known id. */
    public static boolean isGrabbing(int entityId) {
        // Presence alone means grabbing, so every release path must remove the entry, not just set
        // it to zero.
        return GRAB_TICKS_LEFT.containsKey(entityId);
    }

    /** Record the start of a grab so the pose can blend in. */
    private static void markGrabStart(int entityId) {
        // Clears any pending blend-out so a regrab during a release blends in. putIfAbsent keeps
        // the first start time if the grab is reported again.
        RELEASE_START_MS.remove(entityId);
        GRAB_START_MS.putIfAbsent(entityId, System.currentTimeMillis());
    }

    /** Record the moment a grab ends so the pose can blend out. */
    private static void markRelease(int entityId) {
        GRAB_START_MS.remove(entityId);
        // putIfAbsent keeps the first release time, so repeated release reports do not restart the
        // 300 ms fade.
        RELEASE_START_MS.putIfAbsent(entityId, System.currentTimeMillis());
    }

    /** Blend-in time for a grab transition. */
    private static final float  POSE_BLEND_IN_MS  = 120f;
    /** Length of the wall-jump blend window. */
    private static final long   JUMP_WINDOW_MS    = 300L;

    private static float clamp(float v) {
        return v < 0f ? 0f : (v > 1f ? 1f : v);
    }

    /** smoothstep on t in [0,1]: 3t^2 - 2t^3 */
    private static float smooth(float t) {
        return t * t * (3f - 2f * t);
    }

    /**
     * Grab/release blend factor: 1.0 = fully on the wall, 0.0 = no grab pose. Eases in over
     * {@link #POSE_BLEND_IN_MS} after a grab starts and out over 300 ms after a release.
     */
    public static float poseFactor(int entityId) {
        // Example: 60 ms into a grab gives clamp(60/120) = 0.5 and smooth(0.5) = 0.5. 150 ms after
        // a release gives out = 0.5, also 0.5.
        long now = System.currentTimeMillis();
        if (isGrabbing(entityId)) {
            // With no recorded start, the start is taken as now, so the pose begins at 0.
            long start = GRAB_START_MS.getOrDefault(entityId, now);
            return smooth(clamp((now - start) / POSE_BLEND_IN_MS));
        }
        Long releasedAt = RELEASE_START_MS.get(entityId);
        if (releasedAt == null) {
            return 0f;
        }
        float out = 1f - clamp((now - releasedAt) / (float) WallGrabLogic.POSE_OUT_MS);
        if (out <= 0f) {
            // The expired entry is dropped here, so release times only clear when this method is
            // called.
            RELEASE_START_MS.remove(entityId);
            return 0f;
        }
        return smooth(out);
    }

    /** Start the brief jump blend for {@code entityId} (see {@link #jumpFactor}). */
    public static void markJump(int entityId) {
        // A second jump inside the window keeps the earlier start, so it does not restart the
        // blend.
        JUMP_START_MS.putIfAbsent(entityId, System.currentTimeMillis());
    }

    /**
     * Wall-jump factor: 0 -&gt; 1 -&gt; 0 over {@link #JUMP_WINDOW_MS} from {@link #JUMP_START_MS},
     * rising over the first 45 ms. Returns 0 once the window has expired.
     */
    public static float jumpFactor(int entityId) {
        Long start = JUMP_START_MS.get(entityId);
        if (start == null) {
            return 0f;
        }
        long elapsed = System.currentTimeMillis() - start;
        if (elapsed >= JUMP_WINDOW_MS) {
            JUMP_START_MS.remove(entityId);
            return 0f;
        }
        // Example: at 45 ms, up = 1 and down = 1, giving 1. At 172.5 ms, down = 1 - 127.5/255 =
        // 0.5, and smooth(0.5) = 0.5.
        float up = clamp(elapsed / 45f);
        float down = 1f - clamp((elapsed - 45f) / (JUMP_WINDOW_MS - 45f));
        return smooth(Math.min(up, down));
    }

    /**
     * Smoothed body-lean factor for {@code player}: eases toward {@link WallGrabLogic#leanFactor}
     * while grabbing and toward 0 otherwise. Removes its {@link #LEAN} entry at 0 so nothing
     * accumulates.
     */
    public static float leanFactor(Player player) {
        int id = player.m_19879_();
        float target = isGrabbing(id) ? WallGrabLogic.leanFactor(player) : 0f;
        float cur = LEAN.getOrDefault(id, 0f);
        // Moves 35% of the remaining gap each call. From 0 toward 1 this gives 0.35, then 0.5775,
        // then about 0.725.
        cur += (target - cur) * 0.35f;
        // The entry is removed only when heading to 0 and already within 0.001. A nonzero target
        // always keeps an entry.
        if (Math.abs(cur) < 0.001f && target == 0f) {
            LEAN.remove(id);
            return 0f;
        }
        LEAN.put(id, cur);
        return cur;
    }

    /** Applies a state update: entity {@code entityId} is grabbing / not. */
    public static void onState(int entityId, boolean grabbing, int ticksLeft, boolean wallJumped) {
        if (grabbing) {
            // Repeated grabbing updates only refresh the tick count. The blend-in starts only on
            // the first one.
            boolean wasGrabbing = GRAB_TICKS_LEFT.containsKey(entityId);
            GRAB_TICKS_LEFT.put(entityId, ticksLeft);
            if (!wasGrabbing) {
                // A fresh grab: blend it in from a clean state (clearing any stale release).
                markGrabStart(entityId);
            }
            LocalPlayer local = Minecraft.m_91087_().f_91074_;
            if (local != null && entityId == local.m_19879_()) {
                // At least 1, so the local player counts as sliding even if the reported ticks are
                // 0.
                localGrabTicks = Math.max(ticksLeft, 1);
            }
            return;
        }

        // Release: drop the grab for this entity.
        boolean wasGrabbing = GRAB_TICKS_LEFT.remove(entityId) != null;
        if (wasGrabbing) {
            markRelease(entityId);
        }
        if (wallJumped) {
            markJump(entityId);
        }
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player != null && entityId == player.m_19879_()) {
            localGrabTicks = 0;
            // Ten ticks of cooldown, the same as the server cooldown after a release, so the
            // client does not send a grab request the server would reject.
            localCooldownTicks = WallGrabLogic.REGRAB_COOLDOWN_TICKS;
        }
    }

    // ------- Main-thread ticking: local predict + other-player countdowns -------

    public static void tick() {
        Minecraft mc = Minecraft.m_91087_();
        // Counting down runs before the local prediction, so the local entry is rewritten after
        // the shared countdown each tick.
        tickStates(mc);

        LocalPlayer player = mc.f_91074_;
        // With no player, an open screen or a paused game, the local prediction stops and no
        // movement is applied.
        if (player == null || mc.f_91080_ != null || mc.m_91104_()) {
            localGrabTicks = 0;
            return;
        }

        if (localCooldownTicks > 0) {
            localCooldownTicks--;
        }

        boolean jumpDownNow = mc.f_91066_.f_92089_.m_90857_();
        // Only the press edge counts, so holding jump while grabbing triggers at most one wall
        // jump.
        boolean jumpPressed = jumpDownNow && !jumpWasDown;
        jumpWasDown = jumpDownNow;

        boolean down = isGrabKeyDown(mc);

        // Letting go of the key releases the grab. Holding it while not grabbing retries the grab
        // every tick until it succeeds.
        if (localGrabTicks > 0 && !down) {
            releaseGrab(player);
        } else if (localGrabTicks <= 0 && down) {
            attemptGrab(mc, player);
        }

        // A grab started earlier in this tick is already ticked and moved here. Ground below takes
        // priority over a jump.
        if (localGrabTicks > 0) {
            if (WallGrabLogic.hasGroundBelow(player)) {
                releaseGrab(player);
            } else if (jumpPressed) {
                wallJump(player);
            } else {
                localGrabTicks--;
                applyGrabMovement(player);
                // The entry is kept only while the prediction runs; on its last tick tickStates has
                // already dropped it and started the release fade.
                if (localGrabTicks > 0) {
                    GRAB_TICKS_LEFT.put(player.m_19879_(), localGrabTicks);
                }
            }
        }
    }

    /** Counts down every known grab; also cleans entries for unloaded entities. */
    private static void tickStates(Minecraft mc) {
        Iterator<Map.Entry<Integer, Integer>> it = GRAB_TICKS_LEFT.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Integer> entry = it.next();
            Entity entity = mc.f_91073_ == null ? null : mc.f_91073_.m_6815_(entry.getKey());
            int left = entry.getValue() - 1;
            // An entity missing from the level loses its blend state at once, with no fade-out. A
            // normal countdown end fades out.
            if (entity == null || left <= 0) {
                it.remove();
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

    private static boolean isGrabKeyDown(Minecraft mc) {
        // Null until key mappings are registered, and treated as not held.
        return grabKey != null && grabKey.m_90857_();
    }

    private static void wallJump(LocalPlayer player) {
        player.m_20256_(WallGrabLogic.wallJumpVelocity(player));
        player.f_19864_ = true;
        player.f_19789_ = 0.0F;

        localGrabTicks = 0;
        localCooldownTicks = WallGrabLogic.REGRAB_COOLDOWN_TICKS;
        // The state is cleared locally before the request goes out, so the pose fades out and the
        // jump blend starts without waiting for the server.
        if (GRAB_TICKS_LEFT.remove(player.m_19879_()) != null) {
            markRelease(player.m_19879_());
        }
        markJump(player.m_19879_());

        WallGrabNet.CHANNEL.sendToServer(new WallGrabNet.WallJumpRequestMessage());
    }

    private static void releaseGrab(LocalPlayer player) {
        localGrabTicks = 0;
        localCooldownTicks = WallGrabLogic.REGRAB_COOLDOWN_TICKS;
        if (GRAB_TICKS_LEFT.remove(player.m_19879_()) != null) {
            markRelease(player.m_19879_());
        }
        WallGrabNet.CHANNEL.sendToServer(new WallGrabNet.ReleaseRequestMessage());
    }

    private static void attemptGrab(Minecraft mc, LocalPlayer player) {
        if (localGrabTicks > 0 || localCooldownTicks > 0) {
            return;
        }
        if (player.m_5833_() || player.m_20159_()) {
            return;
        }
        // The server runs the same falling, ground and floor checks, so a grab predicted here
        // can still be refused there.
        if (!WallGrabLogic.isFalling(player) || WallGrabLogic.hasGroundBelow(player)) {
            return;
        }
        // Too close to the floor? Don't start a grab.
        if (!WallGrabLogic.isFloorFarBelow(player)) {
            return;
        }
        if (!WallGrabLogic.isWallInFront(player)) {
            return;
        }
        if (player.m_20069_() || player.m_20077_() || player.m_21255_()) {
            return;
        }

        int duration = WallGrabLogic.grabDurationTicks(player);
        // A non-positive duration falls back to 20 ticks.
        localGrabTicks = duration > 0 ? duration : WallGrabLogic.DEFAULT_GRAB_TICKS;
        GRAB_TICKS_LEFT.put(player.m_19879_(), localGrabTicks);
        markGrabStart(player.m_19879_());
        WallGrabNet.CHANNEL.sendToServer(new WallGrabNet.GrabRequestMessage());
    }

    public static boolean isSlidingLocally() {
        return localGrabTicks > 0;
    }

    private static void applyGrabMovement(LocalPlayer player) {
        player.m_20256_(WallGrabLogic.slideVelocity(player, Minecraft.m_91087_().f_91066_.f_92090_.m_90857_()));
        player.f_19864_ = true;
        player.m_6858_(false);
        player.f_19789_ = 0;
    }
}
