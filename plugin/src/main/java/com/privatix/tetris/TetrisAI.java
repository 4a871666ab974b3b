/*
 * Chooses where to drop the falling Tetris piece by running a beam search over the current piece
 * and the preview queue. Each ply tries every rotation and column where a piece can land, scores
 * the resulting board with a weighted heuristic, and keeps only the best states. The first ply's
 * rotation, column and hold choice are copied down to every descendant, so the winning leaf names
 * the move to make now. A caller then passes that Move to nextStep repeatedly, along with the
 * piece's current rotation and column, to get one input at a time.
 */
package com.privatix.tetris;

public class TetrisAI {
    private static final int COLS = TetrisGame.COLS;
    private static final int ROWS = TetrisGame.ROWS;
    /**
     * Supplies search depth, beam width, error rate and every heuristic weight for bestMove and
     * evaluatePlaced.
     */
    private final AiParams params;
    /**
     * Only used to pick a deliberately worse state in bestMove.
     */
    private final java.util.Random rng = new java.util.Random();

    public TetrisAI() { this(AiParams.HIGH); }
    public TetrisAI(AiParams params) { this.params = params; }

    /**
     * rotation counts clockwise turns from the shape in Tetromino.SHAPES (0 to 3), and targetX is
     * the left column of the shape's box, which can be as low as -2.
     */
    public static class Move {
        public int rotation;
        public int targetX;
        public double score;
        public boolean useHold;
    }

    /**
     * The sequence is the current piece followed by upcoming, so the number of plies is capped by
     * both params.depth and the preview length.
     */
    public Move bestMove(int[][] board, Tetromino.Type current, java.util.List<Tetromino.Type> upcoming, Tetromino.Type holdType, boolean canHold) {
        java.util.List<Tetromino.Type> sequence = new java.util.ArrayList<>();
        sequence.add(current);
        if (upcoming != null) sequence.addAll(upcoming);
        // Clamping to 1 keeps at least one ply and one survivor even when params hold zero or
        // negative values.
        int depth = Math.max(1, params.depth);
        int beam = Math.max(1, params.beam);

        java.util.List<State> beamStates = new java.util.ArrayList<>();
        State root = new State();
        root.board = board;
        root.score = 0;
        root.hold = holdType;
        root.holdLocked = !canHold;
        beamStates.add(root);

        for (int i = 0; i < depth && i < sequence.size(); i++) {
            Tetromino.Type type = sequence.get(i);
            java.util.List<State> next = new java.util.ArrayList<>();
            for (State s : beamStates) {
                expandPlacements(s, type, /*useHold*/ false, s.hold, s.holdLocked, next, i);
                // Hold transition on first ply only
                if (i == 0 && !s.holdLocked && s.hold != null) {
                    // Swapping places the held piece now, puts the current piece into hold, and
                    // locks hold for all descendants. No swap is tried with an empty hold, because
                    // that would need the next piece.
                    expandPlacements(s, s.hold, /*useHold*/ true, type, /*lock after swap*/ true, next, i);
                }
            }
            // If no piece fits at this ply, the previous beam is kept. At ply 0 that is the bare
            // root, whose firstRot of -1 becomes Move.rotation, which nextStep turns into a plain
            // drop.
            if (next.isEmpty()) break;
            // Scores are sums of per-ply evaluations along the path, so sorting them in descending
            // order ranks whole sequences.
            next.sort((a,b)->Double.compare(b.score, a.score));
            if (next.size() > beam) next = new java.util.ArrayList<>(next.subList(0, beam));
            beamStates = next;
        }
        if (beamStates.isEmpty()) return null;
        // Pick top, with small chance of choosing a lower-ranked state for less optimal play
        State pick = beamStates.get(0);
        // Example: with 5 survivors, nextInt(3) yields 0 to 2, so alt is one of ranks 1 to 3. With
        // 2 survivors, alt is always 1.
        if (params.errorRate > 0 && beamStates.size() > 1 && rng.nextDouble() < params.errorRate) {
            int alt = 1 + rng.nextInt(Math.min(3, beamStates.size()-1));
            pick = beamStates.get(alt);
        }
        Move m = new Move();
        m.rotation = pick.firstRot;
        m.targetX = pick.firstX;
        m.score = pick.score;
        m.useHold = pick.firstHold;
        return m;
    }

    public Move bestMove(int[][] board, Tetromino.Type current, java.util.List<Tetromino.Type> upcoming) {
        // Passing canHold false locks hold at the root, so no swap branch is tried.
        return bestMove(board, current, upcoming, null, false);
    }

