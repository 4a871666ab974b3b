/*
 * Records a game board as a list of byte frames, one per capture call with one byte per cell, and
 * writes or reads them as a binary file. capture narrows the int board to bytes and reuses the
 * previous array when nothing changed; frameAt widens one frame back into a fresh int array. save
 * writes an uncompressed header and then all frames through a deflate stream. read checks the
 * header and inflates exactly the recorded frame count, but only when frames are wanted. The
 * caller sets the public fields before save, and read fills them in again.
 */
package com.privatix.tetris;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * 盤面の録画(自己ベスト/ゴースト/鑑賞用)。処理サイクルごとに renderBoard() を1フレーム記録する。
 * フレームは int[200] (y*10+x、値は盤面コード -1..9)。
 * ファイル: ヘッダ(識別子・プレイヤー名・モード・スコア・ライン数・フレーム数)の後に、
 * 全フレームを1マス1バイトで圧縮して続ける。一覧(loadInfo)はヘッダだけを読む。
 */
public class Replay {
    private static final int MAGIC = 0x50525850; // "PRXP"
    private static final int VERSION = 1;
    /**
     * Frame length in bytes: every stored frame and every block read back has exactly this size,
     * so saved files depend on the board size staying the same.
     */
    private static final int CELLS = TetrisGame.ROWS * TetrisGame.COLS;

    /** "SOLO" / "CPU" / "MASTER" */
    public String mode;
    public String playerName;
    public int score, lines;
    /** load/loadInfo で読んだファイル。 */
    public File file;

    /** 1フレーム=1マス1バイト。同じ盤面が続くときは同じ配列を共有する(数は録画回数のまま)。 */
    private final List<byte[]> frames = new ArrayList<>();

    /** 今の盤面(20×10)を1フレーム記録する。 */
    public void capture(int[][] board) {
        // Each cell is narrowed to one byte; the codes -1..9 fit, and -1 is stored as 0xFF.
        byte[] f = new byte[CELLS];
        for (int y = 0; y < TetrisGame.ROWS; y++)
            for (int x = 0; x < TetrisGame.COLS; x++) f[y * TetrisGame.COLS + x] = (byte) board[y][x];
        byte[] last = frames.isEmpty() ? null : frames.get(frames.size() - 1);
        // The previous array is reused when the contents match, so a long still stretch costs no
        // new arrays, while the list still grows by one per call and frame indices stay equal to
        // capture counts.
        frames.add(last != null && Arrays.equals(last, f) ? last : f);
    }

    public boolean isEmpty() { return frames.isEmpty(); }

    /** 録画したフレーム数。 */
    public int size() { return frames.size(); }

    /** i番目のフレーム。空・範囲外なら null。 */
    public int[] frameAt(int i) {
        if (i < 0 || i >= frames.size()) return null;
        byte[] f = frames.get(i);
        int[] out = new int[CELLS];
        // Widening the signed byte restores negative codes, e.g. a stored 0xFF comes back as -1; a
        // new array is returned, so callers never touch a frame shared by several indices.
        for (int k = 0; k < CELLS; k++) out[k] = f[k];
        return out;
    }

    /** 盤面(20×10)を frameAt と同じ形式にする(ライブ観戦用)。 */
    public static int[] boardToFrame(int[][] board) {
        int[] out = new int[CELLS];
        for (int y = 0; y < TetrisGame.ROWS; y++)
            for (int x = 0; x < TetrisGame.COLS; x++) out[y * TetrisGame.COLS + x] = board[y][x];
        return out;
    }

    /** 保存する(保存先フォルダが無ければ作る)。 */
    public void save(File f) throws IOException {
        // The absolute path is used so a bare file name still has a parent folder; a failed mkdirs
        // becomes an IOException here instead of a failure when the file is opened.
        File dir = f.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(f)))) {
            out.writeInt(MAGIC);
            out.writeInt(VERSION);
            // A presence flag comes before the name, so a null name survives the round trip, while
            // a null mode is written as an empty string and reads back as empty, not null.
            out.writeBoolean(playerName != null);
            if (playerName != null) out.writeUTF(playerName);
            out.writeUTF(mode == null ? "" : mode);
            out.writeInt(score);
            out.writeInt(lines);
            // The count sits in the header, so loadInfo never touches the compressed part and read
            // knows how many blocks to inflate.
            out.writeInt(frames.size());
            // Flushing here pushes the header out in plain form before compressed bytes start in
            // the same stream.
            out.flush();
            DeflaterOutputStream z = new DeflaterOutputStream(out);
            for (byte[] fr : frames) z.write(fr);
            // finish writes the remaining deflate data into out without closing it; the try block
            // then closes the file.
            z.finish();
        }
    }

    /** 全フレームを読む。無い・壊れたファイルは null。 */
    public static Replay load(File f) { return read(f, true); }

    /** ヘッダ(名前・モード・スコア・ライン数)だけを読む。無い・壊れたファイルは null。 */
    public static Replay loadInfo(File f) { return read(f, false); }

    private static Replay read(File f, boolean withFrames) {
        // A missing path or a directory returns null without opening anything.
        if (f == null || !f.isFile()) return null;
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(f)))) {
            // A wrong identifier or version rejects the file before any field is read.
            if (in.readInt() != MAGIC || in.readInt() != VERSION) return null;
            Replay r = new Replay();
            r.playerName = in.readBoolean() ? in.readUTF() : null;
            r.mode = in.readUTF();
            r.score = in.readInt();
            r.lines = in.readInt();
            int count = in.readInt();
            // A negative count marks a broken header; a count larger than the data instead ends in
            // an EOFException while inflating, which also returns null.
            if (count < 0) return null;
            r.file = f;
            if (withFrames) {
                // The inflater starts right after the header in the same stream, matching the
                // order in which save wrote it.
                DataInputStream z = new DataInputStream(new InflaterInputStream(in));
                byte[] last = null;
                for (int i = 0; i < count; i++) {
                    byte[] fr = new byte[CELLS];
                    z.readFully(fr);
                    // Identical consecutive frames are shared again on load, the same way capture
                    // shares them.
                    if (last != null && Arrays.equals(last, fr)) fr = last;
                    r.frames.add(fr);
                    last = fr;
                }
            }
            return r;
        } catch (IOException e) {
            // Any read failure, including a truncated header, becomes null rather than an
            // exception.
            return null;
        }
    }
}
