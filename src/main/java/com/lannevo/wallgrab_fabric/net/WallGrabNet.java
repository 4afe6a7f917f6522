package com.lannevo.wallgrab_fabric.net;

import com.lannevo.wallgrab_fabric.WallGrabMod;
import com.lannevo.wallgrab_fabric.WallGrabServer;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

/**
 * Networking channels.
 *
 * <p>Wire formats (all client-&gt;server payloads are empty):</p>
 * <ul>
 *   <li>{@link #GRAB_REQUEST}   client-&gt;server : try to grab the wall. Empty.</li>
 *   <li>{@link #WALL_JUMP}      client-&gt;server : jump off the wall. Empty.</li>
 *   <li>{@link #GRAB_RELEASE}   client-&gt;server : let go. Empty.</li>
 *   <li>{@link #GRAB_STATE}     server-&gt;client : entity id, whether it is grabbing now,
 *       how many ticks are left, and whether it just did a wall jump.</li>
 * </ul>
 *
 * <p>Receivers hand the real work to the server main thread via {@code execute}.</p>
 */
public final class WallGrabNet {
    /**
     * Both sides must use these same identifiers; a channel with no receiver on the other side is
     * never delivered.
     */
    public static final class_2960 GRAB_REQUEST = WallGrabMod.id("grab_request");
    public static final class_2960 GRAB_STATE   = WallGrabMod.id("grab_state");
    public static final class_2960 GRAB_RELEASE = WallGrabMod.id("grab_release");
    public static final class_2960 WALL_JUMP    = WallGrabMod.id("wall_jump");

    private WallGrabNet() { }

    /** Register the c2s receivers. */
    public static void registerServer() {
        // The buffer is ignored because every client-to-server payload is empty. The work is
        // queued with execute so it runs on the server thread, not inside the receiver.
        ServerPlayNetworking.registerGlobalReceiver(GRAB_REQUEST,
                (server, player, handler, buf, responder) ->
                        server.execute(() -> WallGrabServer.onGrabRequest(player)));
        ServerPlayNetworking.registerGlobalReceiver(GRAB_RELEASE,
                (server, player, handler, buf, responder) ->
                        server.execute(() -> WallGrabServer.onReleaseRequest(player)));
        ServerPlayNetworking.registerGlobalReceiver(WALL_JUMP,
                (server, player, handler, buf, responder) ->
                        server.execute(() -> WallGrabServer.onWallJumpRequest(player)));
    }

    /** Send one grab/ungrab/jump transition of {@code entityId} to {@code target}. */
    public static void sendState(class_3222 target, int entityId, boolean grabbing, int ticksLeft,
                                 boolean wallJumped) {
        // Targets that have not registered this channel get nothing, so players without the
        // receiver are skipped.
        if (ServerPlayNetworking.canSend(target, GRAB_STATE)) {
            class_2540 buf = PacketByteBufs.create();
            // The field order here (id, grabbing, ticks left, wall jumped) is the wire format and
            // must match the client reader field for field.
            buf.method_10804(entityId);
            buf.writeBoolean(grabbing);
            buf.method_10804(ticksLeft);
            buf.writeBoolean(wallJumped);
            ServerPlayNetworking.send(target, GRAB_STATE, buf);
        }
    }
}
