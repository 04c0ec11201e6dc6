package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Persistent storage for bookmarks, backed by RMS.
 */
public final class BookmarkStore {

    /** The RMS record store */
    private static RecordStore recordStore;

    /** All bookmarks held in memory */
    private static Vector bookmarks = new Vector();

    /**
     * Updates or creates a bookmark for the given file path.
     * If the file already has a bookmark it will be overwritten.
     */
    public static void setBookmark(String filePath, int charPos, int pixOffset, int wordPos) {
        // Paths are compared with equals, so each path keeps at most one bookmark.
        int i = 0;
        while (i < bookmarks.size()) {
            final Bookmark h1;
            if ((h1 = (Bookmark) bookmarks.elementAt(i)).filePath.equals(filePath)) {
                h1.charPos = charPos;
                h1.pixOffset   = pixOffset;
                h1.wordPos = wordPos;
                return;
            } else {
                i++;
            }
        }
        final Bookmark h2 = new Bookmark();
        h2.filePath     = filePath;
        h2.charPos     = charPos;
        h2.pixOffset  = pixOffset;
        h2.wordPos = wordPos;
        bookmarks.addElement(h2);
    }

    /**
     * Returns a 3-element array [charPos, pixOffset, wordPos] from the
     * bookmark matching {@code filePath}, or {-666, 0, 0} if not found.
     */
    public static int[] getBookmark(String filePath) {
        final int[] result = new int[3];
        // -666 in the first slot marks "no bookmark", and the other two slots stay 0. Callers must
        // test for this value.
        result[0] = -666;
        for (int i = 0; i < bookmarks.size(); i++) {
            final Bookmark h2;
            if ((h2 = (Bookmark) bookmarks.elementAt(i)).filePath.equals(filePath)) {
                result[0] = h2.charPos;
                result[1] = h2.pixOffset;
                result[2] = h2.wordPos;
                break;
            }
        }
        return result;
    }

    /**
     * Serialises all in-memory bookmarks to the RMS store.
     * The store is deleted first so stale records are cleaned up.
     */
    public static void persistBookmarks() {
        try {
            // Deleting the whole store first means records from a previous save never mix with the
            // new ones. A failed delete, such as when no store exists yet, is ignored.
            RecordStore.deleteRecordStore("aNMPWR_bkmrk");
        } catch (RecordStoreException rse) {}
        try {
            recordStore = RecordStore.openRecordStore("aNMPWR_bkmrk", true);
            for (int i = 0; i < bookmarks.size(); i++) {
                try {
                    final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    final DataOutputStream dos = new DataOutputStream(baos);
                    // Record layout is UTF path, then charPos, pixOffset and wordPos as ints.
                    // loadBookmarks reads them in the same order.
                    dos.writeUTF(((Bookmark) bookmarks.elementAt(i)).filePath);
                    dos.writeInt(((Bookmark) bookmarks.elementAt(i)).charPos);
                    dos.writeInt(((Bookmark) bookmarks.elementAt(i)).pixOffset);
                    dos.writeInt(((Bookmark) bookmarks.elementAt(i)).wordPos);
                    final byte[] data;
                    // A bookmark that fails to serialise or add is skipped silently, and the rest
                    // are still written.
                    recordStore.addRecord(data = baos.toByteArray(), 0, data.length);
                } catch (Exception e) {}
            }
            recordStore.closeRecordStore();
        } catch (Exception e) {}
    }

    /**
     * Loads all persisted bookmarks from the RMS store into memory.
     */
    public static void loadBookmarks() {
        // Memory is cleared before reading, so a failed open leaves no bookmarks rather than stale
        // ones.
        bookmarks.removeAllElements();
        try {
            recordStore = RecordStore.openRecordStore("aNMPWR_bkmrk", true);
            try {
                final RecordEnumeration recordEnumeration = recordStore.enumerateRecords(null, null, true);
                while (recordEnumeration.hasNextElement()) {
                    final DataInputStream dis = new DataInputStream(
                            new ByteArrayInputStream(recordStore.getRecord(recordEnumeration.nextRecordId())));
                    final Bookmark h1;
                    (h1 = new Bookmark()).filePath     = dis.readUTF();
                    h1.charPos     = dis.readInt();
                    h1.pixOffset  = dis.readInt();
                    h1.wordPos = dis.readInt();
                    bookmarks.addElement(h1);
                }
            } catch (Exception enumErr) {}
            recordStore.closeRecordStore();
        } catch (RecordStoreNotFoundException rsnfe) {
        } catch (RecordStoreException rse) {
        }
    }
}
