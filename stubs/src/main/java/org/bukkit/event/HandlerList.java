/* Stand-in for the Paper API (org.bukkit): only the members this project calls. Not the real Paper code. */
package org.bukkit.event;

/** Per-event-type handler list; the stand-in server dispatches by parameter type instead. */
public class HandlerList {
}
