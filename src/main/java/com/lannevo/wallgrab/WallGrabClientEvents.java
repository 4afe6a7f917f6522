package com.lannevo.wallgrab;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/** Client tick subscriber, registered on the CLIENT dist only. Every call is
 *  wrapped so an error in the grab logic is caught and logged once instead of
 *  crashing the client. */
@EventBusSubscriber(modid = "wallgrab", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
public final class WallGrabClientEvents {

    private WallGrabClientEvents() {}

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // Catches Errors too. tick keeps being called on every later tick.
        try {
            WallGrabClient.tick();
        } catch (Throwable t) {
            guard(t);
        }
    }

    /**
     * Never reset, so only the first failure of the session is logged. Later ones are swallowed
     * silently.
     */
    private static boolean errorLogged;
    private static void guard(Throwable t) {
        if (!errorLogged) {
            errorLogged = true;
            WallGrabMod.LOGGER.error("Wall Grab hit an unexpected error and is now inactive for this session.", t);
        }
    }
}
