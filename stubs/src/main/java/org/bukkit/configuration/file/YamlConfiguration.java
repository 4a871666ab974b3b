/* Stand-in for the Paper API (org.bukkit): only the members this project calls. Not the real Paper code. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.representer.Representer;

/** A configuration read from and written to YAML through SnakeYAML. */
public class YamlConfiguration extends FileConfiguration {
    private static Yaml yaml() {
        DumperOptions d = new DumperOptions();
        d.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return new Yaml(new SafeConstructor(new LoaderOptions()), new Representer(d), d);
    }
    /** An empty configuration when the file is missing or unreadable; the error is logged. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration c = new YamlConfiguration();
        if (!file.exists()) return c;
        try (Reader r = Files.newBufferedReader(file.toPath())) { c.load(r); }
        catch (IOException | RuntimeException e) { Logger.getLogger("YamlConfiguration").severe("Cannot load " + file + ": " + e); }
        return c;
    }
    @SuppressWarnings("unchecked")
    private void load(Reader r) {
        Object o = yaml().load(r);
        if (o instanceof Map) for (Map.Entry<Object, Object> e : ((Map<Object, Object>) o).entrySet()) root.put(String.valueOf(e.getKey()), keysToString(e.getValue()));
    }
    @SuppressWarnings("unchecked")
    private static Object keysToString(Object v) {
        if (!(v instanceof Map)) return v;
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<Object, Object> e : ((Map<Object, Object>) v).entrySet()) out.put(String.valueOf(e.getKey()), keysToString(e.getValue()));
        return out;
    }
    @Override public String saveToString() { return root.isEmpty() ? "" : yaml().dump(root); }
}
