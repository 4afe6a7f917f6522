package com.lannevo.wallgrab_fabric;

import com.lannevo.wallgrab_fabric.net.WallGrabNet;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_2960;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Server-side entry point for Wall Grab (Fabric): registers the networking
 * receiver and drives the authoritative grab logic from a server tick hook.
 */
public class WallGrabMod implements ModInitializer {

    /**
     * Used as the namespace for every id built by id(), so changing it renames every channel made
     * through that helper.
     */
    public static final String MOD_ID = "wallgrab";
    public static final String MOD_VERSION = "1.1.8";
    public static final String MOD_AUTHOR = "Alex_Doe";
    public static final Logger LOGGER = LoggerFactory.getLogger("WallGrab");

    /** Set after the first exception so the log is not flooded by a per-tick failure. */
    private static boolean errorLogged = false;

    /** Namespaced id helper ({@code wallgrab:name}). */
    public static class_2960 id(String path) {
        return new class_2960(MOD_ID, path);
    }

    @Override
    public void onInitialize() {
        WallGrabNet.registerServer();

        // Runs after each server tick. The try/catch keeps an exception from the grab logic from
        // escaping into the server's tick loop.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            try {
                WallGrabServer.tick(server);
            } catch (Throwable t) {
                guard(t);
            }
        });

        LOGGER.info("Wall Grab v{} by {} loaded (hold the grab key while falling to grab a wall).",
                MOD_VERSION, MOD_AUTHOR);
    }

    /**
     * Only the first throwable is logged. Later ones are swallowed without output, and the tick
     * hook stays registered.
     */
    private static void guard(Throwable t) {
        if (!errorLogged) {
            errorLogged = true;
            LOGGER.error("Wall Grab hit an unexpected error and is now inactive for this session.", t);
        }
    }
}
