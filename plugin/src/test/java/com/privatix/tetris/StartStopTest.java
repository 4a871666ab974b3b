/*
 * Starts a StandInServer in a temporary directory, checks that the default config was copied out,
 * and starts a solo game that puts a map in slot 0. Stopping the server must disable the plug-in,
 * put the diamond sword back, and leave no sessions. The plugin object is kept after the stop so
 * its state can still be read.
 */
package com.privatix.tetris;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;
import standin.StandInServer;

/** The server loads the plug-in from its plugin.yml, and stopping it gives every player's hotbar back. */
class StartStopTest {
    @TempDir Path dir;

    @Test void stopEndsGamesAndGivesTheHotbarBack() {
        StandInServer server = StandInServer.start(dir.toFile(), new File("target/classes"), null);
        TetrisPlugin plugin = (TetrisPlugin) server.plugin();
        File data = new File(dir.toFile(), "plugins/Privatix");
        assertTrue(new File(data, "config.yml").isFile(), "the default config is copied out");
        StandInPlayer p = server.join("alice", "en_us");
        p.command("/privatix solo");
        // During the game slot 0 holds the filled map, so the sword check below proves that
        // stopping put it back.
        assertEquals(Material.FILLED_MAP, p.getInventory().getItem(0).getType());
        server.stop();
        assertFalse(plugin.isEnabled());
        assertEquals(Material.DIAMOND_SWORD, p.getInventory().getItem(0).getType());
        assertTrue(plugin.getSessions().isEmpty());
    }
}
