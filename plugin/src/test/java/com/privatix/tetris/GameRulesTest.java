package com.privatix.tetris;

import static org.junit.jupiter.api.Assertions.*;

import com.privatix.tetris.Tetromino.Type;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The game rules as GameSession drives them: locks, garbage, hold, the bag, top-out and the CPU. */
class GameRulesTest {

    private static TetrisGame game() {
        TetrisGame g = new TetrisGame();
        g.getGarbageQueue().setStageMs(0);
        return g;
    }

    private static void clearBoard(TetrisGame g) {
        for (int[] row : g.getBoard()) java.util.Arrays.fill(row, 0);
    }

    /** Locks the current piece on an empty board (no clear) and spawns {@code t} next. */
    private static void spawn(TetrisGame g, Type t) {
        clearBoard(g);
        g.getNextQueue().add(0, t);
        g.hardDrop();
        clearBoard(g);
        while (g.inSpawnDelay()) g.tickAre();
        assertEquals(t, g.getCurrent());
    }

    private static void fillRow(TetrisGame g, int y, int... holes) {
        int[] row = g.getBoard()[y];
        java.util.Arrays.fill(row, TetrisGame.GARBAGE);
        for (int x : holes) row[x] = 0;
    }

    /** Rows 16-19 full but column 9, plus one stray block so a quad is no perfect clear. */
    private static void quadWell(TetrisGame g) {
        for (int y = 16; y < TetrisGame.ROWS; y++) fillRow(g, y, 9);
        g.getBoard()[15][0] = TetrisGame.GARBAGE;
    }

    /** Spawns an I, stands it up and drops it into column 9. */
    private static TetrisGame.LockResult dropIIntoWell(TetrisGame g) {
        spawn(g, Type.I);
        quadWell(g);
        assertTrue(g.rotate(true));
        for (int i = 0; i < 4; i++) assertTrue(g.moveRight());
        g.hardDrop();
        return g.getLastLock();
    }

    @Test
    void singlesBuildAComboAndThePerfectClearPaysTen() {
        TetrisGame g = game();
        spawn(g, Type.I);
        g.getNextQueue().add(0, Type.I);
        g.getNextQueue().add(0, Type.I);
        for (int y = 17; y < TetrisGame.ROWS; y++) fillRow(g, y, 0, 1, 2, 3);
        int[] expected = {0, 1, 11};   // single 0; REN 1 adds 1; the last single empties the board: +10, REN 2 adds 1
        for (int i = 0; i < 3; i++) {
            for (int k = 0; k < 3; k++) assertTrue(g.moveLeft());
            g.hardDrop();
            TetrisGame.LockResult lr = g.getLastLock();
            assertEquals(1, lr.linesCleared);
            assertEquals(i, lr.combo);
            assertEquals(i == 2, lr.perfectClear);
            assertEquals(expected[i], lr.garbageSent, "clear " + i);
            while (g.inSpawnDelay()) g.tickAre();
        }
        assertEquals(3, g.getLines());
    }

    @Test
    void tSpinDoubleThenBackToBackQuad() {
        TetrisGame g = game();
        spawn(g, Type.T);
        fillRow(g, 19, 4);
        fillRow(g, 18, 3, 4, 5);
        g.getBoard()[17][3] = TetrisGame.GARBAGE;   // the overhang
        assertTrue(g.rotate(true));                 // points right, slides down beside the overhang
        while (g.softDrop()) { }
        assertTrue(g.rotate(true));                 // turns into the slot, pointing down
        g.hardDrop();
        TetrisGame.LockResult tsd = g.getLastLock();
        assertTrue(tsd.tSpin);
        assertFalse(tsd.tSpinMini);
        assertEquals(2, tsd.linesCleared);
        assertEquals(4, tsd.garbageSent);
        assertFalse(tsd.b2b);

        TetrisGame.LockResult quad = dropIIntoWell(g);   // a lock clearing nothing came between: B2B stays
        assertEquals(4, quad.linesCleared);
        assertTrue(quad.b2b);
        assertEquals(5, quad.garbageSent);

        spawn(g, Type.L);                           // a rotated L is held: the T that comes out has not turned
        g.getNextQueue().add(0, Type.T);
        assertTrue(g.rotate(true));
        g.holdPiece();
        assertEquals(Type.T, g.getCurrent());
        int[][] b = g.getBoard();
        b[0][3] = b[0][5] = b[2][3] = b[2][4] = TetrisGame.GARBAGE;   // three corners filled where it spawned
        g.hardDrop();
        assertFalse(g.getLastLock().tSpin);
    }

