/*
 * Defines one Forge network channel that carries three payload-free client-to-server requests
 * (grab, release, wall jump) and one server-to-client grab-state update. register() binds each
 * message class to its id, encoder, decoder and handler, so it must run before any message is
 * sent. Server-side handlers hand the sending player to WallGrabServer, while the client handler
 * passes the decoded fields to WallGrabClient.onState. WallGrabServer-side code calls sendState to
 * push a state update to one player.
 */
package com.lannevo.wallgrab_forge.net;

import com.lannevo.wallgrab_forge.WallGrabClient;
import com.lannevo.wallgrab_forge.WallGrabServer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class WallGrabNet {

    private WallGrabNet() {}

    private static final String VERSION = "1";

    /**
     * Both sides accept only the exact version string, so a peer whose VERSION differs is refused
     * on this channel.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.ChannelBuilder
            .named(new ResourceLocation("wallgrab", "main"))
            .networkProtocolVersion(() -> VERSION)
            .clientAcceptedVersions(v -> VERSION.equals(v))
            .serverAcceptedVersions(v -> VERSION.equals(v))
            .simpleChannel();

    /**
     * The explicit ids 0 to 3, not the call order, identify each message on the wire, so they must
     * stay unique and match on client and server.
     */
    public static void register() {
        CHANNEL.messageBuilder(GrabRequestMessage.class, 0, NetworkDirection.PLAY_TO_SERVER)
                .encoder(GrabRequestMessage::encode)
                .decoder(GrabRequestMessage::new)
                .consumerMainThread((msg, ctx) -> {
                    // A sender is only present for packets received on the server; without one the
                    // request is ignored.
                    ServerPlayer sp = ctx.get().getSender();
                    if (sp != null) WallGrabServer.onGrabRequest(sp);
                })
                .add();

        CHANNEL.messageBuilder(ReleaseRequestMessage.class, 2, NetworkDirection.PLAY_TO_SERVER)
                .encoder(ReleaseRequestMessage::encode)
                .decoder(ReleaseRequestMessage::new)
                .consumerMainThread((msg, ctx) -> {
                    ServerPlayer sp = ctx.get().getSender();
                    if (sp != null) WallGrabServer.onReleaseRequest(sp);
                })
                .add();

        CHANNEL.messageBuilder(WallJumpRequestMessage.class, 3, NetworkDirection.PLAY_TO_SERVER)
                .encoder(WallJumpRequestMessage::encode)
                .decoder(WallJumpRequestMessage::new)
                .consumerMainThread((msg, ctx) -> {
                    ServerPlayer sp = ctx.get().getSender();
                    if (sp != null) WallGrabServer.onWallJumpRequest(sp);
                })
                .add();

        // consumerMainThread runs the handler on the main game thread, so WallGrabClient can apply
        // the state without extra synchronisation.
        CHANNEL.messageBuilder(GrabStateMessage.class, 1, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(GrabStateMessage::encode)
                .decoder(GrabStateMessage::new)
                .consumerMainThread((msg, ctx) ->
                        WallGrabClient.onState(
                                msg.entityId, msg.grabbing, msg.ticksLeft, msg.jumped))
                .add();
    }

    /**
     * entityId is passed separately from target, so one player can be told about another entity's
     * grab state.
     */
    public static void sendState(ServerPlayer target, int entityId, boolean grabbing, int ticksLeft, boolean jumped) {
        // Skip players whose network connection is not (yet) available
        if (target.f_8906_ == null) return;
        // PacketDistributor.PLAYER delivers the update to this single player only.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> target),
                new GrabStateMessage(entityId, grabbing, ticksLeft, jumped));
    }


    /**
     * The request messages carry no data: encode writes nothing and decoding reads nothing, so the
     * message type alone is the request.
     */
    public static class GrabRequestMessage {
        public GrabRequestMessage() {}
        public GrabRequestMessage(FriendlyByteBuf buf) {}
        public void encode(FriendlyByteBuf buf) {}
    }

    public static class ReleaseRequestMessage {
        public ReleaseRequestMessage() {}
        public ReleaseRequestMessage(FriendlyByteBuf buf) {}
        public void encode(FriendlyByteBuf buf) {}
    }

    public static class WallJumpRequestMessage {
        public WallJumpRequestMessage() {}
        public WallJumpRequestMessage(FriendlyByteBuf buf) {}
        public void encode(FriendlyByteBuf buf) {}
    }

    public static class GrabStateMessage {
        /**
         * Package-private so the handler lambda in register() can read them directly.
         */
        final int entityId; final boolean grabbing; final int ticksLeft; final boolean jumped;
        public GrabStateMessage(int entityId, boolean grabbing, int ticksLeft, boolean jumped) {
            this.entityId = entityId; this.grabbing = grabbing; this.ticksLeft = ticksLeft; this.jumped = jumped;
        }
        /**
         * Must read in the same order encode writes: int, boolean, int, boolean, which is 4 + 1 +
         * 4 + 1 = 10 bytes per message.
         */
        public GrabStateMessage(FriendlyByteBuf buf) {
            this.entityId = buf.readInt(); this.grabbing = buf.readBoolean(); this.ticksLeft = buf.readInt(); this.jumped = buf.readBoolean();
        }
        public void encode(FriendlyByteBuf buf) {
            buf.writeInt(entityId); buf.writeBoolean(grabbing); buf.writeInt(ticksLeft); buf.writeBoolean(jumped);
        }
    }
}
