/*
 * Defines four payload records: a state record with four fields and three component-less requests,
 * documented as client-to-server. Each record pairs a static ID, built from WallGrabMod.id with
 * its own string, with a CODEC, and its method_56479 returns that ID.
 */
package com.lannevo.wallgrab.net;

import com.lannevo.wallgrab.WallGrabMod;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Network payload records shared between client and server.
 */
public final class WallGrabPayloads {

    /**
     * The private constructor keeps this class a holder for the nested records only.
     */
    private WallGrabPayloads() {
    }

    /**
     * Grab state of an entity: whether it grabs, ticks left and whether it jumped.
     */
    public record GrabStatePayload(int entityId, boolean grabbing, int ticksLeft, boolean jumped)
            implements class_8710 {
        public static final class_8710.class_9154<GrabStatePayload> ID =
                new class_8710.class_9154<>(WallGrabMod.id("grab_state"));

        /**
         * Each component is paired with a class_9135 field and its accessor in declaration order,
         * followed by the constructor; both ints use field_48550 and both booleans use
         * field_48547. Changing the record's components needs a matching edit here.
         */
        public static final class_9139<class_9129, GrabStatePayload> CODEC =
                class_9139.method_56905(
                        class_9135.field_48550, GrabStatePayload::entityId,
                        class_9135.field_48547, GrabStatePayload::grabbing,
                        class_9135.field_48550, GrabStatePayload::ticksLeft,
                        class_9135.field_48547, GrabStatePayload::jumped,
                        GrabStatePayload::new
                );

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            // Every instance reports the same static ID.
            return ID;
        }
    }

    /**
     * C2S request: player wants to grab a wall.
     */
    public record GrabRequestPayload() implements class_8710 {
        public static final class_8710.class_9154<GrabRequestPayload> ID =
                new class_8710.class_9154<>(WallGrabMod.id("grab_request"));

        /**
         * The codec is given a single instance; because the record has no components, all of its
         * instances are equal.
         */
        public static final class_9139<class_9129, GrabRequestPayload> CODEC =
                class_9139.method_56431(new GrabRequestPayload());

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    /**
     * C2S request: player wants to stop grabbing the wall.
     */
    public record ReleaseRequestPayload() implements class_8710 {
        /**
         * The string here is "grab_release", not the class name; each of the four records uses a
         * different string.
         */
        public static final class_8710.class_9154<ReleaseRequestPayload> ID =
                new class_8710.class_9154<>(WallGrabMod.id("grab_release"));

        public static final class_9139<class_9129, ReleaseRequestPayload> CODEC =
                class_9139.method_56431(new ReleaseRequestPayload());

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    /**
     * C2S request: player wants to jump off the wall.
     */
    public record WallJumpRequestPayload() implements class_8710 {
        public static final class_8710.class_9154<WallJumpRequestPayload> ID =
                new class_8710.class_9154<>(WallGrabMod.id("wall_jump"));

        /**
         * This follows the same single-instance pattern as the other empty requests.
         */
        public static final class_9139<class_9129, WallJumpRequestPayload> CODEC =
                class_9139.method_56431(new WallJumpRequestPayload());

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }
}