    @Test
    void incomingGarbageIsCancelledThenRisesAfterItsStage() {
        TetrisGame g = game();
        g.getGarbageQueue().setStageMs(60_000);
        g.receiveGarbage(3);
        assertEquals(1, dropIIntoWell(g).garbageSent);   // the quad's 4 cancels the 3 staged
        assertEquals(0, g.getPendingGarbage());

        g.receiveGarbage(2);
        spawn(g, Type.O);                                 // a lock that clears nothing: still staged
        g.hardDrop();
        assertEquals(0, countGarbage(g));
        assertEquals(2, g.getPendingGarbage());
        while (g.inSpawnDelay()) g.tickAre();
        g.getGarbageQueue().setStageMs(0);                // a shorter stage counts at once
        g.hardDrop();
        assertEquals(18, countGarbage(g));                // two rows with one shared hole
        int hole = 0;
        while (g.getBoard()[19][hole] == TetrisGame.GARBAGE) hole++;
        assertEquals(0, g.getBoard()[18][hole]);
        assertEquals(0, g.getPendingGarbage());
    }

    private static int countGarbage(TetrisGame g) {
        int n = 0;
        for (int[] row : g.getBoard()) for (int v : row) if (v == TetrisGame.GARBAGE) n++;
        return n;
    }

    @Test
    void queueCapsWhatIsPending() {
        GarbageQueue q = new GarbageQueue();
        q.add(50);
        assertEquals(GarbageQueue.MAX_PENDING, q.total());
    }

    @Test
    void holdSwapsOncePerPiece() {
        TetrisGame g = game();
        Type first = g.getCurrent(), second = g.getNextQueue().get(0);
        g.holdPiece();
        assertEquals(first, g.getHold());
        assertEquals(second, g.getCurrent());
        assertFalse(g.canHold());
        g.holdPiece();                        // refused until the next piece
        assertEquals(first, g.getHold());
        g.hardDrop();
        while (g.inSpawnDelay()) g.tickAre();
        Type third = g.getCurrent();
        assertTrue(g.canHold());
        g.holdPiece();
        assertEquals(first, g.getCurrent());
        assertEquals(third, g.getHold());
    }

    @Test
    void sevenBagDealsEveryPieceOncePerSeven() {
        TetrisGame g = game();
        List<Type> dealt = new ArrayList<>();
        for (int i = 0; i < 21; i++) {
            dealt.add(g.getCurrent());
            clearBoard(g);
            g.hardDrop();
            while (g.inSpawnDelay()) g.tickAre();
        }
        for (int b = 0; b < 3; b++)
            assertEquals(EnumSet.allOf(Type.class), EnumSet.copyOf(dealt.subList(b * 7, b * 7 + 7)), "bag " + b);
        assertEquals(5, g.getNextQueue().size());
    }

    @Test
    void blockedSpawnEndsTheGame() {
        TetrisGame g = game();
        for (int y = 0; y < TetrisGame.ROWS; y++) fillRow(g, y, 0);   // full but column 0: nothing clears
        g.hardDrop();
        assertFalse(g.isGameOver());
        while (g.inSpawnDelay()) g.tickAre();
        assertTrue(g.isGameOver());
        assertFalse(g.moveLeft());
    }

    @Test
    void wallKickPushesTheIOffTheWall() {
        TetrisGame g = game();
        spawn(g, Type.I);
        assertTrue(g.rotate(true));                   // vertical in column 5
        for (int i = 0; i < 5; i++) assertTrue(g.moveLeft());
        assertFalse(g.moveLeft());                    // against the wall
        assertTrue(g.rotate(true));                   // flat again only after the +2 kick
        assertEquals(0, g.getCurX());
        assertEquals(2, g.getCurRot());
    }

    @Test
    void cpuTakesTheQuad() {
        TetrisGame g = game();
        spawn(g, Type.I);
        quadWell(g);
        List<Type> next = g.getNextQueue();
        for (int i = 0; i < next.size(); i++) next.set(i, Type.O);
        TetrisAI ai = new TetrisAI(AiParams.MASTERNYONSU);
        TetrisAI.Move m = ai.bestMove(g.getBoard(), g.getCurrent(), new ArrayList<>(next), g.getHold(), g.canHold());
        assertFalse(m.useHold);
        // played as GameSession.aiStep does: one step per call until the drop
        for (TetrisAI.Step s; (s = ai.nextStep(g.getCurRot(), g.getCurX(), m)) != TetrisAI.Step.HARD_DROP; ) {
            boolean ok = switch (s) {
                case ROTATE -> g.rotate(true);
                case LEFT -> g.moveLeft();
                case RIGHT -> g.moveRight();
                default -> false;
            };
            assertTrue(ok, s.name());
        }
        g.hardDrop();
        assertEquals(4, g.getLastLock().linesCleared);
    }
}
