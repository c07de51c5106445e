/*
 * One running MIDlet, with tests run in name order. The first turns sound off from the menu, then
 * checks the menu text, the freed music player and the "Digeebird" record. The second checks that
 * no player starts while sound is off, and that turning it on writes the record and starts the
 * music.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SoundTest
{
    static ParkingHero game;

    @BeforeClass
    public static void start() throws Exception
    {
        game = Emulator.startAtMenu();
    }

    static boolean record() throws Exception
    {
        // Passing false means the store must already exist, written by setSound or at start.
        RecordStore store = RecordStore.openRecordStore("Digeebird", false);
        return new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readBoolean();
    }

    @Test
    public void a_soundRowTurnsSoundOffKeepsItAndTheNextStartReadsItBack() throws Exception
    {
        Emulator.waitUntil("menu music", () -> game.players[2] != null);
        Emulator.choose(2);
        assertEquals("Sound Off", game.menu.items[2]);
        assertFalse(game.soundOn);
        assertNull(game.players[2]);
        assertFalse(record());
        // The flag is set back to true in memory, and the splash's showNotify is expected to read
        // false from the record again.
        game.soundOn = true;
        game.introScreen.showNotify();
        assertFalse(game.soundOn);
    }

    @Test
    public void b_withSoundOffNoPlayerStartsUntilItIsTurnedOn() throws Exception
    {
        // Two ups from the sound row reach Play.
        Emulator.key(-1, -1);
        Emulator.choose(0);
        Emulator.waitFor(game.gameScreen);
        // This is a car's cell on the board; pressing it plays nothing while sound is off.
        Emulator.tap(34, 102);
        Thread.sleep(300);
        assertNull(game.players[5]);
        Emulator.key(-7);
        Emulator.waitFor(game.menu);
        Thread.sleep(300);
        assertNull(game.players[2]);
        Emulator.choose(2);
        assertTrue(record());
        assertEquals("Sound On", game.menu.items[2]);
        assertNotNull(game.players[2]);
    }
}
