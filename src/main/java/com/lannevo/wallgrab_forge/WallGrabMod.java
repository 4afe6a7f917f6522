/*
 * Mod entry point. Its constructor registers the network channels and adds the server tick handler
 * to the Forge event bus, then logs a load message.
 */
package com.lannevo.wallgrab_forge;

import com.lannevo.wallgrab_forge.net.WallGrabNet;
import com.mojang.logging.LogUtils;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

@Mod("wallgrab")
public class WallGrabMod {
    public static final String MOD_ID = "wallgrab";
    public static final String MOD_VERSION = "1.1.8";
    public static final String MOD_AUTHOR = "Jordan_Sample";
    public static final Logger LOGGER = LogUtils.getLogger();

    public WallGrabMod() {
        WallGrabNet.register();
        // The server tick is hooked here by method reference, while the client handlers are picked
        // up through their subscriber annotations.
        MinecraftForge.EVENT_BUS.addListener(WallGrabServer::onServerTick);
        LOGGER.info("Wall Grab v{} by {} loaded (hold the grab key while falling to grab a wall).", MOD_VERSION, MOD_AUTHOR);
    }
}
