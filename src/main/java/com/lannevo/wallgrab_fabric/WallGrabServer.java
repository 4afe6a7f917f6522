/*
 * Keeps per-player grab timers and regrab cooldowns in two maps keyed by the player's method_5667
 * value. onGrabRequest opens a grab. It is closed by onWallJumpRequest, by onReleaseRequest, or by
 * tick once the timer runs out, ground is below or no wall is in front. Each close puts the player
 * on a cooldown of REGRAB_COOLDOWN_TICKS, which blocks a new grab until tick counts it away. Every
 * start and end goes out through broadcast. The maps are unsynchronized HashMaps, so the request
 * handlers and tick must all run on one thread.
 */
package com.lannevo.wallgrab_fabric;

import com.lannevo.wallgrab_fabric.logic.WallGrabLogic;
import com.lannevo.wallgrab_fabric.net.WallGrabNet;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1657;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Authoritative server-side wall grab: grab timers, cooldowns and the wall jump.
 */
public final class WallGrabServer {

    /**
     * An entry's presence is what isGrabbing reports. Its value falls by one per tick call, so a
     * grab stored as 40 ends on the 40th call unless ground or wall loss ends it sooner.
     */
    private static final Map<UUID, Integer> GRAB_TICKS_LEFT = new HashMap<>();
    /**
     * tick removes an entry when it reaches zero, so a missing id means no cooldown, which is why
     * onGrabRequest reads it with a default of 0.
     */
    private static final Map<UUID, Integer> COOLDOWN = new HashMap<>();

    private WallGrabServer() {}

    public static boolean isGrabbing(class_1657 player) {
        return GRAB_TICKS_LEFT.containsKey(player.method_5667());
    }

    public static void onGrabRequest(class_3222 player) {
        UUID id = player.method_5667();
        // Any failed check returns without broadcasting, so the requesting client gets no reply.
        if (GRAB_TICKS_LEFT.containsKey(id)) return;
        if (COOLDOWN.getOrDefault(id, 0) > 0) return;
        if (player.method_7325() || !player.method_5805() || player.method_5765() || player.method_6113()) return;

        if (!WallGrabLogic.isFalling(player)) return;
        if (WallGrabLogic.hasGroundBelow(player)) return;
        // Only grab when the drop below is long enough.
        if (!WallGrabLogic.isFloorFarBelow(player)) return;
        if (player.method_5799() || player.method_5771() || player.method_6128()) return;

        class_2680 wall = WallGrabLogic.findWallBlock(player);
        if (wall == null) return;

        // The grab length depends on the wall block found. It is logged in seconds at 20 ticks
        // each, so 40 ticks shows as 2.0 s.
        int duration = WallGrabLogic.grabDurationTicks(wall);
        GRAB_TICKS_LEFT.put(id, duration);
        player.method_5728(false);
        // field_6017 is zeroed here, on every tick while the grab holds and at every way a grab
        // ends.
        player.field_6017 = 0.0F;
        WallGrabMod.LOGGER.info("{} grabbed a wall made of {} - the grip lasts {} ticks ({} s).",
                player.method_5477().getString(), WallGrabLogic.describe(wall), duration, duration / 20.0F);
        broadcast(player, true, duration, false);
    }

    public static void onWallJumpRequest(class_3222 player) {
        UUID id = player.method_5667();
        // A null from remove means no grab was running, so a jump request without a grab changes
        // nothing and starts no cooldown.
        if (GRAB_TICKS_LEFT.remove(id) == null) return;
        COOLDOWN.put(id, WallGrabLogic.REGRAB_COOLDOWN_TICKS);
        player.field_6017 = 0.0F;
        player.method_18799(WallGrabLogic.wallJumpVelocity(player));
        player.field_6037 = true;
        // jumped=true lets receivers mark the jump animation as well as stopping the grab.
        broadcast(player, false, 0, true);
    }

    public static void onReleaseRequest(class_3222 player) {
        UUID id = player.method_5667();
        // A release that arrives when no grab is active is ignored.
        if (GRAB_TICKS_LEFT.remove(id) != null) {
            COOLDOWN.put(id, WallGrabLogic.REGRAB_COOLDOWN_TICKS);
            player.field_6017 = 0.0F;
            broadcast(player, false, 0, false);
        }
    }

    /** Advances grabs and cooldowns once per server tick and ends grabs that ran out or lost the wall. */
    public static void tick(MinecraftServer server) {
        if (COOLDOWN.isEmpty() && GRAB_TICKS_LEFT.isEmpty()) return;

        // Cooldowns count down before grabs are checked, so a cooldown set by a grab ending in
        // this same call starts counting on the next call.
        Iterator<Map.Entry<UUID, Integer>> cooldowns = COOLDOWN.entrySet().iterator();
        while (cooldowns.hasNext()) {
            var entry = cooldowns.next();
            entry.setValue(entry.getValue() - 1);
            if (entry.getValue() <= 0) cooldowns.remove();
        }

        Iterator<Map.Entry<UUID, Integer>> grabs = GRAB_TICKS_LEFT.entrySet().iterator();
        while (grabs.hasNext()) {
            var entry = grabs.next();
            class_3222 player = server.method_3760().method_14602(entry.getKey());
            // A player the server list no longer returns is dropped without a cooldown or
            // broadcast.
            if (player == null) {
                grabs.remove();
                continue;
            }
            int left = entry.getValue() - 1;
            boolean ended = left <= 0 || WallGrabLogic.hasGroundBelow(player)
                    || !WallGrabLogic.isWallInFront(player);
            if (ended) {
                grabs.remove();
                COOLDOWN.put(entry.getKey(), WallGrabLogic.REGRAB_COOLDOWN_TICKS);
                player.field_6017 = 0.0F;
                broadcast(player, false, 0, false);
            } else {
                entry.setValue(left);
                player.field_6017 = 0.0F;
            }
        }
    }

    /**
     * The grabber is sent the state first. The identity check stops it getting a second copy if it
     * is also in its own world's player list.
     */
    private static void broadcast(class_3222 player, boolean grabbing, int ticksLeft, boolean jumped) {
        WallGrabNet.sendState(player, player.method_5628(), grabbing, ticksLeft, jumped);
        for (class_3222 other : player.method_51469().method_18456()) {
            if (other != player)
                WallGrabNet.sendState(other, player.method_5628(), grabbing, ticksLeft, jumped);
        }
    }
}
