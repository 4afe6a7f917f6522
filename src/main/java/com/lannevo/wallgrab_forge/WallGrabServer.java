/*
 * Keeps the server's record of who is grabbing, keyed by player UUID, and a regrab cooldown per
 * player. The request handlers start, jump off or release a grab and broadcast the change. tick()
 * then counts cooldowns and grabs down once per server tick. It ends a grab when its ticks run
 * out, ground is below or no wall is in front. Every grab end except a disconnect sets a cooldown
 * that blocks the next grab request until it expires.
 */
package com.lannevo.wallgrab_forge;

import com.lannevo.wallgrab_forge.logic.WallGrabLogic;
import com.lannevo.wallgrab_forge.net.WallGrabNet;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;

/** Server-side wall grab: approves grab requests, counts grabs down and broadcasts state changes. */
public final class WallGrabServer {

    /**
     * Maps a player UUID to the grab ticks left. A key being present is what counts as grabbing.
     */
    private static final Map<UUID, Integer> GRAB_TICKS_LEFT = new HashMap<>();
    /**
     * Maps a player UUID to the cooldown ticks left. An entry is removed at 0, so a missing key
     * means no cooldown.
     */
    private static final Map<UUID, Integer> COOLDOWN = new HashMap<>();

    /** Set once the first tick error has been logged, so it is logged only once. */
    private static boolean errorLogged = false;

    private WallGrabServer() { }

    public static boolean isGrabbing(Player player) {
        return GRAB_TICKS_LEFT.containsKey(player.m_20148_());
    }

    public static void onGrabRequest(ServerPlayer player) {
        UUID id = player.m_20148_();
        // Repeated requests while grabbing are ignored, so they cannot restart the grab duration.
        if (GRAB_TICKS_LEFT.containsKey(id) || COOLDOWN.getOrDefault(id, 0) > 0) {
            return;
        }
        // Spectators, dead, riding or sleeping players can't grab; the player must be falling in the air.
        if (player.m_5833_() || !player.m_6084_() || player.m_20159_() || player.m_5803_()
                || !WallGrabLogic.isFalling(player) || WallGrabLogic.hasGroundBelow(player)) {
            return;
        }
        // The floor must be far enough below to start a grab.
        if (!WallGrabLogic.isFloorFarBelow(player)) {
            return;
        }
        // No grabbing in water, lava or while gliding.
        if (player.m_20069_() || player.m_20077_() || player.m_21255_()) {
            return;
        }
        BlockState wall = WallGrabLogic.findWallBlock(player);
        if (wall == null) {
            return; // no grabbable wall in front
        }
        // The duration comes from the wall block found here, not from the player.
        int duration = WallGrabLogic.grabDurationTicks(wall);
        GRAB_TICKS_LEFT.put(id, duration);
        player.m_6858_(false);
        player.f_19789_ = 0.0F;
        // Dividing by 20 turns ticks into seconds, so a 60-tick grip logs 3.0 s.
        WallGrabMod.LOGGER.info("{} grabbed a wall made of {} - the grip lasts {} ticks ({} s).",
                player.m_7755_().getString(), WallGrabLogic.describe(wall), duration, duration / 20.0F);
        broadcast(player, true, duration, false);
    }

    public static void onWallJumpRequest(ServerPlayer player) {
        UUID id = player.m_20148_();
        // The remove both checks for and ends the grab, so a jump request without an active grab
        // does nothing.
        if (GRAB_TICKS_LEFT.remove(id) == null) {
            return;
        }
        COOLDOWN.put(id, WallGrabLogic.REGRAB_COOLDOWN_TICKS);
        player.f_19789_ = 0.0F;

        // Apply the off-wall kick server-side too.
        player.m_20256_(WallGrabLogic.wallJumpVelocity(player));
        player.f_19864_ = true;

        // Sending wallJumped=true lets clients start the jump blend along with the release.
        broadcast(player, false, 0, true);
    }

    public static void onReleaseRequest(ServerPlayer player) {
        UUID id = player.m_20148_();
        // A release with no active grab sets no cooldown and sends nothing.
        if (GRAB_TICKS_LEFT.remove(id) != null) {
            COOLDOWN.put(id, WallGrabLogic.REGRAB_COOLDOWN_TICKS);
            player.f_19789_ = 0.0F;
            broadcast(player, false, 0, false);
        }
    }

    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        try {
            tick(event.getServer());
        } catch (Throwable t) {
            if (!errorLogged) {
                errorLogged = true;
                WallGrabMod.LOGGER.error("Wall Grab hit an unexpected error and is now inactive for this session.", t);
            }
        }
    }

    private static void tick(MinecraftServer server) {
        // Exits early when neither map has entries, so idle ticks do no work.
        if (COOLDOWN.isEmpty() && GRAB_TICKS_LEFT.isEmpty()) {
            return;
        }

        Iterator<Map.Entry<UUID, Integer>> cooldowns = COOLDOWN.entrySet().iterator();
        while (cooldowns.hasNext()) {
            Map.Entry<UUID, Integer> entry = cooldowns.next();
            // A cooldown of 2 becomes 1, then 0 on the next tick and is removed, so it blocks
            // requests for two ticks.
            entry.setValue(entry.getValue() - 1);
            if (entry.getValue() <= 0) {
                cooldowns.remove();
            }
        }

        Iterator<Map.Entry<UUID, Integer>> grabs = GRAB_TICKS_LEFT.entrySet().iterator();
        while (grabs.hasNext()) {
            Map.Entry<UUID, Integer> entry = grabs.next();
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            // The player is no longer in the player list, so the entry is dropped without a
            // cooldown or broadcast.
            if (player == null) {
                grabs.remove();
                continue;
            }

            // A grab of duration 1 gives left = 0 and ends on the first tick.
            int left = entry.getValue() - 1;
            boolean ended = left <= 0
                    || WallGrabLogic.hasGroundBelow(player)
                    || !WallGrabLogic.isWallInFront(player);
            if (ended) {
                grabs.remove();
                // Writing to COOLDOWN is allowed here because the loop iterates over
                // GRAB_TICKS_LEFT, a different map.
                COOLDOWN.put(entry.getKey(), WallGrabLogic.REGRAB_COOLDOWN_TICKS);
                player.f_19789_ = 0.0F;
                broadcast(player, false, 0, false);
            } else {
                entry.setValue(left);
                player.f_19789_ = 0.0F;
            }
        }
    }

    /**
     * Sends the state to the grabbing player first, then to each other player that
     * player.m_284548_().m_6907_() returns.
     */
    private static void broadcast(ServerPlayer player, boolean grabbing, int ticksLeft, boolean wallJumped) {
        WallGrabNet.sendState(player, player.m_19879_(), grabbing, ticksLeft, wallJumped);
        for (ServerPlayer other : player.m_284548_().m_6907_()) {
            if (other != player) {
                WallGrabNet.sendState(other, player.m_19879_(), grabbing, ticksLeft, wallJumped);
            }
        }
    }
}