    // Time-limited best move: extends the beam search ply by ply until deadline (ms)
    public Move bestMoveTimed(int[][] board, Tetromino.Type current, java.util.List<Tetromino.Type> upcoming, Tetromino.Type holdType, boolean canHold, int maxDepth, int maxBeam, long budgetMs) {
        // `budgetMs` is a duration, not a clock time. It is at least 1 ms, so 50 becomes
        // 50,000,000 ns.
        long deadline = System.nanoTime() + Math.max(1, budgetMs) * 1_000_000L;
        java.util.List<Tetromino.Type> sequence = new java.util.ArrayList<>();
        sequence.add(current);
        if (upcoming != null) sequence.addAll(upcoming);
        int baseDepth = Math.max(1, maxDepth);
        int beam = Math.max(1, maxBeam);

        java.util.List<State> beamStates = new java.util.ArrayList<>();
        State root = new State();
        root.board = board; root.score = 0; root.hold = holdType; root.holdLocked = !canHold; beamStates.add(root);
        Move best = null;

        // search one more ply per iteration while time remains
        for (int d = 0; d < baseDepth && d < sequence.size(); d++) {
            Tetromino.Type type = sequence.get(d);
            java.util.List<State> next = new java.util.ArrayList<>();
            for (State s : beamStates) {
                expandPlacements(s, type, false, s.hold, s.holdLocked, next, d);
                if (d == 0 && !s.holdLocked && s.hold != null) expandPlacements(s, s.hold, true, type, true, next, d);
            }
            if (next.isEmpty()) break;
            next.sort((a,b)->Double.compare(b.score, a.score));
            if (next.size() > beam) next = new java.util.ArrayList<>(next.subList(0, beam));
            beamStates = next;
            // The best move is refreshed after each finished ply, so a time cut still returns the
            // deepest complete result.
            State pick = beamStates.get(0);
            Move m = new Move();
            m.rotation = pick.firstRot;
            m.targetX = pick.firstX;
            m.score = pick.score;
            m.useHold = pick.firstHold;
            best = m;
            if (System.nanoTime() > deadline) break; // time cut
        }
        // This is null only when the first piece has no legal placement. bestMove instead returns
        // a Move with rotation -1 in that case.
        return best;
    }

    private static class Placement {
        int rot; int x; int y; int[][] shape;
    }

    /**
     * firstRot of -1 marks the root, which has no first move yet.
     */
    private static class State {
        int[][] board; double score; int firstRot=-1; int firstX=0; boolean firstHold=false; Tetromino.Type hold; boolean holdLocked=false;
    }

    /**
     * Adds one child per legal placement to out. Each child's score is its parent's total plus
     * this placement's score.
     */
    private void expandPlacements(State s, Tetromino.Type type, boolean useHold, Tetromino.Type newHold, boolean holdLocked, java.util.List<State> out, int depthIndex) {
        java.util.List<Placement> placements = enumeratePlacements(s.board, type);
        for (Placement p : placements) {
            EvalResult r = evaluatePlaced(s.board, p, type);
            // The -1e9 sentinel from evaluatePlaced marks a top-out. The -1e8 threshold leaves
            // room for large ordinary penalties.
            if (r.score <= -1e8) continue;
            State ns = new State();
            ns.board = r.resultBoard;
            ns.score = s.score + r.score;
            // Descendants of the root inherit the first move unchanged, so every leaf remembers
            // which ply-0 choice led to it.
            if (s.firstRot >= 0) {
                ns.firstRot = s.firstRot; ns.firstX = s.firstX; ns.firstHold = s.firstHold;
            } else {
                ns.firstRot = p.rot; ns.firstX = p.x; ns.firstHold = useHold;
            }
            ns.hold = newHold;
            ns.holdLocked = holdLocked;
            out.add(ns);
        }
    }

    private java.util.List<Placement> enumeratePlacements(int[][] board, Tetromino.Type type) {
        java.util.List<Placement> result = new java.util.ArrayList<>();
        int[][] shape = Tetromino.SHAPES.get(type);
        for (int rot = 0; rot < 4; rot++) {
            // Starting at -2 lets shapes with empty left columns reach the wall. collides rejects
            // any filled cell that falls outside the columns. Symmetric rotations yield duplicate
            // placements, which are all kept.
            for (int x = -2; x < COLS; x++) {
                int y = dropY(board, shape, x);
                if (y == Integer.MIN_VALUE) continue; // illegal
                Placement p = new Placement();
                p.rot = rot; p.x = x; p.y = y; p.shape = shape;
                result.add(p);
            }
            shape = Tetromino.rotateCW(shape);
        }
        return result;
    }

