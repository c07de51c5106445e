/*
 * Starts the game once, shows the splash, and then routes the menu's commands to the board, the
 * level grid, the sound setting or exit. The splash's prompt must be drawn (finishFrame) before a
 * key (pressKey) leads to the main menu. fillMenu rebuilds the single menu as either the main rows
 * or the level grid, and sets gameState and levelSelectMode to match. commandAction reads the
 * selected row to decide what to do. The sound flag is written to the "Digeebird" store, and each
 * sound has its own Player slot in players, indexed by its number.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

// The MIDlet: creates the splash, the menu and the board once, and moves between them.
public class ParkingHero
    extends MIDlet
    implements CommandListener
{
    public int screenWidth;
    public int screenHeight;
    /**
     * The tests press -7 to leave the board and the grid, and -6 to start the selected level from
     * the grid.
     */
    public int leftSoftKey = -6;
    public int rightSoftKey = -7;
    // 1 main menu, 10 level choice
    public int gameState = 0;
    // true while the menu shows the grid of levels
    public boolean levelSelectMode = false;
    public GameProgress progress;
    public int currentLevel;
    public boolean soundOn = true;
    // the settings record ("Digeebird", record 1)
    public byte[] recordBytes;
    public MenuCanvas menu;
    public BoardCanvas gameScreen;
    public SplashCanvas introScreen;
    public TextCache resources = new TextCache();
    static int frameCount = 0;
    Display display;
    // the splash whose prompt has been drawn, so that a key may leave it
    int readyScreen = 0;
    Command selectCommand = new Command("Select", Command.OK, 1);
    Command backCommand = new Command("Back", Command.BACK, 1);
    /**
     * Indexed by sound number, so sounds up to 5 fit; a null slot means that sound is not playing.
     */
    Player[] players = new Player[6];

    public void startApp()
    {
        // startApp can run again after a pause, so the screens are built only on the first call.
        if (this.display != null) {
            return;
        }
        this.display = Display.getDisplay(this);
        this.progress = new GameProgress();
        this.currentLevel = this.progress.level;
        // The new object is not kept here, so its constructor must call setSplashCanvas before the
        // next line reads introScreen; new MenuCanvas below relies on setMenu in the same way.
        new SplashCanvas(this);
        // The splash canvas gives the screen size; the 320-pixel-wide test device yields 320 by
        // 240.
        this.screenWidth = this.introScreen.getWidth();
        this.screenHeight = this.introScreen.getHeight();
        new MenuCanvas("Parking Hero", this);
        this.menu.addCommand(this.selectCommand);
        this.menu.setCommandListener(this);
        this.gameScreen = new BoardCanvas(this);
        this.display.setCurrent(this.introScreen);
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
        for (int i = 0; i < this.players.length; i++) {
            stopSound(i);
        }
    }

    public void setSplashCanvas(SplashCanvas splash)
    {
        this.introScreen = splash;
    }

    public void setMenu(MenuCanvas menuCanvas)
    {
        this.menu = menuCanvas;
    }

    // Called at the top of every canvas's paint
    public static void frameTick()
    {
        frameCount++;
    }

    public void finishFrame(int screen)
    {
        this.readyScreen = screen;
    }

    public void pressKey(int screen)
    {
        // A key on a screen whose prompt is not yet drawn does nothing. So a tap on the logo is
        // ignored until the splash reports 1.
        if (this.readyScreen == screen) {
            showMenu();
        }
    }

    public void changeScreen(int state)
    {
        this.gameState = state;
    }

    public void showMenu()
    {
        fillMenu(false);
        this.display.setCurrent(this.menu);
    }

    // Refills the menu with the main rows, or with the levels 1 to 100 for the level choice
    void fillMenu(boolean levels)
    {
        this.levelSelectMode = levels;
        this.gameState = levels ? 10 : 1;
        // Resets the selection to the first row before the rows change. Both lists therefore start
        // on row 0, whether the new list holds 4 rows or 100.
        this.menu.setSelectedIndex(0, true);
        while (this.menu.getItemCount() > 0) {
            this.menu.removeItem(0);
        }
        if (levels)
        {
            for (int i = 1; i <= this.menu.itemTotal; i++) {
                this.menu.appendItem(String.valueOf(i));
            }
            // Back is only on the grid; the main rows remove it again, so pressing -7 there does
            // nothing.
            this.menu.addCommand(this.backCommand);
        }
        else
        {
            this.menu.appendItem("Play");
            this.menu.appendItem("Select Level");
            this.menu.appendItem(this.soundOn ? "Sound On" : "Sound Off");
            this.menu.appendItem("Exit");
            this.menu.removeCommand(this.backCommand);
        }
    }

    public void commandAction(Command command, Displayable displayable)
    {
        // In the grid, row i is level i + 1, so row 2 starts level 3. In the main menu, rows 0 to
        // 3 are Play, Select Level, Sound and Exit.
        int index = this.menu.getSelectedIndex();
        if (command == this.backCommand) {
            fillMenu(false);
        }
        else if (this.levelSelectMode) {
            startLevel(index + 1);
        }
        else if (index == 0) {
            // Play resumes the saved level, not currentLevel, so a level picked from the grid does
            // not change what Play starts.
            startLevel(this.progress.level);
        }
        else if (index == 1) {
            fillMenu(true);
        }
        else if (index == 2) {
            setSound(!this.soundOn);
        }
        else if (index == 3)
        {
            // Stops every player before the MIDlet is ended.
            destroyApp(true);
            notifyDestroyed();
        }
    }

    void startLevel(int level)
    {
        this.currentLevel = level;
        this.gameScreen.setLevel(level);
        this.display.setCurrent(this.gameScreen);
    }

    void setSound(boolean on)
    {
        this.soundOn = on;
        // Replaces only the text of row 2 rather than refilling the menu, so the selection stays
        // on the sound row.
        this.menu.items[2] = on ? "Sound On" : "Sound Off";
        // Any failure while writing the store is ignored, so the sound still toggles in memory.
        try
        {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            new DataOutputStream(byteOut).writeBoolean(on);
            this.recordBytes = byteOut.toByteArray();
            RecordStore store = RecordStore.openRecordStore("Digeebird", true);
            store.setRecord(1, this.recordBytes, 0, this.recordBytes.length);
            store.closeRecordStore();
        }
        catch (Exception ignored) {}
        // Turning sound on restarts the looping menu music at once. Turning it off stops only that
        // music.
        if (on) {
            playSound(2);
        }
        else {
            stopSound(2);
        }
    }

    // Sounds: 2 the menu music (loops), 3 a level finished, 5 a car held
    public void playSound(int sound)
    {
        if (!this.soundOn) {
            return;
        }
        // Closes any earlier player for this sound first, so a repeated sound starts again from
        // its beginning on a new player.
        stopSound(sound);
        try
        {
            // Sound n is read from /sound/n.mp3, so sound 3 comes from /sound/3.mp3.
            this.players[sound] = Manager.createPlayer(getClass().getResourceAsStream("/sound/" + sound + ".mp3"), "audio/mpeg");
            if (sound == 2) {
                // A loop count of -1 makes the menu music repeat until it is stopped.
                this.players[sound].setLoopCount(-1);
            }
            this.players[sound].start();
        }
        catch (Exception ignored) {}
    }

    public void stopSound(int sound)
    {
        if (this.players[sound] == null) {
            return;
        }
        try
        {
            this.players[sound].stop();
            this.players[sound].close();
        }
        catch (Exception ignored) {}
        // The slot is cleared even if stop or close threw. The next playSound then builds a fresh
        // player, and the tests can see null.
        this.players[sound] = null;
    }
}
