import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class StartTest
{
    @Test
    public void theSplashWaitsForItsPromptThenATapShowsTheMainMenu() throws Exception
    {
        ParkingHero game = Emulator.start();
        // The device file sets a 320 × 240 screen.
        assertEquals(320, game.screenWidth);
        assertEquals(240, game.screenHeight);
        // the logo shows first: a tap does nothing until "Tap screen to continue" is drawn
        Emulator.tap(160, 120);
        assertSame(game.introScreen, Emulator.current());
        Emulator.waitUntil("splash prompt drawn", () -> game.readyScreen == 1);
        Emulator.tap(160, 120);
        Emulator.waitFor(game.menu);
        assertEquals(1, game.gameState);
        assertFalse(game.levelSelectMode);
        // Only the first four entries of items are compared, as the shown rows.
        assertEquals(Arrays.asList("Play", "Select Level", "Sound On", "Exit"), Arrays.asList(game.menu.items).subList(0, 4));
        assertNotNull(game.gameScreen);
        // first start: the settings record holds sound on, and no level past the first is open
        RecordStore store = RecordStore.openRecordStore("Digeebird", false);
        assertTrue(new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readBoolean());
        assertEquals(1, game.progress.level);
        assertEquals(1, game.progress.unlockedCount);
    }
}
