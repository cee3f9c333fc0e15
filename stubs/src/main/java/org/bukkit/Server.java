// Stands in for the Minecraft server: loads the plug-in from plugin.yml and turns typed lines into commands and player actions.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.block.Hopper;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final File pluginsFolder;
    private final PrintStream out;
    private final World world;
    private final Player player;
    /** The server console: an op, and no player. */
    private final CommandSender console = new CommandSender() {
        public boolean isOp() {
            return true;
        }

        public void sendMessage(String message) {
            out.println("console: " + ChatColor.stripColor(message));
        }
    };
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private Map<String, Object> description;
    private JavaPlugin plugin;

    public Server(File pluginsFolder, PrintStream out) throws Exception {
        this.pluginsFolder = pluginsFolder;
        this.out = out;
        world = new World(out);
        player = new Player(out);
        Bukkit.server = this;
        enable();
    }

    /** Usage: Server [plugins folder]; reads one action a line until "stop" or the end of input. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File(args.length > 0 ? args[0] : "plugins"), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            server.run(line);
        }
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public World getWorld(String name) {
        return world.getName().equals(name) ? world : null;
    }

    /** Creates the main class named in plugin.yml, gives it its data folder and enables it. */
    private void enable() throws Exception {
        try (InputStream in = Server.class.getResourceAsStream("/plugin.yml")) {
            description = new Yaml().load(in);
        }
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        File dataFolder = new File(pluginsFolder, (String) description.get("name"));
        // The stub creates the data folder before the plug-in starts, while a Bukkit server leaves
        // that to the plug-in.
        dataFolder.mkdirs();
        plugin.setDataFolder(dataFolder);
        plugin.onEnable();
        out.println("enabled " + description.get("name") + " in " + dataFolder);
    }

    /** Carries out one line; what the plug-in throws is printed as an internal error. */
    public void run(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "": break;
                case "tab": command(words, 1, true, player); break;
                case "console": command(words, 1, false, console); break;
                case "op": case "deop": player.setOp(words[0].equals("op")); out.println("player op: " + player.isOp()); break;
                case "sneak": player.setSneaking(words[1].equals("on")); out.println("sneaking: " + player.isSneaking()); break;
                case "gamemode": player.setGameMode(GameMode.valueOf(words[1].toUpperCase())); out.println("game mode: " + player.getGameMode()); break;
                case "place": place(block(words), material(words[4])); break;
                case "click": click(block(words)); break;
                case "put": openInventory().setItem(Integer.parseInt(words[1]), item(words, 2)); out.println(openInventory()); break;
                case "take": take(Integer.parseInt(words[1])); break;
                case "inventory": out.println(player.getInventory()); break;
                case "close": openInventory(); player.closeInventory(); break;
                case "break": destroy(new BlockBreakEvent(block(words), player), block(words)); break;
                case "explode": destroy(new EntityExplodeEvent(blocks(words)), block(words)); break;
                case "blast": destroy(new BlockExplodeEvent(blocks(words)), block(words)); break;
                case "push": piston(new BlockPistonExtendEvent(blocks(words))); break;
                case "pull": piston(new BlockPistonRetractEvent(blocks(words))); break;
                case "fill": hopper(block(words)).addItem(item(words, 4)); look(block(words)); break;
                case "look": look(block(words)); break;
                case "tick": tick(Integer.parseInt(words[1])); break;
                case "reload": reload(); break;
                default:
                    if (words[0].startsWith("/")) {
                        command(words, 0, false, player);
                    } else {
                        out.println("Unknown action: " + words[0]);
                    }
            }
        } catch (Exception e) {
            out.println("An internal error occurred: " + e);
        }
    }

    private void command(String[] words, int at, boolean tab, CommandSender sender) {
        String name = words[at].substring(1).toLowerCase();
        if (!words[at].startsWith("/") || !((Map<?, ?>) description.get("commands")).containsKey(name)) {
            out.println("Unknown command");
            return;
        }
        String[] args = Arrays.copyOfRange(words, at + 1, words.length);
        if (tab) {
            out.println(plugin.onTabComplete(sender, new Command(name), name, args));
        } else {
            plugin.onCommand(sender, new Command(name), name, args);
        }
    }

    private Block block(String[] words) {
        return world.getBlockAt(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
    }

    private List<Block> blocks(String[] words) {
        return Collections.singletonList(block(words));
    }

    private static Material material(String name) {
        return Material.valueOf(name.toUpperCase());
    }

    private static ItemStack item(String[] words, int at) {
        return new ItemStack(material(words[at]), Integer.parseInt(words[at + 1]));
    }

    private Inventory openInventory() {
        if (player.getOpenInventory() == null) {
            throw new IllegalStateException("no inventory is open");
        }
        return player.getOpenInventory();
    }

    private Inventory hopper(Block block) {
        if (block.getType() != Material.HOPPER) {
            throw new IllegalStateException("no hopper at " + block.getLocation());
        }
        return ((Hopper) block.getState()).getInventory();
    }

    private void place(Block block, Material type) throws Exception {
        block.setType(type);
        // Cancelling the place event is ignored here and the block stays, whereas Bukkit undoes a
        // cancelled placement.
        pluginManager.callEvent(new BlockPlaceEvent(block));
        out.println("placed " + type + " at " + block.getLocation());
    }

    private void click(Block block) throws Exception {
        PlayerInteractEvent event = new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, block);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            out.println("clicked " + block.getType() + " at " + block.getLocation() + ": the plug-in left it alone");
        }
    }

    private void take(int slot) {
        ItemStack item = openInventory().getItem(slot);
        openInventory().setItem(slot, null);
        if (item != null) {
            player.getInventory().addItem(item);
        }
        out.println(openInventory());
    }

    /** Fires the event; unless it was cancelled, the block becomes AIR. */
    private void destroy(Event event, Block block) throws Exception {
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            // The stub only sets AIR: unlike a server, the block's own vanilla drops never fall,
            // so every "dropped" line comes from the plug-in.
            block.setType(Material.AIR);
        }
        out.println((event.isCancelled() ? "event cancelled; " : "") + block.getType() + " at " + block.getLocation());
    }

    private void piston(Event event) throws Exception {
        pluginManager.callEvent(event);
        out.println(event.isCancelled() ? "the piston was stopped" : "the piston moved the block");
    }

    private void look(Block block) {
        out.println(block.getType() + " at " + block.getLocation() + (block.getType() == Material.HOPPER ? ": " + hopper(block) : ""));
    }

    /**
     * Time passes only when tick is typed, while a real server ticks on its own, about twenty
     * times a second.
     */
    private void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            scheduler.tick();
        }
        out.println(ticks + " ticks passed");
    }

    /** As a server's reload: the plug-in's tasks and listeners go, a new instance is enabled; the world stays. */
    private void reload() throws Exception {
        // This reload never calls onDisable and reuses the loaded classes, so static fields
        // survive. Bukkit's reload disables plug-ins and loads them with new class loaders.
        scheduler.cancelTasks();
        pluginManager.clearPlugins();
        enable();
    }
}
