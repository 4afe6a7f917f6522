// Stand-in for Minecraft's Player (stubs/): only what Wall Grab calls; on the client it also stands for
// other players' copies.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    public boolean spectator;

    public Player(Level level, String name) {
        super(level, name);
    }

    public boolean isSpectator() {
        return spectator;
    }
}
