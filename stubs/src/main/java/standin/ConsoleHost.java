/*
 * Stand-in console host: plays the players' part against the stand-in Paper server, one line of stdin at
 * a time. Usage: java -cp stubs/target/standin-all.jar standin.ConsoleHost <plugin.jar> [serverFolder]
 * Lines: join <name> [locale] | <name> /<command ...> | <name> left|right|forward|back|jump
 *        | <name> sneak|swing|attack|use|drop|swap | <name> damage <hp> | <name> die | <name> respawn
 *        | <name> world <world> | <name> chan <channel> <text> | <name> tab <partial command> | wait <ticks>
 *        | map <name> <file.png> [offhand] | quit <name> | stop
 * Everything a player receives, and the server log, is printed.
 */
package standin;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

public final class ConsoleHost {
    private ConsoleHost() {}

    public static void main(String[] args) throws Exception {
        if (args.length < 1) { System.err.println("usage: ConsoleHost <plugin.jar> [serverFolder]"); System.exit(2); }
        PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
        StandInServer server = StandInServer.start(new File(args.length > 1 ? args[1] : "run"), new File(args[0]), out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        try {
            while ((line = in.readLine()) != null) {
                line = line.stripLeading(); // a tab line keeps its trailing space
                if (line.isBlank() || line.startsWith("#")) continue;
                if (line.strip().equals("stop")) break;
                // Catching only RuntimeException keeps a bad line from ending the session: a
                // missing word, as in "join" alone, surfaces as an index error and a bad number as
                // a NumberFormatException. A checked error, such as a failed PNG write, leaves
                // main instead, after the finally block stops the server.
                try { handle(server, line, out); }
                catch (RuntimeException e) { out.println("! " + e.getMessage()); }
            }
        } finally {
            server.stop();
        }
        System.exit(0);
    }

    private static void handle(StandInServer server, String line, PrintStream out) throws Exception {
        // At most three parts, so "alice chan global hi there" gives alice, chan and "global hi
        // there"; for player lines only the name and the part count are used here.
        String[] w = line.strip().split(" ", 3);
        switch (w[0]) {
            case "join" -> server.join(w[1], w.length > 2 ? w[2] : "en_us");
            case "quit" -> server.quit(w[1]);
            case "wait" -> server.waitTicks(Long.parseLong(w[1]));
            case "map" -> {
                StandInPlayer p = need(server, w[1]);
                // The file name comes first; only a second word equal to offhand reads the
                // off-hand map, and any other reads the main hand.
                String[] rest = w[2].split(" ");
                BufferedImage img = p.mapImage(rest.length > 1 && rest[1].equals("offhand"));
                if (img == null) { out.println("! " + p.getName() + " holds no map there"); return; }
                // The map is stretched to 512x512, so a 128x128 map shows each pixel as a 4x4
                // block.
                BufferedImage big = new BufferedImage(512, 512, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = big.createGraphics();
                g.drawImage(img, 0, 0, 512, 512, null);
                g.dispose();
                ImageIO.write(big, "png", new File(rest[0]));
                out.println("saved " + rest[0]);
            }
            default -> {
                StandInPlayer p = need(server, w[0]);
                if (w.length < 2) throw new IllegalArgumentException("what should " + w[0] + " do?");
                // Cut from the line right after the name, which stripLeading in main puts at index
                // 0, and left unstripped, so "alice tab /warp " passes "/warp " with its trailing
                // space.
                String rest = line.substring(w[0].length() + 1);
                if (rest.startsWith("tab ")) { out.println(p.getName() + " | tab: " + String.join(" ", p.tabComplete(rest.substring(4)))); return; }
                rest = rest.strip();
                if (rest.startsWith("/")) { p.command(rest); return; }
                // Three parts again, so chan keeps the spaces in its text, and chan with no text
                // sends an empty string.
                String[] a = rest.split(" ", 3);
                switch (a[0]) {
                    case "left", "right", "forward", "back", "jump" -> p.move(a[0]);
                    case "sneak" -> p.sneak();
                    case "swing" -> p.swing();
                    case "attack" -> p.attack();
                    case "use" -> p.use();
                    case "drop" -> p.drop();
                    case "swap" -> p.swap();
                    case "damage" -> p.damage(Double.parseDouble(a[1]));
                    case "die" -> p.die();
                    case "respawn" -> p.respawn();
                    case "world" -> p.changeWorld(a[1]);
                    case "chan" -> p.chan(a[1], a.length > 2 ? a[2] : "");
                    default -> throw new IllegalArgumentException("unknown action " + a[0]);
                }
            }
        }
    }

    private static StandInPlayer need(StandInServer server, String name) {
        StandInPlayer p = server.player(name);
        if (p == null) throw new IllegalArgumentException(name + " is not online (join " + name + ")");
        return p;
    }
}
