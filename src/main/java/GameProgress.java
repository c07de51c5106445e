import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

// The player's progress, kept in its own record store: the level to play next,
// and how many levels are open (levels 1 to unlockedCount).
class GameProgress
{
    static final String STORE = "ParkingHeroProgress";
    int level = 1;
    int unlockedCount = 1;

    public GameProgress()
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            if (store.getNumRecords() > 0)
            {
                DataInputStream dataIn = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                this.level = dataIn.readInt();
                this.unlockedCount = dataIn.readInt();
                dataIn.close();
            }
            store.closeRecordStore();
        }
        catch (Exception ignored) {}
    }

    public void save()
    {
        // A level once reached stays open, whatever level is played after it
        if (this.level > this.unlockedCount) {
            this.unlockedCount = Math.min(this.level, 100);
        }
        try
        {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            DataOutputStream dataOut = new DataOutputStream(byteOut);
            dataOut.writeInt(this.level);
            dataOut.writeInt(this.unlockedCount);
            byte[] record = byteOut.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(record, 0, record.length);
            }
            else {
                store.setRecord(1, record, 0, record.length);
            }
            store.closeRecordStore();
        }
        catch (Exception ignored) {}
    }
}
