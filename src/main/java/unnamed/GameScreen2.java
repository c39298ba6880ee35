package unnamed;

import com.lanredex.wakeboarding.GameMIDlet;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base canvas for a timed game. A caller invokes gameLoop repeatedly, and subclasses supply
 * onTick, renderFrame and the key hooks. midlet must be set before a paint while stopped or a loop
 * run while unpaused.
 */
public class GameScreen2 extends FullCanvas
  implements CommandListener
{
  public int[] bonusLevel6 = { 5000, 7500, 11000, 15500, 21000, 25000 };
  public int[] bonusLevel5 = { 7500, 10000, 13500, 18000, 23500, 27000 };
  public int[] bonusLevel7 = { 10000, 12500, 16000, 20500, 26000, 30500 };
  public static int SCORE_LOW = 4000;
  public static int SCORE_MID = 7000;
  public static int SCORE_HIGH = 10000;
  private long lastTickTime;
  public boolean paused = true;
  private int defaultTime;
  private int totalTime;
  private int averageTime;
  private int[] frameTimes = new int[5];
  private int sampleIndex;
  private int maxSample = 500;
  private Image backBuffer;
  public boolean running = false;
  public GameMIDlet midlet;

  public GameScreen2()
  {
    this.defaultTime = 20;
    this.averageTime = this.defaultTime;
    // Without native double buffering, frames are drawn to an offscreen image first
    if (!isDoubleBuffered())
    {
      // Sized once, from the canvas size at construction.
      this.backBuffer = Image.createImage(getWidth(), getHeight());
    }
  }

  public final void keyPressed(int paramInt)
  {
    onKeyDown(paramInt, getGameAction(paramInt));
  }

  public final void keyReleased(int paramInt)
  {
    onKeyUp(paramInt, getGameAction(paramInt));
  }

  public final void keyRepeated(int paramInt)
  {
    // Repeats are not forwarded, so neither key hook sees them.
    getGameAction(paramInt);
  }

  public void onKeyDown(int paramInt1, int paramInt2)
  {
  }

  public void onKeyUp(int paramInt1, int paramInt2)
  {
  }

  public synchronized void startGame()
  {
    this.running = true;
    this.paused = false;
    resetTimes();
    // Timing restarts here, so the first tick measures from this call and not from an earlier run.
    this.lastTickTime = System.currentTimeMillis();
  }

  public void pauseGame()
  {
    this.paused = true;
  }

  public void resumeGame()
  {
    this.paused = false;
  }

  public void stopGame()
  {
    this.running = false;
    this.paused = true;
  }

  private void resetTimes()
  {
    this.totalTime = 0;
    this.sampleIndex = 0;
    this.frameTimes = new int[this.frameTimes.length];
    // Slot j gets (5 - j) default times, which on zeroed slots gives 100, 80, 60, 40 and 20, so
    // the staggered sums start partly filled.
    for (int i = this.frameTimes.length - 1; i >= 0; i--)
    {
      for (int j = i; j >= 0; j--)
      {
        this.frameTimes[j] += this.defaultTime;
      }
    }
    this.averageTime = this.defaultTime;
  }

  // Adds the elapsed time to a ring of staggered sums and takes the completed one as the average frame time
  private void recordElapsed(int paramInt)
  {
    int j;
    // A stall counts as at most 500 ms. Resuming keeps the old lastTickTime, so the first tick
    // after a pause is clamped here.
    if (paramInt > this.maxSample)
    {
      paramInt = this.maxSample;
    }
    this.totalTime += paramInt;
    for (int i = 0; i < this.frameTimes.length; i++)
    {
      this.frameTimes[i] += paramInt;
    }
    // A slot is zeroed when read and then gains five samples before its next read, so in steady
    // state it holds the last five; five 30 ms frames average 30.
    j = this.frameTimes[this.sampleIndex] / this.frameTimes.length;
    this.frameTimes[this.sampleIndex] = 0;
    this.sampleIndex = ++this.sampleIndex % this.frameTimes.length;
    this.averageTime = j;
  }

  public void onTick(int paramInt1, int paramInt2)
  {
  }

  public void hideNotify()
  {
    if ((this.running) && (!this.paused))
    {
      pauseGame();
    }
  }

  public void showNotify()
  {
    // Resumes any running game that is paused, including one paused before the screen was hidden.
    if ((this.running) && (this.paused))
    {
      resumeGame();
    }
  }

  public final void paint(Graphics paramGraphics)
  {
    if (this.running)
    {
      if (this.backBuffer != null)
      {
        renderFrame(this.backBuffer.getGraphics());
        // 20 is TOP | LEFT.
        paramGraphics.drawImage(this.backBuffer, 0, 0, 20);
      }
      else
      {
        renderFrame(paramGraphics);
      }
    }
    else
    {
      // A stopped screen is cleared to black on colour displays and to white on mono ones.
      if (Display.getDisplay(this.midlet).isColor())
      {
        paramGraphics.setColor(0, 0, 0);
      }
      else
      {
        paramGraphics.setColor(255, 255, 255);
      }
      paramGraphics.fillRect(0, 0, getWidth(), getHeight());
    }
  }

  public void renderFrame(Graphics paramGraphics)
  {
  }

  public final void gameLoop()
  {
    // Exceptions are printed and swallowed, so one failing tick does not end the caller's loop.
    try
    {
      if (!this.paused)
      {
        long l = System.currentTimeMillis();
        recordElapsed((int)(l - this.lastTickTime));
        this.lastTickTime = l;
        onTick(this.averageTime, this.totalTime);
        Display localDisplay = Display.getDisplay(this.midlet);
        // Repaints only while this canvas is shown; serviceRepaints finishes the frame before the
        // sleep.
        if (localDisplay.getCurrent() == this)
        {
          repaint();
          serviceRepaints();
        }
        Thread.sleep(10L);
      }
      else
      {
        Thread.sleep(10L);
      }
      Thread.yield();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }

  public final String describeLevelShort(int paramInt1, int paramInt2)
  {
    int i = paramInt1 - 1;
    // paramInt1 is 1-based, and values out of range give "unknown". Levels 5 to 7 append a bonus
    // threshold indexed by paramInt2, which must be 0 to 5: level 6 with index 2 gives the title
    // plus " 11000".
    if ((paramInt1 > 0) && (paramInt1 <= GameStrings.achievementTitles.length))
    {
      if (paramInt1 == 5)
        return GameStrings.achievementTitles[i] + " " + this.bonusLevel5[paramInt2];


      if (paramInt1 == 6)
        return GameStrings.achievementTitles[i] + " " + this.bonusLevel6[paramInt2];


      if (paramInt1 == 7)
        return GameStrings.achievementTitles[i] + " " + this.bonusLevel7[paramInt2];

      return GameStrings.achievementTitles[i];
    }
    return "unknown";
  }

  public final String describeLevelLong(int paramInt1, int paramInt2)
  {
    int i = paramInt1 - 1;
    // Same rule as describeLevelShort, using the hints.
    if ((paramInt1 > 0) && (paramInt1 <= GameStrings.achievementHints.length))
    {
      if (paramInt1 == 5)
        return GameStrings.achievementHints[i] + " " + this.bonusLevel5[paramInt2];

      if (paramInt1 == 6) {
        return GameStrings.achievementHints[i] + " " + this.bonusLevel6[paramInt2];

      }
            if (paramInt1 == 7)
                return GameStrings.achievementHints[i] + " " + this.bonusLevel7[paramInt2];

            return GameStrings.achievementHints[i];

    } else {
            return "unknown";

    }
    }

  public void commandAction(Command paramCommand, Displayable paramDisplayable)
  {
  }
}
