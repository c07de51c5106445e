/*
 * Drives one running MIDlet's board by keys and pointer drags, then reads its private fields by
 * reflection to check cells, moves, level and screen. JUnit runs the tests by name, a to e, so
 * they share one board and one progress record. Test e therefore runs last, after d has opened
 * level 100. play turns each three-character move into a 20-pixel drag from the centre of that
 * cell.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Plays the board of one running MIDlet, reached from the main menu's Play.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BoardTest
{
    // Real solutions, one move a head cell: column, row, then R, L, U or D
    static final String LEVEL_1 = "00R 02U 04U 14U 24R 34R 32D 30D 10R 25L 15L 33D 43L 33L 40D 20R 30R 31U 12R 13U 12U 23L 34U 11U 22L 33U 44L 34L 41D 42D 24L 32D 12R 22R 32R";
    /**
     * Same format as LEVEL_1: a column digit, a row digit and a direction letter per move.
     */
    static final String LEVEL_100 = "00R 40D 50D 51D 52D 01R 02U 01U 12D 22L 30D 10R 20R 30R 31D 11R 12L 23U 34L 41D 21R 31R 32U 31U 22U 21U 02R 12R 35L 42D 22R 32R";
    static ParkingHero game;
    static BoardCanvas board;

    @BeforeClass
    public static void start() throws Exception
    {
        game = Emulator.startAtMenu();
        board = game.gameScreen;
        // Play starts the saved level, which is 1 on a fresh store.
        Emulator.choose(0);
        Emulator.waitFor(board);
    }

    static int[][] cells() throws Exception
    {
        // The board grid is indexed [column][row], as the drags and checks below use it.
        return (int[][]) Emulator.get(board, "board");
    }

    static int moves() throws Exception
    {
        return (Integer) Emulator.get(board, "moves");
    }

    static int screen() throws Exception
    {
        // screen is a static field of BoardCanvas. These tests read 4 while a level is in play and
        // 7 once it is finished.
        return (Integer) Emulator.get(BoardCanvas.class, "screen");
    }

    // A key pressed and released, then acted on by the board's next frames
    static void key(int keyCode) throws Exception
    {
        Emulator.key(keyCode);
        // keyHeld going false shows the board has acted on the key; settle then lets the resulting
        // paint finish.
        Emulator.waitUntil("key acted on", () -> !(Boolean) Emulator.get(board, "keyHeld"));
        Emulator.settle();
    }

    // Presses on a car's cell and drags it the given pixels along x or y
    static void drag(int col, int row, int dx, int dy) throws Exception
    {
        // The board starts at (18, 20) with 33-pixel cells, and +16 is the middle of a cell.
        // Column 0, row 2 is therefore (34, 102), the point test b presses.
        int x = 18 + col * 33 + 16;
        int y = 20 + row * 33 + 16;
        Emulator.drag(x, y, x + dx, y + dy);
    }

    static void play(String solution) throws Exception
    {
        for (String move : solution.split(" "))
        {
            // R gives dx +20, L gives -20, U gives dy -20 and D gives +20. For example, "02U"
            // drags from (34, 102) to (34, 82), past the 16-pixel threshold, so the car moves one
            // cell.
            int d = "RLUD".indexOf(move.charAt(2));
            drag(move.charAt(0) - '0', move.charAt(1) - '0', d == 0 ? 20 : d == 1 ? -20 : 0, d == 2 ? -20 : d == 3 ? 20 : 0);
        }
    }

    @Test
    public void a_keypadMovesTheCursorPicksAndSlidesACar() throws Exception
    {
        assertEquals(1, Emulator.get(board, "level"));
        // '6' moves the cursor right and -3 moves it left; '5' picks the car under the cursor.
        key('6');
        assertEquals(1, Emulator.get(board, "cursorX"));
        key(-3);
        assertEquals(0, Emulator.get(board, "cursorX"));
        key('5');
        assertTrue((Boolean) Emulator.get(board, "selected"));
        // With a car picked, -4 slides it one cell right: code 3 moves from [0][0] to [1][0].
        key(-4);
        assertEquals(3, cells()[1][0]);
        assertEquals(1, moves());
        // the car stops at the upright car in the fourth column, then at the wall
        key(-4);
        assertEquals(3, cells()[1][0]);
        // The first '4' slides the car back to column 0, and the second hits the wall. Moves
        // counts 2 because the blocked presses add nothing.
        key('4');
        key('4');
        assertEquals(3, cells()[0][0]);
        assertEquals(0, cells()[2][0]);
        assertEquals(2, moves());
    }

    @Test
    public void b_touchDragsACarOneCellOnlyPastSixteenPixels() throws Exception
    {
        board.setLevel(1);
        Emulator.display().pointerPressed(34, 102);
        // Dragged 14 pixels up, under the threshold, so the car stays put.
        Emulator.display().pointerDragged(34, 88);
        Emulator.settle();
        assertEquals(8, cells()[0][2]);
        // Now 22 pixels from the press, the two-cell car moves up one cell, with 8 above 9, and
        // row 3 empties.
        Emulator.display().pointerDragged(34, 80);
        Emulator.display().pointerReleased(34, 80);
        Emulator.settle();
        assertEquals(8, cells()[0][1]);
        assertEquals(9, cells()[0][2]);
        assertEquals(0, cells()[0][3]);
        assertEquals(1, moves());
    }

    @Test
    public void e_eachPieceSlidesOnItsAxisUntilAPieceOrAWall() throws Exception
    {
        String[] levels = (String[]) Emulator.get(board, "levels");
        String first = levels[0];
        // A 36-character custom board of six rows of six. setLevel(1) reads levels[0], and
        // restoring it at once leaves later uses of level 1 unchanged.
        levels[0] = "efg00h" + "00000i" + "ab00j0" + "cd00k0" + "0000l0" + "000000";
        board.setLevel(1);
        levels[0] = first;
        // Dragging against the left wall and then down is refused, so moves stays 0.
        drag(0, 0, -20, 0);
        drag(0, 0, 0, 20);
        assertEquals(0, moves());
        drag(0, 0, 20, 0);
        drag(1, 0, 20, 0);
        assertEquals(5, cells()[2][0]);
        drag(2, 0, 20, 0);
        assertEquals(5, cells()[2][0]);
        drag(5, 0, 0, -20);
        drag(5, 0, 0, 20);
        drag(5, 1, 0, 20);
        drag(5, 2, 0, 20);
        drag(5, 3, 0, 20);
        drag(5, 4, 0, 20);
        assertEquals(8, cells()[5][4]);
        assertEquals(9, cells()[5][5]);
        drag(4, 2, 0, -20);
        assertEquals(10, cells()[4][1]);
        drag(4, 1, 0, -20);
        assertEquals(10, cells()[4][1]);
        drag(0, 3, 20, 0);
        drag(1, 3, 20, 0);
        assertEquals(3, cells()[2][3]);
        drag(2, 3, 20, 0);
        assertEquals(3, cells()[2][3]);
        assertEquals(9, moves());
        // the red car is held by the truck; once it moves down, the red car reaches the edge
        drag(0, 2, 20, 0);
        drag(1, 2, 20, 0);
        drag(2, 2, 20, 0);
        assertEquals(1, cells()[2][2]);
        // The red car has not reached the edge yet, so the level is still in play.
        assertEquals(4, screen());
        drag(4, 1, 0, 20);
        drag(4, 2, 0, 20);
        drag(2, 2, 20, 0);
        assertEquals(4, screen());
        drag(3, 2, 20, 0);
        // One more cell right puts the red car at the edge, and the level is finished.
        assertEquals(7, screen());
        Emulator.waitUntil("next level", () -> screen() == 4);
        assertEquals(2, Emulator.get(board, "level"));
        // finishing a level below the best one reached locks nothing again
        assertEquals(2, new GameProgress().level);
        // This value of 100 comes from test d, which ran first and saved after finishing level
        // 100. save only raises unlockedCount, so reaching level 2 keeps it.
        assertEquals(100, new GameProgress().unlockedCount);
    }

    @Test
    public void c_levelOnePlayedToTheEndOpensLevelTwo() throws Exception
    {
        board.setLevel(1);
        play(LEVEL_1);
        assertEquals(7, screen());
        Emulator.waitUntil("level two on the board", () -> screen() == 4 && (Integer) Emulator.get(board, "level") == 2);
        // On a fresh store, finishing level 1 raises the saved count from 1 to 2.
        assertEquals(2, new GameProgress().unlockedCount);
        Emulator.key(-7);
        Emulator.waitFor(game.menu);
        Emulator.choose(1);
        // In the grid, -4 moves from level 1 to level 2 and -5 starts it, which works now that
        // level 2 is open.
        Emulator.key(-4, -5);
        Emulator.waitFor(board);
        assertEquals(2, Emulator.get(board, "level"));
        Emulator.key(-7);
        Emulator.waitFor(game.menu);
    }

    @Test
    public void d_levelHundredFinishedShowsTheCongratulationsUntilBack() throws Exception
    {
        // Set in memory only, so that level 100 can be chosen from the grid.
        game.progress.unlockedCount = 100;
        Emulator.choose(1);
        // -3 on the first cell wraps to the last, index 99, which is level 100.
        Emulator.key(-3, -5);
        Emulator.waitFor(board);
        assertEquals(100, Emulator.get(board, "level"));
        play(LEVEL_100);
        // There is no level after 100, so after half a second the board should still show the
        // finished screen at level 100.
        Thread.sleep(500);
        assertEquals(7, screen());
        assertEquals(100, Emulator.get(board, "level"));
        assertEquals(100, new GameProgress().unlockedCount);
        // The tap near the bottom-right corner is expected to act as Back and return to the menu.
        Emulator.tap(283, 230);
        Emulator.waitFor(game.menu);
        Emulator.choose(0);
        Emulator.waitFor(board);
    }
}
