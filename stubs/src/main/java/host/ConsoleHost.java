// Stand-in (stubs/) for Fabric Loader and the game around the mod: reads fabric.mod.json, starts the mod's
// entrypoints in Fabric's order (main, then client), then plays a script from standard input at the game's
// 20 ticks a second, printing each tick's players, the payloads that cross the network and the mod's log.
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lannevo.wallgrab.net.WallGrabNet;
import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class ConsoleHost {
    private static final long TICK_NANOS = 50_000_000L;

    private final Game game = new Game();
    private final PrintStream out;

    private ConsoleHost(PrintStream out) {
        this.out = out;
    }

    public static void main(String[] args) throws IOException {
        run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)), System.out);
    }

    public static void run(BufferedReader script, PrintStream out) throws IOException {
        startMod();
        ConsoleHost host = new ConsoleHost(out);
        Connection.trace = out::println;
        String line;
        for (int number = 1; (line = script.readLine()) != null; number++) {
            String command = line.contains("#") ? line.substring(0, line.indexOf('#')).trim() : line.trim();
            if (command.isEmpty()) {
                continue;
            }
            try {
                host.execute(command.split("\\s+"));
            } catch (RuntimeException e) {
                out.println("line " + number + " skipped (" + e.getMessage() + "): " + line);
            }
        }
    }

    static JsonObject modJson() {
        // Only the first fabric.mod.json the system class loader finds is read, so one mod starts;
        // Fabric Loader discovers and starts every mod.
        try (InputStream in = ClassLoader.getSystemResourceAsStream("fabric.mod.json")) {
            if (in == null) {
                throw new IllegalStateException("no fabric.mod.json on the class path");
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Creates each entrypoint by its class name and calls it: every main one, then every client one. */
    private static void startMod() {
        JsonObject entrypoints = modJson().getAsJsonObject("entrypoints");
        // Each entry is taken as a bare class name; Fabric also accepts object entries naming an
        // adapter and a value, and Class::member references.
        for (JsonElement name : entrypoints.getAsJsonArray("main")) {
            ((ModInitializer) create(name.getAsString())).onInitialize();
        }
        // Client entrypoints always run here, while Fabric runs them only on a physical client,
        // never on a dedicated server.
        for (JsonElement name : entrypoints.getAsJsonArray("client")) {
            ((ClientModInitializer) create(name.getAsString())).onInitializeClient();
        }
    }

    private static Object create(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("can't create entrypoint " + className, e);
        }
    }

    private void execute(String[] words) {
        switch (words[0]) {
            case "block" -> {
                arguments(words, 4);
                game.setBlock(integer(words[1]), integer(words[2]), integer(words[3]), words[4]);
            }
            case "fill" -> {
                arguments(words, 7);
                int[] corners = new int[6];
                for (int i = 0; i < 6; i++) {
                    corners[i] = integer(words[i + 1]);
                }
                for (int x = Math.min(corners[0], corners[3]); x <= Math.max(corners[0], corners[3]); x++) {
                    for (int y = Math.min(corners[1], corners[4]); y <= Math.max(corners[1], corners[4]); y++) {
                        for (int z = Math.min(corners[2], corners[5]); z <= Math.max(corners[2], corners[5]); z++) {
                            game.setBlock(x, y, z, words[7]);
                        }
                    }
                }
            }
            case "player" -> {
                arguments(words, 5);
                game.addPlayer(words[1], Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                        Double.parseDouble(words[4]), Float.parseFloat(words[5]));
            }
            case "key" -> {
                arguments(words, 2);
                boolean down = switch (words[2]) {
                    case "down" -> true;
                    case "up" -> false;
                    default -> throw new IllegalArgumentException("down or up, not " + words[2]);
                };
                switch (words[1]) {
                    case "sprint" -> game.client.options.keySprint.setDown(down);
                    case "jump" -> game.client.options.keyJump.setDown(down);
                    case "shift" -> game.client.options.keyShift.setDown(down);
                    default -> InputConstants.setKeyDown(integer(words[1]), down);
                }
            }
            case "screen" -> {
                arguments(words, 1);
                game.client.screen = switch (words[1]) {
                    case "open" -> new Screen();
                    case "close" -> null;
                    default -> throw new IllegalArgumentException("open or close, not " + words[1]);
                };
            }
            case "send" -> {
                arguments(words, 2);
                ServerPlayer player = game.players().keySet().stream()
                        .filter(p -> p.getName().getString().equals(words[1])).findFirst()
                        .orElseThrow(() -> new IllegalArgumentException("no player " + words[1]));
                // what the remote player's client, running the mod, would send
                CustomPacketPayload request = switch (words[2]) {
                    case "grab" -> new WallGrabNet.GrabRequestPayload();
                    case "release" -> new WallGrabNet.ReleaseRequestPayload();
                    case "jump" -> new WallGrabNet.WallJumpRequestPayload();
                    default -> throw new IllegalArgumentException("grab, release or jump, not " + words[2]);
                };
                player.connection.sendToServer(request);
            }
            case "tick" -> {
                arguments(words, 1);
                tick(integer(words[1]));
            }
            default -> throw new IllegalArgumentException("unknown command " + words[0]);
        }
    }

    /** Runs the ticks at 20 a second, so the mod's timed fades run as in the game. */
    private void tick(int count) {
        long next = System.nanoTime();
        for (int i = 0; i < count; i++) {
            game.tick();
            for (Map.Entry<ServerPlayer, Player> entry : game.players().entrySet()) {
                out.println(describe(entry.getKey(), entry.getValue()));
            }
            next += TICK_NANOS;
            long wait = next - System.nanoTime();
            if (wait > 0) {
                try {
                    Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    private String describe(ServerPlayer player, Player clientPlayer) {
        StringBuilder line = new StringBuilder(String.format(Locale.ROOT,
                "[tick %d] %s at (%.3f, %.3f, %.3f) motion %s on ground %s", game.ticks(), player.getName().getString(),
                player.getX(), player.getY(), player.getZ(), player.getDeltaMovement(), player.onGround()));
        PlayerModel<Player> model = game.model(player.getId());
        if (model != null) {
            line.append(" | arms R").append(model.rightArm).append(" L").append(model.leftArm)
                    .append(" legs R").append(model.rightLeg).append(" L").append(model.leftLeg);
        }
        if (clientPlayer == game.client.player) {
            line.append(" | input ").append(game.input);
        }
        return line.toString();
    }

    private static void arguments(String[] words, int count) {
        if (words.length != count + 1) {
            throw new IllegalArgumentException(words[0] + " takes " + count + " arguments");
        }
    }

    private static int integer(String word) {
        return Integer.parseInt(word);
    }
}
