/*
 * Holds one session's short-lived effects in lists and a few single-value slots, each stamped with
 * its wall-clock birth time. Because nothing advances per tick, every draw derives position and
 * fade from now minus born. The spawn methods append and, past a per-kind cap, drop the oldest
 * entry. Shake and flash keep a single value that is replaced only by one at least as strong as
 * what remains of the current one. isActive removes expired entries, but only AFTER_MS past their
 * lifetime, so a last frame without them still gets drawn. Every public method locks the instance,
 * so spawning and drawing never interleave.
 */
package com.privatix.tetris;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 1セッションぶんの短い演出(揺れ/パーティクル/衝撃波/ハードドロップの残像/行の発光/画面フラッシュ/
 * 浮かぶ文字/レベルアップ)。毎tick進める処理は無いので、どの演出も実時間の寿命で消え、
 * isActive() は全部が消えると自然に false になる。座標は盤面のマス単位(x 0..10, y 0..20、上が0)。
 * 描画は BoardRenderer が draw / drawScreen / drawLevelUp / shakeX / shakeY で行う。
 */
public class Fx {
    /** 寿命の後も描き直しを続ける時間(消えた絵を1枚描くため) */
    private static final long AFTER_MS = 150;
    /**
     * Lifetimes in milliseconds for each effect kind. Particles carry their own life instead.
     */
    private static final long SHAKE_MS = 280, WAVE_MS = 450, TRAIL_MS = 260, ROW_MS = 380, FLASH_MS = 320, TEXT_MS = 900, LEVEL_MS = 1400;
    // 上限: 古いものから捨てる
    private static final int MAX_PARTICLES = 200, MAX_WAVES = 12, MAX_TRAILS = 6, MAX_ROWS = 24, MAX_TEXTS = 6;

    /**
     * Position is in cells, velocity in cells per second, g is downward acceleration in cells per
     * second squared, and life is in milliseconds.
     */
    private static final class Particle { double x, y, vx, vy, g; int rgb; long born, life; boolean twinkle; }
    private static final class Wave { double x, y, r; int rgb; long born; }
    private static final class Trail { double left, width; int top, bottom, rgb; long born; }
    private static final class Row { int row, rgb; long born; }
    private static final class Text { double x, y; String text; int rgb; long born; }

    private final List<Particle> particles = new ArrayList<>();
    private final List<Wave> waves = new ArrayList<>();
    private final List<Trail> trails = new ArrayList<>();
    private final List<Row> rows = new ArrayList<>();
    private final List<Text> texts = new ArrayList<>();
    private double shake; private long shakeAt;
    private int flashRgb; private double flashStrength; private long flashAt;
    /**
     * Zero means no level-up band.
     */
    private long levelAt;
    private final Random rng = new Random();

    /** すべての演出を消す */
    public synchronized void clear() {
        particles.clear(); waves.clear(); trails.clear(); rows.clear(); texts.clear();
        // Timestamps are left as they are. Zero strengths alone make shake, flash and level-up
        // inactive.
        shake = 0; flashStrength = 0; levelAt = 0;
    }

    /**
     * まだ生きている演出があるか(寿命切れはここで片付ける)。最後の演出が消えた後も少しだけ true を返し、
     * 消えた後の1枚が描かれるようにする(描き残しを残さない)。
     */
    public synchronized boolean isActive() {
        long now = System.currentTimeMillis();
        particles.removeIf(p -> now - p.born >= p.life + AFTER_MS);
        waves.removeIf(w -> now - w.born >= WAVE_MS + AFTER_MS);
        trails.removeIf(t -> now - t.born >= TRAIL_MS + AFTER_MS);
        rows.removeIf(r -> now - r.born >= ROW_MS + AFTER_MS);
        texts.removeIf(t -> now - t.born >= TEXT_MS + AFTER_MS);
        return !particles.isEmpty() || !waves.isEmpty() || !trails.isEmpty() || !rows.isEmpty() || !texts.isEmpty()
                || (shake > 0 && now - shakeAt < SHAKE_MS + AFTER_MS) || (flashStrength > 0 && now - flashAt < FLASH_MS + AFTER_MS)
                || (levelAt > 0 && now - levelAt < LEVEL_MS + AFTER_MS);
    }

    /** 盤面を揺らす(強さ ≒ 最大のずれpx)。強い方が残る */
    public synchronized void shake(double strength) {
        long now = System.currentTimeMillis();
        // What remains of the current shake decays linearly. For example, shake 6 at 140 ms of 280
        // leaves 3, so a new shake of 2 is ignored and one of 4 replaces it.
        double left = shake * Math.max(0, 1 - (now - shakeAt) / (double) SHAKE_MS);
        if (strength >= left) { shake = strength; shakeAt = now; }
    }

