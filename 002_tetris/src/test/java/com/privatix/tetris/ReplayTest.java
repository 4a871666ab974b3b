package com.privatix.tetris;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A replay recorded the way GameSession records it, saved as TetrisPlugin saves it, and read back. */
class ReplayTest {
    @TempDir File dir;

    @Test
    void savedReplayReadsBackHeaderFirstThenFrames() throws IOException {
        TetrisGame g = new TetrisGame();
        Replay rec = new Replay();
        assertNull(rec.frameAt(0));
        rec.mode = "SOLO";
        rec.playerName = "alice";
        List<int[]> seen = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            int[][] b = g.renderBoard();             // holds the piece (1..7) and its ghost (-1)
            rec.capture(b);
            seen.add(Replay.boardToFrame(b));
            if (i % 2 == 0) g.moveLeft(); else g.softDrop();
            if (i % 10 == 9) { g.hardDrop(); while (g.inSpawnDelay()) g.tickAre(); }
        }
        rec.score = g.getScore();
        rec.lines = 7;
        File f = new File(dir, "replays/" + java.util.UUID.randomUUID() + "_SOLO.replay");
        rec.save(f);                                 // creates replays/

        Replay info = Replay.loadInfo(f);
        assertEquals("alice", info.playerName);
        assertEquals("SOLO", info.mode);
        assertEquals(rec.score, info.score);
        assertEquals(7, info.lines);
        assertEquals(f, info.file);

        Replay full = Replay.load(f);
        assertEquals(40, full.size());
        for (int i = 0; i < 40; i++) assertArrayEquals(seen.get(i), full.frameAt(i), "frame " + i);
        assertTrue(Arrays.stream(full.frameAt(0)).anyMatch(v -> v == -1));
        assertNull(full.frameAt(40));
        assertNull(full.frameAt(-1));
    }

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
        for (int i = 0; i < 5; i++) r.capture(new TetrisGame().renderBoard());
        File cut = new File(dir, "cut.replay");
        r.save(cut);
        byte[] all = Files.readAllBytes(cut.toPath());
        Files.write(cut.toPath(), Arrays.copyOf(all, all.length - 8));
        assertNull(Replay.load(cut));                // frames cut short
    }
}
