/*
 * Tests the main menu and the level grid of one running MIDlet through keys, taps and swipes, in
 * name order. The helpers check the state that commandAction and fillMenu leave behind. The grid
 * shows 12 levels a page, and taps or FIRE on a locked level change only the selection.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Each test starts and ends on the main menu of one running MIDlet.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest
{
    static ParkingHero game;
    static MenuCanvas menu;

    @BeforeClass
    public static void start() throws Exception
    {
        game = Emulator.startAtMenu();
        menu = game.menu;
    }

    static void openLevelChoice() throws Exception
    {
        // choose presses down once from the current row, so the selection must be on Play
        // beforehand.
        Emulator.choose(1);
        assertTrue(game.levelSelectMode);
        assertEquals(10, game.gameState);
        assertEquals(100, menu.getItemCount());
        assertEquals(0, menu.getSelectedIndex());
    }

    static void backToMainMenu() throws Exception
    {
        // Right soft is Back in the grid and restores the four main rows.
        Emulator.key(-7);
        assertFalse(game.levelSelectMode);
        assertEquals(1, game.gameState);
        assertEquals(4, menu.getItemCount());
        assertEquals("Exit", menu.items[3]);
    }

    static void playedLevel(int level) throws Exception
    {
        Emulator.waitFor(game.gameScreen);
        assertEquals(level, Emulator.get(game.gameScreen, "level"));
        // -7 on the board leaves it and brings back the main rows with Play selected.
        Emulator.key(-7);
        Emulator.waitFor(menu);
        assertFalse(game.levelSelectMode);
        assertEquals(0, menu.getSelectedIndex());
    }

    @Test
    public void a_mainMenuRowsMoveWrapAndActOnFire() throws Exception
    {
        // Two downs reach the sound row, and FIRE turns sound off.
        Emulator.key(-2, -2);
        assertEquals(2, menu.getSelectedIndex());
        Emulator.key(-5);
        Emulator.waitUntil("third row acted", () -> "Sound Off".equals(menu.items[2]));
        assertFalse(game.soundOn);
        // With no downs, choose only presses FIRE on the still-selected sound row, which turns
        // sound back on.
        Emulator.choose(0);
        assertTrue(game.soundOn);
        // Up from row 2 goes to 1, then 0, then wraps to the last row, 3.
        Emulator.key(-1, -1, -1);
        assertEquals(3, menu.getSelectedIndex());
        Emulator.key(-2);
        assertEquals(0, menu.getSelectedIndex());
    }

    @Test
    public void b_tapOnPlayStartsTheBoardAtTheProgressLevel() throws Exception
    {
        // Five pixels below listTop is inside the first row, Play.
        Emulator.tap(150, menu.listTop + 5);
        Emulator.waitUntil("car driven out", () -> menu.inputEnabled);
        playedLevel(1);
    }

    @Test
    public void c_levelChoiceStartsOnlyOpenLevelsAndBackReturns() throws Exception
    {
        openLevelChoice();
        // Level 2 is still locked, so FIRE leaves the grid showing.
        Emulator.key(-4, -5);
        assertSame(menu, Emulator.current());
        assertTrue(game.levelSelectMode);
        backToMainMenu();
        openLevelChoice();
        // Left soft starts the selected cell, level 1.
        Emulator.key(-6);
        playedLevel(1);
    }

    @Test
    public void d_keysPageTheGridByTwelveAndWrap() throws Exception
    {
        openLevelChoice();
        // Eleven rights reach index 11, still on the first page of 12 (0 to 11). The twelfth right
        // moves to 12 and shifts the page.
        for (int i = 0; i < 11; i++) {
            Emulator.key(-4);
        }
        assertEquals(0, menu.windowStart);
        Emulator.key(-4);
        assertEquals(12, menu.getSelectedIndex());
        assertEquals(12, menu.windowStart);
        Emulator.key(-3);
        assertEquals(11, menu.getSelectedIndex());
        assertEquals(0, menu.windowStart);
        // down from the last row of a page goes to the top of the same column
        Emulator.key(-2);
        // Index 11 is in the page's last row, and down lands on index 3 at the top of that column.
        assertEquals(3, menu.getSelectedIndex());
        // Lefts go 2, 1, 0 and then wrap to 99. The last page holds only 96 to 99, and windowEnd,
        // 100, is one past its last cell.
        Emulator.key(-3, -3, -3, -3);
        assertEquals(99, menu.getSelectedIndex());
        assertEquals(96, menu.windowStart);
        assertEquals(100, menu.windowEnd);
        // Right from the last cell wraps back to the first page.
        Emulator.key(-4);
        assertEquals(0, menu.getSelectedIndex());
        assertEquals(0, menu.windowStart);
        backToMainMenu();
    }

    @Test
    public void e_swipesPageTheGridAndTapsStartOnlyOpenLevels() throws Exception
    {
        openLevelChoice();
        // A swipe left of 100 pixels pages forward by 12, and a swipe right pages back. Paging
        // back from page 0 wraps to 96, and paging forward from there wraps to 0.
        Emulator.drag(250, 100, 150, 100);
        assertEquals(12, menu.windowStart);
        Emulator.drag(100, 100, 200, 100);
        assertEquals(0, menu.windowStart);
        Emulator.drag(100, 100, 200, 100);
        assertEquals(96, menu.windowStart);
        Emulator.drag(250, 100, 150, 100);
        assertEquals(0, menu.windowStart);
        // level 3 (first row, third cell) is locked until the progress reaches it
        Emulator.tap(180, 30);
        // The tap selects level 3's cell even while it is locked.
        assertEquals(2, menu.getSelectedIndex());
        assertSame(menu, Emulator.current());
        // Raised in memory only, which is enough for the same tap to start level 3.
        game.progress.unlockedCount = 3;
        Emulator.tap(180, 30);
        playedLevel(3);
    }

    @Test
    public void f_tapsBelowTheRowsOrAboveBackDoNothingWrong() throws Exception
    {
        // below the last main-menu row: no row is chosen and the keys still move
        Emulator.tap(150, menu.listTop + 4 * menu.itemTextGap + 10);
        Emulator.key(-2);
        // The selection was still 0 after the tap, so one down gives 1.
        assertEquals(1, menu.getSelectedIndex());
        // Up returns to Play, so openLevelChoice's single down reaches Select Level.
        Emulator.key(-1);
        openLevelChoice();
        // in the blank margin right of the grid: no cell of the next row
        Emulator.tap(315, 30);
        assertEquals(0, menu.getSelectedIndex());
        // at the right edge just above the soft key bar of the grid: Back, not the selected level
        Emulator.tap(310, 210);
        assertSame(menu, Emulator.current());
        // The tap went to Back, and the main rows are showing again.
        assertFalse(game.levelSelectMode);
    }
}
