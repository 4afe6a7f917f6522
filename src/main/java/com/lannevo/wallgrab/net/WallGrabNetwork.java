/*
 * Sets up one Forge network channel that carries four message types: three empty client-to-server
 * requests (grab, release, wall jump) and one server-to-client state update. init pairs each
 * message class with its handler and a numeric id, and should run before any of these messages are
 * sent or received. Each server handler takes the sending player from the connection and passes
 * that player to the matching WallGrabMod method. sendState fills a state message and sends it to
 * one player, whose client hands the four fields to WallGrabClient.onState.
 */
package com.lannevo.wallgrab.net;

import com.lannevo.wallgrab.WallGrabMod;
import com.lannevo.wallgrab.client.WallGrabClient;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraftforge.fml.common.network.NetworkRegistry;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;
import net.minecraftforge.fml.common.network.simpleimpl.SimpleNetworkWrapper;
import net.minecraftforge.fml.relauncher.Side;

public final class WallGrabNetwork
{
    /**
     * Both sides look up the channel by this name, so the client and the server must register the
     * same classes under the same ids.
     */
    public static final SimpleNetworkWrapper CHANNEL =
            NetworkRegistry.INSTANCE.newSimpleChannel("wallgrab");

    private WallGrabNetwork()
    {
    }

    public static void init()
    {
        // Packets sent to the server (player-initiated actions)
        CHANNEL.registerMessage(GrabRequestHandler.class,  GrabRequestMessage.class, 0, Side.SERVER);
        // Ids must be unique within the channel. Id 1 belongs to the state message, so ids 0 to 3
        // are all taken even though they are registered out of numeric order.
        CHANNEL.registerMessage(ReleaseRequestHandler.class, ReleaseRequestMessage.class, 2, Side.SERVER);
        CHANNEL.registerMessage(WallJumpRequestHandler.class, WallJumpRequestMessage.class, 3, Side.SERVER);

        // Packet sent from the server to a client (state sync)
        CHANNEL.registerMessage(GrabStateHandler.class, GrabStateMessage.class, 1, Side.CLIENT);
    }

    /**
     * The recipient and entityId are separate parameters, so the state sent can describe an entity
     * other than the player who receives it.
     */
    public static void sendState(EntityPlayerMP player, int entityId,
                                  boolean grabbing, int ticksLeft, boolean jumped)
    {
        GrabStateMessage msg = new GrabStateMessage();
        msg.entityId = entityId;
        msg.grabbing = grabbing;
        msg.ticksLeft = ticksLeft;
        msg.jumped = jumped;
        CHANNEL.sendTo(msg, player);
    }

    // ==========================================================
    // Message: client -> server, "I want to grab the wall"
    // ==========================================================
    public static class GrabRequestMessage implements IMessage
    {
        /**
         * Request messages carry no payload because the sender is known from the connection, so
         * there is nothing to read or write.
         */
        @Override
        public void fromBytes(ByteBuf buf)
        {
        }

        @Override
        public void toBytes(ByteBuf buf)
        {
        }
    }

    public static class GrabRequestHandler implements IMessageHandler<GrabRequestMessage, IMessage>
    {
        @Override
        public IMessage onMessage(GrabRequestMessage message, MessageContext ctx)
        {
            // The player comes from the connection's handler, not from the message, so a request
            // always concerns the player whose connection sent it.
            final EntityPlayerMP player = ctx.getServerHandler().field_147369_b;
            // The WallGrabMod call is wrapped in a Runnable and handed to the object returned by
            // func_184102_h, so it runs whenever that object runs it, not directly inside
            // onMessage.
            player.func_184102_h().func_152344_a(new Runnable()
            {
                @Override
                public void run()
                {
                    WallGrabMod.onGrabRequest(player);
                }
            });
            // Returning null means no reply message is sent.
            return null;
        }
    }

    // ==========================================================
    // Message: client -> server, "I want to release the wall"
    // ==========================================================
    public static class ReleaseRequestMessage implements IMessage
    {
        @Override
        public void fromBytes(ByteBuf buf)
        {
        }

        @Override
        public void toBytes(ByteBuf buf)
        {
        }
    }

    public static class ReleaseRequestHandler implements IMessageHandler<ReleaseRequestMessage, IMessage>
    {
        @Override
        public IMessage onMessage(ReleaseRequestMessage message, MessageContext ctx)
        {
            final EntityPlayerMP player = ctx.getServerHandler().field_147369_b;
            player.func_184102_h().func_152344_a(new Runnable()
            {
                @Override
                public void run()
                {
                    WallGrabMod.onReleaseRequest(player);
                }
            });
            return null;
        }
    }

    // ==========================================================
    // Message: client -> server, "I want to jump off the wall"
    // ==========================================================
    public static class WallJumpRequestMessage implements IMessage
    {
        @Override
        public void fromBytes(ByteBuf buf)
        {
        }

        @Override
        public void toBytes(ByteBuf buf)
        {
        }
    }

    public static class WallJumpRequestHandler implements IMessageHandler<WallJumpRequestMessage, IMessage>
    {
        @Override
        public IMessage onMessage(WallJumpRequestMessage message, MessageContext ctx)
        {
            final EntityPlayerMP player = ctx.getServerHandler().field_147369_b;
            player.func_184102_h().func_152344_a(new Runnable()
            {
                @Override
                public void run()
                {
                    WallGrabMod.onWallJumpRequest(player);
                }
            });
            return null;
        }
    }

    // ==========================================================
    // Message: server -> client, "here is the new grab state"
    // ==========================================================
    public static class GrabStateMessage implements IMessage
    {
        /**
         * All four fields are written and read as they are, with no range checks, so the client
         * receives exactly what sendState was given.
         */
        public int entityId;
        public boolean grabbing;
        public int ticksLeft;
        public boolean jumped;

        /**
         * The reads must follow the same order and types as the writes in toBytes. An int takes 4
         * bytes and a boolean takes 1, so the payload is 4 + 1 + 4 + 1 = 10 bytes.
         */
        @Override
        public void fromBytes(ByteBuf buf)
        {
            this.entityId = buf.readInt();
            this.grabbing = buf.readBoolean();
            this.ticksLeft = buf.readInt();
            this.jumped = buf.readBoolean();
        }

        @Override
        public void toBytes(ByteBuf buf)
        {
            buf.writeInt(entityId);
            buf.writeBoolean(grabbing);
            buf.writeInt(ticksLeft);
            buf.writeBoolean(jumped);
        }
    }

    public static class GrabStateHandler implements IMessageHandler<GrabStateMessage, IMessage>
    {
        @Override
        public IMessage onMessage(GrabStateMessage message, MessageContext ctx)
        {
            // The fields are passed straight to the client code in the same order they were
            // decoded, with no scheduling wrapper.
            WallGrabClient.onState(
                    message.entityId, message.grabbing, message.ticksLeft, message.jumped);
            return null;
        }
    }
}
