/*
 * Keeps per-rider career data and per-level high scores in memory and saves them to two MIDP
 * record stores. For each rider it holds a row of progress ratings, which can only be set to
 * values at or above a base rating. It also holds bit-flags per level, whose total count maps to a
 * grade from 0 to 5. loadCareer and saveCareer move one rider's row and flag words to and from
 * record rider+1. loadHighScores and saveHighScores move the whole stats table as record 1, and
 * ints are stored as four little-endian bytes through intToBytes and readInt.
 */
package unnamed;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class CareerStore {
    
    /**
     * Columns 0 to 2 hold values and columns 3 to 5 hold their extras; setStat writes each pair
     * together.
     */
    private int[][] stats = new int[][]{
        {0, 0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 0}
    };
    /**
     * Indexed [rider][level]; each int holds up to 32 flags, and bit n is set once task n is
     * recorded.
     */
    private int[][] flags;
    /**
     * Minimum rating per rider (row) and trick (column). resetRider copies a row into progress,
     * and updateProgress rejects any value below it.
     */
    private int[][] baseRatings = new int[][]{
        {5, 5, 5, 3, 3, 5},
        {5, 3, 5, 4, 4, 5},
        {3, 5, 5, 5, 3, 5},
        {4, 5, 3, 5, 3, 5},
        {5, 3, 5, 5, 3, 5},
        {3, 5, 5, 5, 4, 4},
        {5, 3, 5, 3, 5, 4}
    };
    private int[][] progress;
    /**
     * Number of flag words per rider that countFlags scans; it is the levels count passed to the
     * constructor.
     */
    private int flagWords;
    /**
     * When set, loadCareer replaces rider 0's progress row with defaultProgress after every load.
     */
    private boolean useDefaults;
    private final int[] defaultProgress = new int[]{9, 9, 9, 9, 9, 9};
    
    public CareerStore(int levels, int riders, MenuScreen menu) {
        flags = new int[riders][levels];
        // progress has the same shape as baseRatings: 7 rows of 6.
        progress = new int[baseRatings.length][baseRatings[0].length];
        useDefaults = menu.cheatEnabled;
        flagWords = levels;
    }
    
    /**
     * slot must be 0 to 2 because the extra goes to slot+3. For example, setStat(2, 1, 500, 7)
     * stores 500 in stats[2][1] and 7 in stats[2][4].
     */
    public final void setStat(int track, int slot, int value, int extra) {
        stats[track][slot] = value;
        stats[track][slot + 3] = extra;
    }
    
    public final int getStat(int track, int slot) {
        return stats[track][slot];
    }
    
    public final int getStatExtra(int track, int slot) {
        return stats[track][slot + 3];
    }
    
    public final void setFlags(int rider, int level, int[] tasks) {
        for (int i = 0; i < tasks.length; i++) {
            flags[rider][level] |= 1 << tasks[i];
        }
    }
    
    /**
     * Counts the set bits in each of the rider's first flagWords words. At j = 31 the mask is the
     * sign bit, and the equality test still matches it.
     */
    public final int countFlags(int rider) {
        int total = 0;
        for (int i = 0; i < flagWords; i++) {
            int bit = 1 << 0;
            for (int j = 0; j < 32; j++) {
                if ((flags[rider][i] & bit) == bit) {
                    total++;
                }
                bit <<= 1;
            }
        }
        return total;
    }
    
    /**
     * Returns how many thresholds the flag count has reached. For example, 10 flags is at least 8
     * but below 14, giving 2; 28 or more gives 5.
     */
    public final int gradeFor(int rider) {
        int count = countFlags(rider);
        if (count < threshold(1)) {
            return 0;
        }
        if (count < threshold(2)) {
            return 1;
        }
        if (count < threshold(3)) {
            return 2;
        }
        if (count < threshold(4)) {
            return 3;
        }
        if (count < threshold(5)) {
            return 4;
        }
        return 5;
    }
    
    /**
     * These are cumulative flag counts for tiers 1 to 5. Any other tier gets a fixed fallback
     * value, which gradeFor never asks for.
     */
    public final int threshold(int tier) {
        if (tier == 1) {
            return 3;
        }
        if (tier == 2) {
            return 8;
        }
        if (tier == 3) {
            return 14;
        }
        if (tier == 4) {
            return 21;
        }
        if (tier == 5) {
            return 28;
        }
        return 0x29a;
    }
    
    public final boolean hasFlag(int rider, int level, int task) {
        int bit = 1 << task;
        return (flags[rider][level] & bit) == bit;
    }
    
    public final int[] getProgressRow(int rider) {
        return progress[rider];
    }
    
    public final int getProgress(int rider, int trick) {
        return progress[rider][trick];
    }
    
    /**
     * Keeps the value only if it is at least the rider's base rating for that trick. For example,
     * baseRatings[0][3] is 3, so updateProgress(0, 3, 2) returns false and leaves the entry
     * unchanged.
     */
    public final boolean updateProgress(int rider, int trick, int newValue) {
        if (newValue >= baseRatings[rider][trick]) {
            progress[rider][trick] = newValue;
            return true;
        }
        return false;
    }
    
    /**
     * Refills the row from baseRatings and clears the first levelCount flag words.
     */
    public final void resetRider(int rider, boolean persist) {
        // Copies the values element by element instead of sharing the baseRatings row, so later
        // updateProgress calls leave the base ratings untouched.
        for (int i = 0; i < progress[rider].length; i++) {
            progress[rider][i] = baseRatings[rider][i];
        }
        for (int i = 0; i < MenuScreen.levelCount; i++) {
            flags[rider][i] = 0;
        }
        if (persist) {
            saveCareer(rider);
        }
    }
    
    // Record layout: 6 progress bytes followed by one little-endian int per flag word
    public final void loadCareer(int rider) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("ShaunCareer", false);
            // Rider n is stored in record n+1.
            byte[] data = store.getRecord(rider + 1);
            // The six progress bytes are read unsigned (0 to 255). Each flag word then takes four
            // bytes, starting at offset 6.
            int offset = 0;
            for (int i = 0; i < 6; i++) {
                progress[rider][offset++] = data[i] & 0xff;
            }
            for (int i = 0; i < MenuScreen.levelCount; i++) {
                flags[rider][i] = readInt(data, offset);
                offset += 4;
            }
            store.closeRecordStore();
            store = null;
        } catch (RecordStoreNotFoundException ex) {
            // If the store or the record is missing, it is created from the current in-memory row
            // and flags, which stay zero until something sets them.
            saveCareer(rider);
        } catch (InvalidRecordIDException ex) {
            saveCareer(rider);
        } catch (Exception ex) {
            // Any other failure, such as a record shorter than the layout, is only printed.
            // Entries already read keep their new values.
            ex.printStackTrace();
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        if (useDefaults) {
            // This runs after every load, whichever rider was loaded. Row 0 then refers to the
            // defaultProgress array itself (all 9s).
            progress[0] = defaultProgress;
        }
    }
    
    public final void saveCareer(int rider) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("ShaunCareer", true);
            // The size is 6 bytes plus 4 per level; with 5 levels that is 26 bytes.
            byte[] data = new byte[6 + MenuScreen.levelCount * 4];
            int offset = 0;
            for (int i = 0; i < 6; i++) {
                // Only the low 8 bits of each progress value are stored, so loadCareer reads back
                // values 0 to 255.
                data[offset++] = (byte) progress[rider][i];
            }
            for (int i = 0; i < MenuScreen.levelCount; i++) {
                byte[] bytes = intToBytes(flags[rider][i]);
                data[offset++] = bytes[0];
                data[offset++] = bytes[1];
                data[offset++] = bytes[2];
                data[offset++] = bytes[3];
            }
            // A record whose size differs is overwritten. A missing one is appended, after empty
            // records that take the ids below rider+1.
            boolean addRecord = false;
            try {
                // Used only as an existence test: it throws InvalidRecordIDException when record
                // rider+1 is absent.
                store.getRecordSize(rider + 1);
            } catch (InvalidRecordIDException ex) {
                addRecord = true;
            }
            if (addRecord) {
                // Record ids are handed out in order, so the padding makes the data land on id
                // rider+1. In an empty store with rider 2, ids 1 and 2 get empty records and the
                // data gets id 3.
                while (store.getNextRecordID() < rider + 1) {
                    store.addRecord(null, 0, 0);
                }
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(rider + 1, data, 0, data.length);
            }
            store.closeRecordStore();
            store = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
    
    public final void loadHighScores() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("ShaunHighScores", false);
            // Record 1 holds levelCount rows of six ints, 24 bytes per level, in the order
            // saveHighScores writes them.
            byte[] data = store.getRecord(1);
            int offset = 0;
            for (int i = 0; i < MenuScreen.levelCount; i++) {
                for (int j = 0; j < 6; j++) {
                    stats[i][j] = readInt(data, offset);
                    offset += 4;
                }
            }
            store.closeRecordStore();
            store = null;
        } catch (RecordStoreNotFoundException ex) {
            // If the store is missing, it is created from the current stats table, which is all
            // zeros on first run.
            saveHighScores();
        } catch (Exception ex) {
            // suppressed
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
    
    public final void saveHighScores() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("ShaunHighScores", true);
            // levelCount * 2 * 3 * 4 is six four-byte ints per level, matching the nested loop
            // below.
            byte[] data = new byte[MenuScreen.levelCount * 2 * 3 * 4];
            int offset = 0;
            for (int i = 0; i < MenuScreen.levelCount; i++) {
                for (int j = 0; j < 6; j++) {
                    byte[] bytes = intToBytes(stats[i][j]);
                    data[offset++] = bytes[0];
                    data[offset++] = bytes[1];
                    data[offset++] = bytes[2];
                    data[offset++] = bytes[3];
                }
            }
            boolean addRecord = false;
            try {
                store.getRecordSize(1);
            } catch (InvalidRecordIDException ex) {
                addRecord = true;
            }
            if (addRecord) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
            store = null;
        } catch (Exception ex) {
            // suppressed
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Writes the least significant byte first, so 0x01020304 becomes 04, 03, 02, 01.
     */
    private byte[] intToBytes(int value) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) (value & 0xff);
        value >>>= 8;
        bytes[1] = (byte) (value & 0xff);
        value >>>= 8;
        bytes[2] = (byte) (value & 0xff);
        value >>>= 8;
        bytes[3] = (byte) (value & 0xff);
        return bytes;
    }
    
    /**
     * The inverse of intToBytes. Each byte is masked to 0 to 255 so sign extension cannot leak
     * into higher bits; bytes FF, 00, 00, 00 give 255.
     */
    private int readInt(byte[] data, int offset) {
        int v0 = data[offset++] & 0xff;
        int v1 = data[offset++] & 0xff;
        int v2 = data[offset++] & 0xff;
        return v0 + (v1 << 8) + (v2 << 16) + ((data[offset] & 0xff) << 24);
    }
}
