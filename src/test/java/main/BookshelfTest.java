package main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.stream.IntStream;

import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives the plug-in through the stand-in server's own lines, as a user types them. */
class BookshelfTest {
    /**
     * JUnit gives each test a new empty folder, so the Bookshelf data folder, config.yml and
     * backUps always start empty.
     */
    @TempDir
    File plugins;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private Server server;

    @BeforeEach
    void start() throws Exception {
        // The constructor enables the plug-in at once, so each test gets a fresh instance. The
        // printed enabled line is dropped by the next reset in run.
        server = new Server(plugins, new PrintStream(output, true));
    }

    private String run(String... lines) {
        // Without this reset, output from earlier lines could satisfy a later contains check.
        output.reset();
        for (String line : lines) {
            server.run(line);
        }
        return output.toString();
    }

    private void assertPrints(String expected, String... lines) {
        String printed = run(lines);
        assertTrue(printed.contains(expected), printed);
    }

    private String file(String name) throws IOException {
        return new String(Files.readAllBytes(new File(plugins, "Bookshelf/" + name).toPath()), StandardCharsets.UTF_8);
    }

    private String[] backups() {
        return new File(plugins, "Bookshelf/backUps").list();
    }

    /** A shelf at 0 64 0 whose GUI was opened, given the lines and closed. */
    private void shelf(String... puts) {
        // The close fires the inventory close event, and only after it do the shelf's stacks
        // appear in config.yml, as the closing test checks.
        run("place 0 64 0 bookshelf", "click 0 64 0");
        run(puts);
        run("close");
    }

    @Test
    void commandListsSubcommandsToAnOpAndRefusesOthers() {
        assertPrints("- /Bookshelf manualBackup", "/bookshelf");
        assertPrints("You do not have permissions", "deop", "/bookshelf size 18");
        assertFalse(new File(plugins, "Bookshelf/config.yml").exists());
    }

    @Test
    void sizeStoresMultiplesOfNineAndAnswersTheRest() throws IOException {
        // Messages to the console sender come back prefixed with "console: " and with colour codes
        // removed.
        assertPrints("console: [Bookshelf]: Succesfully changed the size to: 18", "console /bookshelf size 18");
        assertPrints("opened Bookshelf (18 slots)", "place 0 64 0 bookshelf", "click 0 64 0");
        assertPrints("must be divisible by 9", "/bookshelf size 20");
        assertPrints("must be at least 9 and max 54", "/bookshelf size 63");
        assertPrints("Please specify a size", "/bookshelf size");
        assertTrue(file("config.yml").contains("Size: 18"));
    }

    /**
     * Ten stacks sit in an 18-slot shelf. After the size drops to 9, the GUI must still open at 18
     * slots, so the stack in slot 9 is not lost.
     */
    @Test
    void aLoweredSizeStillOpensEveryStoredStack() {
        run("/bookshelf size 18");
        shelf(IntStream.range(0, 10).mapToObj(slot -> "put " + slot + " map 1").toArray(String[]::new));
        assertPrints("opened Bookshelf (18 slots): 0=MAP x1, 1=MAP x1, 2=MAP x1, 3=MAP x1, 4=MAP x1, 5=MAP x1, 6=MAP x1, 7=MAP x1, 8=MAP x1, 9=MAP x1",
                "/bookshelf size 9", "click 0 64 0");
    }

    @Test
    void silkDropDropsOneShelfItemOutsideCreative() {
        shelf("put 0 book 3");
        assertPrints("Enabled silkDrop", "/bookshelf silkDrop");
        String drops = run("break 0 64 0");
        assertTrue(drops.contains("dropped BOOKSHELF x1 at 0 64 0") && drops.contains("dropped BOOK x3"), drops);
        // An empty shelf placed and broken in creative mode must print no drop at all, not even
        // the shelf item.
        String creative = run("gamemode creative", "place 0 64 0 bookshelf", "break 0 64 0");
        assertFalse(creative.contains("dropped"), creative);
        assertPrints("Disabled silkDrop", "/bookshelf silkDrop");
    }

    @Test
    void hopperAboveFeedsAShelfAndHopperBelowDrainsIt() {
        assertPrints("Enabled hopper", "/bookshelf hopper");
        // Two ticks are enough for the hopper above to empty its 3 books into the shelf. A hopper
        // placed below then pulls them out.
        run("place 0 64 0 bookshelf", "place 0 65 0 hopper", "fill 0 65 0 book 3", "tick 2");
        assertPrints("Hopper (5 slots): empty", "look 0 65 0");
        run("place 0 63 0 hopper", "tick 2");
        assertPrints("Hopper (5 slots): 0=BOOK x3", "look 0 63 0");
        run("break 0 64 0", "fill 0 65 0 paper 1", "tick 2");
        assertPrints("Hopper (5 slots): 0=PAPER x1", "look 0 65 0");
    }

    /**
     * Slot 0 is empty, so the first real stack is PAPER x2 in slot 1. It reaches the lower
     * hopper's slot 0 only once the GUI is closed.
     */
    @Test
    void hoppersWaitWhileOffOrTheGuiIsOpenAndDrainTheFirstRealStack() {
        shelf("put 1 paper 2", "put 2 book 1");
        run("place 0 65 0 hopper", "fill 0 65 0 book 5", "place 0 63 0 hopper", "tick 4");
        assertPrints("0=BOOK x5", "look 0 65 0");
        run("/bookshelf hopper", "click 0 64 0", "tick 4");
        assertPrints("0=BOOK x5", "look 0 65 0");
        assertPrints("Hopper (5 slots): empty", "look 0 63 0");
        run("close", "tick 2");
        assertPrints("Hopper (5 slots): 0=PAPER x2", "look 0 63 0");
    }

