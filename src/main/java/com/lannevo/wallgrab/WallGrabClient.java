package com.lannevo.wallgrab;

import com.lannevo.wallgrab.logic.WallGrabLogic;
import com.lannevo.wallgrab.net.WallGrabNet;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Client-side Wall Grab engine.
 *
 * <ul>
 *   <li><b>Start:</b> double-tap the <i>Sprint</i> key while facing a wall.</li>
 *   <li><b>Movement:</b> while grabbing, the player is pinned and slides slowly
 *       down, with movement input cleared.</li>
 *   <li><b>Stop:</b> the grab timer runs out or the server reports the grab ended.</li>
 * </ul>
 *
 * <p>Grab requests go to the server via {@link WallGrabNet}; grab states of all
 * players arrive through {@link #onState}.</p>
 */
public final class WallGrabClient {

    /** {@code entityId -> ticksLeft} for every currently-grabbing player (all known). */
    private static final Map<Integer, Integer> GRAB_TICKS_LEFT = new HashMap<>();

    // Start detection: double-tap the sprint key.
    private static boolean lastPressDown = false;
    /**
     * Zero means no first tap is pending. The gap from zero is then huge, so the next press counts
     * as a first tap.
     */
    private static long lastTapMillis = 0L;

    /** Remaining grab ticks for the LOCAL grab; 0 = not grabbing. */
    private static int localGrabTicks = 0;
    /** Ticks until the next grab is allowed (set after a release). */
    private static int localCooldownTicks = 0;
    private static long lastHintMillis = 0L;

    private WallGrabClient() {}

    /**
     * True for any entity with a live entry, the local player included.
     */
    public static boolean isGrabbing(int entityId) {
        return GRAB_TICKS_LEFT.containsKey(entityId);
    }

    // ------------------------------------------------------------------
    // Incoming state / client tick
    // ------------------------------------------------------------------

    public static void onState(int entityId, boolean grabbing, int ticksLeft) {
        if (grabbing) {
            GRAB_TICKS_LEFT.put(entityId, ticksLeft);
            LocalPlayer local = Minecraft.getInstance().player;
            if (local != null && entityId == local.getId()) {
                // At least 1, so a server report of 0 ticks still leaves one local grab tick.
                localGrabTicks = Math.max(ticksLeft, 1);
            }
        } else {
            GRAB_TICKS_LEFT.remove(entityId);
            LocalPlayer local = Minecraft.getInstance().player;
            if (local != null && entityId == local.getId()) {
                localGrabTicks = 0;
                // Only a server-reported end starts this 10-tick cooldown. A local timer running
                // out does not.
                localCooldownTicks = WallGrabLogic.REGRAB_COOLDOWN_TICKS;
            }
        }
    }

    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        // Runs before the pause check, so other players' timers keep counting down while a screen
        // is open.
        tickStates(mc);

        LocalPlayer player = mc.player;
        if (player == null || mc.screen != null || mc.isPaused()) {
            // Cleared so a key still held when the screen closes counts as a fresh press.
            lastPressDown = false;
            // This cancels the local grab without telling the server. Its map entry decays through
            // tickStates.
            localGrabTicks = 0;
            return;
        }

        if (localCooldownTicks > 0) localCooldownTicks--;

        // --- double-tap sprint = start a grab
        boolean down = mc.options.keySprint.isDown();
        long now = System.currentTimeMillis();
        if (down && !lastPressDown) {
            long gap = now - lastTapMillis;
            // Presses 40 ms or less apart count as a new first tap. Taps at 1000 and 1200 ms give
            // a gap of 200 and start a grab. Taps at 1000 and 1500 ms give 500, so the second
            // becomes a new first tap.
            if (gap > 40 && gap <= 350) {
                // Reset even if the grab is refused, so a third quick tap starts a new pair
                // instead of firing again.
                lastTapMillis = 0L;
                attemptGrab(mc, player);
            } else {
                lastTapMillis = now;
            }
        }
        lastPressDown = down;

        // --- maintain a local grab
        if (localGrabTicks > 0) {
            // Decremented before applyGrabMovement, so the final tick sees 0 and applies the
            // last-tick fall.
            localGrabTicks--;
            applyGrabMovement(player);
            // Held at 1 or more here. The next tickStates drops the entry once the local grab has
            // ended.
            GRAB_TICKS_LEFT.put(player.getId(), Math.max(localGrabTicks, 1));
        }
    }

    private static void tickStates(Minecraft mc) {
        Iterator<Map.Entry<Integer, Integer>> it = GRAB_TICKS_LEFT.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Integer> e = it.next();
            Entity entity = mc.level == null ? null : mc.level.getEntity(e.getKey());
            int ticksLeft = e.getValue() - 1;
            // An entry stored as 1 is removed on the next tick.
            if (entity == null || ticksLeft <= 0) it.remove();
            else e.setValue(ticksLeft);
        }
    }

    private static void attemptGrab(Minecraft mc, LocalPlayer player) {
        if (localGrabTicks > 0 || localCooldownTicks > 0) return;
        if (player.isSpectator() || player.isPassenger()) return; // no grabbing on a mount
        // The server refuses a grab unless falling with no ground right below.
        if (!WallGrabLogic.isFalling(player) || WallGrabLogic.hasGroundBelow(player)) return;
        if (!WallGrabLogic.isWallInFront(player)) {
            hint(mc, "No wall in front of you");
            return;
        }
        if (player.isInWater() || player.isInLava() || player.isFallFlying()) {
            hint(mc, "Can't grab while swimming or flying");
            return;
        }
        int dur = WallGrabLogic.grabDurationTicks(player);
        // A non-positive duration falls back to 20 ticks, one second at the normal tick rate.
        localGrabTicks = dur > 0 ? dur : WallGrabLogic.DEFAULT_GRAB_TICKS;
        // Set before the server answers. Later onState calls overwrite it.
        GRAB_TICKS_LEFT.put(player.getId(), localGrabTicks);
        PacketDistributor.sendToServer(new WallGrabNet.GrabRequestPayload());
    }

    // ------------------------------------------------------------------
    // Grab movement (local)
    // ------------------------------------------------------------------

    private static void applyGrabMovement(LocalPlayer player) {
        // Fixed slow slide; no velocity along the facing.
        player.setDeltaMovement(0, WallGrabLogic.SLIDE_SPEED, 0);
        player.hurtMarked = true;
        player.setSprinting(false);
        player.fallDistance = 0.0f;
        if (player.input != null) {
            player.input.forwardImpulse = 0.0f;
            player.input.leftImpulse = 0.0f;
            player.input.jumping = false;          // movement input is ignored while grabbing
            player.input.shiftKeyDown = false;     // sneak is not input during slide
        }
        // On the last grab tick, make sure the player falls at least this fast.
        if (localGrabTicks <= 0) {
            // The y speed was just set to -0.04, so this always yields -0.08.
            player.setDeltaMovement(0, Math.min(player.getDeltaMovement().y, -0.08), 0);
            player.hurtMarked = true;
        }
    }

    /** Shows a short action-bar hint, rate-limited so spamming keys can't flood it. */
    private static void hint(Minecraft mc, String msg) {
        long now = System.currentTimeMillis();
        // Hints inside the 1500 ms window are dropped, not queued.
        if (now - lastHintMillis < 1500) return;
        lastHintMillis = now;
        mc.gui.setOverlayMessage(Component.literal(msg), false);
    }
}
