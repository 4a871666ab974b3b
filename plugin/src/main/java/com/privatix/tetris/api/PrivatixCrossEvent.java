package com.privatix.tetris.api;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * A notice from an online or cross-server match, for other plug-ins.
 * The event is MATCH_START, MATCH_END, WIN, LOSE, OPPONENT_KO, OPPONENT_CLEAR or LOBBY_JOIN.
 */
public class PrivatixCrossEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();
    private final Player player;
    private final String event;
    private final int count;
    private final String detail;

    /** count: players left for OPPONENT_KO, the place for LOSE, the lobby size for LOBBY_JOIN, else 0. detail: free text or null. */
    public PrivatixCrossEvent(Player player, String event, int count, String detail) {
        this.player = player; this.event = event; this.count = count; this.detail = detail;
    }

    public Player getPlayer() { return player; }
    public String getEvent() { return event; }
    public int getCount() { return count; }
    public String getDetail() { return detail; }

    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
}
