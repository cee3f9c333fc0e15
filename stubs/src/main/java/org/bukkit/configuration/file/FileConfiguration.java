// Stands in for the Bukkit API: config.yml as whole keys; item stacks and locations come back as objects.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.AbstractConstruct;
import org.yaml.snakeyaml.constructor.Constructor;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.ScalarNode;
import org.yaml.snakeyaml.nodes.Tag;
import org.yaml.snakeyaml.representer.Representer;

public class FileConfiguration {
    private static final Tag ITEM = new Tag("!item");
    private static final Tag LOCATION = new Tag("!location");
    private static final Yaml YAML = yaml();
    /**
     * Keys are whole strings: a dot does not nest, unlike Bukkit, where "a.b" stores b under a.
     * This is why "BOOKSHELF.data" stays one top-level key.
     */
    private final Map<String, Object> values;

    private FileConfiguration(Map<String, Object> values) {
        this.values = values;
    }

    public static FileConfiguration load(File file) {
        Map<String, Object> values = null;
        try {
            if (file.exists()) {
                values = YAML.load(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new FileConfiguration(values == null ? new LinkedHashMap<>() : values);
    }

    public void save(File file) {
        file.getParentFile().mkdirs();
        try {
            Files.write(file.toPath(), YAML.dump(values).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public boolean getBoolean(String path) {
        return Boolean.TRUE.equals(values.get(path));
    }

    public int getInt(String path) {
        Object value = values.get(path);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public List<?> getList(String path) {
        Object value = values.get(path);
        return value instanceof List ? (List<?>) value : null;
    }

    /** Null removes the key. */
    public void set(String path, Object value) {
        if (value == null) {
            values.remove(path);
        } else {
            values.put(path, value);
        }
    }

    /** Writes an item as "!item BOOK x3" and a location as "!location world 0 64 0". */
    private static Yaml yaml() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Representer representer = new Representer(options) {
            {
                // Bukkit saves an ItemStack or Location as a map of its fields with a "==" type
                // key, not as one tagged string like this.
                representers.put(ItemStack.class, data -> representScalar(ITEM, data.toString()));
                representers.put(Location.class, data -> representScalar(LOCATION, ((Location) data).getWorld().getName() + " " + data));
            }
        };
        Constructor constructor = new Constructor(new LoaderOptions()) {
            {
                yamlConstructors.put(ITEM, new AbstractConstruct() {
                    @Override
                    public Object construct(Node node) {
                        String[] item = ((ScalarNode) node).getValue().split(" x");
                        return new ItemStack(Material.valueOf(item[0]), Integer.parseInt(item[1]));
                    }
                });
                yamlConstructors.put(LOCATION, new AbstractConstruct() {
                    @Override
                    public Object construct(Node node) {
                        String[] at = ((ScalarNode) node).getValue().split(" ");
                        return new Location(Bukkit.getServer().getWorld(at[0]), Integer.parseInt(at[1]), Integer.parseInt(at[2]), Integer.parseInt(at[3]));
                    }
                });
            }
        };
        return new Yaml(constructor, representer, options);
    }
}
