package com.privatix.tetris;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;
import standin.StandInServer;
import standin.StandInWorld;

/** The map screens as a player meets them: the menu, the tutorial, a solo game's map. */
class ScreensTest {
    @TempDir File dir;
    StandInServer server;
    TetrisPlugin plugin;

    @BeforeEach void start() {
        server = StandInServer.start(dir, new File("target/classes"), null);
        plugin = (TetrisPlugin) server.plugin();
    }

    @AfterEach void stop() { server.stop(); }

    private StandInPlayer playerWithSword(String name, String locale) {
        StandInPlayer p = server.join(name, locale);
        server.run(() -> p.getInventory().setItem(0, new ItemStack(Material.DIAMOND_SWORD)));
        return p;
    }

    private String heldName(StandInPlayer p) {
        return server.call(() -> { ItemStack it = p.getInventory().getItem(0); return it == null || !it.hasItemMeta() ? String.valueOf(it == null ? null : it.getType()) : it.getItemMeta().getDisplayName(); });
    }

    private static int diff(BufferedImage a, BufferedImage b, int x0, int y0, int x1, int y1) {
        int n = 0;
        for (int y = y0; y < y1; y++) for (int x = x0; x < x1; x++) if (a.getRGB(x, y) != b.getRGB(x, y)) n++;
        return n;
    }

    /** Moves the menu cursor with the back step until the row with this key is selected. */
    private MenuSession cursorTo(StandInPlayer p, String key) {
        MenuSession m = plugin.getMenus().get(p.getUniqueId());
        for (int i = 0; i < 60 && !m.getEntries().get(m.getCursor()).key.equals(key); i++) { p.move("back"); server.waitTicks(4); }
        assertEquals(key, m.getEntries().get(m.getCursor()).key);
        return m;
    }

    @Test void menuOpensMovesSelectsAndCloses() {
        StandInPlayer p = playerWithSword("alice", "ja_jp");
        assertTrue(p.command("/privatix menu"));
        assertTrue(plugin.getMenus().containsKey(p.getUniqueId()));
        assertTrue(heldName(p).contains("MENU"), heldName(p));
        BufferedImage top = p.mapImage(false);
        // The selected row is drawn as a band: moving the cursor changes the first two rows.
        p.move("back"); server.waitTicks(4);
        BufferedImage second = p.mapImage(false);
        assertTrue(diff(top, second, 0, 16, 124, 48) > 200, "cursor band did not move");
        p.move("forward"); server.waitTicks(4);
        assertEquals(0, diff(top, p.mapImage(false), 0, 0, 128, 128), "forward right after back did not move the cursor up");
        p.move("back"); server.waitTicks(4);
        // Jump on the THEME row selects it: the next theme redraws the whole menu in its colours.
        MenuTheme before = plugin.getMenuTheme(p.getUniqueId());
        cursorTo(p, "theme");
        BufferedImage themed = p.mapImage(false);
        p.move("jump"); server.waitTicks(2);
        assertEquals(before.next(), plugin.getMenuTheme(p.getUniqueId()));
        assertTrue(diff(themed, p.mapImage(false), 0, 0, 128, 128) > 4000, "theme change not drawn");
        // Right click closes it and gives the hotbar back.
        p.use(); server.waitTicks(1);
        assertFalse(plugin.getMenus().containsKey(p.getUniqueId()));
        assertEquals("DIAMOND_SWORD", heldName(p));
    }

