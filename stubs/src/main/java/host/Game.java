// Stand-in (stubs/) for the game itself: one server, this client, and the game tick as Minecraft runs it, shared by
// the console host and the tests.
package host;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.KeyboardInput;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class Game {
    private static final double HALF_WIDTH = 0.3;
    private static final double HEIGHT = 1.8;
    private static final double EPSILON = 1.0E-7;

    public final MinecraftServer server;
    public final Minecraft client = new Minecraft();
    public final KeyboardInput input = new KeyboardInput(client.options);
    /** Each server player and the client's entity for it: the local player, or a copy of a remote one. */
    private final Map<ServerPlayer, Player> players = new LinkedHashMap<>();
    private final Map<Integer, PlayerModel<Player>> models = new HashMap<>();
    private int ticks;

    public Game() {
        Map<BlockPos, BlockState> blocks = new HashMap<>();
        server = new MinecraftServer(blocks);
        client.level = new ClientLevel(blocks);
    }

    public void setBlock(int x, int y, int z, String id) {
        server.overworld().setBlock(new BlockPos(x, y, z), Block.byId(id).defaultBlockState());
    }

    /** The first player is the local one, played by this client; the clients of the others are not run here. */
    public ServerPlayer addPlayer(String name, double x, double y, double z, float yaw) {
        boolean local = client.player == null;
        Connection connection = new Connection(name, local);
        ServerPlayer serverPlayer = new ServerPlayer(server.overworld(), name, connection);
        Player clientPlayer = local ? new LocalPlayer(client.level, name, connection) : new Player(client.level, name);
        clientPlayer.setId(serverPlayer.getId());
        for (Player player : new Player[] {serverPlayer, clientPlayer}) {
            player.setPos(x, y, z);
            player.setYRot(yaw);
        }
        server.getPlayerList().getPlayers().add(serverPlayer);
        server.overworld().players().add(serverPlayer);
        client.level.addEntity(clientPlayer);
        if (local) {
            client.player = (LocalPlayer) clientPlayer;
        }
        players.put(serverPlayer, clientPlayer);
        return serverPlayer;
    }

    public Map<ServerPlayer, Player> players() {
        return players;
    }

    public int ticks() {
        return ticks;
    }

    /** The model the client last posed for the entity, or null before the first tick. */
    public PlayerModel<Player> model(int entityId) {
        return models.get(entityId);
    }

    /**
     * One game tick: the client (what the server sent, the client tick callbacks, the keyboard input), every
     * player's move, the server (what the clients sent, the server tick callbacks), motion the server changed
     * back to the client, then the client poses every player's model.
     */
    public void tick() {
        if (client.player != null) {
            ClientPlayNetworking.receive(client);
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        input.tick();

        for (Map.Entry<ServerPlayer, Player> entry : players.entrySet()) {
            ServerPlayer serverPlayer = entry.getKey();
            Player clientPlayer = entry.getValue();
            if (clientPlayer == client.player) {
                move(clientPlayer);
                // the move packet: the server player follows its client
                double drop = serverPlayer.getY() - clientPlayer.getY();
                follow(serverPlayer, clientPlayer);
                serverPlayer.fallDistance = clientPlayer.onGround() ? 0.0 : serverPlayer.fallDistance + Math.max(drop, 0.0);
                clientPlayer.hurtMarked = false;
            } else {
                // no client runs for a remote player: it moves as one with no input would, and the client sees it
                move(serverPlayer);
                follow(clientPlayer, serverPlayer);
            }
        }

        for (ServerPlayer serverPlayer : server.getPlayerList().getPlayers()) {
            ServerPlayNetworking.receive(server, serverPlayer);
        }
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);

        for (Map.Entry<ServerPlayer, Player> entry : players.entrySet()) {
            if (entry.getKey().hurtMarked) {
                entry.getKey().hurtMarked = false;
                entry.getValue().setDeltaMovement(entry.getKey().getDeltaMovement());
            }
        }
        ticks++;

        for (Entity entity : client.level.entitiesForRendering()) {
            if (entity instanceof Player player) {
                models.computeIfAbsent(player.getId(), id -> new PlayerModel<>())
                        .setupAnim(player, 0.0F, 0.0F, ticks, 0.0F, 0.0F);
            }
        }
    }

    private static void follow(Player follower, Player leader) {
        follower.setPos(leader.getX(), leader.getY(), leader.getZ());
        follower.setDeltaMovement(leader.getDeltaMovement());
        follower.setOnGround(leader.onGround());
    }

    /** Moves the player by its motion, stopped by blocks that collide, then applies gravity and drag. */
    static void move(Player player) {
        Vec3 motion = player.getDeltaMovement();
        double dy = clip(player, 1, motion.y);
        player.setPos(player.getX(), player.getY() + dy, player.getZ());
        double dx = clip(player, 0, motion.x);
        player.setPos(player.getX() + dx, player.getY(), player.getZ());
        double dz = clip(player, 2, motion.z);
        player.setPos(player.getX(), player.getY(), player.getZ() + dz);

        boolean onGround = motion.y < 0.0 && dy != motion.y;
        player.setOnGround(onGround);
        player.fallDistance = onGround ? 0.0 : player.fallDistance + Math.max(-dy, 0.0);
        double drag = onGround ? 0.546 : 0.91;
        player.setDeltaMovement(new Vec3(dx != motion.x ? 0.0 : motion.x * drag,
                ((dy != motion.y ? 0.0 : motion.y) - 0.08) * 0.98,
                dz != motion.z ? 0.0 : motion.z * drag));
    }

    /** How far the player's box can go along the axis (0 x, 1 y, 2 z) before it meets a block that collides. */
    private static double clip(Player player, int axis, double distance) {
        double[] min = {player.getX() - HALF_WIDTH, player.getY(), player.getZ() - HALF_WIDTH};
        double[] max = {player.getX() + HALF_WIDTH, player.getY() + HEIGHT, player.getZ() + HALF_WIDTH};
        double[] low = min.clone();
        double[] high = max.clone();
        if (distance > 0.0) {
            high[axis] += distance;
        } else {
            low[axis] += distance;
        }
        for (int x = (int) Math.floor(low[0]); x < high[0]; x++) {
            for (int y = (int) Math.floor(low[1]); y < high[1]; y++) {
                for (int z = (int) Math.floor(low[2]); z < high[2]; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (player.level().getBlockState(pos).getCollisionShape(player.level(), pos).isEmpty()) {
                        continue;
                    }
                    int[] block = {x, y, z};
                    boolean beside = false;
                    for (int other = 0; other < 3; other++) {
                        if (other != axis && (block[other] >= max[other] - EPSILON || block[other] + 1 <= min[other] + EPSILON)) {
                            beside = true;
                        }
                    }
                    if (beside) {
                        continue;
                    }
                    if (distance > 0.0 && block[axis] >= max[axis] - EPSILON) {
                        distance = Math.min(distance, block[axis] - max[axis]);
                    } else if (distance < 0.0 && block[axis] + 1 <= min[axis] + EPSILON) {
                        distance = Math.max(distance, block[axis] + 1 - min[axis]);
                    }
                }
            }
        }
        return distance;
    }
}