    /**
     * Starts with the shape's rows entirely above row 0 and steps down until the next row would
     * collide. It returns Integer.MIN_VALUE when even the starting spot collides.
     */
    private int dropY(int[][] board, int[][] shape, int x) {
        // start above board and move down until collision
        int y = -shape.length;
        while (true) {
            if (collides(board, shape, x, y + 1)) break;
            y++;
            if (y > ROWS) break;
        }
        // final check
        if (collides(board, shape, x, y)) return Integer.MIN_VALUE;
        return y;
    }

    /**
     * Cells above row 0 are free, while the side walls and the floor count as solid.
     */
    private boolean collides(int[][] board, int[][] shape, int ox, int oy) {
        for (int py = 0; py < shape.length; py++) {
            for (int px = 0; px < shape[py].length; px++) {
                if (shape[py][px] == 0) continue;
                int x = ox + px; int y = oy + py;
                if (x < 0 || x >= COLS || y >= ROWS) return true;
                if (y >= 0 && board[y][x] != 0) return true;
            }
        }
        return false;
    }

    private static class EvalResult { double score; int cleared; int[][] resultBoard; }

    /**
     * Works on a copy of base, stamps the piece as 1s, clears full lines, then turns the result
     * into a weighted score.
     */
    private EvalResult evaluatePlaced(int[][] base, Placement p, Tetromino.Type type) {
        EvalResult er = new EvalResult();
        int[][] board = new int[ROWS][COLS];
        // Rows are cloned because several children of the same parent all start from its board.
        for (int y=0;y<ROWS;y++) board[y] = base[y].clone();
        // place
        for (int py = 0; py < p.shape.length; py++) {
            for (int px = 0; px < p.shape[py].length; px++) {
                if (p.shape[py][px] == 0) continue;
                int x = p.x + px; int y = p.y + py;
                // Any piece cell above row 0 means the stack topped out, so the placement gets the
                // -1e9 sentinel.
                if (y < 0) { er.score = -1e9; er.cleared = 0; er.resultBoard = board; return er; }
                board[y][x] = 1;
            }
        }
        // --- T-Spin detection (3-corner rule) ---
        boolean tSpin = false;
        boolean tSpinMini = false;
        if (type == Tetromino.Type.T) {
            // Corner tests use the board before this piece is stamped.
            int[] t = detectTSpin(base, p.x, p.y);
            tSpin = t[0] == 1; tSpinMini = t[1] == 1;
        }
        // clear lines
        int cleared = 0; java.util.List<int[]> kept = new java.util.ArrayList<>();
        for (int y = 0; y < ROWS; y++) {
            boolean full = true; for (int x = 0; x < COLS; x++) if (board[y][x] == 0) { full = false; break; }
            if (full) cleared++; else kept.add(board[y]);
        }
        int[][] result;
        if (cleared > 0) {
            result = new int[ROWS][COLS];
            // Kept rows keep their top-to-bottom order and shift down by the cleared count.
            // Example: with 20 rows and 2 cleared, the 18 kept rows fill rows 2 to 19, and rows 0
            // and 1 stay empty.
            int ny = cleared;
            for (int[] row : kept) result[ny++] = row;
        } else result = board;
        // features
        int[] heights = new int[COLS];
        int holes = 0, holeDepth = 0;
        // Height is ROWS minus the topmost filled row. Each empty cell below that top is a hole.
        // Example: with ROWS 20, a top at y=15 gives height 5, and a gap at y=18 adds 5-(20-18)=3
        // to holeDepth.
        for (int x = 0; x < COLS; x++) {
            boolean seen = false;
            for (int y = 0; y < ROWS; y++) {
                if (result[y][x] != 0) { if (!seen) { heights[x] = ROWS - y; seen = true; } }
                else if (seen) { holes++; holeDepth += heights[x] - (ROWS - y); }
            }
        }
        int agg = 0; int maxh = 0; for (int h : heights) { agg += h; if (h > maxh) maxh = h; }
        int bump = 0; for (int x = 0; x < COLS - 1; x++) bump += Math.abs(heights[x] - heights[x+1]);
        // wells (simple)
        int totalWellDepth = 0;
        int wellPlaces = 0;
        
        for (int x = 0; x < COLS; x++) {
            // Walls count as full height, so an edge column's depth is simply its one neighbour's
            // height minus its own.
            int left = x == 0 ? ROWS : heights[x-1];
            int right = x == COLS-1 ? ROWS : heights[x+1];
            int depth = Math.min(left, right) - heights[x];
            
            // Example: heights 5,1,4 give the middle column a depth of min(5,4)-1=3, which counts
            // as one well place.
            if (depth >= 2) {
                wellPlaces++;
            }
            if (depth >= 3) {
                totalWellDepth += depth - 2;
            }
        }
        
        double s = 0;
        s += cleared * params.wComplete;
        s -= agg * params.wAgg;
        s -= holes * params.wHoles;
        s -= bump * params.wBump;
        s -= maxh * params.wMax;
        s -= holeDepth * params.wHoleDepth;
        
        // 너무 많은 웰 패널티 (1개 이하로 제한)
        if (wellPlaces > 1) {
            // Example: 3 well places cost (3-1)*6 = 12.
            s -= (wellPlaces - 1) * 6; // 추가 웰마다 큰 패널티
        }
        
        // 높이 임계값 패널티 (15줄을 넘어가면 안 됨)
        final int DANGER_HEIGHT = 15; // 위험 높이 임계값
        if (maxh > DANGER_HEIGHT) {
            // 임계값을 넘은 만큼 제곱으로 증가하는 패널티
            int overHeight = maxh - DANGER_HEIGHT;
            // Example: maxh 18 gives 3*3*4 = 36.
            s -= overHeight * overHeight * 4.0; // 제곱으로 패널티 증가
        }
        
        // 컬럼별 높이 체크 - 한 컬럼이라도 위험 높이를 넘으면 큰 패널티
        int dangerousColumns = 0;
        for (int h : heights) {
            if (h > DANGER_HEIGHT) dangerousColumns++;
        }
        
        // 위험 컬럼이 여러 개면 제곱으로 증가하는 패널티
        if (dangerousColumns > 0) {
            // Example: two columns above 15 cost 2*2*1.5 = 6.
            s -= dangerousColumns * dangerousColumns * 1.5;
        }
        
        // --- Attack bias: reward Tetris heavily, multi-line clears mildly ---
        // cleared==4 => Tetris
        if (params.attackBias > 0) {
            if (cleared >= 4) s += 6.0 * params.attackBias; // Tetris reward
            else if (cleared >= 2) s += 1.5 * params.attackBias; // smaller multi reward
        }
        // --- T-Spin bias: reward T-Spin clears mildly with height safety ---
        if (params.tspinBias > 0 && tSpin && cleared > 0) {
            // Base reward by tier (more lines => better)
            double baseTs = switch (Math.min(cleared,3)) { case 1 -> 5.0; case 2 -> 14.0; case 3 -> 22.0; default -> 0.0; };
            // Safety: scale down if stack is high
            double safety = 1.0;
            if (maxh > DANGER_HEIGHT) safety *= 0.15;
            s += baseTs * params.tspinBias * safety;
            if (tSpinMini) s -= 4.0 * params.tspinBias; // mini less desirable
        }
        
        er.score = s;
        er.cleared = cleared;
        er.resultBoard = result;
        return er;
    }

