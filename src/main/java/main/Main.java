/*
 * Bukkit plugin that turns bookshelves into small storage containers: a non-sneaking right-click
 * opens a chest-style GUI, and closing it writes the allowed items into config.yml under a key
 * built from the block, plus the shelf's location in the "Blocks" list. A repeating task runs
 * every 2 ticks over allBlocks, pulling one stack from a hopper above into the stored list and
 * pushing one stored stack into a hopper below, and it skips shelves whose GUI is open in
 * openShelves. Breaking or blowing up a shelf first closes its GUI so the close handler saves it,
 * then drops the stored items and clears the key. An op-only /Bookshelf command toggles the Drop,
 * Hopper and backup settings, sets Size, and copies config.yml into a backUps folder; onEnable can
 * make the same copy at startup. Pistons are not allowed to move shelves.
 */
package main;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.Hopper;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener{
	
    /**
     * Shelves the hopper task polls. It is filled from the saved "Blocks" list on enable, from
     * block placements and from GUI closes, and the task drops entries that are no longer
     * bookshelves or have no hopper above or below.
     */
    ArrayList<Block> allBlocks = new ArrayList<Block>();
    /**
     * Handles /Bookshelf only for ops and branches on the argument count: none prints help, one
     * runs a toggle or a backup, two sets the size. Unknown subcommands and three or more
     * arguments send nothing, and true is always returned, so Bukkit never prints the command's
     * usage text.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args){
    	if(cmd.getName().equalsIgnoreCase("Bookshelf")){
    		if(sender.isOp()){
    			if(args.length == 0){
    				sender.sendMessage(ChatColor.YELLOW + "[" + ChatColor.GOLD + "Bookshelf" + ChatColor.YELLOW + "]" + ChatColor.WHITE + ": " + ChatColor.ITALIC + "Below is a list of all commands:");
    				sender.sendMessage(ChatColor.BOLD + "------------------------------------");
    				sender.sendMessage(ChatColor.YELLOW + "- " + ChatColor.GOLD + "/Bookshelf" + ChatColor.YELLOW + " size " + ChatColor.GRAY + "NUMBER");
    				sender.sendMessage(ChatColor.YELLOW + "- " + ChatColor.GOLD + "/Bookshelf" + ChatColor.YELLOW + " silkDrop");
    				sender.sendMessage(ChatColor.YELLOW + "- " + ChatColor.GOLD + "/Bookshelf" + ChatColor.YELLOW + " hopper");
    				sender.sendMessage(ChatColor.YELLOW + "- " + ChatColor.GOLD + "/Bookshelf" + ChatColor.YELLOW + " autoBackup");
    				sender.sendMessage(ChatColor.YELLOW + "- " + ChatColor.GOLD + "/Bookshelf" + ChatColor.YELLOW + " manualBackup");
    				sender.sendMessage(ChatColor.BOLD + "------------------------------------");
    			}else if(args.length == 1){
    				if(args[0].equalsIgnoreCase("size")){
    					// A bare "size" with no number only prompts; the config is not touched.
    					sender.sendMessage(ChatColor.YELLOW + "[" + ChatColor.GOLD + "Bookshelf" + ChatColor.YELLOW + "]" + ChatColor.WHITE + ": " + ChatColor.ITALIC + "Please specify a size!");
    				}else if(args[0].equalsIgnoreCase("silkdrop")){
    					// Each toggle reads the current flag, writes its opposite and saves
    					// config.yml at once; a key missing from the config and its defaults reads
    					// as false, so the first use turns it on.
    					Boolean b = getConfig().getBoolean("Drop");
    					if(b){
    						getConfig().set("Drop", false);
        					saveConfig();
        					sender.sendMessage(ChatColor.YELLOW + "[" + ChatColor.GOLD + "Bookshelf" + ChatColor.YELLOW + "]" + ChatColor.WHITE + ": " + ChatColor.ITALIC + "Disabled silkDrop, books will now drop when bookshelf is broken.");
    					}else{
    						getConfig().set("Drop", true);
        					saveConfig();
        					sender.sendMessage(ChatColor.YELLOW + "[" + ChatColor.GOLD + "Bookshelf" + ChatColor.YELLOW + "]" + ChatColor.WHITE + ": " + ChatColor.ITALIC + "Enabled silkDrop, a bookshelf item will drop when broken.");
    					}
    				}else if(args[0].equalsIgnoreCase("hopper")){
    					Boolean b = getConfig().getBoolean("Hopper");
    					if(b){
    						getConfig().set("Hopper", false);
        					saveConfig();
        					sender.sendMessage(ChatColor.YELLOW + "[" + ChatColor.GOLD + "Bookshelf" + ChatColor.YELLOW + "]" + ChatColor.WHITE + ": " + ChatColor.ITALIC + "Disabled hopper, hoppers will no longer interact with bookshelves.");
    					}else{
    						getConfig().set("Hopper", true);
        					saveConfig();
        					sender.sendMessage(ChatColor.YELLOW + "[" + ChatColor.GOLD + "Bookshelf" + ChatColor.YELLOW + "]" + ChatColor.WHITE + ": " + ChatColor.ITALIC + "Enabled hopper, hoppers will now interact with bookshelves.");
    					}
    				}else if(args[0].equalsIgnoreCase("autoBackup")){
    					Boolean b = getConfig().getBoolean("backup");
    					if(b){
    						getConfig().set("backup", false);
    	                    saveConfig();
    	                    sender.sendMessage(ChatColor.YELLOW + "[" + ChatColor.GOLD + "Bookshelf" + ChatColor.YELLOW + "]" + ChatColor.WHITE + ": " + ChatColor.ITALIC + "Disabled backup, the plugin will no longer back-up the data file.");
    					}else{
    						getConfig().set("backup", true);
    	                    saveConfig();
    	                    sender.sendMessage(ChatColor.YELLOW + "[" + ChatColor.GOLD + "Bookshelf" + ChatColor.YELLOW + "]" + ChatColor.WHITE + ": " + ChatColor.ITALIC + "Enabled backup, the plugin will now create back-up files when the server starts.");
    					}
    				}else if(args[0].equalsIgnoreCase("manualBackup")){
    					// This copies config.yml, which also holds the shelf contents and the
    					// "Blocks" list. Nothing is copied when the file does not exist, and a
    					// failed copy prints a stack trace and tells the sender.
    					sender.sendMessage(ChatColor.YELLOW + "[" + ChatColor.GOLD + "Bookshelf" + ChatColor.YELLOW + "]" + ChatColor.WHITE + ": " + ChatColor.ITALIC + "Starting to back-up data file to backUps directory in dataFolder.");
    					File source = new File(getDataFolder() + "//config.yml");
    					if(source.exists()){
    						// The timestamp has second precision, so two backups in the same
    						// second share one file name and REPLACE_EXISTING lets the later copy
    						// overwrite the earlier one.
    						DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        					Date date = new Date();
        					File dest = new File(getDataFolder() + "//backUps" + "//backUp-" + dateFormat.format(date) + ".yml");
        					try {
    	                	    // The backUps directory is made by onEnable; if it is absent the
    	                	    // copy throws and the catch below reports it.
    	                	    Files.copy(source.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
    	                	} catch (IOException e) {
    	                	    e.printStackTrace();
    	                	    sender.sendMessage(ChatColor.YELLOW + "[" + ChatColor.GOLD + "Bookshelf" + ChatColor.YELLOW + "]" + ChatColor.WHITE + ": " + ChatColor.ITALIC + "Failed to back-up data file: " + e.getMessage());
    	                	}
    					}
    				}
    			}else if(args.length == 2){
    				if(args[0].equalsIgnoreCase("size")){
    					// The second argument must parse as an int, else the sender is asked for a
    					// size. Only multiples of 9 from 9 to
    					// 54 are accepted; for example 27 is stored, while 20 gets the
    					// divisibility message.
    					int size;
    					try{
    						size = Integer.parseInt(args[1]);
    					}catch(NumberFormatException e){
    						sender.sendMessage(ChatColor.YELLOW + "[" + ChatColor.GOLD + "Bookshelf" + ChatColor.YELLOW + "]" + ChatColor.WHITE + ": " + ChatColor.ITALIC + "Please specify a size!");
    						return true;
    					}
    					if(size % 9 == 0 && size < 55 && size > 0){
    						sender.sendMessage(ChatColor.YELLOW + "[" + ChatColor.GOLD + "Bookshelf" + ChatColor.YELLOW + "]" + ChatColor.WHITE + ": " + ChatColor.ITALIC + "Succesfully changed the size to: " + size);
    						getConfig().set("Size", size);
    						saveConfig();
    					}else if(size % 9 != 0){
    						sender.sendMessage(ChatColor.YELLOW + "[" + ChatColor.GOLD + "Bookshelf" + ChatColor.YELLOW + "]" + ChatColor.WHITE + ": " + ChatColor.ITALIC + "Inventory size must be divisible by 9!");
    					}else if(size < 0 || size > 54){
    						sender.sendMessage(ChatColor.YELLOW + "[" + ChatColor.GOLD + "Bookshelf" + ChatColor.YELLOW + "]" + ChatColor.WHITE + ": " + ChatColor.ITALIC + "Size must be at least 9 and max 54");
    					}
    				}else if(args[0].equalsIgnoreCase("silkDrop") || args[0].equalsIgnoreCase("hopper") || args[0].equalsIgnoreCase("autoBackup") || args[0].equalsIgnoreCase("manualBackup")){
    					sender.sendMessage(ChatColor.YELLOW + "[" + ChatColor.GOLD + "Bookshelf" + ChatColor.YELLOW + "]" + ChatColor.WHITE + ": " + ChatColor.ITALIC + "Too many arguments!");
    				}
    			}
    		}else{
    			sender.sendMessage(ChatColor.RED + "You do not have permissions to perform that command!");
    		}
    	}
    	
    	return true;
    }
    
    /**
     * Registers shelves for hopper polling when a hopper is placed directly above or below one, or
     * when a shelf itself is placed. The block above is checked first and the one below only if
     * the upper block is not a shelf, so a hopper between two shelves registers just the upper
     * one; contains keeps allBlocks free of duplicates.
     */
    @EventHandler
    public void readd(BlockPlaceEvent event){
        Block b = event.getBlock();
        if(b.getType() == Material.HOPPER){
            Location loc = new Location(b.getWorld(), b.getX(), b.getY() + 1, b.getZ());
            if(loc.getBlock().getType() == Material.BOOKSHELF){
                Block c = loc.getBlock();
                if(!allBlocks.contains(c)){
                    allBlocks.add(c);
                }
            }else{
                Location loc2 = new Location(b.getWorld(), b.getX(), b.getY() - 1, b.getZ());
                if(loc2.getBlock().getType() == Material.BOOKSHELF){
                    Block c = loc2.getBlock();
                    if(!allBlocks.contains(c)){
                        allBlocks.add(c);
                    }
                }
            }
        }else if(b.getType() == Material.BOOKSHELF){
            if(!allBlocks.contains(b)){
                allBlocks.add(b);
            }
        }
    }
    /**
     * Order matters here: the backup runs first, event registration and the allowed list come
     * next, and saved "Blocks" locations are loaded into allBlocks before the hopper task starts.
     * A startup backup happens only when backUps already existed, so the run that creates the
     * folder copies nothing.
     */
    public void onEnable(){
        File theDir = new File(getDataFolder() + "//backUps");
        if (!theDir.exists()) {
            try{
                theDir.mkdir(); 
            } catch(SecurityException e){
            }
        }else{
            // The flag set by /Bookshelf autoBackup is read here, so a change takes effect on the
            // next start.
            Boolean backup = getConfig().getBoolean("backup");
            if(backup){
                File source = new File(getDataFolder() + "//config.yml");
                if(source.exists()){
                	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
                	Date date = new Date();
                	File dest = new File(getDataFolder() + "//backUps" + "//backUp-" + dateFormat.format(date) + ".yml");
                	try {
                	    Files.copy(source.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
                	} catch (IOException e) {
                	    e.printStackTrace();
                	}
                }
            }
        }
        Bukkit.getPluginManager().registerEvents(this, this);
        // Only these materials pass the allowed check in the close handler and on hopper input;
        // anything else goes back to the player or stays in the hopper.
        allowMaterial(Material.BOOK);
        allowMaterial(Material.BOOK_AND_QUILL);
        allowMaterial(Material.PAPER);
        allowMaterial(Material.MAP);
        allowMaterial(Material.EMPTY_MAP);
        allowMaterial(Material.ENCHANTED_BOOK);
        allowMaterial(Material.WRITTEN_BOOK);
        allowMaterial(Material.LAPIS_BLOCK);
        // Each saved Location is turned back into the block now standing there; the task below
        // drops any of them that are no longer shelves.
        List<Location> savedBlocks = (List<Location>)getConfig().getList("Blocks");
        if(savedBlocks != null){
            for(Location c : savedBlocks){
                allBlocks.add(c.getBlock());
            }
        }
        // Runs on the main thread with no initial delay and a period of 2 ticks, about ten runs a
        // second at 20 ticks per second.
        Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable(){
            @Override
            public void run() {

                // While Hopper is off the whole pass is skipped, so allBlocks is neither served
                // nor pruned.
                Boolean hopperEnabled = getConfig().getBoolean("Hopper");
                if(hopperEnabled){
                    // Indexing by i instead of an iterator lets the loop remove entries in place.
                    for(int i = 0; i < allBlocks.size(); i++){
                        Block b = allBlocks.get(i);
                        // A broken or blown-up shelf stops being polled, so a hopper above it keeps
                        // its items.
                        if(b.getType() != Material.BOOKSHELF){
                            // i-- steps back so the entry that slides into slot i is still
                            // visited.
                            allBlocks.remove(i--);
                            continue;
                        }
                        //add hoppers get item
                        Location above = new Location(b.getWorld(), b.getX(), b.getY() + 1, b.getZ());
                        // A hopper above feeds the shelf; a hopper below is fed from it, and one
                        // shelf can do both in the same run.
                        if(above.getBlock().getType() == Material.HOPPER){
                            //Full check
                            Hopper hopper = (Hopper)above.getBlock().getState();
                            // Stored items live under the block's string plus ".data", the same
                            // key the GUI, break and explosion handlers use.
                            List<ItemStack> items = (List<ItemStack>)getConfig().getList(b + ".data");
                            boolean space = false;
                            if(items != null){
                                // Only non-null, non-air entries count toward capacity, so the AIR
                                // placeholders put writes for empty slots take no space. Example:
                                // Size 9 with 5 books stored gives 9 > 5, so there is space; with
                                // 9 books there is none.
                                int count = 0;
                                for(ItemStack is : items){
                                    if(is != null){
                                        if(is.getType() != Material.AIR){
                                            count++;
                                        }
                                    }
                                }
                                int size = getConfig().getInt("Size");
                                // A Size of 0 means the key is unset and is treated as 9, as in
                                // gui and the click handler.
                                if(size == 0){
                                    size = 9;
                                }
                                if(size > count){
                                    space = true;
                                }
                            }else{
                                space = true;
                            }
                            if(space){
                                ItemStack is = null;
                                // The loop keeps overwriting is, so the last non-empty hopper slot
                                // is taken, not the first.
                                for(ItemStack stack : hopper.getInventory().getContents()){
                                    if(stack != null){
                                        if(stack.getType() != Material.AIR){
                                            is = stack;
                                        }
                                    }
                                }

                                if(is != null){
                                    // Shelves with an open GUI are skipped, because saving that
                                    // GUI on close would overwrite whatever the hopper had added
                                    // meanwhile.
                                    if(!openShelves.containsValue(b)){
                                        if(allowed.contains(is.getType())){
                                            // The new list copies the old one without its null
                                            // entries and appends the whole hopper stack at the
                                            // end, so a stack of 16 paper moves as a single entry
                                            // of 16.
                                            List<ItemStack> newItems = new ArrayList<ItemStack>();
                                            if(items != null && !items.isEmpty()){
                                                for(ItemStack item : items){
                                                    if(item != null){
                                                        newItems.add(item);
                                                    }
                                                }
                                            }
                                            if(is != null){
                                                newItems.add(is);
                                                getConfig().set(b + ".data", newItems);
                                                saveConfig();
                                                hopper.getInventory().removeItem(is);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        Location below = new Location(b.getWorld(), b.getX(), b.getY() - 1, b.getZ());
                        if(below.getBlock().getType() == Material.HOPPER){
                            //Empty check
                            Hopper hopper = (Hopper)below.getBlock().getState();
                            // The hopper counts as full only when every slot holds a real item;
                            // one null or air slot is enough to push.
                            boolean full = true;
                            for(ItemStack is : hopper.getInventory().getContents()){
                                if(is == null){
                                    full = false;
                                }else{
                                    if(is.getType() == Material.AIR){
                                        full = false;
                                    }
                                }
                            }
                            if(!full){
                                if(!openShelves.containsValue(b)){
                                    // Null entries are copied too; only the search below skips
                                    // them.
                                    List<ItemStack> items = (List<ItemStack>)getConfig().getList(b + ".data");
                                    if(items != null){
                                        List<ItemStack> newItems = new ArrayList<ItemStack>();
                                        for(ItemStack is : items){
                                            newItems.add(is);
                                        }

                                        ItemStack is = null;
                                        // Unlike the input side, this takes the first non-empty
                                        // stored stack and stops, so items leave in the order they
                                        // were stored.
                                        for(ItemStack stack : newItems){
                                            if(stack != null){
                                                if(stack.getType() != Material.AIR){
                                                    is = stack;
                                                    break;
                                                }
                                            }
                                        }
                                        if(is != null){
                                            // remove(Object) deletes the first entry equal to is,
                                            // which is the one just found, since every earlier
                                            // entry is null or air.
                                            newItems.remove(is);
                                            getConfig().set(b + ".data", newItems);
                                            saveConfig();
                                            // The whole stored stack is handed to the hopper in
                                            // one addItem call.
                                            hopper.getInventory().addItem(is);
                                        }
                                    }
                                }
                            }
                        }else{
                            //Top of shelf
                            // With no hopper below or above, the shelf stops being polled. It is
                            // polled again when a hopper is placed next to it or its GUI is
                            // closed.
                            if(above.getBlock().getType() != Material.HOPPER){
                                allBlocks.remove(b);
                            }else{
                                if(!allBlocks.contains(b)){
                                    allBlocks.add(b);
                                }
                            }
                        }
                    }
                }
            }
        }, 0L, 2L);
    }
    /**
     * Cancels the entire piston extension if any moved block is a bookshelf, since stored items
     * are keyed to the shelf's block and nothing here moves them along with it.
     */
    @EventHandler
    public void push(BlockPistonExtendEvent event){
        for(Block b : event.getBlocks()){
            if(b.getType() == Material.BOOKSHELF){
                event.setCancelled(true);
            }
        }
    }
    /**
     * The same rule for retracting sticky pistons: any bookshelf among the pulled blocks cancels
     * the whole retraction.
     */
    @EventHandler
    public void pull(BlockPistonRetractEvent event){

        for(Block b : event.getBlocks()){
            if(b.getType() == Material.BOOKSHELF){
                event.setCancelled(true);
            }
        }
    }
    /**
     * Appends to the allowed list without a duplicate check; onEnable calls it once per storable
     * material.
     */
    public void allowMaterial(Material m){
        allowed.add(m);
    }
    /**
     * Maps each open bookshelf GUI to its shelf. Entries are removed when the last viewer closes,
     * and the hopper task reads it to skip shelves in use.
     */
    public HashMap<Inventory, Block> openShelves = new HashMap<Inventory, Block>();
    
    /**
     * Null entries are skipped. addItem places stacks into the first free slots rather than their
     * saved positions.
     * The GUI grows past the configured size by rows of 9 until every stored stack fits.
     */
    public void gui(Player p, List<ItemStack> items,Block b){
        // Example: Size 9 with 12 stored stacks gives 9 < 12, so size grows to 18, which fits them
        // all.
        int size = getConfig().getInt("Size");
        if(size == 0){
            size = 9;
        }
        int stored = 0;
        for(ItemStack is : items){
            if(is != null && is.getType() != Material.AIR){
                stored++;
            }
        }
        while(size < stored){
            size += 9;
        }
        Inventory inv = Bukkit.createInventory(p, size, "Bookshelf");
        // Registered before opening, so a second player clicking the shelf is sent to this same
        // inventory and the hopper task leaves the shelf alone.
        openShelves.put(inv, b);
        for(ItemStack is : items){
            if(is != null){
            inv.addItem(is);
            }
        }
        p.openInventory(inv);
    }
    /**
     * Only a non-sneaking right-click on a bookshelf is taken over, and cancelling the event stops
     * the click's normal use; sneaking right-clicks are left untouched.
     */
    @EventHandler
    public void add(PlayerInteractEvent event){
        
        Player p = event.getPlayer();
        if(!p.isSneaking()){
            if(event.getAction() == Action.RIGHT_CLICK_BLOCK){
                if(event.getClickedBlock().getType() == Material.BOOKSHELF){
                    event.setCancelled(true);
                    p.playSound(event.getClickedBlock().getLocation(), Sound.BLOCK_CHEST_OPEN, 0.2F, 2);
                    // A shelf whose GUI is open already shows that same inventory, so every viewer
                    // sees and saves one set of items.
                    for(Inventory open : openShelves.keySet()){
                        if(event.getClickedBlock().equals(openShelves.get(open))){
                            p.openInventory(open);
                            return;
                        }
                    }
                    // A missing list means the shelf was never saved or was emptied, and an empty
                    // GUI of the configured size opens instead.
                    List<ItemStack> items = (List<ItemStack>)getConfig().getList(event.getClickedBlock() + ".data");
                    if(items != null){
                        //Add contents to gui
                        gui(p, items, event.getClickedBlock());
                    }else{
                        int size = getConfig().getInt("Size");
                        if(size == 0){
                            size = 9;
                        }
                        Inventory inv = Bukkit.createInventory(p, size, "Bookshelf");
                        // Recorded in openShelves just as gui does, so closing it runs put and
                        // saves the shelf.
                        openShelves.put(inv, event.getClickedBlock());
                        p.openInventory(inv);
                    }
                }
            }
        }
    }
    /**
     * For each shelf caught in an entity explosion, the GUI is closed first so put saves what
     * players left in it; then every stored stack drops at the shelf and its key is cleared, while
     * the block itself is left to the explosion.
     */
    @EventHandler
    public void entityExplode(EntityExplodeEvent event){
        for(Block b : event.blockList()){
            if(b.getType() == Material.BOOKSHELF){
                closeGui(b);
                List<ItemStack> items = (List<ItemStack>)getConfig().getList(b + ".data");
                if(items != null){
                    for(ItemStack toDrop : items){
                        if(toDrop != null){
                            b.getLocation().getWorld().dropItemNaturally(b.getLocation(), toDrop);
                        }
                    }
                    getConfig().set(b + ".data", null);
                    saveConfig();
                }
            }
        }
    }
    /**
     * The same steps as entityExplode, for explosions caused by a block rather than an entity.
     */
    @EventHandler
    public void explode(BlockExplodeEvent event){
        for(Block b : event.blockList()){
            if(b.getType() == Material.BOOKSHELF){
                closeGui(b);
                List<ItemStack> items = (List<ItemStack>)getConfig().getList(b + ".data");
                if(items != null){
                    for(ItemStack toDrop : items){
                        if(toDrop != null){
                            b.getLocation().getWorld().dropItemNaturally(b.getLocation(), toDrop);
                        }
                    }
                    getConfig().set(b + ".data", null);
                    saveConfig();
                }
            }
        }
    }
    /**
     * With Drop on, the break is cancelled and the block set to air here, so the vanilla drop
     * gives way to one bookshelf item, or none in creative; with Drop off the block breaks
     * normally. When items are stored, they then drop and the shelf's location leaves "Blocks".
     */
    @EventHandler
    public void breakBookShelf(BlockBreakEvent event){
        if(event.getBlock().getType() == Material.BOOKSHELF){
            closeGui(event.getBlock());
            // The key is built while the block is still a bookshelf, as the block's string names
            // its type.
            String key = event.getBlock() + ".data";
        	boolean silkDrop = getConfig().getBoolean("Drop");
        	if(silkDrop){
        		event.setCancelled(true);
        		event.getBlock().setType(Material.AIR);
        		if(event.getPlayer().getGameMode() != GameMode.CREATIVE){
        			event.getBlock().getLocation().getWorld().dropItemNaturally(event.getBlock().getLocation(), new ItemStack(Material.BOOKSHELF, 1));	
        		}
        	}
            // Read with the key built above, since with Drop on the block is already air at this
            // point.
            List<ItemStack> items = (List<ItemStack>)getConfig().getList(key);
            if(items != null){
                for(ItemStack toDrop : items){
                    if(toDrop != null){
                        event.getBlock().getLocation().getWorld().dropItemNaturally(event.getBlock().getLocation(), toDrop);
                    }
                }
                getConfig().set(key, null);
                //remove loc
                List<Location> remaining = new ArrayList<Location>();
                List<Location> savedBlocks = (List<Location>)getConfig().getList("Blocks");
                if(savedBlocks != null){
                    for(Location c : savedBlocks){
                        remaining.add(c);
                    }
                }
                // remove drops the first saved Location equal to the shelf's own, the same value
                // put stored for it.
                remaining.remove(event.getBlock().getLocation());
                getConfig().set("Blocks", remaining);
                saveConfig();
            }
        }
    }
    /**
     * Closes the shelf's open GUI for every viewer, so what the GUI holds is saved before the shelf
     * drops its stored items.
     */
    public void closeGui(Block b){
        // Both the key set and the viewer list are copied first: closeInventory fires
        // InventoryCloseEvent, and put then removes entries from openShelves, which would break a
        // live iteration.
        for(Inventory open : new ArrayList<Inventory>(openShelves.keySet())){
            if(b.equals(openShelves.get(open))){
                for(HumanEntity viewer : new ArrayList<HumanEntity>(open.getViewers())){
                    viewer.closeInventory();
                }
            }
        }
    }
    /**
     * Materials a shelf may hold; filled by allowMaterial in onEnable and checked on GUI close and
     * on hopper input.
     */
    ArrayList<Material> allowed = new ArrayList<Material>();
    /**
     * Saves a shelf GUI each time a viewer closes it: allowed stacks are kept, empty slots become
     * AIR placeholders so the list has one entry per slot, and other stacks go back to the player.
     * The shelf is added back to allBlocks so hoppers resume, and its location is written to
     * "Blocks" so it is reloaded after a restart.
     */
    @EventHandler
    public void put(InventoryCloseEvent event){
        //add to arr & file
        if(event.getInventory().getTitle().equalsIgnoreCase("Bookshelf") && openShelves.containsKey(event.getInventory())){
            List<ItemStack> items = new ArrayList<ItemStack>();
            boolean warned = false;
            Block b = openShelves.get(event.getInventory());
            if(!allBlocks.contains(b)){
                allBlocks.add(b);
            }
            ((Player)event.getPlayer()).playSound(b.getLocation(), Sound.BLOCK_CHEST_CLOSE, 0.2F, 2);
            for(ItemStack is : event.getInventory().getContents()){
                if(is != null){
                    if(allowed.contains(is.getType())){
                        items.add(is);
                    }else{
                        // Disallowed stacks go back into the player's inventory instead of being
                        // stored.
                        // What does not fit there drops at the shelf.
                        for(ItemStack left : event.getPlayer().getInventory().addItem(is).values()){
                            b.getWorld().dropItemNaturally(b.getLocation(), left);
                        }
                        warned = true;
                    }
                }else{
                  // Example: a 9-slot GUI with books in slots 0 and 4 saves a 9-entry list with
                  // AIR in the other seven places.
                  items.add(new ItemStack(Material.AIR, 1));
                }
            }
            if(warned){
                event.getPlayer().sendMessage(ChatColor.YELLOW + "[" + ChatColor.GOLD + "Bookshelf" + ChatColor.YELLOW + "]" + ChatColor.WHITE + ": " + ChatColor.ITALIC + "You can only store Books, Maps and Paper in a bookshelf!");
            }
            List<Location> blockLocations = new ArrayList<Location>();
            // The current location goes first, followed by every other previously saved one.
            blockLocations.add(b.getLocation());
            List<Location> savedBlocks = (List<Location>)getConfig().getList("Blocks");
            if(savedBlocks != null){
                for(Location c : savedBlocks){
                    if(!c.equals(b.getLocation())){
                        blockLocations.add(c);
                    }
                }
            }
            // The mapping is dropped before saving, so hoppers can use the shelf again on their
            // next run. It stays while another viewer still has the GUI open.
            if(event.getInventory().getViewers().size() < 2){
                openShelves.remove(event.getInventory());
            }
            // items is empty only when every slot held a non-null stack outside allowed; the key
            // is then cleared, but the location is still recorded.
            if(!items.isEmpty()){
                getConfig().set(b + ".data", items);
                getConfig().set("Blocks", blockLocations);
                saveConfig();
            }else{
                getConfig().set(b + ".data", null);
                getConfig().set("Blocks", blockLocations);
                saveConfig();
            }
        }
    }
    /**
     * Offers the same five subcommand names at every argument position, without filtering by what
     * was typed; for other commands it returns null.
     */
    public List<String> onTabComplete(CommandSender sender, Command cmd, String alias, String[] args){
		if(cmd.getName().equalsIgnoreCase("bookshelf")){
			List<String> toReturn = new ArrayList<String>();
			toReturn.add("hopper");
			toReturn.add("silkDrop");
			toReturn.add("autoBackup");
			toReturn.add("manualBackup");
			toReturn.add("size");
			return toReturn;
		}
		return null;
	}
}
