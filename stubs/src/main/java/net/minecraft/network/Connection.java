// Stand-in for Minecraft's Connection (stubs/): one player's link between its client and the server. What is
// sent goes across as bytes, encoded and decoded with the payload's registered codec, and waits in order until
// the other side's network step reads it.
package net.minecraft.network;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class Connection {
    /** Told of each payload that crosses, with its fields. */
    public static Consumer<String> trace = line -> { };

    private record Frame(CustomPacketPayload.Type<?> type, byte[] bytes) {
    }

    private final String playerName;
    private final boolean localClient;
    private final Deque<Frame> serverbound = new ArrayDeque<>();
    private final Deque<Frame> clientbound = new ArrayDeque<>();

    /** localClient: the client at the other end is the one run here; a remote player's client is not. */
    public Connection(String playerName, boolean localClient) {
        this.playerName = playerName;
        this.localClient = localClient;
    }

    public boolean isLocalClient() {
        return localClient;
    }

    public void sendToServer(CustomPacketPayload payload) {
        serverbound.add(new Frame(payload.type(), PayloadTypeRegistry.serverboundPlay().encode(payload)));
    }

    public void sendToClient(CustomPacketPayload payload) {
        clientbound.add(new Frame(payload.type(), PayloadTypeRegistry.clientboundPlay().encode(payload)));
    }

    public List<CustomPacketPayload> receiveOnServer() {
        return receive(serverbound, PayloadTypeRegistry.serverboundPlay(), playerName + " -> server: ");
    }

    public List<CustomPacketPayload> receiveOnClient() {
        return receive(clientbound, PayloadTypeRegistry.clientboundPlay(), "server -> " + playerName + ": ");
    }

    private static List<CustomPacketPayload> receive(Deque<Frame> queue, PayloadTypeRegistry registry, String route) {
        List<CustomPacketPayload> payloads = new ArrayList<>();
        while (!queue.isEmpty()) {
            Frame frame = queue.poll();
            CustomPacketPayload payload = registry.decode(frame.type(), frame.bytes());
            trace.accept("[net] " + route + payload + " (" + frame.bytes().length + " bytes)");
            payloads.add(payload);
        }
        return payloads;
    }
}
