/* Stand-in for the Paper API (org.bukkit): only the members this project calls. Not the real Paper code. */
package org.bukkit.command;

public class Command {
    private final String name;
    protected Command(String name) { this.name = name; }
    public String getName() { return name; }
}
