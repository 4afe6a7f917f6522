/*
 * Unit checks of WallGrabLogic on an empty level, where each test places its own blocks. They
 * cover grip duration by wall material, the wall search, the falling and ground tests, slide and
 * wall-jump velocities, and the lean factor. Players are added through the host Game, all named P.
 */
package com.lannevo.wallgrab.logic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Game;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class WallGrabLogicTest {
    private final Game game = new Game();

    private Player player(double x, double y, double z, float yaw) {
        return game.addPlayer("P", x, y, z, yaw);
    }

    private static int ticksFor(String id) {
        return WallGrabLogic.grabDurationTicks(Block.byId(id).defaultBlockState());
    }

    @Test
    void grabTimeGoesByTheWallsMaterialFirstMatchWinning() {
        assertEquals(160, ticksFor("minecraft:oak_leaves"));
        // The match goes by the id's text whatever its namespace, and a leaves id wins even when
        // it also contains ice.
        assertEquals(160, ticksFor("othermod:ice_leaves"), "leaves are tested before ice");
        assertEquals(60, ticksFor("minecraft:spruce_planks"));
        assertEquals(60, ticksFor("minecraft:birch_log"));
        assertEquals(60, ticksFor("minecraft:stripped_oak_wood"));
        assertEquals(40, ticksFor("minecraft:dirt"));
        assertEquals(40, ticksFor("minecraft:grass_block"));
        assertEquals(40, ticksFor("minecraft:podzol"));
        assertEquals(10, ticksFor("minecraft:glass"));
        assertEquals(10, ticksFor("minecraft:packed_ice"));
        assertEquals(20, ticksFor("minecraft:stone"));
        // A null state falls back to 20 ticks, the same as stone.
        assertEquals(20, WallGrabLogic.grabDurationTicks((BlockState) null));
        assertEquals("minecraft:spruce_planks", WallGrabLogic.describe(Block.byId("minecraft:spruce_planks").defaultBlockState()));
    }

    @Test
    void theWallSearchFindsTheNearestLowestSolidBlockWithinReach() {
        Player player = player(0.5, 60.0, 0.3, 0.0F); // looking along +Z
        // With nothing placed, the search gives null.
        assertNull(WallGrabLogic.findWallBlock(player));

        game.setBlock(0, 60, 0, "minecraft:short_grass"); // no collision: passed over
        game.setBlock(0, 61, 0, "minecraft:stone");
        game.setBlock(0, 60, 1, "minecraft:oak_planks"); // lower, but farther
        // Stone at head height one block ahead beats planks at foot height two blocks ahead, so
        // nearness comes before height; removing the stone leaves the planks.
        assertEquals("minecraft:stone", WallGrabLogic.describe(WallGrabLogic.findWallBlock(player)));
        assertEquals(new BlockPos(0, 61, 0), WallGrabLogic.findWallPos(player));
        game.setBlock(0, 61, 0, "minecraft:air");
        assertEquals(new BlockPos(0, 60, 1), WallGrabLogic.findWallPos(player));

        Player farther = player(0.5, 60.0, 0.9, 180.0F); // looking along -Z, the next block face 0.9 away
        game.setBlock(0, 60, -1, "minecraft:stone");
        assertFalse(WallGrabLogic.isWallInFront(farther));
        // The glass sits directly above the block the player stands in, overlapping the upper body
        // rather than lying ahead, yet it is found.
        game.setBlock(0, 61, 0, "minecraft:glass");
        assertTrue(WallGrabLogic.isWallInFront(farther), "a block at head height counts");
    }

    @Test
    void fallingNeedsToSinkFasterThanTheThresholdAndGroundIsUpToHalfABlockBelow() {
        game.setBlock(0, 59, 0, "minecraft:stone");
        Player player = player(0.5, 60.5, 0.5, 0.0F);
        // Sinking 0.02 a tick is not falling and 0.03 is, so the threshold lies between them;
        // being on the ground overrides either.
        player.setDeltaMovement(new Vec3(0.0, -0.02, 0.0));
        assertFalse(WallGrabLogic.isFalling(player));
        player.setDeltaMovement(new Vec3(0.0, -0.03, 0.0));
        assertTrue(WallGrabLogic.isFalling(player));
        player.setOnGround(true);
        assertFalse(WallGrabLogic.isFalling(player));
        // Standing on the ground also counts as ground below.
        assertTrue(WallGrabLogic.hasGroundBelow(player));

        player.setOnGround(false);
        assertTrue(WallGrabLogic.hasGroundBelow(player), "0.5 above the stone");
        player.setPos(0.5, 60.6, 0.5);
        // At y 60.6, 0.6 above the stone top at 60, the ground is out of range.
        assertFalse(WallGrabLogic.hasGroundBelow(player));
        game.setBlock(0, 60, 0, "minecraft:short_grass");
        assertFalse(WallGrabLogic.hasGroundBelow(player), "grass one walks through is no ground");
    }

    @Test
    void slideAndWallJumpVelocities() {
        game.setBlock(2, 60, 0, "minecraft:stone");
        Player player = player(1.5, 60.0, 0.2, -90.0F); // looking along +X, the block centre a little to the side
        Vec3 slide = WallGrabLogic.slideVelocity(player, false);
        assertEquals(-0.04, slide.y, 1.0E-12);
        // The horizontal push is 0.07 toward the block centre at z 0.5, which lies on the player's
        // +Z side from z 0.2.
        assertEquals(0.07, Math.hypot(slide.x, slide.z), 1.0E-12, "pressed toward the block centre");
        assertTrue(slide.z > 0.0);
        // Sneaking sinks 0.12 instead of 0.04.
        assertEquals(-0.12, WallGrabLogic.slideVelocity(player, true).y, 1.0E-12);

        Player nothingAhead = player(10.5, 60.0, 10.5, 0.0F);
        // With no wall, the 0.07 push points straight along the look direction.
        Vec3 along = WallGrabLogic.slideVelocity(nothingAhead, false);
        assertEquals(0.0, along.x, 1.0E-12);
        assertEquals(0.07, along.z, 1.0E-12);

        // The jump goes opposite the look direction, 0.38 back along -Z, and 0.46 up.
        Vec3 jump = WallGrabLogic.wallJumpVelocity(nothingAhead);
        assertEquals(0.0, jump.x, 1.0E-12);
        assertEquals(0.46, jump.y, 1.0E-12);
        assertEquals(-0.38, jump.z, 1.0E-12);
    }

    @Test
    void leanIsZeroFacingTheWallSquareAndSaturatesToTheSide() {
        game.setBlock(0, 60, 1, "minecraft:stone");
        // Centred on the stone's column and facing it, the lean is 0.
        assertEquals(0.0F, WallGrabLogic.leanFactor(player(0.5, 60.0, 0.5, 0.0F)), 1.0E-6);
        assertEquals(0.0F, WallGrabLogic.leanFactor(player(5.5, 60.0, 5.5, 0.0F)), "no wall, no lean");

        // Moving 0.4 to either side of the centre line gives leans of equal size and opposite
        // sign.
        float left = WallGrabLogic.leanFactor(player(0.9, 60.0, 0.5, 0.0F));
        float right = WallGrabLogic.leanFactor(player(0.1, 60.0, 0.5, 0.0F));
        assertTrue(left < 0.0F && right > 0.0F, left + " " + right);
        assertEquals(-left, right, 1.0E-6);
        // Farther off centre and closer to the stone, at x 0.95 and z 0.95, the lean reaches the
        // -1 end.
        assertEquals(-1.0F, WallGrabLogic.leanFactor(player(0.95, 60.0, 0.95, 0.0F)), "clamped to -1..1");
    }
}
