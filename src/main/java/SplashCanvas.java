/*
 * Splash screen canvas. On each show it makes sure the "Digeebird" record store holds a sound
 * setting (writing true the first time), then loads that setting into the game. It also starts a
 * one-shot background thread that waits 1.5 seconds and then switches painting from a centred logo
 * on white to the splash image with a prompt bar. Any key press or pointer release calls the
 * game's pressKey(1), and hiding the canvas calls changeScreen(1).
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

class SplashCanvas
    extends Canvas
    implements Runnable
{
    private ParkingHero game = null;
    /**
     * A Java Thread can be started only once, so showNotify guards the start with threadStarted
     * and isAlive.
     */
    Thread thread = new Thread(this);
    boolean threadStarted = false;
    Image buttonImage = null;
    Image splashImage = null;
    Image logoImage = null;
    int textX = 17;
    int tapTextX = 105;
    int pressKeyTextX = 110;
    int textOffset = 16;
    int gapY = 150;
    int barHeight = 20;
    /**
     * Stays false until run finishes its first sleep; paint uses it to choose between the logo and
     * the splash image.
     */
    boolean splashReady;

    public SplashCanvas(ParkingHero parent)
    {
        this.game = parent;
        this.game.setSplashCanvas(this);
    }

    /**
     * Needs both press and motion support, so a device with taps but no drag reporting still gets
     * the "Press any key" prompt.
     */
    public boolean supportsPointerEvents()
    {
        if ((hasPointerEvents()) && (hasPointerMotionEvents())) {
            return true;
        }
        return false;
    }

    public void pointerReleased(int x, int y)
    {
        // The y coordinate is passed as a key code, but keyPressed ignores its argument, so any
        // release acts as a key press.
        keyPressed(y);
    }

    public void showNotify()
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore("Digeebird", true);
            // Create the settings record with its default value on first launch
            if (store.getNumRecords() == 0)
            {
                ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                DataOutputStream dataOut = new DataOutputStream(byteOut);
                try
                {
                    // The record holds a single boolean, the sound-on flag, which starts as true.
                    dataOut.writeBoolean(true);
                }
                catch (Exception ignored) {}
                this.game.recordBytes = byteOut.toByteArray();
                store.addRecord(this.game.recordBytes, 0, this.game.recordBytes.length);
                try
                {
                    byteOut.flush();
                    byteOut.close();
                }
                catch (Exception ignored) {}
            }
            store.closeRecordStore();
        }
        catch (Exception ignored) {}
        try
        {
            RecordStore store = RecordStore.openRecordStore("Digeebird", true);
            // Record IDs in a new store begin at 1, so this reads the record written above.
            byte[] record = store.getRecord(1);
            ByteArrayInputStream byteIn = new ByteArrayInputStream(record);
            DataInputStream dataIn = new DataInputStream(byteIn);
            try
            {
                // If the read fails, soundOn keeps whatever value it already had.
                this.game.soundOn = dataIn.readBoolean();
            }
            catch (Exception ignored) {}
            dataIn.close();

            store.closeRecordStore();
        }
        catch (Exception ignored) {}
        // threadStarted is set inside run, so isAlive covers the gap between start() and run
        // beginning; later shows never restart the thread.
        if ((!this.threadStarted) && (!this.thread.isAlive())) {
            this.thread.start();
        }
    }

    public void hideNotify()
    {
        this.game.changeScreen(1);
    }

    public void run()
    {
        this.threadStarted = true;
        try
        {
            Thread.sleep(1500L);
        }
        catch (InterruptedException ignored) {}
        this.splashReady = true;
        repaint();
        try
        {
            // Nothing follows this wait, so the thread simply ends after it.
            Thread.sleep(3000L);
        }
        catch (InterruptedException ignored) {}
    }

    public void paint(Graphics g)
    {
        ParkingHero.frameTick();
        try
        {
            // All three images reload if any one is null; clearImages nulls two of them, so the
            // next paint reloads the full set.
            if ((this.splashImage == null) || (this.logoImage == null) || (this.buttonImage == null))
            {
                this.splashImage = Image.createImage("/splash.jpg");
                this.buttonImage = Image.createImage("/selectbtn.png");
                this.logoImage = Image.createImage("/logo.jpg");
            }
            if (this.splashReady)
            {
                g.drawImage(this.splashImage, 0, 0, 20);
                g.setColor(0, 0, 0);
                // With barHeight 20 and textOffset 16, the bar starts 20 px above the bottom edge
                // and the text top sits 4 px below the bar's top.
                g.fillRect(0, this.game.screenHeight - this.barHeight, this.game.screenWidth, this.barHeight);

                if (supportsPointerEvents()) {
                    TextRenderer.drawText(g, "Tap screen to continue ", this.tapTextX, this.game.screenHeight - this.textOffset, 20, this.game.resources.fontSize, 4);
                }
                else {
                    TextRenderer.drawText(g, "Press any key ", this.pressKeyTextX, this.game.screenHeight - this.textOffset, 20, this.game.resources.fontSize, 4);
                }

                this.game.finishFrame(1);
            }
            else
            {
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, getWidth(), getHeight());
                g.drawImage(this.logoImage, this.game.screenWidth / 2, this.game.screenHeight / 2, 3);
            }
        }
        catch (IOException e) {
            // Reached when an image resource cannot be loaded, so something is still drawn.
            g.drawString("This is splash Screen", 0, getHeight() / 2, 20);
        }
    }

    public void clearImages()
    {
        this.splashImage = null;
        this.logoImage = null;
    }

    public void keyPressed(int keyCode)
    {
        // The key code is ignored, so every key has the same effect.
        this.game.pressKey(1);
    }
}