    /** kind: "burst"(四方に飛び散る) / "spark"(舞い上がってきらめく) / "line"(横に流れる) */
    public synchronized void spawnParticles(double x, double y, Color c, int count, String kind) {
        long now = System.currentTimeMillis();
        for (int i = 0; i < count; i++) {
            Particle p = new Particle();
            // The alpha byte is masked off. Fading is applied by alpha at draw time.
            p.x = x; p.y = y; p.rgb = c.getRGB() & 0xFFFFFF; p.born = now;
            double a = rng.nextDouble() * Math.PI * 2;
            switch (kind == null ? "burst" : kind) {
                // spark: speed 2 to 6, always moving upward (y grows downward) plus an extra 2,
                // light gravity, life 600 to 899 ms, and twinkling.
                case "spark" -> { double v = 2 + rng.nextDouble() * 4; p.vx = Math.cos(a) * v; p.vy = -Math.abs(Math.sin(a)) * v - 2; p.g = 5; p.life = 600 + rng.nextInt(300); p.twinkle = true; }
                // line: horizontal speed 3 to 8 to either side, slight vertical drift, no gravity,
                // life 350 to 549 ms.
                case "line" -> { p.vx = (rng.nextBoolean() ? 1 : -1) * (3 + rng.nextDouble() * 5); p.vy = (rng.nextDouble() - 0.5) * 1.5; p.g = 0; p.life = 350 + rng.nextInt(200); }
                // burst, also used for null or unknown kinds: speed 4 to 10 with an upward bias of
                // 3, heavy gravity 22, life 450 to 649 ms.
                default -> { double v = 4 + rng.nextDouble() * 6; p.vx = Math.cos(a) * v; p.vy = Math.sin(a) * v - 3; p.g = 22; p.life = 450 + rng.nextInt(200); }
            }
            particles.add(p);
        }
        while (particles.size() > MAX_PARTICLES) particles.remove(0);
    }

    /** (x,y)から半径radius(マス)まで広がる輪 */
    public synchronized void spawnShockwave(double x, double y, Color c, double radius) {
        Wave w = new Wave(); w.x = x; w.y = y; w.r = radius; w.rgb = c.getRGB() & 0xFFFFFF; w.born = System.currentTimeMillis();
        waves.add(w);
        while (waves.size() > MAX_WAVES) waves.remove(0);
    }

    /** ハードドロップの残像: 列[left, left+width)を topRow から bottomRow(下端)まで */
    public synchronized void hardDropTrail(double left, double width, int topRow, int bottomRow, Color c) {
        Trail t = new Trail(); t.left = left; t.width = width; t.top = topRow; t.bottom = bottomRow; t.rgb = c.getRGB() & 0xFFFFFF; t.born = System.currentTimeMillis();
        trails.add(t);
        while (trails.size() > MAX_TRAILS) trails.remove(0);
    }

    /** 消えた行を光らせる */
    public synchronized void lineFlash(int row, Color c) {
        Row r = new Row(); r.row = row; r.rgb = c.getRGB() & 0xFFFFFF; r.born = System.currentTimeMillis();
        rows.add(r);
        while (rows.size() > MAX_ROWS) rows.remove(0);
    }

    /** 画面全体のフラッシュ(strength 0..1) */
    public synchronized void flashScreen(Color c, double strength) {
        long now = System.currentTimeMillis();
        double left = flashStrength * Math.max(0, 1 - (now - flashAt) / (double) FLASH_MS);
        // The comparison uses the raw strength. The stored value is then clamped to 0..1.
        if (strength >= left) { flashRgb = c.getRGB() & 0xFFFFFF; flashStrength = Math.max(0, Math.min(1, strength)); flashAt = now; }
    }

    /** 浮かび上がって消える文字(得点など) */
    public synchronized void spawnFloatingText(double x, double y, String text, Color c) {
        Text t = new Text(); t.x = x; t.y = y; t.text = text; t.rgb = c.getRGB() & 0xFFFFFF; t.born = System.currentTimeMillis();
        texts.add(t);
        while (texts.size() > MAX_TEXTS) texts.remove(0);
    }

    /** レベルアップの帯 */
    public synchronized void flashLevelUp() { levelAt = System.currentTimeMillis(); }

    /* ===== 描画(BoardRenderer用) ===== */

    /** 揺れのずれ(px)。時間とともに弱まる */
    public synchronized int shakeX(long now) { return shakeOffset(now, 0); }
    public synchronized int shakeY(long now) { return shakeOffset(now, 1); }
    /**
     * The amplitude falls linearly to zero over SHAKE_MS. For example, shake 6 at 70 ms gives an
     * amplitude of 4.5, and the offset is a random value in that range, rounded.
     */
    private int shakeOffset(long now, int axis) {
        long dt = now - shakeAt;
        if (shake <= 0 || dt >= SHAKE_MS) return 0;
        double amp = shake * (1 - dt / (double) SHAKE_MS);
        // A new direction every 40 ms, the same for both calls within one frame.
        Random r = new Random((now / 40) * 31 + axis + shakeAt);
        return (int) Math.round((r.nextDouble() * 2 - 1) * amp);
    }

