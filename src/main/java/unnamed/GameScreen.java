/*
 * Runs one timed level: a staged asset loader, a frame loop that packs held keys for GameEngine, a
 * pseudo-3D lane drawn from precomputed depth tables, and a pause menu driven by prefixed text
 * lines. loadLevel must run before setRider and startGame, since both use the engine it creates;
 * mode, level, rider sheet, level images and tasks must be set before startGame, because
 * resetLevel and the first drawn frames read them. setPath filters the per-level packed event
 * words into eventData. drawScene feeds them one per segment into the 32-slot sceneItems ring,
 * tests them against the player's position and height, and draws them far to near. Once state
 * reaches 3, which isPlaying reports, results are read through getSolvedTasks, getScore and the
 * combo and balloon getters. Wave sprites are rebuilt at load time from a packed resource into
 * in-memory PNG images.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends DefaultGameScreen {
   /**
    * Layout kept from loadLevel; drawWorld reads the energy bar origin, offset and length from it
    * on every frame, so it must stay valid after loading.
    */
   private ScreenLayout levelData;
   /**
    * Loading stage. startGame sets 0 and renderFrame bumps it to 1. loadNextAssets advances 1
    * through 8, one group per processed frame, and drawLoading sets 9 once it sees 8. Play and the
    * pause menu only run at 9.
    */
   private int stage;
   /**
    * Holds the time of the last tick that onTick accepted, not a pointer position; onTick compares
    * each new time against it.
    */
   private int lastPointerY;
   private Font font;
   /**
    * Score last painted by drawScore; setting -1 makes the nine digits repaint on the next frame,
    * since a real score never equals it here.
    */
   private int cachedScore;
   /**
    * Play state: 0 while the clock runs, 1 while the ride slows after the clock hits zero, 2 while
    * the pause menu shows, 3 once the round has ended. savedState keeps 0 or 1 so that resuming
    * returns to it.
    */
   private int state;
   private int savedState;
   private int mode;
   private int level;
   /**
    * Frames left on the clock, counted down once per processed frame in state 0;
    * drawTimerAndMessage shows timeLeft / 7 seconds, so the reset value 1260 reads 3:00.
    */
   private int timeLeft;
   /**
    * In state 0 this copies the engine's lean each frame; in state 1 it falls by 2 per frame to 0.
    * It scales both the scroll speed and how many wave columns drawScene draws.
    */
   private int fadeTimer;
   private boolean hurt;
   /**
    * Counts of high passes over type 6 and type 5 items; goals 14 and 20 need at least 4 and 3 of
    * them.
    */
   private int missCount;
   private int pipeCount;
   /**
    * Red, yellow and green balloon counts for item types 14, 15 and 16. resetLevel zeroes them
    * only in mode 2, and the HUD shows each as one digit.
    */
   private int[] balloonCounts = new int[3];
   private int[] ratings;
   /**
    * One flag per collectible type from 9 upward, indexed by type - 9. resetLevel clears them only
    * in mode 0, and goals 1 and 12 read them.
    */
   private boolean[] collected = new boolean[GameStrings.balloonTypes.length];
   /**
    * Holds the digit key 1 to 9 currently held, 10 for FIRE, or 0 for none; it is passed unchanged
    * to the engine on every play frame.
    */
   private int pendingKey;
   private boolean keyLeft;
   private boolean keyRight;
   private boolean keyUp;
   private boolean keyDown;
   private boolean keyStar;
   private boolean keyHash;
   private boolean exitFlag;
   /**
    * Set by the soft key when that key does not open the pause menu. Inside the menu it triggers
    * selectMenuItem, and in the background-only view it closes that view.
    */
   private boolean menuRequested;
   /**
    * True only during a tick that onTick accepted; renderFrame ignores calls while it is false.
    */
   private boolean dragged;
   /**
    * True once drawWorld has painted the static HUD. Anything that changes the HUD sets it false,
    * so the next drawWorld repaints it; drawMenu also reads it to decide whether the world must be
    * repainted.
    */
   private boolean needsRedraw = false;
   private int screenWidth;
   private int screenHeight;
   private int offsetX;
   private int offsetY;
   private int hudHeight;
   /**
    * Screen y of the gradient buffer, fixed in loading stage 7 as the HUD height plus the level
    * image height.
    */
   private int waveY;
   private int panY;
   private int rider;
   private int textY;
   private int barX;
   private int barY;
   private int barWidth;
   private int barHeight;
   private int bar2X;
   private int bar2Y;
   private int bar2Width;
   private int bar2Height;
   /**
    * Slope of the current path segment, recomputed in drawScene each frame. It bends far columns
    * sideways through the depth tables, tilts the boat sprite, drifts the background and is passed
    * to the engine on the next frame.
    */
   private int waterLevel;
   /**
    * Camera terms: targetX is the negated player position and targetY is (400 + height) << 9, both
    * in the units the depth tables divide by.
    */
   private int targetX;
   private int targetY;
   /**
    * Running horizontal offset of the level background; drawWorld wraps it into the screen width.
    */
   private int waveOffset;
   /**
    * Screen point where the rope ends and where the engine draws the player, derived from the
    * player's height.
    */
   private int hookX;
   private int hookY;
   /**
    * Holds dy from the last landsOnRail call that returned false, so a true result needs dy to
    * have been positive before and negative now.
    */
   private int scrollDelta;
   /**
    * Even index of the current segment's start point in pathPoints. pathDelta is the distance
    * travelled within that segment times 4, and pathTime is the distance since the last wrap times
    * 4.
    */
   private int pathIndex;
   private int pathDelta;
   private int pathTime;
   /**
    * Segment last handled by drawScene's spawn and collision step. eventIndex is the eventData
    * index of the next event waiting to spawn, a multiple of 4.
    */
   private int lastEventIndex;
   private int eventIndex;
   /**
    * Selected menu line and first visible line; moveCursor keeps the cursor inside the eight
    * visible lines.
    */
   private int menuCursor;
   private int menuTop;
   private int pauseTimer;
   private int frameCounter;
   /**
    * Position of the last rail point passed (item types 20 to 23), read by landsOnRail; -100000000
    * means no rail.
    */
   public int anchorX;
   public int anchorY;
   /**
    * Next write offset into outBuffer while loadAnimation assembles one PNG.
    */
   private int writePos;
   /**
    * Ring of 32 scene slots of 4 ints each: item type (-1 when empty), x, height in the same << 9
    * scale as targetY, and the eventData index the item came from. The item spawned for segment s
    * lives at (s & 31) * 4.
    */
   private int[] sceneItems = new int[128];
   /**
    * Filtered events, 4 ints each (segment, type, x, scaled height), between a leading sentinel at
    * segment 0 and a trailing one at segment 1000000, both of type -1; 1000 ints leave room for
    * 248 real events.
    */
   private int[] eventData = new int[1000];
   private int[] pathPoints;
   private int[] levelColors;
   /**
    * Five triples of x offset, width and height inside boatImage, one per boat tilt from -2 to 2.
    */
   private int[] playerOffsets = new int[]{0, 18, 19, 18, 18, 19, 36, 17, 19, 53, 18, 19, 71, 18, 19};
   /**
    * 24 rows by 24 columns of (depth, curve, sprite frame) triples used to place items. The row
    * picks a sub-step inside a segment, and the column picks how many segments ahead an item is.
    */
   private int[] skyTable;
   /**
    * Same layout as skyTable, but with wave frames 0 to 7.
    */
   private int[] waveTable;
   /**
    * 256 random sideways offsets; the second half repeats the first, so reads that run past index
    * 127 stay in range and continue the pattern.
    */
   private int[] noiseTable;
   /**
    * Goal numbers copied in setTasks; getSolvedTasks zeroes the unmet ones in place.
    */
   private int[] tasks;
   private Image hudImage;
   private Image mistImage;
   private Image bufferImage;
   private Image playersImage;
   private Image backgroundImage;
   private Image boatImage;
   private Image numbersImage;
   private Image balloonHudImage;
   private Image playerImage;
   /**
    * Wave sprites built by loadAnimation. drawScene uses indices 0 to 7 for left lane edges, 8 to
    * 15 for right edges and 16 to 23 for scattered waves.
    */
   private Image[] waveFrames;
   private Image[] levelImages;
   /**
    * Item sprite sheets indexed by item type 0 to 8, with five depth frames per type.
    */
   private Image[] itemImages = new Image[9];
   private Image wakeImage;
   private Image commonItemImage;
   private Image shadowImage;
   private Image balloonItemImage;
   private GameEngine player;
   private CareerStore careerStore;
   private String[] messageLines;
   private String[] taskLines = new String[]{""};
   /**
    * True after buildBackground has filled the gradient buffer; loading stage 4 waits for it.
    */
   private boolean assetsReady;
   /**
    * Set by hideNotify and cleared only by startGame; showNotify uses it to decide whether to open
    * the pause menu.
    */
   private boolean hiddenFlag;
   /**
    * Raised when play resumes from the menu and cleared once pauseTimer runs out, or on hide,
    * pause, stop, or menu command 11.
    */
   private boolean countdownPaused;
   /**
    * True once the world has been painted behind the pause menu, so drawMenu paints it only once
    * per menu.
    */
   private boolean bufferReady;
   /**
    * Grey levels cycled over 8 frames to pulse the highlighted menu line.
    */
   private int[] waveAmplitude = new int[]{0, 64, 128, 192, 255, 192, 128, 64};
   /**
    * Set by menu command 6; while it is set, the menu shows only the full-screen background until
    * a direction, the soft key or an exit request clears it.
    */
   private boolean pauseMenu;
   /**
    * Set by rail types 23 and 24 while the player is on the rail and cleared by type 20; while it
    * is set, landsOnRail returns false.
    */
   private boolean hookBusy;
   // PNG chunk type tags
   private int ihdrChunk = 1229472850;
   private int plteChunk = 1347179589;
   private int trnsChunk = 1951551059;
   private int idatChunk = 1229209940;
   private int iendChunk = 1229278788;
   /**
    * IHDR chunk body shared by every frame; loadAnimation overwrites its first 8 bytes with each
    * frame's width and height and leaves the rest.
    */
   private byte[] header = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 8, 3, 0, 0, 0};
   /**
    * 256-entry CRC lookup, built once by buildCrcTable and reused for every chunk.
    */
   private int[] crcTable;
   /**
    * Holds one complete PNG while it is assembled; it is released after each frame is decoded.
    */
   private byte[] outBuffer;
   /**
    * Level 0 events, one packed word each, unpacked by decodeEvent. drawScene spawns them in array
    * order, one per segment, so entries must stay in ascending order of their top 9 bits read as
    * unsigned.
    */
   private int[] level0Events = new int[]{
      143853824,
      168823075,
      176168448,
      244254976,
      286530560,
      294984734,
      303373342,
      311761950,
      320150558,
      328539166,
      335546624,
      345316382,
      353372451,
      362093598,
      378870814,
      386472995,
      395648030,
      404102174,
      412425246,
      420813854,
      429333534,
      437787648,
      453970688,
      546382080,
      562959104,
      630459392,
      638913566,
      647367710,
      655302144,
      664144926,
      672467998,
      680922142,
      689245214,
      697699358,
      706022430,
      714476574,
      722799646,
      731063040,
      739576862,
      747643683,
      756354078,
      764873758,
      773327902,
      864028672,
      889849891,
      898637312,
      982648064,
      1016076564,
      1083378432,
      1175389726,
      1200300032,
      1233126400,
      1250952252,
      1343427584,
      1401887036,
      1451236864,
      1511262464,
      1519716638,
      1528105246,
      1544882462,
      1552943395,
      1561659678,
      1578436894,
      1586432291,
      1595214110,
      1611991326,
      1628768542,
      1636769792,
      1645676830,
      1654130974,
      1720919296,
      1737499964,
      1795163648,
      1846811392,
      1855265566,
      1863719710,
      1872042782,
      1880496926,
      1888819998,
      1897274142,
      1905728286,
      1914182400,
      1963924254,
      2081163520,
      2105548288,
      2140341504,
      -2030039552,
      -2012013568
   };
   /**
    * Level 0 water path as (x, slope) pairs; drawScene interpolates between neighbours and
    * restarts from the first pair when it reaches the last one.
    */
   private int[] level0Path = new int[]{
      0,
      0,
      1200,
      -50,
      1800,
      -30,
      2400,
      0,
      2600,
      20,
      2700,
      40,
      2800,
      0,
      2900,
      -40,
      3000,
      -80,
      3100,
      -40,
      3200,
      -20,
      3400,
      0,
      3600,
      -20,
      3800,
      -40,
      4000,
      -60,
      4200,
      -40,
      4400,
      0,
      5000,
      20,
      6000,
      30,
      6911,
      0
   };
   /**
    * Levels 1 to 4 use the same event packing and path layout as level 0; resetLevel chooses among
    * them by level number.
    */
   private int[] level1Events = new int[]{
      76550144,
      110171904,
      167840256,
      184878336,
      219094046,
      278137344,
      286591518,
      295045662,
      303368734,
      310451968,
      320145950,
      328600094,
      336600862,
      345377310,
      353700382,
      362154526,
      370477598,
      378931742,
      387254814,
      394599454,
      404032030,
      412486174,
      420809246,
      429328926,
      437783040,
      462297640,
      479331840,
      512042240,
      563090176,
      646258432,
      654384128,
      680074240,
      696585984,
      714017822,
      747707392,
      780474112,
      831524864,
      881462016,
      906300672,
      924060160,
      932514334,
      949291550,
      957745694,
      966068766,
      974522910,
      982845982,
      990845440,
      999623198,
      1006968064,
      1016400414,
      1024854558,
      1033177630,
      1041631774,
      1049954846,
      1058474526,
      1066928640,
      1083055616,
      1107369472,
      1142032384,
      1192238336,
      1266752000,
      1300568576,
      1317999636,
      1402145792,
      1426983976,
      1477124096,
      1493505024,
      1518412032,
      1544817152,
      1553271326,
      1560609536,
      1570048542,
      1578502686,
      1586825758,
      1595279902,
      1603602974,
      1610948352,
      1620511262,
      1628965376,
      1712261888,
      1719737856,
      1745166848,
      1753286656,
      1821249792,
      1871976960,
      1880431134,
      1888885278,
      1897208350,
      1905269308,
      1913985566,
      1922439710,
      1930762782,
      1939216926,
      1947671070,
      1956125184,
      2006124544,
      2039416862,
      2089093888,
      2123375360,
      2131827968,
      -2121528064,
      -2105208064,
      -2095898368,
      -2088425984,
      -2079060736,
      -2070606562,
      -2062671616,
      -2053829346,
      -2045375202,
      -2037052130,
      -2029713920,
      -2020274914,
      -2011820770,
      -2003497698,
      -1995043554,
      -1986720482,
      -1978655232,
      -1969943266,
      -1953034978,
      -1944580864,
      -1903878144,
      -1886446572
   };
   private int[] level1Path = new int[]{
      0,
      0,
      1200,
      -40,
      1800,
      -20,
      2400,
      0,
      2600,
      20,
      2700,
      40,
      2800,
      0,
      2900,
      20,
      3000,
      60,
      3100,
      30,
      3200,
      0,
      3400,
      -20,
      3600,
      -50,
      3800,
      -80,
      4000,
      -40,
      4200,
      -10,
      4400,
      20,
      5000,
      -10,
      6000,
      30,
      6911,
      0
   };
   private int[] level2Events = new int[]{
      84085504,
      101583651,
      110369792,
      118823966,
      127278110,
      135601182,
      143001856,
      152378398,
      159782144,
      169155614,
      177609763,
      185932830,
      194386974,
      202710046,
      210766848,
      219487262,
      227941406,
      236264478,
      244718627,
      253041694,
      261495838,
      269818910,
      278273054,
      286596126,
      295050270,
      303373342,
      311827486,
      320150558,
      328604702,
      335743232,
      345381918,
      353306915,
      362093598,
      378870814,
      386472995,
      395648030,
      412425246,
      420813854,
      429333534,
      437787648,
      462425088,
      470163968,
      503517952,
      545660672,
      587209216,
      595795456,
      604903971,
      621159168,
      630459392,
      638913566,
      647367710,
      655690782,
      664144926,
      672467998,
      680922142,
      689245214,
      706022430,
      722799646,
      730014464,
      739576862,
      747512611,
      756354078,
      764808222,
      773131294,
      781519902,
      798297118,
      806816798,
      815270912,
      823074816,
      873662464,
      889849891,
      940514580,
      956305408,
      981672960,
      998448640,
      1032200448,
      1041243648,
      1048774400,
      1090914816,
      1116936448,
      1133451555,
      1167070464,
      1191185664,
      1250823424,
      1259609344,
      1268063523,
      1276517667,
      1284840739,
      1293294883,
      1301617955,
      1310072099,
      1318395171,
      1326849315,
      1335172387,
      1343162890,
      1351949603,
      1359354112,
      1368857891,
      1377312000,
      1434847232,
      1460670986,
      1477118464,
      1511262464,
      1519716638,
      1528105246,
      1536559390,
      1544882462,
      1552943395,
      1561659678,
      1569660170,
      1578436894,
      1586432291,
      1595279646,
      1603602718,
      1612056862,
      1620379934,
      1628768542,
      1637157150,
      1645545758,
      1653934366,
      1662322974,
      1670711582,
      1679231262,
      1687685376,
      1720919296,
      1737434403,
      1821383936,
      1829116160,
      1862469632,
      1905266944,
      1954550784,
      1980699678,
      1988305408,
      2030439168,
      2056003328,
      2114849792,
      2130909952,
      -2113529600,
      -2079324160,
      -2029845760,
      -2003893474,
      -1979505408
   };
   private int[] level2Path = new int[]{
      0,
      0,
      1200,
      0,
      1800,
      0,
      2400,
      20,
      2600,
      40,
      2700,
      80,
      2800,
      80,
      2900,
      60,
      3000,
      40,
      3100,
      20,
      3200,
      20,
      3400,
      0,
      3600,
      -20,
      3800,
      -40,
      4000,
      -80,
      4200,
      -80,
      4400,
      -80,
      5000,
      -40,
      6000,
      -20,
      6911,
      0
   };
   private int[] level3Events = new int[]{
      58984960,
      75762944,
      85067776,
      92544256,
      110369792,
      118823966,
      126815518,
      135601182,
      144055326,
      152378398,
      159651072,
      169155614,
      176430848,
      185932830,
      193858098,
      202710046,
      210962432,
      219487262,
      227941406,
      236264478,
      243341312,
      253041694,
      261097532,
      269818910,
      278273054,
      286596126,
      295050270,
      303373342,
      311827486,
      320150558,
      328539166,
      335807232,
      345316382,
      353306900,
      362093598,
      378870814,
      386472995,
      395648030,
      404102174,
      412093440,
      420813854,
      429333534,
      437787648,
      444663808,
      470030592,
      478417664,
      487589918,
      503581696,
      511968256,
      521216256,
      546247700,
      570694656,
      587467520,
      595854592,
      604246016,
      612639744,
      621680946,
      630459392,
      638913566,
      646187520,
      655690782,
      664144926,
      672467998,
      679742720,
      689245214,
      706022430,
      713038848,
      722799646,
      730080000,
      739576862,
      746852864,
      756354078,
      764354304,
      773131294,
      781519902,
      788796160,
      798297118,
      806816798,
      815270912,
      847322624,
      864685056,
      872685312,
      881067264,
      889460736,
      898506034,
      906234112,
      914624256,
      923017728,
      949226496,
      957680670,
      966134814,
      974457886,
      982522122,
      991235102,
      999689246,
      1008012318,
      1016466462,
      1024789534,
      1033309214,
      1041763328,
      1082396672,
      1107364352,
      1115691520,
      1133451816,
      1141114368,
      1157899264,
      1166285312,
      1174670592,
      1183058176,
      1199643648,
      1217403924,
      1241785088,
      1250167040,
      1300240896,
      1334054656,
      1342439936,
      1359225856,
      1375996160,
      1392777984,
      1426327296,
      1434722560,
      1452218880,
      1469124352,
      1477580288,
      1493174784,
      1511195648,
      1519591424,
      1526992128,
      1544225827,
      1552154880,
      1560552704,
      1577984050,
      1594099968,
      1620320256,
      1628774430,
      1637228574,
      1645551646,
      1652818176,
      1662328862,
      1670389830,
      1679106078,
      1686375680,
      1695883294,
      1703156992,
      1712660510,
      1721180190,
      1729634304,
      1744897536,
      1771176448,
      1787897088,
      1796217856,
      1820591616,
      1837375232,
      1845758976,
      1854936064,
      1871976960,
      1880431134,
      1888819742,
      1897208350,
      1904477184,
      1913985566,
      1921977856,
      1930762782,
      1939151390,
      1947671070,
      1956125184,
      1971588864,
      1989019648,
      2013266688,
      2021926400,
      2038505472,
      2047679001,
      2055480064,
      2063860736,
      2072250368,
      2089028352,
      2098071040,
      2131827968,
      -2147220992,
      -2138830336,
      -2121528064,
      -2105274624,
      -2096882432,
      -2087712512,
      -2080102912,
      -2053961984,
      -1978398976,
      -1969944802,
      -1962670848,
      -1953167586,
      -1945892352,
      -1936390370,
      -1929113856,
      -1919613154,
      -1912332288,
      -1902704866,
      -1894250752,
      -1886512108
   };
   private int[] level3Path = new int[]{
      0,
      0,
      1200,
      -50,
      1800,
      -30,
      2400,
      0,
      2600,
      20,
      2700,
      40,
      2800,
      0,
      2900,
      -40,
      3000,
      -80,
      3100,
      -40,
      3200,
      -20,
      3400,
      0,
      3600,
      -20,
      3800,
      -40,
      4000,
      -60,
      4200,
      -40,
      4400,
      0,
      5000,
      20,
      6000,
      30,
      6911,
      0
   };
   private int[] level4Events = new int[]{
      59181568,
      85067776,
      92740864,
      110369792,
      118823966,
      126815518,
      135601182,
      144055326,
      152378398,
      159585536,
      169155614,
      176627456,
      185932830,
      202710046,
      210174208,
      219487262,
      227941406,
      236264478,
      243729664,
      253041694,
      261097532,
      269818910,
      278273054,
      286596126,
      295050270,
      303373342,
      311827486,
      320150558,
      328539166,
      335741696,
      345316382,
      353306900,
      362093598,
      378870814,
      386472995,
      395648030,
      404102174,
      411962368,
      420813854,
      429333534,
      437787648,
      470030592,
      478614272,
      487591936,
      503516160,
      511968256,
      521216256,
      537791533,
      570891264,
      595789056,
      604180480,
      621812018,
      630459392,
      638913566,
      646187520,
      655690782,
      664144926,
      672467998,
      689245214,
      696458240,
      706022430,
      714021913,
      722799646,
      730014464,
      739576862,
      746787328,
      756354078,
      764354304,
      773131294,
      781519902,
      798297118,
      806816798,
      815270912,
      830935040,
      864685056,
      872619776,
      889395200,
      922952192,
      966008576,
      974462750,
      982522112,
      991239966,
      1008017182,
      1024794398,
      1041571614,
      1058348830,
      1075126046,
      1082331136,
      1091903262,
      1108680478,
      1125457694,
      1133387555,
      1141048832,
      1150623518,
      1159012126,
      1167531806,
      1175985920,
      1182992640,
      1199774720,
      1225790770,
      1241785088,
      1258753536,
      1333989120,
      1351552798,
      1359160320,
      1392712448,
      1426261760,
      1452218880,
      1469124352,
      1477580288,
      1511195648,
      1519591424,
      1526926592,
      1544225792,
      1552089344,
      1560487168,
      1577984050,
      1594034432,
      1620320256,
      1628774430,
      1637228574,
      1645551646,
      1652752640,
      1662328862,
      1670324294,
      1679106078,
      1686310144,
      1695883294,
      1703091456,
      1712660510,
      1721180190,
      1729634304,
      1771176448,
      1787897088,
      1796217856,
      1820788224,
      1837571840,
      1845955584,
      1871976960,
      1880431134,
      1888885278,
      1897208350,
      1904673792,
      1913985566,
      1921977856,
      1930762782,
      1939216926,
      1947671070,
      1956125184,
      1971523328,
      1989150720,
      2030248448,
      2063802112,
      2098136591,
      2131827968,
      -2147220992,
      -2138830336,
      -2121528064,
      -2105274624,
      -2096882432,
      -2087712512,
      -2080102912,
      -2053961984,
      -2046358016,
      -2021187328,
      -2003889373,
      -1978398976,
      -1969944802,
      -1962474240,
      -1953167586,
      -1945695744,
      -1936390370,
      -1929179392,
      -1919613154,
      -1912135680,
      -1902704866,
      -1894250752,
      -1886381036
   };
   private int[] level4Path = new int[]{
      0,
      0,
      1200,
      -50,
      1800,
      -30,
      2400,
      0,
      2600,
      20,
      2700,
      40,
      2800,
      0,
      2900,
      -40,
      3000,
      -80,
      3100,
      -40,
      3200,
      -20,
      3400,
      0,
      3600,
      -20,
      3800,
      -40,
      4000,
      -60,
      4200,
      -40,
      4400,
      0,
      5000,
      20,
      6000,
      30,
      6911,
      0
   };
   /**
    * Level 5 has empty tables, so setPath leaves only the two sentinel events for it.
    */
   private int[] level5Events = new int[0];
   private int[] level5Path = new int[0];
   /**
    * Per-level background colours: three RGB triples in indices 0 to 2, 3 to 5 and 7 to 9, with
    * the split row at index 6. Level 0 fades rows 0 to 14 from the first colour to the second,
    * then rows 15 to 135 from the second to the third.
    */
   private int[] level0Colors = new int[]{107, 189, 210, 0, 147, 195, 15, 65, 241, 234};
   private int[] level1Colors = new int[]{136, 189, 197, 33, 137, 157, 20, 109, 222, 214};
   private int[] level2Colors = new int[]{117, 132, 144, 75, 97, 135, 14, 95, 150, 163};
   private int[] level3Colors = new int[]{80, 141, 157, 0, 75, 153, 13, 48, 150, 191};
   private int[] level4Colors = new int[]{101, 147, 141, 69, 94, 93, 22, 93, 144, 131};
   private int[] level5Colors = new int[0];

   /**
    * Casts the source to ScreenLayout, so any other object fails the cast. It copies screen
    * geometry, builds the depth tables, loads three images once and replaces the engine; because
    * the engine is created here, this must run before setRider or startGame.
    */
   public final void loadLevel(Object source) throws Exception {
      ScreenLayout layout;
      this.levelData = layout = (ScreenLayout)source;
      this.screenWidth = layout.getScreenWidth();
      this.screenHeight = this.levelData.getScreenHeight();
      this.offsetX = this.levelData.getCenterX();
      this.offsetY = this.levelData.getPanelOffset();
      this.panY = this.levelData.getRowHeight();
      // The rail and manual balance bars take their position and size from these layout getters,
      // whatever the getter names say.
      this.barX = this.levelData.getHeaderHeight();
      this.barY = this.levelData.getBannerWidth();
      this.barWidth = this.levelData.getMarginY();
      this.barHeight = this.levelData.getPadding();
      this.bar2X = this.levelData.getListWidth();
      this.bar2Y = this.levelData.getMenuWidth();
      this.bar2Width = this.levelData.getMargin();
      this.bar2Height = this.levelData.getButtonWidth();
      this.textY = this.levelData.getButtonHeight();
      // The tables are rebuilt with fresh random noise on every call.
      this.buildTables();
      // Images are kept across calls, so a second loadLevel reuses them.
      if (this.mistImage == null) {
         this.mistImage = this.loadImage("/mist.png");
      }

      if (this.hudImage == null) {
         this.hudImage = this.loadImage("/hud.png");
      }

      // The HUD image height fixes where the level image and the engine's play area begin.
      this.hudHeight = this.hudImage.getHeight();
      if (this.backgroundImage == null) {
         this.backgroundImage = this.loadImage("/main.png");
      }

      // A new engine on each call replaces the old one, so getScore reads the new engine
      // afterwards; the engine receives the mist image and this screen.
      this.player = new GameEngine(this.screenWidth, this.screenHeight, this.hudHeight, this.mistImage, this);
   }

   public final int getScore() {
      return this.player.score;
   }

   private void buildTables() {
      Random random = new Random();
      this.noiseTable = new int[256];

      for (int i = 0; i < 128; i++) {
         // Random.nextInt() can be negative and % keeps the sign, so each entry lands between
         // -1989 and 2009.
         this.noiseTable[i] = random.nextInt() % 2000 + 10;
         this.noiseTable[i + 128] = this.noiseTable[i];
      }

      this.skyTable = new int[1728];
      int index = 0;

      for (int row = 0; row < 24; row++) {
         // Row r starts r * 1583 / 24 closer than row 0, so stepping through rows 0 to 23 slides
         // every column forward by one column spacing over one segment; row 0 starts at 40000 and
         // row 23 at 38483.
         int depth = 40000 - row * 1583 / 24;

         for (int column = 0; column < 24; column++) {
            // Each column is 1583 nearer than the one before; the nearest depth anywhere is 2074
            // (row 23, column 23), so the divisions in drawScene never divide by zero.
            int offset = depth - 2000;
            int frame;
            if ((frame = offset / 3000) < 0) {
               frame = 0;
            }

            if (frame > 4) {
               frame = 4;
            }

            this.skyTable[index++] = depth;
            // The curve grows with the square of distance: at depth 40000 the offset is 38000 and
            // the curve is 12033, while at 3591 it is 21. drawScene multiplies it by waterLevel >>
            // 8, so far columns swing the most.
            this.skyTable[index++] = offset * offset / 120000;
            // Far columns get frame 0 and near ones up to 4; for example, depth 9000 gives offset
            // 7000, 7000 / 3000 = 2, and 4 - 2 stores 2.
            this.skyTable[index++] = 4 - frame;
            depth -= 1583;
         }
      }

      // Same depths and curves, but frames step every 4000 and run from 0 (far) to 7 (near).
      this.waveTable = new int[1728];
      index = 0;

      for (int row = 0; row < 24; row++) {
         int depth = 40000 - row * 1583 / 24;

         for (int column = 0; column < 24; column++) {
            int offset = depth - 2000;
            int frame;
            if ((frame = offset / 4000) < 0) {
               frame = 0;
            }

            if (frame > 7) {
               frame = 7;
            }

            this.waveTable[index++] = depth;
            this.waveTable[index++] = offset * offset / 120000;
            this.waveTable[index++] = 7 - frame;
            depth -= 1583;
         }
      }
   }

   /**
    * Each press sets one flag or pendingKey value and returns. Digit key codes are checked before
    * game actions, so a key that is both a digit and FIRE counts as the digit.
    */
   public final void onKeyDown(int keyCode, int gameAction) {
      if (keyCode == -6) {
         // The soft key pauses only during play (state 0 or 1) after loading (stage 9); anywhere
         // else, including inside the menu, it sets menuRequested.
         if (this.state != 0 && this.state != 1 || this.stage != 9) {
            this.menuRequested = true;
            return;
         }

         this.savedState = this.state;
         this.state = 2;
         return;
      }

      if (keyCode == KEY_STAR) {
         this.keyStar = true;
         return;
      }

      if (keyCode == KEY_POUND) {
         this.keyHash = true;
         return;
      }

      if (keyCode == KEY_NUM1) {
         this.pendingKey = 1;
         return;
      }

      if (keyCode == KEY_NUM2) {
         this.pendingKey = 2;
         return;
      }

      if (keyCode == KEY_NUM3) {
         this.pendingKey = 3;
         return;
      }

      if (keyCode == KEY_NUM4) {
         this.pendingKey = 4;
         return;
      }

      if (keyCode == KEY_NUM5) {
         this.pendingKey = 5;
         return;
      }

      if (keyCode == KEY_NUM6) {
         this.pendingKey = 6;
         return;
      }

      if (keyCode == KEY_NUM7) {
         this.pendingKey = 7;
         return;
      }

      if (keyCode == KEY_NUM8) {
         this.pendingKey = 8;
         return;
      }

      if (keyCode == KEY_NUM9) {
         this.pendingKey = 9;
         return;
      }

      // FIRE maps to pendingKey 10.
      if (gameAction == FIRE) {
         this.pendingKey = 10;
         return;
      }

      // Direction flags stay set until the matching release, so held keys act on every frame.
      if (gameAction == UP) {
         this.keyUp = true;
         return;
      }

      if (gameAction == DOWN) {
         this.keyDown = true;
         return;
      }

      if (gameAction == LEFT) {
         this.keyLeft = true;
         return;
      }

      if (gameAction == RIGHT) {
         this.keyRight = true;
      }
   }

   /**
    * Releases clear the matching flag. Any digit release clears pendingKey whichever digit was
    * held, and a release that matches nothing earlier, such as FIRE, clears it at the end.
    */
   public final void onKeyUp(int keyCode, int gameAction) {
      if (keyCode == KEY_STAR) {
         this.keyStar = false;
         return;
      }

      if (keyCode == KEY_POUND) {
         this.keyHash = false;
         return;
      }

      if (keyCode == KEY_NUM1) {
         this.pendingKey = 0;
         return;
      }

      if (keyCode == KEY_NUM2) {
         this.pendingKey = 0;
         return;
      }

      if (keyCode == KEY_NUM3) {
         this.pendingKey = 0;
         return;
      }

      if (keyCode == KEY_NUM4) {
         this.pendingKey = 0;
         return;
      }

      if (keyCode == KEY_NUM5) {
         this.pendingKey = 0;
         return;
      }

      if (keyCode == KEY_NUM6) {
         this.pendingKey = 0;
         return;
      }

      if (keyCode == KEY_NUM7) {
         this.pendingKey = 0;
         return;
      }

      if (keyCode == KEY_NUM8) {
         this.pendingKey = 0;
         return;
      }

      if (keyCode == KEY_NUM9) {
         this.pendingKey = 0;
         return;
      }

      if (keyCode == KEY_NUM0) {
         this.pendingKey = 0;
         return;
      }

      if (gameAction == UP) {
         this.keyUp = false;
         return;
      }

      if (gameAction == DOWN) {
         this.keyDown = false;
         return;
      }

      if (gameAction == LEFT) {
         this.keyLeft = false;
         return;
      }

      if (gameAction == RIGHT) {
         this.keyRight = false;
         return;
      }

      this.pendingKey = 0;
   }

   /**
    * Drops every input flag, so a key held across a pause, resume or restart does not carry over.
    */
   private void clearKeys() {
      this.pendingKey = 0;
      this.keyLeft = false;
      this.keyRight = false;
      this.keyUp = false;
      this.keyDown = false;
      this.keyStar = false;
      this.keyHash = false;
      this.exitFlag = false;
      this.menuRequested = false;
   }

   // Loads one group of assets per call, advancing the loading stage.
   private synchronized void loadNextAssets() {
      // Each stage loads only images not yet loaded, so a repeated or restarted stage loads
      // nothing twice.
      try {
         if (this.stage == 1) {
            if (this.balloonItemImage == null) {
               this.balloonItemImage = this.loadImage("/items_balloons.png");
            }

            if (this.balloonHudImage == null) {
               this.balloonHudImage = this.loadImage("/hudballoons.png");
            }

            if (this.commonItemImage == null) {
               this.commonItemImage = this.loadImage("/items_common.png");
            }

            if (this.shadowImage == null) {
               this.shadowImage = this.loadImage("/items_shadow.png");
            }

            this.stage = 2;
         } else if (this.stage == 2) {
            if (this.playerImage == null) {
               this.playerImage = this.loadImage("/player_opt.png");
            }

            // The engine's sprite field is set on every pass through stage 2, even when the image
            // was loaded before.
            this.player.sprite = this.playerImage;

            if (this.wakeImage == null) {
               this.wakeImage = this.loadImage("/items_wake.png");
            }

            if (this.itemImages[0] == null) {
               this.itemImages[0] = this.loadImage("/items_boats.png");
            }

            if (this.itemImages[3] == null) {
               this.itemImages[3] = this.loadImage("/items_trash.png");
            }

            if (this.itemImages[4] == null) {
               this.itemImages[4] = this.loadImage("/items_rock.png");
            }

            if (this.itemImages[5] == null) {
               this.itemImages[5] = this.loadImage("/items_girl.png");
            }

            this.stage = 3;
         } else if (this.stage == 3) {
            if (this.itemImages[1] == null) {
               this.itemImages[1] = this.loadImage("/items_jetski.png");
            }

            if (this.itemImages[6] == null) {
               this.itemImages[6] = this.loadImage("/items_fisherman.png");
            }

            if (this.itemImages[7] == null) {
               this.itemImages[7] = this.loadImage("/items_alligator.png");
            }

            this.stage = 4;
         } else if (this.stage == 4) {
            // Stage 4 stays put until buildBackground succeeds; a failed buffer allocation leaves
            // assetsReady false, and the stage is retried next frame.
            this.buildBackground(this.levelColors);
            if (this.assetsReady) {
               this.stage = 5;
            }
         } else if (this.stage == 5) {
            if (this.numbersImage == null) {
               this.numbersImage = this.loadImage("/numbers.png");
            }

            this.stage = 6;
         } else if (this.stage == 6) {
            if (this.boatImage == null) {
               this.boatImage = this.loadImage("/boat.png");
            }

            this.stage = 7;
         } else if (this.stage == 7) {
            if (this.waveFrames == null) {
               this.waveFrames = this.loadAnimation("/waves.sum");
            }

            // This needs levelImages supplied through setLevelImages and a valid level, since the water
            // starts below the HUD and the level's background image.
            this.waveY = this.hudHeight + this.levelImages[this.level].getHeight();
            this.stage = 8;
         } else if (this.stage == 8) {
            // Stage 8 only waits here; drawLoading, which runs before this on each frame, moves
            // the stage to 9.
            this.needsRedraw = false;
            return;
         }
      } catch (Exception e) {
         // An exception leaves the stage unchanged, so the same group is tried again on the next
         // frame.
         e.printStackTrace();
      }
   }

   /**
    * Paints the two-band gradient into a 176 by 136 buffer created once. assetsReady is false
    * while painting and becomes true only after both bands are drawn.
    */
   private synchronized void buildBackground(int[] colors) {
      this.assetsReady = false;
      if (this.bufferImage == null) {
         try {
            this.bufferImage = Image.createImage(176, 136);
         } catch (Exception e) {
            return;
         }
      }

      Graphics graphics = this.bufferImage.getGraphics();
      int width = this.bufferImage.getWidth();
      int height = this.bufferImage.getHeight();
      graphics.setClip(0, 0, width, height);
      // Upper band, from colour 1 to colour 2, over rows 0 to colors[6] - 1.
      this.drawGradient(graphics, colors[0], colors[1], colors[2], colors[3], colors[4], colors[5], width, 0, colors[6]);
      graphics.setClip(0, 0, width, height);
      // Lower band, from colour 2 to colour 3, from row colors[6] to the bottom.
      this.drawGradient(graphics, colors[3], colors[4], colors[5], colors[7], colors[8], colors[9], width, colors[6], height);
      this.assetsReady = true;
   }

   /**
    * Draws one horizontal line per row from top to bottom - 1, each coloured step / steps of the
    * way between the two colours. The end colour itself is never reached, and bottom <= top draws
    * nothing.
    */
   private synchronized void drawGradient(Graphics graphics, int red1, int green1, int blue1, int red2, int green2, int blue2, int width, int top, int bottom) {
      int steps = bottom - top;
      int redRange = red2 - red1;
      int greenRange = green2 - green1;
      int blueRange = blue2 - blue1;
      int y = top;

      for (int step = 0; step < steps; step++) {
         // With reds 107 to 0 over 15 rows, row 5 gets -107 * 5 / 15 + 107 = 72.
         graphics.setColor(redRange * step / steps + red1, greenRange * step / steps + green1, blueRange * step / steps + blue1);
         graphics.drawLine(0, y, width, y++);
      }
   }

   /**
    * Image.createImage throws for a missing or undecodable resource; loadNextAssets catches it and
    * retries the stage.
    */
   private synchronized Image loadImage(String path) throws Exception {
      return Image.createImage(path);
   }

   /**
    * resetLevel must run before player.startLevel. ratings comes from setRider. Setting
    * stage 0 restarts the loading sequence.
    */
   public final void startGame() {
      super.startGame();
      this.resetLevel();
      this.player.startLevel(this.ratings);
      this.pauseMenu = false;
      this.clearKeys();
      // The pause menu is prepared now, so the first soft-key press shows it with the cursor at
      // the top.
      this.setMenu(GameStrings.pauseMenuItems);
      // Stage 0 makes the next processed frame restart the loader. Images already loaded are
      // skipped, while the background buffer and waveY are redone.
      this.stage = 0;
      this.cachedScore = -1;
      // anchorX is parked far away so landsOnRail cannot match until a rope item sets it.
      this.anchorX = -100000000;
      this.anchorY = 0;
      this.scrollDelta = 0;
      this.lastPointerY = 0;
      // State 0 starts the clock that resetLevel has just refilled.
      this.state = 0;
      this.needsRedraw = false;
      this.hiddenFlag = false;
      this.countdownPaused = false;
   }

   // Unpacks an event word: segment, item type, x offset and height.
   private void decodeEvent(int packed, int[] out) {
      // The top 9 bits give the segment and bits 16 to 22 the item type. The next byte gives an x
      // offset of (byte - 20) * 100, and the low byte gives a height of byte * 10 << 9. A word
      // with segment 3, type 9, x byte 30 and height byte 5 decodes to {3, 9, 1000, 25600}.
      out[0] = packed >>> 23;
      out[1] = (packed & 8323072) >> 16;
      out[2] = (((packed & '\uff00') >> 8) - 20) * 100;
      out[3] = (packed & 255) * 10 << 9;
   }

   /**
    * Rebuilds eventData from its start for one level and mode, so the previous level's events are
    * overwritten; it also stores the path and colours used by drawScene and buildBackground.
    */
   private synchronized void setPath(int[] events, int[] path, int[] colors, int gameMode) {
      int[] decoded = new int[4];
      int count = 0;
      // Leading sentinel at segment 0 with type -1: the first new segment spawns an empty slot and
      // moves eventIndex on to the real events.
      this.eventData[count++] = 0;
      this.eventData[count++] = -1;
      this.eventData[count++] = 0;
      this.eventData[count++] = 0;

      for (int i = 0; i < events.length; i++) {
         this.decodeEvent(events[i], decoded);
         int type;
         // Balloon types 14 to 16 are kept only in mode 2, and collectible types 9 to 13 only in
         // mode 0; every other type is kept in all modes. In mode 1, for example, both groups are
         // dropped.
         if (((type = decoded[1]) < 14 || type > 16 || gameMode == 2) && (type < 9 || type > 13 || gameMode == 0)) {
            this.eventData[count++] = decoded[0];
            this.eventData[count++] = decoded[1];
            this.eventData[count++] = decoded[2];
            this.eventData[count++] = decoded[3];
         }
      }

      // Trailing sentinel at segment 1000000: drawScene never passes it, so eventIndex rests here
      // until a lap restarts the list.
      this.eventData[count++] = 1000000;
      this.eventData[count++] = -1;
      this.eventData[count++] = 0;
      this.eventData[count] = 0;
      this.pathPoints = path;
      this.levelColors = colors;
   }

   /**
    * Keeps the first portrait sheet only, then stores the ratings and rider index and restarts the
    * engine's level with the new ratings; the engine must already exist from loadLevel.
    */
   public final void setRider(Image players, int[] ratings, int rider) {
      if (this.playersImage == null) {
         this.playersImage = players;
      }

      this.ratings = ratings;
      this.rider = rider;
      this.player.startLevel(this.ratings);
   }

   /**
    * Only stores the values; they take effect at the next startGame through resetLevel.
    */
   public final void setModeAndLevel(int newMode, int newLevel) {
      this.mode = newMode;
      this.level = newLevel;
   }

   public final void setTasks(int[] goals, CareerStore store) {
      // The goals are copied, so zeroing in getSolvedTasks leaves the caller's array alone.
      this.tasks = new int[goals.length];

      for (int i = 0; i < goals.length; i++) {
         this.tasks[i] = goals[i];
      }

      this.careerStore = store;
   }

   /**
    * Fills the lines for menu command 2. Modes 1 and 2 reuse fixed string arrays, and mode 0
    * builds a title line plus one line per goal.
    */
   private void buildTaskLines() {
      if (this.mode == 1) {
         this.taskLines = GameStrings.levelMenuItems;
         return;
      }

      if (this.mode == 2) {
         this.taskLines = GameStrings.bonusMenuItems;
         return;
      }
      // The array is reallocated only when the goal count changes; otherwise its lines are
      // overwritten in place.
      if (this.taskLines.length != this.tasks.length + 1) {
         this.taskLines = new String[this.tasks.length + 1];
      }

      int line = 0;
      int number = 11;
      this.taskLines[line++] = "n10_\u4efb\u52a1\u76ee\u6807";

      for (int i = 0; i < this.tasks.length; i++) {
         int goal = this.tasks[i];
         // Lines follow the menu format of a prefix letter, a two-digit number and a separator,
         // with the text starting at index 4. Goals are numbered from 11 upward, and met goals get
         // " *" appended.
         this.taskLines[line] = "d" + number++ + "_" + this.describeTaskShort(goal, this.level);
         if (this.isGoalMet(goal)) {
            StringBuffer buffer = new StringBuffer();
            this.taskLines[line] = buffer.append(this.taskLines[line]).append(" *").toString();
         }

         line++;
      }
   }

   /**
    * Each goal counts as met either in this run or from the stored flag for this rider and level.
    * Goals 9 and 18 also need timeLeft to be 0, even when stored. Unknown goal numbers are never
    * met.
    */
   private boolean isGoalMet(int goal) {
      boolean achieved = this.careerStore.hasFlag(this.rider, this.level, goal);
      // Goals 3 and 4 need the engine's best combo score above the low and mid thresholds. Goals 5
      // to 7 need the total score above this level's entry in the matching bonus table.
      if (goal == 3) {
         if (this.getComboScore() <= LoopCanvas.SCORE_LOW && !achieved) {
            return false;
         }

         return true;
      } else if (goal == 4) {
         if (this.getComboScore() <= LoopCanvas.SCORE_MID && !achieved) {
            return false;
         }

         return true;
      } else if (goal == 5) {
         if (this.player.score <= this.bonusLevel5[this.level] && !achieved) {
            return false;
         }

         return true;
      } else if (goal == 6) {
         if (this.player.score <= super.bonusLevel6[this.level] && !achieved) {
            return false;
         }

         return true;
      } else if (goal == 7) {
         if (this.player.score <= this.bonusLevel7[this.level] && !achieved) {
            return false;
         }

         return true;
      } else if (goal == 2) {
         if (this.player.railFinished || achieved) {
            return true;
         }

         return false;
      } else if (goal == 1) {
         // The non-short-circuit & needs all four of the first collectible flags from this run,
         // unless the stored flag is set.
         if (!(this.collected[0] & this.collected[1] & this.collected[2] & this.collected[3]) && !achieved) {
            return false;
         }

         return true;
      } else if (goal == 12) {
         if (this.collected[4] || achieved) {
            return true;
         }

         return false;
      } else if (goal == 10) {
         // Goals 10 and 11 need a best combo of at least 2 and at least 4.
         if (this.player.maxCombo >= 2 || achieved) {
            return true;
         }

         return false;
      } else if (goal == 11) {
         if (this.player.maxCombo >= 4 || achieved) {
            return true;
         }

         return false;
      } else if (goal == 8) {
         if (this.player.flipOverWake || achieved) {
            return true;
         }

         return false;
      } else if (goal == 9) {
         // Once the clock is at zero, goal 9 passes unless a type 7 hit set hurt in this run and
         // there is no stored flag; goal 18 works the same with the engine's fell flag.
         if (this.timeLeft > 0) {
            return false;
         } else {
            if (this.hurt && !achieved) {
               return false;
            }

            return true;
         }
      } else if (goal == 14) {
         // Goals 14 and 20 count the high passes that drawScene recorded for type 6 and type 5
         // items.
         if (this.missCount >= 4 || achieved) {
            return true;
         }

         return false;
      } else if (goal == 20) {
         if (this.pipeCount >= 3 || achieved) {
            return true;
         }

         return false;
      } else if (goal == 21) {
         if (this.player.longManual || achieved) {
            return true;
         }

         return false;
      } else if (goal == 15) {
         if (this.player.twoRightFlips || achieved) {
            return true;
         }

         return false;
      } else if (goal == 19) {
         if (this.player.threeRightFlips || achieved) {
            return true;
         }

         return false;
      } else if (goal == 16) {
         // Goal 16 needs more than 30 in the engine's landed-trick total.
         if (this.player.totalCombo <= 30 && !achieved) {
            return false;
         }

         return true;
      } else if (goal == 18) {
         if (this.timeLeft > 0) {
            return false;
         } else {
            if (this.player.fell && !achieved) {
               return false;
            }

            return true;
         }
      } else if (goal == 13) {
         if (!this.player.jumpedOnRail && !achieved) {
            return false;
         }

         return true;
      } else if (goal == 17) {
         if (!this.player.newRecord && !achieved) {
            return false;
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Unmet goals are zeroed in tasks itself, so later calls and buildTaskLines see goal 0,
    * which is never met.
    */
   public final int[] getSolvedTasks() {
      // Before setTasks there is nothing to check, so a single 0 entry is returned.
      if (this.tasks == null) {
         return new int[1];
      } else {
         for (int i = 0; i < this.tasks.length; i++) {
            if (!this.isGoalMet(this.tasks[i])) {
               this.tasks[i] = 0;
            }
         }

         return this.tasks;
      }
   }

   /**
    * Only the first array is kept, and later calls are ignored; loading stage 7 and drawWorld
    * index it by level.
    */
   public final void setLevelImages(Image[] images) {
      if (this.levelImages == null) {
         this.levelImages = images;
      }
   }

   /**
    * Empties every scene slot, clears the counters for the current mode, loads the level's events
    * and path, and resets the clock and path progress.
    */
   private synchronized void resetLevel() {
      for (int i = 0; i < this.sceneItems.length; i++) {
         this.sceneItems[i] = -1;
      }

      // Balloon counts are reset only in mode 2 and collectible flags only in mode 0, the only
      // modes whose kept events can change them.
      if (this.mode == 2) {
         for (int i = 0; i < this.balloonCounts.length; i++) {
            this.balloonCounts[i] = 0;
         }
      } else if (this.mode == 0) {
         for (int i = 0; i < this.collected.length; i++) {
            this.collected[i] = false;
         }
      }

      // Levels outside 0 to 5 keep the previous eventData, path and colours.
      if (this.level == 0) {
         this.setPath(this.level0Events, this.level0Path, this.level0Colors, this.mode);
      } else if (this.level == 1) {
         this.setPath(this.level1Events, this.level1Path, this.level1Colors, this.mode);
      } else if (this.level == 2) {
         this.setPath(this.level2Events, this.level2Path, this.level2Colors, this.mode);
      } else if (this.level == 3) {
         this.setPath(this.level3Events, this.level3Path, this.level3Colors, this.mode);
      } else if (this.level == 4) {
         this.setPath(this.level4Events, this.level4Path, this.level4Colors, this.mode);
      } else if (this.level == 5) {
         this.setPath(this.level5Events, this.level5Path, this.level5Colors, this.mode);
      }

      this.hurt = false;
      this.missCount = 0;
      this.pipeCount = 0;
      this.timeLeft = 1260;
      this.lastEventIndex = 0;
      this.eventIndex = 0;
      this.fadeTimer = 0;
      this.pathTime = 0;
      this.pathDelta = 0;
      this.pathIndex = 0;
   }

   /**
    * Forces the score and HUD to repaint and drops held keys, so nothing stale shows or acts after
    * the pause.
    */
   public final void pauseGame() {
      super.pauseGame();
      this.cachedScore = -1;
      this.needsRedraw = false;
      this.clearKeys();
      this.countdownPaused = false;
   }

   /**
    * Does the same repaint and key reset as pauseGame, and also clears assetsReady, which
    * drawLoading checks when loading finishes.
    */
   public final void resumeGame() {
      super.resumeGame();
      this.cachedScore = -1;
      this.needsRedraw = false;
      this.assetsReady = false;
      this.clearKeys();
   }

   /**
    * After the screen has been hidden once, showing it during play after loading opens the pause
    * menu instead of resuming straight into play; the frame loop then resumes.
    */
   public final synchronized void showNotify() {
      this.needsRedraw = false;
      this.bufferReady = false;
      this.clearKeys();
      if (this.hiddenFlag && (this.state == 0 || this.state == 1) && this.stage == 9) {
         this.savedState = this.state;
         this.state = 2;
      }

      this.resumeGame();
   }

   /**
    * Marks the screen as hidden so the next showNotify opens the pause menu, then pauses.
    */
   public final void hideNotify() {
      this.hiddenFlag = true;
      this.countdownPaused = false;
      this.pauseGame();
   }

   public final void stopGame() {
      super.stopGame();
      this.countdownPaused = false;
   }

   // Allows a new frame only when at least 100 time units have passed.
   public final void onTick(int frame, int now) {
      this.dragged = false;
      int elapsed;
      // With the last accepted tick at 1000, a tick at 1050 is ignored, and one at 1100 is
      // accepted and becomes the new reference.
      if ((elapsed = now - this.lastPointerY) < 100) {
         return;
      }

      this.lastPointerY = now;
      this.dragged = true;
   }

   /**
    * Works only on accepted ticks while not paused. It runs the loader until stage 9, then either
    * the pause menu in state 2, or play: pack keys, update the engine and camera, step the clock
    * or slow-down, draw, then advance the path.
    */
   public final void renderFrame(Graphics graphics) {
      if (this.dragged && !this.paused) {
         if (this.countdownPaused) {
            // pauseTimer starts at 30 on resume, so the flag clears on the 32nd processed frame.
            if (this.pauseTimer-- < 0) {
               this.countdownPaused = false;
            }
         }

         if (this.font == null) {
            // A large bold proportional font, created on the first processed frame and set on
            // every frame.
            this.font = Font.getFont(64, 1, 16);
         }

         graphics.setFont(this.font);
         // Stage 0 uses up one frame, so the loader starts on the next one.
         if (this.stage == 0) {
            this.stage = 1;
            return;
         }

         // The loading screen is drawn before each load step, so its bar shows the stage reached
         // by the previous step.
         if (this.stage < 9) {
            this.drawLoading(graphics);
            this.loadNextAssets();
            return;
         }

         if (this.state == 2) {
            // Held keys move the cursor once per processed frame, so holding a direction keeps
            // scrolling.
            if (this.keyUp) {
               this.moveCursor(true);
            }

            if (this.keyDown) {
               this.moveCursor(false);
            }

            // The background-only view ends on any direction, the soft key or an exit request;
            // clearing bufferReady and needsRedraw makes the menu repaint the world first.
            if (this.pauseMenu) {
               if (!this.menuRequested && !this.keyLeft && !this.keyUp && !this.keyDown && !this.keyRight && !this.exitFlag) {
                  this.drawLoading(graphics);
                  return;
               }

               this.exitFlag = false;
               this.menuRequested = false;
               this.pauseMenu = false;
               this.needsRedraw = false;
               this.bufferReady = false;
               return;
            }

            // The soft key picks the highlighted line.
            if (this.menuRequested) {
               this.menuRequested = false;
               this.selectMenuItem();
            }

            this.drawMenu(graphics);
         } else {
            // Bit 0 is the LEFT game action, bit 1 RIGHT, then up, down, star
            // and hash.
            int keyBits = 0;
            if (this.keyLeft) {
               ++keyBits;
            }

            if (this.keyRight) {
               keyBits += 2;
            }

            if (this.keyUp) {
               keyBits += 4;
            }

            if (this.keyDown) {
               keyBits += 8;
            }

            if (this.keyStar) {
               keyBits += 16;
            }

            if (this.keyHash) {
               keyBits += 32;
            }

            // Star and hash act for one frame per press, while direction keys act for as long as
            // they are held.
            this.keyStar = false;
            this.keyHash = false;
            // The engine gets the waterLevel that drawScene computed on the previous frame.
            this.player.update(keyBits, this.pendingKey, this.waterLevel);
            int position = this.player.position;
            int height = this.player.height;
            this.targetX = -position;
            // 400 + height << 9 evaluates as (400 + height) << 9; height 0 gives 204800.
            this.targetY = 400 + height << 9;
            this.hookX = this.offsetX;
            // The hook sits at a fixed depth of 4000: height 0 gives 204800 / 4000 = 51 pixels
            // below offsetY, and higher rides lift it.
            this.hookY = (400 - height << 9) / 4000 + this.offsetY;
            int advance = 0;
            // In state 0 the ride speed is the engine's lean, stored in fadeTimer so that state 1
            // can slow down from it.
            if (this.state == 0) {
               advance = this.player.lean;
               this.fadeTimer = advance;
               if (this.timeLeft > 0) {
                  --this.timeLeft;
               } else {
                  this.state = 1;
               }
            } else if (this.state == 1) {
               // State 1 lowers the speed by 2 per frame: from 9 it runs 9, 7, 5, 3, 1, then
               // clamps to 0, and the round ends on that frame with endRound and state 3.
               advance = this.fadeTimer;
               if (this.fadeTimer > 0) {
                  this.fadeTimer -= 2;
               }

               if (this.fadeTimer < 0) {
                  this.fadeTimer = 0;
               }

               if (this.state == 1 && this.fadeTimer == 0) {
                  this.player.endRound();
                  this.state = 3;
               }
            }

            // The world is drawn with the path position from before this frame's advance, so the
            // advance shows on the next frame.
            this.drawWorld(graphics);
            this.pathDelta += advance;
            this.pathTime += advance;
            // The background drifts by waterLevel * speed >> 10 per frame; waterLevel 40 at speed
            // 64 gives 2560 >> 10 = 2 pixels.
            this.waveOffset += this.waterLevel * this.fadeTimer >> 10;
         }
      }
   }

   /**
    * Fixed menu height in lines; moveCursor and drawMenu both depend on it.
    */
   private int visibleMenuLines() {
      return 8;
   }

   /**
    * Paints the world behind the menu once, then on later frames paints only the box over what is
    * already on screen.
    */
   private void drawMenu(Graphics graphics) {
      if (!this.bufferReady || !this.needsRedraw) {
         this.drawWorld(graphics);
         this.bufferReady = true;
      }

      // frameCounter & 7 steps through the eight grey levels, one per frame.
      int highlight = this.waveAmplitude[this.frameCounter & 7];
      ++this.frameCounter;
      graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      int boxWidth = 0;
      int lineHeight = this.font.getHeight();
      // The box is as tall as at most eight lines and as wide as the widest full line, prefix
      // included, plus a 5-pixel border on each side.
      int lineCount = this.visibleMenuLines() > this.messageLines.length ? this.messageLines.length : this.visibleMenuLines();
      if (this.messageLines != null) {
         for (int i = 0; i < this.messageLines.length; i++) {
            int width;
            if ((width = this.font.stringWidth(this.messageLines[i])) > boxWidth) {
               boxWidth = width;
            }
         }

         int boxHeight = lineCount * lineHeight;
         boxWidth += 10;
         boxHeight += 10;
         int top = this.screenHeight / 2 - boxHeight / 2;
         int left = this.screenWidth / 2 - boxWidth / 2;
         graphics.setColor(215, 215, 215);
         graphics.fillRect(left, top, boxWidth, boxHeight);
         graphics.setColor(0, 0, 0);
         graphics.drawRect(left, top, boxWidth - 1, boxHeight - 1);
         top += 5;
         int line = this.menuTop;

         for (int drawn = 0; drawn < lineCount; line++) {
            if (this.messageLines[line].startsWith("d")) {
               graphics.setColor(70, 100, 120);
            } else if (line == this.menuCursor) {
               graphics.setGrayScale(highlight);
            } else if (line == 0) {
               graphics.setColor(120, 100, 70);
            } else {
               graphics.setColor(0, 0, 0);
            }

            // The four prefix characters are never shown; anchor 17 centres the text horizontally
            // with its top at y.
            graphics.drawString(this.messageLines[line].substring(4), this.screenWidth / 2, top, 17);
            top += lineHeight;
            drawn++;
         }
      }
   }

   private void setMenu(String[] lines) {
      this.messageLines = lines;
      this.menuCursor = 0;
      this.menuTop = 0;
      this.moveCursor(false);
      this.needsRedraw = false;
      this.bufferReady = false;
   }

   // Moves to the previous or next selectable line ("s" or "d" prefix).
   private void moveCursor(boolean up) {
      int target = this.menuCursor;
      if (up) {
         for (int i = this.menuCursor - 1; i > 0; i--) {
            if (this.messageLines[i].startsWith("s") || this.messageLines[i].startsWith("d")) {
               target = i;
               break;
            }
         }
      } else {
         for (int i = this.menuCursor + 1; i < this.messageLines.length; i++) {
            if (this.messageLines[i].startsWith("s") || this.messageLines[i].startsWith("d")) {
               target = i;
               break;
            }
         }
      }

      this.menuCursor = target;
      if (this.menuCursor < 0 || this.menuCursor >= this.messageLines.length) {
         this.menuCursor = 0;
      }

      int visible = this.visibleMenuLines();
      if (this.menuCursor >= visible) {
         this.menuTop = this.menuCursor - (visible - 1);
      } else if (this.menuCursor < this.menuTop) {
         this.menuTop = this.menuCursor;
      }
   }

   private void selectMenuItem() {
      // Characters 1 and 2 of the line must be a number; any "d" line returns to the pause menu
      // whatever its number.
      String prefix = this.messageLines[this.menuCursor].substring(0, 1);
      int command = Integer.parseInt(this.messageLines[this.menuCursor].substring(1, 3));
      if (prefix.equals("d")) {
         this.setMenu(GameStrings.pauseMenuItems);
         return;
      }

      // Commands: 1 resumes, 2 shows goals, 3 ends the round, 4 restarts, 5 shows the sound lines
      // and 6 shows the background view; 10, 11 and 19 go back to the pause menu, and other
      // numbers do nothing.
      switch(command) {
      case 1:
         // Returns to state 0 or 1 and raises the short resume flag.
         this.state = this.savedState;
         this.countdownPaused = true;
         this.pauseTimer = 30;
         return;
      case 2:
         this.buildTaskLines();
         this.setMenu(this.taskLines);
         return;
      case 3:
         // Ends the round at once, after which isPlaying returns true.
         this.player.endRound();
         this.state = 3;
         return;
      case 4:
         this.startGame();
         return;
      case 5:
         this.setMenu(GameStrings.soundMenuItems);
         return;
      case 6:
         this.pauseMenu = true;
         return;
      case 10:
         this.setMenu(GameStrings.pauseMenuItems);
         return;
      case 11:
         this.countdownPaused = false;
         this.setMenu(GameStrings.pauseMenuItems);
         return;
      case 19:
         this.setMenu(GameStrings.pauseMenuItems);
         return;
      default:
      }
   }

   /**
    * Draws the loading screen: the main image on grey once it is loaded, black otherwise, plus a
    * bar filled to 86 * stage / 8 pixels, for example 43 at stage 4 and 86 at stage 8.
    */
   private void drawLoading(Graphics graphics) {
      graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      if (this.backgroundImage != null) {
         graphics.setColor(150, 150, 150);
         graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
         this.drawLoadingBackground(graphics);
      } else {
         graphics.setColor(0, 0, 0);
         graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
      }

      int barLeft = this.screenWidth / 2 - 45;
      int barTop = this.screenHeight - 10;
      int progress;
      if ((progress = 86 * this.stage / 8) > 90) {
         progress = 86;
      }

      graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      graphics.setColor(0, 0, 0);
      // In the background-only view only the image is drawn, with no text, no bar and no stage
      // change.
      if (!this.pauseMenu) {
         // Stage 8 finishes loading: the stage becomes 9, the repaint flags are cleared and the
         // gradient buffer is rebuilt if assetsReady was cleared.
         if (this.stage >= 8) {
            this.menuRequested = false;
            this.stage = 9;
            this.needsRedraw = false;
            this.bufferReady = false;
            if (!this.assetsReady) {
               this.buildBackground(this.levelColors);
            }
         } else {
            graphics.drawString("\u8bfb\u53d6\u4e2d", this.screenWidth / 2, barTop - 22, 17);
         }

         graphics.setColor(255, 255, 255);
         graphics.drawRect(barLeft, barTop, 90, 7);
         graphics.setColor(255, 84, 0);
         graphics.fillRect(barLeft + 2, barTop + 2, progress, 3);
      }
   }

   /**
    * Centres the main image (anchor 3) in a fixed 176 by 208 area.
    */
   private void drawLoadingBackground(Graphics graphics) {
      graphics.setClip(0, 0, 176, 208);
      graphics.drawImage(this.backgroundImage, 88, 104, 3);
   }

   /**
    * Paints one play frame: the HUD when it is stale, the wrapping level image, the gradient
    * buffer and the energy bar, then the scene, score, clock and message.
    */
   private void drawWorld(Graphics graphics) {
      graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      // After the HUD is painted, needsRedraw becomes true and the score cache is reset, so the
      // digits are repainted over the fresh HUD.
      if (!this.needsRedraw) {
         graphics.drawImage(this.hudImage, 0, 0, 20);
         if (this.mode == 2) {
            // Each 6 by 7 clip shows one icon from the balloon strip; drawing it at y 23, 16 and 9
            // exposes rows 0 to 6, 7 to 13 and 14 to 20 of the image.
            graphics.setClip(3, 23, 6, 7);
            graphics.drawImage(this.balloonHudImage, 3, 23, 20);
            graphics.setClip(27, 23, 6, 7);
            graphics.drawImage(this.balloonHudImage, 27, 16, 20);
            graphics.setClip(51, 23, 6, 7);
            graphics.drawImage(this.balloonHudImage, 51, 9, 20);
            graphics.setClip(11, 21, 8, 12);
            // numbersImage is a strip of 8-pixel digit cells; drawing it 8 * n pixels to the left
            // inside an 8 by 12 clip shows digit n, so a count of 3 at x 11 draws the strip at
            // -13.
            int redOffset = 8 * this.balloonCounts[0];
            graphics.drawImage(this.numbersImage, 11 - redOffset, 21, 20);
            graphics.setClip(35, 21, 8, 12);
            int yellowOffset = 8 * this.balloonCounts[1];
            graphics.drawImage(this.numbersImage, 35 - yellowOffset, 21, 20);
            graphics.setClip(59, 21, 8, 12);
            int greenOffset = 8 * this.balloonCounts[2];
            graphics.drawImage(this.numbersImage, 59 - greenOffset, 21, 20);
         } else {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 15, 40, 9);
         }

         if (this.mode == 0) {
            // Frames 47 to 67 in steps of 5 match frame + type * 5 with frame 2 for types 9 to 13,
            // on the same sheet drawScene uses for those items.
            if (this.collected[0]) {
               SpriteRenderer.drawSprite(graphics, 47, this.wakeImage, 6, 25);
            }

            if (this.collected[1]) {
               SpriteRenderer.drawSprite(graphics, 52, this.wakeImage, 16, 25);
            }

            if (this.collected[2]) {
               SpriteRenderer.drawSprite(graphics, 57, this.wakeImage, 26, 25);
            }

            if (this.collected[3]) {
               SpriteRenderer.drawSprite(graphics, 62, this.wakeImage, 36, 25);
            }

            if (this.collected[4]) {
               SpriteRenderer.drawSprite(graphics, 67, this.wakeImage, 46, 25);
            }
         }

         // playersImage holds 7 frames side by side, and rider selects one of them.
         int frameWidth = this.playersImage.getWidth() / 7;
         int frameHeight = this.playersImage.getHeight();
         // The clip is a frame-sized box at the top right; shifting the sheet left by rider *
         // frameWidth puts that rider's frame inside it.
         graphics.setClip(this.screenWidth - frameWidth, 0, frameWidth, frameHeight);
         int frameOffset = this.rider * frameWidth;
         graphics.drawImage(this.playersImage, this.screenWidth - frameWidth - frameOffset, 0, 20);
         this.cachedScore = -1;
         this.needsRedraw = true;
      }

      graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      int shift;
      // Java's % keeps the sign, so a negative offset is moved into 0 to width - 1. With width
      // 176, offset -30 gives shift 146 and the two copies land at -146 and 30.
      if ((shift = this.waveOffset % this.screenWidth) < 0) {
         shift = this.screenWidth + shift;
      }

      graphics.drawImage(this.levelImages[this.level], -shift, this.hudHeight, 20);
      graphics.drawImage(this.levelImages[this.level], -shift + this.screenWidth, this.hudHeight, 20);
      // The gradient sits below the level image, and drawScene paints on top of it.
      graphics.drawImage(this.bufferImage, 0, this.waveY, 20);
      int energy = this.player.energy;
      int barLength = this.levelData.getMenuHeight();
      // With a 40-pixel bar and energy 50 the red part is 20 pixels; at energy 0 or below only the
      // grey track shows.
      if (energy > 0) {
         int filled = barLength * energy / 100;
         graphics.setColor(44, 44, 44);
         graphics.fillRect(this.levelData.getOriginX(), this.levelData.getIconOffset(), barLength, 2);
         graphics.setColor(226, 78, 80);
         graphics.fillRect(this.levelData.getOriginX(), this.levelData.getIconOffset(), filled, 2);
      } else {
         graphics.setColor(44, 44, 44);
         graphics.fillRect(this.levelData.getOriginX(), this.levelData.getIconOffset(), barLength, 2);
      }

      this.drawScene(graphics);
      this.drawScore(graphics);
      this.drawTimerAndMessage(graphics);
   }

   /**
    * Paints nine digits, leading zeros included, only when the score differs from the one last
    * painted.
    */
   private void drawScore(Graphics graphics) {
      int score;
      if ((score = this.player.score) == this.cachedScore) {
         return;
      } else {
         this.cachedScore = score;
         int x = 2;
         int divisor = 100000000;

         for (int i = 0; i < 9; i++) {
            // Digits come from dividing by 100000000 down to 1, so 1234 paints as 000001234.
            int digit = score / divisor;
            graphics.setClip(x, 2, 8, 12);
            graphics.drawImage(this.numbersImage, x - digit * 8, 2, 20);
            score -= digit * divisor;
            divisor /= 10;
            x += 9;
         }

      }
   }

   private void drawTimerAndMessage(Graphics graphics) {
      int seconds;
      // timeLeft 500 gives 71 seconds, which shows minute 1, tens 1 and ones 1.
      int minutes = (seconds = this.timeLeft / 7) / 60;
      int tens = (seconds %= 60) / 10;
      int ones = seconds % 10;
      graphics.setClip(104, 12, 8, 12);
      graphics.drawImage(this.numbersImage, 104 - minutes * 8, 12, 20);
      graphics.setClip(122, 12, 8, 12);
      graphics.drawImage(this.numbersImage, 122 - tens * 8, 12, 20);
      graphics.setClip(131, 12, 8, 12);
      graphics.drawImage(this.numbersImage, 131 - ones * 8, 12, 20);
      graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      String message;
      if ((message = this.player.pollMessage()) != null) {
         String body = this.player.messageBody;
         // On level 2 the colours swap: light text over a black shadow instead of black text over
         // a light one.
         if (this.level != 2) {
            graphics.setColor(128, 180, 200);
         } else {
            graphics.setColor(0, 0, 0);
         }

         // The shadow copy goes 1 pixel right and down first, so the main text lands over it; the
         // body sits 14 pixels below the message.
         graphics.drawString(message, this.screenWidth / 2 + 1, this.textY + 1, 17);
         graphics.drawString(body, this.screenWidth / 2 + 1, this.textY + 1 + 14, 17);
         if (this.level != 2) {
            graphics.setColor(0, 0, 0);
         } else {
            graphics.setColor(220, 220, 220);
         }

         graphics.drawString(message, this.screenWidth / 2, this.textY, 17);
         graphics.drawString(body, this.screenWidth / 2, this.textY + 14, 17);
      }
   }

   /**
    * The rider lands on the rail when no hook is busy, the point is above the anchor, the last
    * stored delta was positive, and x is within 160 of the anchor. Otherwise the delta is stored
    * for the next call.
    */
   public final boolean landsOnRail(int x, int y) {
      // With anchorY 50, a call at y 60 stores 10. A following call at y 40 within 160 of anchorX
      // returns true and leaves 10 stored, so further calls below the anchor keep returning true.
      int dy = y - this.anchorY;
      int dx;
      if (!this.hookBusy && dy < 0 && this.scrollDelta > 0 && (dx = x - this.anchorX) < 160 && dx > -160) {
         return true;
      } else {
         this.scrollDelta = dy;
         return false;
      }
   }

   /**
    * Advances the path and scene ring and draws them. It computes waterLevel, draws lane waves and
    * the boat, and on each new segment spawns one event and tests the nearest slot against the
    * player; it then draws the 24 slots far to near, the rope, the balance bars and the player.
    */
   private void drawScene(Graphics graphics) {
      graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      int position = this.player.position;
      int height = this.player.height;
      int index = this.pathIndex;
      int startX = this.pathPoints[index++];
      int startY = this.pathPoints[index++];
      int endX = this.pathPoints[index++];
      int endY = this.pathPoints[index];
      int spanX = endX - startX;
      int spanY = endY - startY;
      // Four units of pathDelta make one path unit. On level 0's first segment, (0, 0) to (1200,
      // -50), pathDelta 2400 gives progress 600 and waterLevel -25.
      int progress = this.pathDelta >> 2;
      // interpolate the water slope along the current path segment
      this.waterLevel = startY + spanY * progress / spanX;
      // The step to the next pair comes after waterLevel is computed, so this frame still uses the
      // old segment; leftover distance carries into the next one.
      if (progress >= spanX) {
         this.pathIndex += 2;
         this.pathDelta -= spanX << 2;
         // Reaching the last pair restarts the path, the scene distance and the event list, so the
         // level repeats as a lap; items taken earlier stay gone because their event type is now
         // -1.
         if (this.pathIndex == this.pathPoints.length - 2) {
            this.pathIndex = 0;
            this.pathTime = 0;
            this.eventIndex = 0;
         }
      }

      // Every 24 units of distance make one segment, and row is the position inside it; distance
      // 50 gives row 2 of segment 2.
      int distance = this.pathTime >> 2;
      int row = distance % 24;
      int segment = distance / 24;
      int waveIndex = row * 24 * 3;
      // Two noise entries per column from an even start of at most 126, so reads stop at index
      // 173, inside the duplicated 256 entries.
      int noiseIndex = (63 - (segment & 63)) * 2;
      // Columns are taken from the farthest onward: fadeTimer 50 draws all 24, and 25 draws the 12
      // farthest.
      int waveCount = 24 * this.fadeTimer / 50;

      while (waveCount-- > 0) {
         int depth = this.waveTable[waveIndex++];
         int curve = this.waveTable[waveIndex++] * this.waterLevel >> 8;
         int frame = this.waveTable[waveIndex++];
         int centerX = curve + this.targetX;
         // Projection: the world x is shifted left 9 bits, divided by depth and offset by the
         // screen centre; targetY is already shifted, so it is only divided.
         int noiseX1 = (centerX + this.noiseTable[noiseIndex++] << 9) / depth + this.offsetX;
         int waveScreenY = this.targetY / depth + this.offsetY;
         // Each column draws two scattered waves (frames 16 to 23) and lane edges 200 units either
         // side of centre (frames 0 to 7 on the left, 8 to 15 on the right).
         graphics.drawImage(this.waveFrames[frame + 16], noiseX1, waveScreenY, 3);
         int noiseX2 = (centerX + this.noiseTable[noiseIndex++] << 9) / depth + this.offsetX;
         graphics.drawImage(this.waveFrames[frame + 16], noiseX2, waveScreenY, 3);
         int leftEdge = centerX - 200;
         int leftX = (leftEdge << 9) / depth + this.offsetX;
         graphics.drawImage(this.waveFrames[frame], leftX, waveScreenY, 3);
         frame += 8;
         int rightEdge = leftEdge + 400;
         int rightX = (rightEdge << 9) / depth + this.offsetX;
         graphics.drawImage(this.waveFrames[frame], rightX, waveScreenY, 3);
      }

      int itemIndex = row * 24 * 3;
      // The boat sits 500 beyond the farthest table depth, uses the first curve entry and is
      // lifted by panY.
      int boatDepth = this.waveTable[0] + 500;
      int boatCurve = this.waveTable[1] * this.waterLevel >> 8;
      int boatX = (boatCurve + this.targetX << 9) / boatDepth + this.offsetX;
      int boatY = this.targetY / boatDepth + this.offsetY - this.panY;
      int tilt;
      // The slope folds into five tilt frames: waterLevel -50 gives -50 >> 5 = -2 and triple 0
      // (offset 0, width 18), while 40 gives 1 and triple 3 (offset 53).
      if ((tilt = this.waterLevel >> 5) < -2) {
         tilt = -2;
      } else if (tilt > 2) {
         tilt = 2;
      }

      tilt += 2;
      int frameIndex = tilt * 3;
      int frameOffset = this.playerOffsets[frameIndex++];
      int frameWidth = this.playerOffsets[frameIndex++];
      int frameHeight = this.playerOffsets[frameIndex];
      int boatLeft;
      graphics.setClip(boatLeft = boatX - (frameWidth >> 1), boatY, frameWidth, frameHeight);
      graphics.drawImage(this.boatImage, boatLeft - frameOffset, boatY, 20);
      graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      int spawnType = -1;
      // Spawning and collisions run once per change of segment, not once per frame.
      if (segment != this.lastEventIndex) {
         // the slot passing the boat now and the slot entering at the horizon
         int slot = (segment - 23 & 31) << 2;
         int type = this.sceneItems[slot];
         int dx = position - this.sceneItems[slot + 1];
         int dy = height - (this.sceneItems[slot + 2] >> 9);
         int nextSlot = (segment + 1 & 31) << 2;
         // At most one event spawns per segment change, into the horizon slot. An event for
         // segment s spawns when segment first exceeds s, so events sharing a segment come out on
         // consecutive segments.
         if (segment > this.eventData[this.eventIndex]) {
            spawnType = this.eventData[this.eventIndex + 1];
            this.sceneItems[nextSlot + 1] = this.eventData[this.eventIndex + 2];
            this.sceneItems[nextSlot + 2] = this.eventData[this.eventIndex + 3];
            this.sceneItems[nextSlot + 3] = this.eventIndex;
            this.eventIndex += 4;
         }

         // The horizon slot is overwritten every time, with -1 when nothing spawns, which clears
         // what it held one ring cycle ago.
         this.sceneItems[nextSlot] = spawnType;
         boolean consumed = false;
         if (type >= 0) {
            if (type <= 8) {
               if (type <= 3) {
                  // Types 0 to 3, like type 19, start engine piece 19 when the player is within
                  // 170 sideways, below height 100 and not locked.
                  if (dx < 170 && dx > -170 && height < 100 && !this.player.isLocked()) {
                     this.player.startPiece(19, true);
                  }
               } else if (type == 6) {
                  // Within 300 sideways, a height gap under 200 queues engine frames 20; passing
                  // more than 200 above the item shows a message and counts a miss for type 6 or a
                  // pipe pass for type 5.
                  if (dx < 300 && dx > -300) {
                     if (dy < 200 && dy > -200) {
                        this.player.queueFrames(20, true);
                     } else if (dy > 200) {
                        this.player.setMessage("\u8fdc\u79bb\u94a9\u5b50\uff01", "");
                        ++this.missCount;
                     }
                  }
               } else if (type == 5) {
                  if (dx < 300 && dx > -300) {
                     if (dy < 200 && dy > -200) {
                        this.player.queueFrames(20, true);
                     } else if (dy > 200) {
                        this.player.setMessage("\u7ba1\uff01", "");
                        ++this.pipeCount;
                     }
                  }
               } else if (dx < 200 && dx > -200 && dy < 200 && dy > -200) {
                  this.player.queueFrames(20, true);
                  if (type == 7) {
                     this.player.setMessage("\u597d\u75db!", "");
                     this.hurt = true;
                  }
               }
            } else if (type <= 13) {
               // Collectibles are taken inside 170 both ways: the flag is set, the slot emptied
               // and the HUD marked stale, and item 4 also adds 10000 points.
               if (dx < 170 && dx > -170 && dy < 170 && dy > -170) {
                  int item = type - 9;
                  this.collected[item] = true;
                  this.sceneItems[slot] = -1;
                  this.player.setMessage("\u6536\u96c6 " + GameStrings.balloonTypes[item], "");
                  this.needsRedraw = false;
                  if (item == 4) {
                     this.player.addScore(10000);
                  }

                  consumed = true;
               }
            } else if (type < 19) {
               // During timed play, type 17 gives 50 points when the player is left of it (dx < 0)
               // and type 18 when the player is right of it (dx > 0).
               if (type > 16) {
                  if (this.state == 0) {
                     if (type == 17) {
                        if (dx < 0) {
                           this.player.addScore(50);
                        }
                     } else if (dx > 0) {
                        this.player.addScore(50);
                     }
                  }
               } else if (dx < 190 && dx > -190 && dy < 190 && dy > -190) {
                  // Balloons are taken inside 190 both ways and counted by colour.
                  int balloon = type - 14;
                  ++this.balloonCounts[balloon];
                  this.needsRedraw = false;
                  this.sceneItems[slot] = -1;
                  if (balloon == 0) {
                     this.player.setMessage("\u5f97\u5230\u7ea2\u6c14\u7403!", "");
                  } else if (balloon == 1) {
                     this.player.setMessage("\u5f97\u5230\u9ec4\u6c14\u7403!", "");
                  } else {
                     this.player.setMessage("\u5f97\u5230\u7eff\u6c14\u7403!", "");
                  }

                  consumed = true;
               }
            } else if (type == 19) {
               if (dx < 170 && dx > -170 && height < 100 && !this.player.isLocked()) {
                  this.player.startPiece(19, true);
               }
            } else if (type == 20) {
               // Types 20 to 23 move anchorX and anchorY, which landsOnRail compares against.
               // Type 24 parks anchorX far away so that test fails.
               this.anchorX = this.sceneItems[slot + 1];
               this.anchorY = this.sceneItems[slot + 2] >> 9;
               // Attaching needs the player within 140 horizontally and below height 100. Later
               // types 21 to 23 only move a player already on the rail.
               if (dx < 140 && dx > -140 && height < 100) {
                  this.player.setOnRail(true);
                  this.player.requestRelease();
                  this.player.position = this.anchorX;
               }

               this.hookBusy = false;
            } else if (type == 21) {
               this.anchorX = this.sceneItems[slot + 1];
               this.anchorY = this.sceneItems[slot + 2] >> 9;
               if (this.player.onRail) {
                  this.player.position = this.anchorX;
                  this.player.targetHeight = this.anchorY;
               }
            } else if (type == 22) {
               this.anchorX = this.sceneItems[slot + 1];
               this.anchorY = this.sceneItems[slot + 2] >> 9;
               if (this.player.onRail) {
                  this.player.position = this.anchorX;
                  this.player.targetHeight = this.anchorY;
               }
            } else if (type == 23) {
               this.anchorX = this.sceneItems[slot + 1];
               this.anchorY = 0;
               if (this.player.onRail) {
                  this.player.position = this.anchorX;
                  this.player.targetHeight = 0;
                  this.hookBusy = true;
               }
            } else if (type == 24) {
               this.anchorX = -100000000;
               this.anchorY = 0;
               if (this.player.onRail) {
                  this.player.release();
                  this.hookBusy = true;
               }
            }
         }

         // Recorded even when nothing happened, so this block runs again only when segment
         // changes.
         this.lastEventIndex = segment;
         if (consumed) {
            // keep a picked-up item from coming back on the next lap
            int eventSlot = this.sceneItems[slot + 3];
            this.eventData[eventSlot + 1] = -1;
         }
      }

      // Walks the 24 ring slots from the current segment backwards, paired with table columns from
      // farthest to nearest, so nearer items cover farther ones; empty slots only advance
      // itemIndex.
      int remaining = 24;
      int slotCursor = segment << 2;
      int lastX = 0;
      int lastY = 0;
      graphics.setColor(10, 20, 40);

      while (remaining-- > 0) {
         // & 124 keeps the offset a multiple of 4 within 0 to 124, so a cursor gone negative still
         // maps into the ring (-4 & 124 is 124).
         int slot = slotCursor & 124;
         slotCursor -= 4;
         int type;
         if ((type = this.sceneItems[slot]) < 0) {
            itemIndex += 3;
            continue;
         }

         int depth = this.skyTable[itemIndex++];
         int curve = this.skyTable[itemIndex++] * this.waterLevel >> 8;
         int frame = this.skyTable[itemIndex++];
         // Items use their x plus the column's curve relative to the camera, projected the same
         // way as the waves.
         int itemX = (curve + this.sceneItems[++slot] + this.targetX << 9) / depth + this.offsetX;
         // Types 0 to 8 draw from their own sheet at their height, with frame + type * 5 choosing
         // one of five depth frames.
         if (type <= 8) {
            int itemY = (this.targetY - this.sceneItems[++slot]) / depth + this.offsetY;
            SpriteRenderer.drawSpriteClipped(graphics, frame + type * 5, this.itemImages[type], itemX, itemY);
            continue;
         }

         if (type < 19) {
            int itemY = (this.targetY - this.sceneItems[++slot]) / depth + this.offsetY;
            if (type <= 13) {
               // Types 9 to 16 draw a shadow on the water (frames 110 to 114) and the item 5
               // pixels above its height.
               int groundY = this.targetY / depth + this.offsetY;
               SpriteRenderer.drawSpriteClipped(graphics, frame + 110, this.shadowImage, itemX, groundY);
               SpriteRenderer.drawSpriteClipped(graphics, frame + type * 5, this.wakeImage, itemX, itemY - 5);
               continue;
            }

            if (type <= 16) {
               int groundY = this.targetY / depth + this.offsetY;
               SpriteRenderer.drawSpriteClipped(graphics, frame + 110, this.shadowImage, itemX, groundY);
               SpriteRenderer.drawSpriteClipped(graphics, frame + type * 5, this.balloonItemImage, itemX, itemY - 5);
               continue;
            }

            // Types 17 and 18 draw from the common sheet without a shadow.
            SpriteRenderer.drawSpriteClipped(graphics, frame + type * 5, this.commonItemImage, itemX, itemY);
            continue;
         }

         if (type < 23) {
            if (type == 20) {
               int groundY = this.targetY / depth + this.offsetY;
               // lastY > 0 only after an earlier rail point in this pass, so each rail point draws
               // a doubled line back to the previous one; the first point draws nothing.
               if (lastY > 0) {
                  graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                  graphics.drawLine(lastX - 1, lastY, itemX - 1, groundY);
                  graphics.drawLine(lastX + 1, lastY, itemX + 1, groundY);
               }

               lastX = itemX;
               lastY = groundY;
               continue;
            }

            if (type == 21) {
               // Type 21 also draws a post from its top down to the water.
               int groundY = this.targetY / depth + this.offsetY;
               int topY = (this.targetY - this.sceneItems[++slot]) / depth + this.offsetY;
               if (lastY > 0) {
                  graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                  graphics.drawLine(itemX, topY, itemX, groundY);
                  graphics.drawLine(lastX - 1, lastY, itemX - 1, topY);
                  graphics.drawLine(lastX + 1, lastY, itemX + 1, topY);
               }

               lastX = itemX;
               lastY = topY;
               continue;
            }

            if (type == 22) {
               int topY = (this.targetY - this.sceneItems[++slot]) / depth + this.offsetY;
               if (lastY > 0) {
                  graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                  graphics.drawLine(lastX - 1, lastY, itemX - 1, topY);
                  graphics.drawLine(lastX + 1, lastY, itemX + 1, topY);
               }

               lastX = itemX;
               lastY = topY;
               continue;
            }

            // Type 19 picks one of three common-sheet frames by screen x: left of 58, right of
            // 117, or in between.
            int groundY = this.targetY / depth + this.offsetY;
            if (itemX < 58) {
               SpriteRenderer.drawSpriteClipped(graphics, frame + 105, this.commonItemImage, itemX, groundY);
               continue;
            }

            if (itemX > 117) {
               SpriteRenderer.drawSpriteClipped(graphics, frame + 95, this.commonItemImage, itemX, groundY);
               continue;
            }

            SpriteRenderer.drawSpriteClipped(graphics, frame + 100, this.commonItemImage, itemX, groundY);
            continue;
         }

         if (type == 23) {
            int topY = (this.targetY - this.sceneItems[++slot]) / depth + this.offsetY;
            if (lastY > 0) {
               graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
               graphics.drawLine(lastX - 1, lastY, itemX - 1, topY);
               graphics.drawLine(lastX + 1, lastY, itemX + 1, topY);
            }

            lastX = itemX;
            lastY = topY;
            continue;
         }

         // Types 24 and above draw nothing but still set the last point at water level, so a
         // following rail point connects from there.
         lastX = itemX;
         lastY = this.targetY / depth + this.offsetY;
      }

      graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      // The rope from the boat's left edge plus 9 to the hook is drawn only while the engine is
      // not locked, clipped to below the HUD.
      if (!this.player.isLocked()) {
         graphics.setClip(0, this.hudHeight, this.screenWidth, this.screenHeight - this.hudHeight);
         graphics.setColor(170, 110, 40);
         graphics.drawLine(boatLeft + 9, boatY, this.hookX, this.hookY);
      }

      // Horizontal balance bar, shown while the player is on the rail.
      if (this.player.onRail) {
         graphics.setColor(255, 255, 255);
         graphics.fillRect(this.barX, this.barY, this.barWidth, this.barHeight);
         int barCenter;
         // railBalance is scaled so 105 reaches the right end of the bar from its centre and -105 the
         // left end.
         int markerX = (barCenter = (this.barWidth >> 1) + this.barX) + this.player.railBalance * this.barWidth / 210;
         graphics.setColor(255, 90, 35);
         graphics.fillRect(markerX - 2, this.barY, 4, this.barHeight);
         graphics.setColor(0, 0, 0);
         graphics.drawRect(this.barX, this.barY, this.barWidth, this.barHeight);
      }

      if (this.player.inManual) {
         graphics.setColor(255, 255, 255);
         graphics.fillRect(this.bar2X, this.bar2Y, this.bar2Width, this.bar2Height);
         int barCenter;
         // Vertical version for the manual, with the same ±105 scaling over the bar height.
         int markerY = (barCenter = (this.bar2Height >> 1) + this.bar2Y) + this.player.manualBalance * this.bar2Height / 210;
         graphics.setColor(255, 90, 35);
         graphics.fillRect(this.bar2X, markerY - 2, this.bar2Width, 4);
         graphics.setColor(0, 0, 0);
         graphics.drawRect(this.bar2X, this.bar2Y, this.bar2Width, this.bar2Height);
      }

      // The player is drawn last, over the scene, at the hook point.
      this.player.draw(graphics, this.hookX, this.hookY);
   }

   /**
    * True only in state 3, after the round ends by time or by menu command 3.
    */
   public final boolean isPlaying() {
      if (this.state == 3) {
         return true;
      } else {
         return false;
      }
   }

   public final int getLandedTricks() {
      return this.player.totalCombo;
   }

   public final int getBestCombo() {
      return this.player.maxCombo;
   }

   public final int getComboScore() {
      return this.player.bestScore;
   }

   /**
    * Returns the internal array itself, so later frames change what the caller holds.
    */
   public final int[] getBalloonCounts() {
      return this.balloonCounts;
   }

   /**
    * Builds the byte-at-a-time lookup for a right-shifting CRC; each entry is its index run
    * through 8 shift-and-xor steps.
    */
   private void buildCrcTable() {
      this.crcTable = new int[256];

      for (int i = 0; i < 256; i++) {
         int value = i;

         for (int bit = 0; bit < 8; bit++) {
            value = (value & 1) == 1 ? -306674912 ^ value >>> 1 : value >>> 1;
         }

         this.crcTable[i] = value;
      }

   }

   /**
    * Starts from all ones, folds in one byte per step through the table and inverts at the end,
    * giving the checksum each PNG chunk carries.
    */
   private int crc32(byte[] data, int offset, int length) {
      int crc = -1;

      while (length-- > 0) {
         int value = data[offset++] & 255;
         crc = this.crcTable[(crc ^ value) & 255] ^ crc >>> 8;
      }

      return ~crc;
   }

   // Rebuilds each frame as an in-memory PNG from the shared palette and per-frame pixel data.
   private Image[] loadAnimation(String path) {
      try {
         if (this.crcTable == null) {
            this.buildCrcTable();
         }

         DataInputStream input = new DataInputStream(this.getClass().getResourceAsStream(path));
         // Resource layout: palette length and bytes, transparency length and bytes, an unsigned
         // frame count, then for each frame a width, an unsigned height, an unsigned data length
         // and that many bytes.
         byte[] palette = new byte[input.readShort()];
         input.readFully(palette);
         int alphaLength = input.readShort();
         byte[] alpha = new byte[alphaLength];
         input.readFully(alpha);
         int count = input.readByte();
         count &= 255;
         Image[] frames = new Image[count];

         for (int frame = 0; frame < count; frame++) {
            int width = input.readShort();
            int height = input.readByte();
            height &= 255;
            int dataLength = input.readShort();
            dataLength &= '\uffff';
            // Exact size: the 8 signature bytes plus the 25-byte header chunk make 33, each of the
            // three data chunks needs 12 bytes around its payload, and the empty end chunk is 12.
            this.outBuffer = new byte[33 + (8 + palette.length + 4) + (8 + alpha.length + 4) + (8 + dataLength + 4) + 12];
            this.writePos = 8;
            // These two words are the PNG signature filling the 8 bytes before the first chunk,
            // which is why writePos starts at 8.
            this.writeInt(this.outBuffer, 0, -1991225785);
            this.writeInt(this.outBuffer, 4, 218765834);
            // Width and height go big-endian into the shared header before it is wrapped as the
            // first chunk.
            this.writeInt(this.header, 0, width);
            this.writeInt(this.header, 4, height);
            this.writeChunk(this.ihdrChunk, this.header);
            this.writeChunk(this.plteChunk, palette);
            this.writeChunk(this.trnsChunk, alpha);
            byte[] pixels = new byte[dataLength];
            input.readFully(pixels);
            this.writeChunk(this.idatChunk, pixels);
            this.writeChunk(this.iendChunk, (byte[])null);
            // Each frame is decoded from its own complete PNG, with the palette and transparency
            // shared across frames.
            frames[frame] = Image.createImage(this.outBuffer, 0, this.outBuffer.length);
            this.outBuffer = null;
            // The buffer is released and a collection requested before the next frame allocates a
            // new one.
            System.gc();
         }

         input.close();
         return frames;
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Appends one chunk: length, type, payload, then a CRC over type and payload; a null payload
    * writes a zero-length chunk.
    */
   private void writeChunk(int chunkType, byte[] data) {
      int length = 0;
      if (data != null) {
         length = data.length;
      }

      this.writeInt(this.outBuffer, this.writePos, length);
      this.writePos += 4;
      // The CRC covers from the type field on, which is length + 4 bytes.
      int crcStart = this.writePos;
      this.writeInt(this.outBuffer, this.writePos, chunkType);
      this.writePos += 4;

      for (int i = 0; i < length; i++) {
         this.outBuffer[this.writePos++] = data[i];
      }

      int crc = this.crc32(this.outBuffer, crcStart, length + 4);
      this.writeInt(this.outBuffer, this.writePos, crc);
      this.writePos += 4;
   }

   /**
    * Writes big-endian, so 258 becomes the bytes 0, 0, 1, 2.
    */
   private void writeInt(byte[] buffer, int offset, int value) {
      buffer[offset + 3] = (byte)(value & 255);
      value >>>= 8;
      buffer[offset + 2] = (byte)(value & 255);
      value >>>= 8;
      buffer[offset + 1] = (byte)(value & 255);
      value >>>= 8;
      buffer[offset] = (byte)(value & 255);
   }
}
