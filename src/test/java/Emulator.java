import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts the real MIDlet in MicroEmulator's headless mode, in this JVM, and gives it keys and
// pointer events through the emulator's display, which queues them with the paints.
class Emulator
{
    static ParkingHero game;

    static ParkingHero start() throws Exception
    {
        // The system class loader runs the MIDlet as this test's own ParkingHero class, so the
        // cast below and the field reads work.
        Headless.main(new String[] { "--usesystemclassloader", "--device", "device/parkinghero.xml", "ParkingHero" });
        game = (ParkingHero) MIDletBridge.getCurrentMIDlet();
        waitFor(game.introScreen);
        return game;
    }

    // Starts the MIDlet and leaves the splash for the main menu
    static ParkingHero startAtMenu() throws Exception
    {
        start();
        // Keys sent before the prompt is drawn are ignored.
        waitUntil("splash prompt drawn", () -> game.readyScreen == 1);
        key(-5);
        waitFor(game.menu);
        return game;
    }

    static Displayable current()
    {
        return Display.getDisplay(game).getCurrent();
    }

    static void waitFor(Displayable screen) throws Exception
    {
        // Being current is not enough: isShown stays false until the screen is actually on the
        // display.
        waitUntil("shown: " + screen, () -> current() == screen && screen.isShown());
    }

    static void waitUntil(String what, Condition condition) throws Exception
    {
        // Polls every 20 ms and fails after 5 seconds.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.holds())
        {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out: " + what);
            }
            Thread.sleep(20);
        }
    }

    static DisplayAccess display()
    {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    // Waits until the display has handled every event queued before this call
    static void settle() throws Exception
    {
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(game).callSerially(done::countDown);
        if (!done.await(5, TimeUnit.SECONDS)) {
            throw new AssertionError("display did not settle");
        }
    }

    static void key(int... keyCodes) throws Exception
    {
        for (int keyCode : keyCodes)
        {
            display().keyPressed(keyCode);
            display().keyReleased(keyCode);
        }
        settle();
    }

    static void tap(int x, int y) throws Exception
    {
        drag(x, y, x, y);
    }

    static void drag(int x, int y, int toX, int toY) throws Exception
    {
        display().pointerPressed(x, y);
        // A tap sends no drag event, only a press and a release at one point.
        if (toX != x || toY != y) {
            display().pointerDragged(toX, toY);
        }
        display().pointerReleased(toX, toY);
        settle();
    }

    // Chooses a row of the main menu as the player does: keys down to it from the top, FIRE, and the car drives out
    static void choose(int row) throws Exception
    {
        for (int i = 0; i < row; i++) {
            key(-2);
        }
        key(-5);
        // The menu takes no input while its car drives out, so the next keys wait for it.
        waitUntil("car driven out", () -> game.menu.inputEnabled);
        settle();
    }

    static Object get(Object target, String name) throws Exception
    {
        // A Class target reads a static field. Only fields declared on that exact class are found,
        // not inherited ones.
        Field field = (target instanceof Class ? (Class<?>) target : target.getClass()).getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    interface Condition
    {
        boolean holds() throws Exception;
    }
}
