/*
 * Checks that Replay.load and Replay.loadInfo return null, not an exception, for a missing file
 * and for a text file. It also checks that load returns null for a real saved replay cut eight
 * bytes short.
 */
package com.privatix.tetris;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Replay files that are missing or damaged read as nothing. */
class ReplayTest {
    @TempDir File dir;

    @Test
    void missingOrCorruptFilesGiveNull() throws IOException {
        File missing = new File(dir, "nope.replay");
        assertNull(Replay.load(missing));
        assertNull(Replay.loadInfo(missing));

        File junk = new File(dir, "junk.replay");
        Files.write(junk.toPath(), "not a replay".getBytes());
        assertNull(Replay.load(junk));
        assertNull(Replay.loadInfo(junk));

        Replay r = new Replay();
        r.mode = "CPU";
        // Five frames of the empty board from a new TetrisGame give the file a frame section that
        // can be cut.
        for (int i = 0; i < 5; i++) r.capture(new TetrisGame().renderBoard());
        File cut = new File(dir, "cut.replay");
        r.save(cut);
        byte[] all = Files.readAllBytes(cut.toPath());
        // Removing the last 8 bytes shortens only the frame data, so load must notice the missing
        // frames.
        Files.write(cut.toPath(), Arrays.copyOf(all, all.length - 8));
        assertNull(Replay.load(cut));                // frames cut short
    }
}
