package com.lannevo.wallgrab.client;

import net.minecraft.client.settings.GameSettings;
import net.minecraft.util.MovementInputFromOptions;

/**
 * Wraps the normal keyboard movement input: while locally grabbing a wall,
 * clears movement, jump and sneak input so only looking around has any effect.
 */
public class WallGrabMovementInput extends MovementInputFromOptions {

    public WallGrabMovementInput(GameSettings settings) {
        super(settings);
    }

    @Override
    public void func_78898_a() {
        // The parent call comes first so the keyboard state is read, then overwritten here;
        // clearing it before the call would be undone.
        super.func_78898_a();
        if (WallGrabClient.isLocalGrabbing()) {
            field_78902_a = 0f;
            field_192832_b = 0f;
            field_78901_c = false;
            field_78899_d = false;
        }
    }
}
