/* Stand-in for the Paper API (org.bukkit): only the members this project calls. Not the real Paper code. */
package org.bukkit.event;

public abstract class Event {
    private final boolean async;
    public Event() { this(false); }
    public Event(boolean isAsync) { this.async = isAsync; }
    public final boolean isAsynchronous() { return async; }
    public String getEventName() { return getClass().getSimpleName(); }
    public abstract HandlerList getHandlers();
}
