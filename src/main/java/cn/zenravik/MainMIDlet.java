/*
 * The start of the game. It creates the canvas once and shows it, and keeps in a record store what
 * outlives a run: the high scores and the saved game, read back when the MIDlet starts.
 */
package cn.zenravik;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class MainMIDlet extends MIDlet {
    private static final String STORE = "zenravik";

    public boolean soundEnabled;
    /**
     * The high scores, best first.
     */
    public int[] scores = new int[20];
    public int savedScore;
    public int savedLevel;
    public int savedLives;
    private GameCanvas canvas;

    protected void startApp() {
        if (canvas == null) {
            load();
            canvas = new GameCanvas(this);
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /**
     * Puts a score in its place among the high scores; one lower than all of them is dropped.
     */
    public void submitScore(int score) {
        for (int i = 0; i < scores.length; i++) {
            if (score > scores[i]) {
                System.arraycopy(scores, i, scores, i + 1, scores.length - i - 1);
                scores[i] = score;
                return;
            }
        }
    }

    /**
     * Writes the high scores and the saved game to the record store.
     */
    public void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < scores.length; i++) {
                out.writeInt(scores[i]);
            }
            out.writeInt(savedScore);
            out.writeInt(savedLevel);
            out.writeInt(savedLives);
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    private void load() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                for (int i = 0; i < scores.length; i++) {
                    scores[i] = in.readInt();
                }
                savedScore = in.readInt();
                savedLevel = in.readInt();
                savedLives = in.readInt();
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Stops the game thread and ends the MIDlet.
     */
    public void quit() {
        canvas.stop();
        notifyDestroyed();
    }
}
