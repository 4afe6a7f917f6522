/*
 * Runs the console host end to end on a short script and checks its captured output: the mod's
 * load message, a bad line skipped with its line number, the per-tick player line, and the grab
 * traced from request to state.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** The start: the mod's entrypoints from fabric.mod.json, then a script played to a grab. */
class ConsoleHostTest {
    @Test
    void startsTheModFromItsFabricModJsonAndPlaysAScriptToAGrab() throws Exception {
        String script = String.join("\n",
                "fill 5 60 -1 5 80 1 minecraft:oak_planks",
                "player Steve 4.7 75 0.5 -90",
                "jump now",
                "tick 3",
                "key sprint down",
                "tick 2");
        // System.out is swapped too, since the mod's log goes there while the host prints to out;
        // both end up in one buffer.
        PrintStream stdout = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(captured, true, StandardCharsets.UTF_8);
        System.setOut(out);
        try {
            ConsoleHost.run(new BufferedReader(new StringReader(script)), out);
        } finally {
            System.setOut(stdout);
        }
        String output = captured.toString(StandardCharsets.UTF_8);

        assertTrue(output.contains("Wall Grab v1.1.6 by Example_Author loaded"), output);
        assertTrue(output.contains("line 3 skipped (unknown command jump): jump now"), output);
        assertTrue(output.contains("[tick 1] Steve at (4.700, 75.000, 0.500)"), output);
        assertTrue(output.contains("[net] Steve -> server: GrabRequestPayload[] (0 bytes)"), output);
        assertTrue(output.contains("Steve grabbed a wall made of minecraft:oak_planks - the grip lasts 60 ticks (3.0 s)."), output);
        // Steve, the only player, has entity id 1 here.
        assertTrue(output.contains("[net] server -> Steve: GrabStatePayload[entityId=1, grabbing=true, ticksLeft=60, jumped=false] (4 bytes)"), output);
    }
}