    // Minimal T-Spin detection based on 3-corner rule
    // Returns int[2]: {spinFlag(0/1), miniFlag(0/1)}
    private int[] detectTSpin(int[][] base, int px, int py) {
        // px,py are shape's top-left; T occupies a 3x3 box: center at (px+1, py+1)
        int cx = px + 1, cy = py + 1;
        int[][] corners = new int[][]{ {cy-1, cx-1}, {cy-1, cx+1}, {cy+1, cx-1}, {cy+1, cx+1} };
        int filled = 0;
        for (int[] c : corners) if (cornerFilled(base, c[0], c[1])) filled++;
        if (filled >= 3) {
            // Mini if the two "front" corners aren't both filled. Assume front is top corners.
            int front = 0;
            if (cornerFilled(base, cy-1, cx-1)) front++;
            if (cornerFilled(base, cy-1, cx+1)) front++;
            boolean mini = front < 2; // only one front corner filled => mini
            return new int[]{1, mini ? 1 : 0};
        }
        return new int[]{0,0};
    }

    private boolean cornerFilled(int[][] base, int y, int x) {
        // Rows above the board also count as filled here.
        if (y < 0 || x < 0 || y >= ROWS || x >= COLS) return true; // treat walls/floor as filled
        return base[y][x] != 0;
    }

    // --- Control logic ---
    public enum Step { ROTATE, LEFT, RIGHT, HARD_DROP }
    /**
     * Returns one input per call, in a fixed order: rotate until the count matches, then shift
     * sideways, then drop. useHold is not consulted, so the caller must perform the hold before
     * steering.
     */
    public Step nextStep(int currentRot, int currentX, Move move) {
        if (move == null) return Step.HARD_DROP;
    if (move.rotation < 0) return Step.HARD_DROP; // no placement chosen: just drop
        if (currentRot != move.rotation) return Step.ROTATE;
        if (currentX < move.targetX) return Step.RIGHT;
        if (currentX > move.targetX) return Step.LEFT;
        return Step.HARD_DROP;
    }

    public AiParams getParams() { return params; }
}
