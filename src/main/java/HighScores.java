/*
 * Keeps five name and score pairs in static arrays, writes them to a data stream and reads them
 * back, and can reset them to default entries.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/* ── Scoreboard: five name/score pairs ─────────────────────────────────── */
public final class HighScores {

    public static int[] scores = new int[5];
    public static String[] names = new String[5];
    public static String playerName;

    private static int saveVersion = 0;

    /**
     * Reads the layout that save writes: one int, then five pairs of UTF name and int score in
     * slot order.
     */
    public static void load(DataInputStream ds) throws IOException {
        saveVersion = ds.readInt();
        for (int i = 0; i < 5; i++) {
            names[i] = ds.readUTF();
            scores[i] = ds.readInt();
        }
    }

    public static void save(DataOutputStream dos) throws IOException {
        dos.writeInt(saveVersion);
        for (int i = 0; i < 5; i++) {
            dos.writeUTF(names[i]);
            dos.writeInt(scores[i]);
        }
    }

    public static void reset() {
        for (int i = 0; i < 5; i++) {
            // Slot 0 gets 50, down to 10 in slot 4; each name is playerName plus the slot number
            // counted from 1.
            scores[i] = (5 - i) * 10;
            names[i] = playerName + " " + (i + 1);
        }
    }
}
