/*
 * Carries the score, lines, level, mode and outcome of one player's finished game as a Bukkit
 * event for listeners in other plug-ins; every value is fixed at construction and only read
 * afterwards.
 */
package com.privatix.tetris.api;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/** Fired once when a player's game ends, for other plug-ins (and DimensionBattle). */
public class PrivatixGameEndEvent extends Event {
    /**
     * A single handler list is shared by every instance and returned by both getHandlers and the
     * static getHandlerList, which Bukkit looks up when listeners register.
     */
    private static final HandlerList HANDLERS = new HandlerList();
    private final Player player;
    private final int score, lines, level;
    private final String mode, outcome;

    /** mode is TetrisGame.Mode.name(); outcome is GameSession.Outcome.name() (NONE, WIN or LOSE). */
    public PrivatixGameEndEvent(Player player, int score, int lines, int level, String mode, String outcome) {
        this.player = player; this.score = score; this.lines = lines; this.level = level; this.mode = mode; this.outcome = outcome;
    }

    public Player getPlayer() { return player; }
    public int getScore() { return score; }
    public int getLines() { return lines; }
    public int getLevel() { return level; }
    public String getMode() { return mode; }
    public String getOutcome() { return outcome; }

    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
}
