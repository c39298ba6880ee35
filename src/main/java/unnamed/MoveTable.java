package unnamed;

/**
 * The rider's moves, 0 to 21: manual and manual back, three take-offs, nine air tricks, rail slide
 * and back slide, four jump pieces and two falls.
 */
public final class MoveTable {
    
    // 1 scores, 2 is locked (a fall). The jump pieces 16 to 19 are never queued.
    private static int[] kinds = new int[]{
        1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
        0, 0, 0, 0, 2, 2
    };
    
    // Points of one move. The holds 0, 1, 14 and 15 pay their value for every 7 ticks held.
    private static int[] values = new int[]{
        10, 10, 20, 20, 20, 100, 100, 150, 150, 250, 200,
        300, 250, 300, 15, 15, 0, 0, 0, 0, 0, 0
    };
    
    // Indices into GameEngine.frameTable. -1, f shows f and launches a jump; -2 holds the frame
    // before it while the trick key stays down, -3 the frame two back while the manual lasts and
    // -4 the frame before it while the rail slide lasts.
    private static int[][] frames = new int[][]{
        {22, 23, -3, 22, 2},
        {24, 25, -3, 24, 2},
        {4, 19, 20, -1, 29},
        {2, 17, 18, -1, 5},
        {0, 13, 14, -1, 30},
        {5, 6, -2, 5},
        {31, 32, -2, 31},
        {7, 8, -2, 7},
        {33, 34, -2, 33},
        {35, 36, 37, 38, -2, 39, 40},
        {41, 42, 43, 44, -2, 45, 46},
        {47, 48, 49, 50, 51, -2, 52, 53},
        {54, 55, 56, 57, 58, -2, 59, 60},
        {61, 62, 63, 64, 65, -2, 66, 67},
        {73, 74, -4, 73},
        {75, 28, -4, 75},
        {}, {}, {}, {},
        {21, 21, 19, 19, 20, 20, 2, 2},
        {24, 24, 25, 25, 26, 26, 2, 2}
    };
    
    public static final int getKind(int move) {
        return kinds[move];
    }
    
    public static final int[] getFrames(int move) {
        return frames[move];
    }
    
    public static final int getValue(int move) {
        return values[move];
    }
    
    public static final String getTitle(int move) {
        return GameStrings.gestureNames[move];
    }
}
