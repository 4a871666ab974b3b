/*
 * Queues incoming garbage as packets in arrival order, each with its receive time. add caps the
 * queued total at MAX_PENDING. cancel offsets an attack against the oldest packets whether or not
 * they are ready. takeReady releases packets from the front only once their age reaches stageMs.
 */
package com.privatix.tetris;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * 受信待ちのおじゃま(FIFO)。届いたまとまりごとに受信時刻を持ち、ステージ時間が過ぎると
 * せり上げ可能になる。準備済みかは問い合わせた時点で判定するので、BRでステージ時間を
 * 縮めるとすぐに効く。
 */
public class GarbageQueue {
    /** 予告できる合計段数の上限(config gameplay.garbage-warning-cap)。超えた分は捨てる。 */
    public static int MAX_PENDING = 12;
    /** BR以外の既定ステージ時間(ms)。 */
    private static final long DEFAULT_STAGE_MS = 500;

    private static final class Packet {
        int lines; final long queuedAt;
        Packet(int lines, long queuedAt) { this.lines = lines; this.queuedAt = queuedAt; }
    }

    private final Deque<Packet> packets = new ArrayDeque<>();
    private long stageMs = DEFAULT_STAGE_MS;

    /** おじゃまを受信する(上限を超えた分は捨てる)。 */
    public void add(int lines) {
        // Only what fits under the cap is kept. With a cap of 12 and 10 already queued, adding 5
        // stores 2. A full queue or a non-positive count stores nothing.
        int n = Math.min(lines, MAX_PENDING - total());
        if (n > 0) packets.addLast(new Packet(n, System.currentTimeMillis()));
    }

    /** 攻撃で古い順に相殺し、残った攻撃(送出分)を返す。準備済みかどうかに関わらず消す。 */
    public int cancel(int attack) {
        while (attack > 0 && !packets.isEmpty()) {
            Packet p = packets.peekFirst();
            // With packets [3, 4] and attack 5, the 3 is removed and the 4 shrinks to 2, so 0 is
            // returned.
            if (p.lines <= attack) { attack -= p.lines; packets.removeFirst(); }
            else { p.lines -= attack; attack = 0; }
        }
        return Math.max(0, attack);
    }

    /** ステージ時間を過ぎたまとまりを取り出し、その段数を返す。 */
    public int takeReady() {
        long now = System.currentTimeMillis();
        int n = 0;
        // 受信順に並んでいるので、先頭から準備済みの間だけ取り出せばよい
        while (!packets.isEmpty() && now - packets.peekFirst().queuedAt >= stageMs) n += packets.removeFirst().lines;
        return n;
    }

    /** 受信待ちの合計段数。 */
    public int total() {
        int n = 0;
        for (Packet p : packets) n += p.lines;
        return n;
    }

    public boolean isEmpty() { return packets.isEmpty(); }

    /** ステージ時間(ms)。BRでは生存者数に応じて毎サイクル設定される。 */
    public void setStageMs(long ms) { this.stageMs = ms; }
}