    @Test
    void aFullShelfAndADisallowedItemStayInTheHopperAbove() {
        run("/bookshelf hopper");
        // Nine maps fill the default 9-slot shelf, so the book waits until the size is raised to
        // 18. Stone is refused even when there is room.
        shelf(IntStream.range(0, 9).mapToObj(slot -> "put " + slot + " map 1").toArray(String[]::new));
        run("place 0 65 0 hopper", "fill 0 65 0 book 1", "tick 2");
        assertPrints("0=BOOK x1", "look 0 65 0");
        run("/bookshelf size 18", "tick 2");
        assertPrints("Hopper (5 slots): empty", "look 0 65 0");
        run("fill 0 65 0 stone 1", "tick 2");
        assertPrints("0=STONE x1", "look 0 65 0");
    }

    @Test
    void autoBackupCopiesConfigAtAStartOnlyWhileOn() throws IOException {
        // With autoBackup off, a reload copies nothing. Once it is on, the next reload leaves one
        // copy whose contents equal config.yml.
        run("/bookshelf size 9", "reload");
        assertEquals(0, backups().length);
        assertPrints("Enabled backup", "/bookshelf autoBackup");
        run("reload");
        assertEquals(1, backups().length);
        assertEquals(file("config.yml"), file("backUps/" + backups()[0]));
    }

    @Test
    void manualBackupCopiesConfigAtOnce() throws IOException {
        assertPrints("Too many arguments!", "/bookshelf manualBackup now");
        run("/bookshelf size 27", "/bookshelf manualBackup");
        assertEquals(1, backups().length);
        assertEquals(file("config.yml"), file("backUps/" + backups()[0]));
    }

    @Test
    void tabOffersTheFiveSubcommands() {
        assertEquals("[hopper, silkDrop, autoBackup, manualBackup, size]", run("tab /bookshelf s").trim());
    }

    @Test
    void rightClickOpensWhatTheShelfHoldsUnlessSneaking() {
        // The book put in slot 4 is shown in slot 0 when the shelf is reopened, so stored stacks
        // come back packed from the start.
        shelf("put 4 book 3");
        assertPrints("opened Bookshelf (9 slots): 0=BOOK x3", "click 0 64 0");
        run("close");
        assertFalse(run("sneak on", "click 0 64 0").contains("opened"));
    }

    @Test
    void closingKeepsBooksMapsAndPaperAndGivesTheRestBack() throws IOException {
        run("place 0 64 0 bookshelf", "click 0 64 0", "put 0 book 1", "put 1 stone 1");
        assertPrints("You can only store Books, Maps and Paper", "close");
        assertPrints("Inventory (36 slots): 0=STONE x1", "inventory");
        String config = file("config.yml");
        assertTrue(config.startsWith("world 0 64 0 BOOKSHELF.data:\n- !item 'BOOK x1'\n") && config.contains("Blocks:\n- !location 'world 0 64 0'"), config);
        // This counts "AIR x1" in the file. split with limit -1 keeps trailing empty pieces, so
        // the number of pieces minus one equals the number of matches.
        assertEquals(7, config.split("AIR x1", -1).length - 1);
    }

    @Test
    void breakingAShelfDropsWhatItHeldAndForgetsIt() throws IOException {
        shelf("put 0 book 3");
        // Paper added while the GUI is open must be dropped along with the stored books.
        String drops = run("click 0 64 0", "put 1 paper 1", "break 0 64 0");
        assertTrue(drops.contains("dropped BOOK x3 at 0 64 0") && drops.contains("dropped PAPER x1"), drops);
        assertPrints("Inventory (36 slots): empty", "take 0", "inventory");
        assertFalse(file("config.yml").contains("world 0 64 0"));
        assertPrints("opened Bookshelf (9 slots): empty", "place 0 64 0 bookshelf", "click 0 64 0");
    }

    @Test
    void explosionsOfEitherKindDropWhatAShelfHeld() throws IOException {
        // "explode" fires an entity explosion and "blast" fires a block explosion. Each round
        // places a new shelf, because the last one became AIR.
        for (String explosion : new String[] {"explode", "blast"}) {
            shelf("put 0 paper 2");
            assertPrints("dropped PAPER x2 at 0 64 0", explosion + " 0 64 0");
            assertFalse(file("config.yml").contains("world 0 64 0 BOOKSHELF.data"));
        }
    }

    @Test
    void pistonsCannotMoveAShelf() {
        run("place 0 64 0 bookshelf", "place 1 64 0 stone");
        // A piston must be stopped in both directions for a shelf, while a stone block beside it
        // still moves.
        assertPrints("the piston was stopped", "push 0 64 0");
        assertPrints("the piston was stopped", "pull 0 64 0");
        assertPrints("the piston moved the block", "push 1 64 0");
    }

    @Test
    void afterReloadASavedShelfIsPolledAgainAndSettingsStay() {
        shelf("put 0 book 3");
        // Hopper mode is turned on only after the reload, so the new instance must have read the
        // saved shelf back in order to poll it.
        run("place 0 63 0 hopper", "/bookshelf size 18", "reload", "/bookshelf hopper", "tick 2");
        assertPrints("0=BOOK x3", "look 0 63 0");
        assertPrints("opened Bookshelf (18 slots)", "click 0 64 0");
        // Reloading with the GUI still open and then closing it must not make the new instance
        // throw.
        assertFalse(run("reload", "close").contains("internal error"));
    }
}
