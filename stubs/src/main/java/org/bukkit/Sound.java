/* Stand-in for the Paper API (org.bukkit): only the members this project calls. Not the real Paper code. */
package org.bukkit;

/** A sound a player can hear; Paper gives it as an interface of named constants. */
public interface Sound {
    /**
     * Each constant here carries only its name, unlike Paper, where the constants are looked up in
     * the sound registry and carry a namespaced key.
     */
    Sound BLOCK_ANVIL_LAND = new Named("BLOCK_ANVIL_LAND");
    Sound BLOCK_LEVER_CLICK = new Named("BLOCK_LEVER_CLICK");
    Sound BLOCK_NOTE_BLOCK_BASEDRUM = new Named("BLOCK_NOTE_BLOCK_BASEDRUM");
    Sound BLOCK_NOTE_BLOCK_BASS = new Named("BLOCK_NOTE_BLOCK_BASS");
    Sound BLOCK_NOTE_BLOCK_BELL = new Named("BLOCK_NOTE_BLOCK_BELL");
    Sound BLOCK_NOTE_BLOCK_BIT = new Named("BLOCK_NOTE_BLOCK_BIT");
    Sound BLOCK_NOTE_BLOCK_GUITAR = new Named("BLOCK_NOTE_BLOCK_GUITAR");
    Sound BLOCK_NOTE_BLOCK_HARP = new Named("BLOCK_NOTE_BLOCK_HARP");
    Sound BLOCK_NOTE_BLOCK_HAT = new Named("BLOCK_NOTE_BLOCK_HAT");
    Sound BLOCK_NOTE_BLOCK_PLING = new Named("BLOCK_NOTE_BLOCK_PLING");
    Sound BLOCK_NOTE_BLOCK_SNARE = new Named("BLOCK_NOTE_BLOCK_SNARE");
    Sound BLOCK_STONE_PLACE = new Named("BLOCK_STONE_PLACE");
    Sound BLOCK_WOODEN_BUTTON_CLICK_ON = new Named("BLOCK_WOODEN_BUTTON_CLICK_ON");
    Sound ENTITY_CREEPER_PRIMED = new Named("ENTITY_CREEPER_PRIMED");
    Sound ENTITY_ENDER_DRAGON_DEATH = new Named("ENTITY_ENDER_DRAGON_DEATH");
    Sound ENTITY_ENDER_DRAGON_GROWL = new Named("ENTITY_ENDER_DRAGON_GROWL");
    Sound ENTITY_GENERIC_EXPLODE = new Named("ENTITY_GENERIC_EXPLODE");
    Sound ENTITY_PLAYER_LEVELUP = new Named("ENTITY_PLAYER_LEVELUP");
    Sound ENTITY_WITHER_DEATH = new Named("ENTITY_WITHER_DEATH");
    Sound ENTITY_WITHER_SPAWN = new Named("ENTITY_WITHER_SPAWN");
    Sound ITEM_ARMOR_EQUIP_LEATHER = new Named("ITEM_ARMOR_EQUIP_LEATHER");
    Sound UI_BUTTON_CLICK = new Named("UI_BUTTON_CLICK");
    Sound UI_TOAST_CHALLENGE_COMPLETE = new Named("UI_TOAST_CHALLENGE_COMPLETE");
    Sound ENTITY_FIREWORK_ROCKET_BLAST = new Named("ENTITY_FIREWORK_ROCKET_BLAST");
    Sound ENTITY_FIREWORK_ROCKET_TWINKLE = new Named("ENTITY_FIREWORK_ROCKET_TWINKLE");
    String name();
    /** The constants' own implementation. */
    record Named(String name) implements Sound { @Override public String toString() { return name; } }
}
