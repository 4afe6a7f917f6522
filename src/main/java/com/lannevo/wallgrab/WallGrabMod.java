package com.lannevo.wallgrab;

import com.lannevo.wallgrab.net.WallGrabNet;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entry point for Wall Grab.
 *
 * Hold sprint (CTRL) while falling next to a wall to slide down it.
 */
public class WallGrabMod implements ModInitializer {
    public static final String MOD_ID = "wallgrab";
    public static final String MOD_VERSION = "1.1.6";
    public static final String MOD_AUTHOR = "Example_Author";

    public static final Logger LOGGER = LoggerFactory.getLogger("WallGrab");

    /** Namespaced identifier helper. */
    public static Identifier id(String path) {
        // Builds an identifier in this mod's namespace, e.g. id("grab") gives wallgrab:grab.
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    /**
     * Set by the first caught error; later errors are still caught but dropped without logging.
     */
    private static boolean errorLogged = false;

    @Override
    public void onInitialize() {
        WallGrabNet.registerCommon();

        // Guarded so a single unexpected exception cannot crash the host:
        // only the first error is logged.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            try {
                WallGrabServer.tick(server);
            } catch (Throwable t) {
                // Catching Throwable here keeps an error in the grab logic from propagating into
                // the server tick.
                guard(t);
            }
        });

        LOGGER.info("Wall Grab v{} by {} loaded (hold sprint while falling to grab a wall).", MOD_VERSION, MOD_AUTHOR);
    }

    private static void guard(Throwable t) {
        if (!errorLogged) {
            errorLogged = true;
            LOGGER.error("Wall Grab hit an unexpected error and is now inactive for this session.", t);
        }
    }
}
