/*
 * Defines the mod's network channel: three empty requests a client sends to the server and one
 * grab-state message the server sends back, each with its own identifier and stream codec.
 * registerCommon must run before any of these payloads is sent or received. It registers each
 * codec for its direction and links every request type to its matching WallGrabServer handler,
 * passing along the player who sent it. sendState builds the state for one player and delivers it
 * to one target client.
 */
package com.lannevo.wallgrab.net;

import com.lannevo.wallgrab.WallGrabServer;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/**
 * Wall Grab's wire protocol.
 *
 * The client only ever asks (grab / release / wall jump), the server only
 * ever answers with the authoritative state (grab_state).
 */
public final class WallGrabNet {
	private WallGrabNet() {
	}

	/** Registers all payload types and the server-side receivers. */
	public static void registerCommon() {
		PayloadTypeRegistry.serverboundPlay().register(GrabRequestPayload.TYPE, GrabRequestPayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(ReleaseRequestPayload.TYPE, ReleaseRequestPayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(WallJumpRequestPayload.TYPE, WallJumpRequestPayload.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(GrabStatePayload.TYPE, GrabStatePayload.CODEC);
		// The request payloads carry no fields, so each receiver uses only the sending player from
		// the context, and server().execute queues the handler to run as a task on the server.
		ServerPlayNetworking.registerGlobalReceiver(GrabRequestPayload.TYPE,
			(payload, context) -> context.server().execute(() -> WallGrabServer.onGrabRequest(context.player())));
		ServerPlayNetworking.registerGlobalReceiver(ReleaseRequestPayload.TYPE,
			(payload, context) -> context.server().execute(() -> WallGrabServer.onReleaseRequest(context.player())));
		ServerPlayNetworking.registerGlobalReceiver(WallJumpRequestPayload.TYPE,
			(payload, context) -> context.server().execute(() -> WallGrabServer.onWallJumpRequest(context.player())));
	}

	/**
	 * entityId names the player whose state is described, which need not be the target itself, so
	 * the same state can go to several clients by calling this once per target.
	 */
	public static void sendState(ServerPlayer target, int entityId, boolean grabbing, int ticksLeft, boolean jumped) {
		// A client that never registered this channel can't receive it.
		if (ServerPlayNetworking.canSend(target, GrabStatePayload.TYPE)) {
			ServerPlayNetworking.send(target, new GrabStatePayload(entityId, grabbing, ticksLeft, jumped));
		}
	}

	/** Client asks to grab the wall. */
	public record GrabRequestPayload() implements CustomPacketPayload {
		public static final CustomPacketPayload.Type<GrabRequestPayload> TYPE =
			new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("wallgrab", "grab_request"));
		/**
		 * A unit codec writes no bytes and decoding always yields this one instance, so the packet
		 * on the wire is just its type identifier.
		 */
		public static final StreamCodec<RegistryFriendlyByteBuf, GrabRequestPayload> CODEC =
			StreamCodec.unit(new GrabRequestPayload());
		@Override
		public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
			return TYPE;
		}
	}

	/** Client lets go of the wall. */
	public record ReleaseRequestPayload() implements CustomPacketPayload {
		public static final CustomPacketPayload.Type<ReleaseRequestPayload> TYPE =
			new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("wallgrab", "grab_release"));
		public static final StreamCodec<RegistryFriendlyByteBuf, ReleaseRequestPayload> CODEC =
			StreamCodec.unit(new ReleaseRequestPayload());
		@Override
		public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
			return TYPE;
		}
	}

	/** Client asks to jump off the wall. */
	public record WallJumpRequestPayload() implements CustomPacketPayload {
		public static final CustomPacketPayload.Type<WallJumpRequestPayload> TYPE =
			new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("wallgrab", "wall_jump"));
		public static final StreamCodec<RegistryFriendlyByteBuf, WallJumpRequestPayload> CODEC =
			StreamCodec.unit(new WallJumpRequestPayload());
		@Override
		public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
			return TYPE;
		}
	}

	/** Server -> one client: the grab state for one player entity. */
	public record GrabStatePayload(int entityId, boolean grabbing, int ticksLeft, boolean jumped) implements CustomPacketPayload {
		public static final CustomPacketPayload.Type<GrabStatePayload> TYPE =
			new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("wallgrab", "grab_state"));
		/**
		 * Fields are encoded and decoded in exactly this order, VAR_INT, BOOL, VAR_INT, BOOL, so
		 * reordering them changes the wire format and both sides must match. A VAR_INT from 0 to
		 * 127, such as ticksLeft 20, takes one byte.
		 */
		public static final StreamCodec<RegistryFriendlyByteBuf, GrabStatePayload> CODEC = StreamCodec.composite(
			ByteBufCodecs.VAR_INT, GrabStatePayload::entityId,
			ByteBufCodecs.BOOL, GrabStatePayload::grabbing,
			ByteBufCodecs.VAR_INT, GrabStatePayload::ticksLeft,
			ByteBufCodecs.BOOL, GrabStatePayload::jumped,
			GrabStatePayload::new);
		@Override
		public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
			return TYPE;
		}
	}
}