    @Test void tutorialOpensFromMenuTurnsPagesAndReturnsToMenu() {
        StandInPlayer p = playerWithSword("bob", "en_us");
        p.command("/privatix");
        cursorTo(p, "tutorial");
        p.move("jump"); server.waitTicks(2);
        UUID id = p.getUniqueId();
        assertTrue(plugin.getTutorials().containsKey(id));
        assertFalse(plugin.getMenus().containsKey(id));
        assertTrue(heldName(p).contains("Privatix") && heldName(p).contains("TUTORIAL"), heldName(p));
        p.command("/privatix");
        assertFalse(plugin.getMenus().containsKey(id), "no menu opens over the tutorial");
        BufferedImage page1 = p.mapImage(false);
        p.move("forward"); server.waitTicks(6);
        BufferedImage page2 = p.mapImage(false);
        assertTrue(diff(page1, page2, 0, 18, 128, 117) > 300, "forward did not turn the page");
        p.move("forward"); server.waitTicks(6);
        BufferedImage page3 = p.mapImage(false);
        assertTrue(diff(page2, page3, 0, 18, 128, 117) > 300, "second forward did not turn the page");
        p.move("back"); server.waitTicks(6);
        assertEquals(0, diff(page2, p.mapImage(false), 0, 0, 128, 128), "back did not return to page 2");
        p.move("forward"); server.waitTicks(6);
        assertEquals(0, diff(page3, p.mapImage(false), 0, 0, 128, 128), "forward right after back did not return to page 3");
        // Right click: the tutorial gives the hotbar back, then the menu saves it again.
        p.use(); server.waitTicks(2);
        assertFalse(plugin.getTutorials().containsKey(id));
        assertTrue(plugin.getMenus().containsKey(id));
        // A mode started by command closes the menu first, so the game keeps the player's own hotbar.
        p.command("/privatix solo");
        assertFalse(plugin.getMenus().containsKey(id));
        p.command("/privatix quit");
        assertEquals("DIAMOND_SWORD", heldName(p));
    }

    @Test void tutorialEndsOnDeathWithoutDuplicatingAndOnQuitWithRestore() {
        StandInPlayer p = playerWithSword("carol", "ja_jp");
        server.run(() -> plugin.openTutorial(p));
        assertTrue(plugin.getTutorials().containsKey(p.getUniqueId()));
        p.die(); server.waitTicks(1);
        assertFalse(plugin.getTutorials().containsKey(p.getUniqueId()));
        long swords = 0, maps = 0;
        for (var e : ((StandInWorld) server.call(() -> p.getWorld())).entities())
            if (e instanceof Item i) { if (i.getItemStack().getType() == Material.DIAMOND_SWORD) swords++; else if (i.getItemStack().getType() == Material.FILLED_MAP) maps++; }
        assertEquals(1, swords);
        assertEquals(0, maps);

        StandInPlayer q = playerWithSword("dave", "en_us");
        server.run(() -> plugin.openTutorial(q));
        server.quit("dave");
        assertFalse(plugin.getTutorials().containsKey(q.getUniqueId()));
        assertEquals("DIAMOND_SWORD", heldName(q));
    }

    @Test void soloGameMapShowsTheFallingPieceAndTheDrop() {
        StandInPlayer p = server.join("erin", "en_us");
        assertTrue(p.command("/privatix solo"));
        server.waitTicks(80); // 3, 2, 1, GO!
        BufferedImage before = p.mapImage(false);
        p.move("jump"); server.waitTicks(4);
        BufferedImage after = p.mapImage(false);
        // The well (board area 39..88 x 12..111): the hard drop moves the piece down to the floor.
        assertTrue(diff(before, after, 39, 12, 89, 112) > 40, "board area unchanged after a hard drop");
        int lit = 0;
        for (int y = 92; y < 112; y++) for (int x = 39; x < 89; x++) { int c = after.getRGB(x, y); if (((c >> 16) & 255) + ((c >> 8) & 255) + (c & 255) > 300) lit++; }
        assertTrue(lit > 30, "no piece at the bottom of the well");
        // Nothing steps the effects: they end by the clock, or the plug-in would redraw every tick for good.
        assertTrue(server.call(() -> plugin.getSessions().get(p.getUniqueId()).getFx().isActive()));
        server.waitTicks(40);
        assertFalse(server.call(() -> plugin.getSessions().get(p.getUniqueId()).getFx().isActive()));
    }
}