    /** 盤面上の演出を描く。(ox,oy)=盤面左上のpx、cell=1マスのpx */
    public synchronized void draw(BoardRenderer.Surface sf, int ox, int oy, int cell, long now) {
        // Drawing order is trails, row flashes, waves, particles, then texts, each layer blended
        // over the previous one.
        for (Trail t : trails) {
            double k = 1 - (now - t.born) / (double) TRAIL_MS;
            if (k <= 0) continue;
            int x0 = ox + (int) Math.round(t.left * cell), x1 = ox + (int) Math.round((t.left + t.width) * cell);
            int y0 = oy + t.top * cell, y1 = oy + t.bottom * cell;
            // Only the pixel rows inside the board are drawn.
            for (int y = Math.max(oy, y0); y < Math.min(oy + TetrisGame.ROWS * cell, y1); y++) {
                // Alpha grows toward the bottom of the trail. Over a 40 px trail, the top pixel
                // gets 0.6k/40 and the bottom pixel gets the full 0.6k.
                double a = 0.6 * k * (y - y0 + 1) / Math.max(1.0, y1 - y0);
                for (int x = x0; x < x1; x++) sf.blendPx(x, y, t.rgb, a);
            }
        }
        for (Row r : rows) {
            double k = 1 - (now - r.born) / (double) ROW_MS;
            if (k > 0) sf.blend(ox, oy + r.row * cell, TetrisGame.COLS * cell, cell, r.rgb, 0.9 * k);
        }
        for (Wave w : waves) {
            double t = (now - w.born) / (double) WAVE_MS;
            if (t >= 1) continue;
            // The radius grows with the square root of elapsed time, so at a quarter of WAVE_MS
            // the ring is already at half its radius.
            double rad = w.r * cell * Math.sqrt(t);
            double cx = ox + w.x * cell, cy = oy + w.y * cell;
            // Dots are spread about one per pixel of circumference (2π ≈ 6.3), with at least 12.
            int steps = Math.max(12, (int) (rad * 6.3));
            for (int i = 0; i < steps; i++) {
                double a = i * Math.PI * 2 / steps;
                sf.blendPx((int) Math.round(cx + Math.cos(a) * rad), (int) Math.round(cy + Math.sin(a) * rad), w.rgb, 0.85 * (1 - t));
            }
        }
        for (Particle p : particles) {
            double t = (now - p.born) / 1000.0;
            // Particles past their life but not yet removed by isActive are not drawn.
            if (t * 1000 >= p.life) continue;
            // A twinkling particle is hidden in one of every three 60 ms slots. Its born time
            // shifts the phase, so neighbours blink out of step.
            if (p.twinkle && (now / 60 + p.born) % 3 == 0) continue;
            // Projectile motion: position plus velocity times t, plus half of g times t squared.
            double x = p.x + p.vx * t, y = p.y + p.vy * t + 0.5 * p.g * t * t;
            double a = 1 - t * 1000 / p.life;
            int px = ox + (int) Math.round(x * cell), py = oy + (int) Math.round(y * cell);
            // The 0.2 added to alpha keeps a fading particle visible almost to the end, capped at
            // 1.
            sf.blendPx(px, py, p.twinkle ? BoardRenderer.mix(p.rgb, 0xFFFFFF, 0.4) : p.rgb, Math.min(1, a + 0.2));
            // With cells of 5 px or more, a non-twinkling particle gets a second, fainter pixel to
            // its right.
            if (cell >= 5 && !p.twinkle) sf.blendPx(px + 1, py, p.rgb, a * 0.6);
        }
        for (Text tx : texts) {
            double t = (now - tx.born) / (double) TEXT_MS;
            if (t >= 1) continue;
            // The colour stays for the first 60% of the life, then blends toward 0x404050 over the
            // last 40%.
            int rgb = t < 0.6 ? tx.rgb : BoardRenderer.mix(tx.rgb, 0x404050, (t - 0.6) / 0.4);
            // The text rises 2.5 cells over its lifetime and starts 4 px above its anchor.
            sf.textCenter(ox + (int) Math.round(tx.x * cell), oy + (int) Math.round((tx.y - 2.5 * t) * cell) - 4, tx.text, rgb);
        }
    }

    /** 画面全体のフラッシュ(最後に重ねる) */
    public synchronized void drawScreen(BoardRenderer.Surface sf, long now) {
        double k = 1 - (now - flashAt) / (double) FLASH_MS;
        // Covers the whole 128x128 map at up to 60% of the flash strength, fading over FLASH_MS.
        if (flashStrength > 0 && k > 0) sf.blend(0, 0, 128, 128, flashRgb, 0.6 * flashStrength * k);
    }

    /** レベルアップの帯(x,y から幅w) */
    public synchronized void drawLevelUp(BoardRenderer.Surface sf, int x, int y, int w, long now) {
        long dt = now - levelAt;
        if (levelAt == 0 || dt >= LEVEL_MS) return;
        // The colour alternates every 150 ms.
        int rgb = (dt / 150) % 2 == 0 ? 0xFFE060 : 0xFFFFFF;
        // The band is 12 px tall: a darkened strip with one-pixel lines on top and bottom.
        sf.blend(x, y, w, 12, 0x000000, 0.6);
        sf.rect(x, y, w, 1, rgb); sf.rect(x, y + 11, w, 1, rgb);
        sf.textCenter(x + w / 2, y + 2, "LEVEL UP", rgb);
    }
}
