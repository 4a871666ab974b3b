/* Stand-in for the Paper API (org.bukkit): only the members this project calls. Not the real Paper code. */
package org.bukkit;

/** The movement keys a player holds this tick. */
public interface Input {
    boolean isForward();
    boolean isBackward();
    boolean isLeft();
    boolean isRight();
    boolean isJump();
    boolean isSneak();
}
