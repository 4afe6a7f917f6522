package com.lannevo.wallgrab;

import com.lannevo.wallgrab.logic.WallGrabLogic;
import com.lannevo.wallgrab.net.WallGrabNet;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Authoritative wall-grab state. Runs on the logical server. It validates
 * incoming grab, wall-jump and release requests, and each tick ends grips
 * that expired, hit the ground or no longer have a wall in front.
 */
public final class WallGrabServer {
    /** uuid -> ticks remaining in the current grip */
    private static final Map<UUID, Integer> GRAB_TICKS_LEFT = new HashMap<>();
    /** uuid -> ticks until a player may grab again */
    private static final Map<UUID, Integer> COOLDOWN = new HashMap<>();

    private static final int DEFAULT_COOLDOWN_TICKS = 10;

    private WallGrabServer() {
    }

    public static boolean isGrabbing(Player player) {
        return GRAB_TICKS_LEFT.containsKey(player.getUUID());
    }

    /** Handles a grab request from a player. Public for the network layer. */
    public static void onGrabRequest(ServerPlayer player) {
        UUID uuid = player.getUUID();
        // A grip or cooldown already running makes the request a no-op, so repeated requests never
        // restart the timer.
        if (GRAB_TICKS_LEFT.containsKey(uuid) || COOLDOWN.getOrDefault(uuid, 0) > 0) {
            return;
        }

        if (player.isSpectator() || !player.isAlive() || player.isPassenger() || player.isSleeping()) {
            return;
        }

        // must actually be falling with no ground right below
        if (!WallGrabLogic.isFalling(player) || WallGrabLogic.hasGroundBelow(player)) {
            return;
        }

        // no grabbing while in water or lava, or while gliding
        if (player.isInWater() || player.isInLava() || player.isFallFlying()) {
            return;
        }

        BlockState wall = WallGrabLogic.findWallBlock(player);
        if (wall == null) {
            return; // no wall right in front of the face
        }

        int duration = WallGrabLogic.grabDurationTicks(wall);
        GRAB_TICKS_LEFT.put(uuid, duration);
        // The grab key doubles as sprint, so sprinting is cleared; zeroing fallDistance keeps the
        // drop before the grab from counting toward fall damage.
        player.setSprinting(false);
        player.fallDistance = 0.0;

        // Converts ticks to seconds at 20 ticks per second, e.g. 40 ticks logs 2.0 s.
        WallGrabMod.LOGGER.info("{} grabbed a wall made of {} - the grip lasts {} ticks ({} s).",
                player.getName().getString(), WallGrabLogic.describe(wall), duration, duration / 20.0F);

        broadcast(player, true, duration, false);
    }

    /**
     * Handles a jump request while grabbing. Ends the grip and kicks the
     * player away from the wall.
     */
    public static void onWallJumpRequest(ServerPlayer player) {
        UUID uuid = player.getUUID();
        // A jump with no active grip does nothing and starts no cooldown.
        if (GRAB_TICKS_LEFT.remove(uuid) == null) {
            return;
        }
        COOLDOWN.put(uuid, DEFAULT_COOLDOWN_TICKS);

        player.fallDistance = 0.0;
        player.setDeltaMovement(WallGrabLogic.wallJumpVelocity(player));
        player.hurtMarked = true;

        broadcast(player, false, 0, true);
    }

    /**
     * Handles an explicit release request from the client. Starts the
     * re-grab cooldown immediately.
     */
    public static void onReleaseRequest(ServerPlayer player) {
        UUID uuid = player.getUUID();
        if (GRAB_TICKS_LEFT.remove(uuid) == null) {
            return;
        }
        COOLDOWN.put(uuid, DEFAULT_COOLDOWN_TICKS);

        player.fallDistance = 0.0;
        broadcast(player, false, 0, false);
    }

    /** Advances all active grips and cooldowns by one server tick. */
    public static void tick(MinecraftServer server) {
        // Skips both loops when nobody is gripping or cooling down.
        if (COOLDOWN.isEmpty() && GRAB_TICKS_LEFT.isEmpty()) {
            return;
        }

        // cooldown decay
        var cooldownIterator = COOLDOWN.entrySet().iterator();
        while (cooldownIterator.hasNext()) {
            Map.Entry<UUID, Integer> entry = cooldownIterator.next();
            // Decay runs before grips are checked, so a cooldown set further down this tick first
            // drops on the next tick, giving a full 10 ticks before a re-grab.
            entry.setValue(entry.getValue() - 1);
            if (entry.getValue() <= 0) {
                cooldownIterator.remove();
            }
        }

        var grabIterator = GRAB_TICKS_LEFT.entrySet().iterator();
        while (grabIterator.hasNext()) {
            Map.Entry<UUID, Integer> entry = grabIterator.next();
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            // The player left; the grip is dropped with no cooldown and no broadcast.
            if (player == null) {
                grabIterator.remove();
                continue;
            }

            // A grip of N ticks ends on the Nth tick after it started, e.g. a 1-tick grip ends on
            // the first tick.
            int remaining = entry.getValue() - 1;
            // the grip ends when its timer runs out, the ground is reached or the wall is gone
            boolean ended = remaining <= 0 || WallGrabLogic.hasGroundBelow(player) || !WallGrabLogic.isWallInFront(player);

            if (ended) {
                grabIterator.remove();
                COOLDOWN.put(entry.getKey(), DEFAULT_COOLDOWN_TICKS);
                player.fallDistance = 0.0;
                broadcast(player, false, 0, false);
            } else {
                entry.setValue(remaining);
                // Reset every tick so the slide down the wall never builds up fall damage.
                player.fallDistance = 0.0;
            }
        }
    }

    /** Tells the player and everyone else in the same level about the new grab state. */
    private static void broadcast(ServerPlayer player, boolean grabbing, int ticksLeft, boolean jumped) {
        WallGrabNet.sendState(player, player.getId(), grabbing, ticksLeft, jumped);
        for (ServerPlayer observer : player.level().players()) {
            // The player already got the update above; skipping them here avoids a second copy.
            if (observer != player) {
                WallGrabNet.sendState(observer, player.getId(), grabbing, ticksLeft, jumped);
            }
        }
    }

}
