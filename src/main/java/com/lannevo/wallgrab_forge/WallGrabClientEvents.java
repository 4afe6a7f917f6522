/*
 * Runs the wall grab client logic once per client tick and, while the local player is sliding,
 * blanks that frame's movement input so only the slide velocity moves the player. A throwable from
 * the tick is caught and logged the first time only. Later errors are swallowed silently, and the
 * tick is still attempted on every tick after that.
 */
package com.lannevo.wallgrab_forge;

import net.minecraft.client.player.Input;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = WallGrabMod.MOD_ID, value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class WallGrabClientEvents {

    private static boolean errorLogged = false;

    private WallGrabClientEvents() { }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Client ticks fire in both START and END phases, so filtering to END keeps the grab
        // countdown at one step per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        try {
            WallGrabClient.tick();
        } catch (Throwable t) {
            // Catching here keeps the throwable from reaching the event bus.
            guard(t);
        }
    }

    /**
     * While sliding, zero this frame's movement input so the slide velocity set in
     * {@link WallGrabClient#tick} is the only movement.
     */
    @SubscribeEvent
    public static void onMovementInputUpdate(MovementInputUpdateEvent event) {
        if (!WallGrabClient.isSlidingLocally()) {
            return;
        }
        Input input = event.getInput();
        input.f_108567_ = 0.0F;
        input.f_108566_ = 0.0F;
        input.f_108572_ = false;
        input.f_108573_ = false;
    }

    /**
     * errorLogged is never reset, so at most one error is logged, with its stack trace, for the
     * life of the class.
     */
    private static void guard(Throwable t) {
        if (!errorLogged) {
            errorLogged = true;
            WallGrabMod.LOGGER.error("Wall Grab hit an unexpected error and is now inactive for this session.", t);
        }
    }
}
