package com.lannevo.wallgrab;

import host.Game;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/** The tests' level: stone ground at y 59 and a wall at x 5, from y 60 to 90 and z -4 to 4, facing -X. */
public final class TestWorld {
    private TestWorld() {
    }

    public static Game withWall(String block) {
        Game game = new Game();
        for (int x = -4; x <= 12; x++) {
            for (int z = -6; z <= 6; z++) {
                game.setBlock(x, 59, z, "minecraft:stone");
            }
        }
        for (int y = 60; y <= 90; y++) {
            for (int z = -4; z <= 4; z++) {
                game.setBlock(5, y, z, block);
            }
        }
        return game;
    }

    /** A player 0.1 from the wall, facing it, that has been falling for 3 ticks from the given height. */
    public static ServerPlayer falling(Game game, String name, double y) {
        double z = name.equals("Steve") ? 0.5 : -2.5;
        ServerPlayer player = game.addPlayer(name, 4.6, 60.0, z, -90.0F);
        // standing first, so that what the client predicted in an earlier test runs out as between two games
        tick(game, 11);
        Player mover = game.players().get(player) == game.client.player ? game.client.player : player;
        mover.setPos(4.6, y, z);
        tick(game, 3);
        return player;
    }

    public static void tick(Game game, int count) {
        for (int i = 0; i < count; i++) {
            game.tick();
        }
    }

    /** What the mod logged while the action ran. */
    public static String log(Runnable action) {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            System.setOut(out);
        }
        return captured.toString(StandardCharsets.UTF_8);
    }
}
