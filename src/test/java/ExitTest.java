/*
 * Three downs from Play reach Exit; FIRE must end the MIDlet, so the emulator drops it.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest
{
    @Test
    public void exitRowEndsTheMIDlet() throws Exception
    {
        ParkingHero game = Emulator.startAtMenu();
        Emulator.key(-2, -2, -2, -5);
        Emulator.waitUntil("MIDlet ended", () -> MIDletBridge.getCurrentMIDlet() != game);
    }
}
