/* Stand-in for the Paper API (org.bukkit): only the members this project calls. Not the real Paper code. */
package org.bukkit.potion;

import java.util.Map;

/** A kind of potion effect, looked up by its name. */
public abstract class PotionEffectType {
    private static final Map<String, PotionEffectType> BY_NAME = new java.util.HashMap<>();
    public static final PotionEffectType SLOWNESS = register("SLOWNESS");
    public static final PotionEffectType NAUSEA = register("NAUSEA");
    public static final PotionEffectType WEAKNESS = register("WEAKNESS");
    public static final PotionEffectType POISON = register("POISON");
    public static final PotionEffectType BLINDNESS = register("BLINDNESS");
    public static final PotionEffectType MINING_FATIGUE = register("MINING_FATIGUE");
    public static final PotionEffectType WITHER = register("WITHER");
    public static final PotionEffectType DARKNESS = register("DARKNESS");
    private static PotionEffectType register(String name) {
        PotionEffectType t = new PotionEffectType() { @Override public String getName() { return name; } };
        BY_NAME.put(name, t);
        return t;
    }
    public abstract String getName();
    /** Null for a name this server does not know (old names such as SLOW are gone, as in current Paper). */
    public static PotionEffectType getByName(String name) { return name == null ? null : BY_NAME.get(name.toUpperCase()); }
    @Override public String toString() { return getName(); }
}
