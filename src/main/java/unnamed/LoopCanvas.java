/*
 * Runs a frame loop on a full-screen Nokia canvas. While the game is not paused, each gameLoop
 * call times the gap since the previous call, smooths it over five frames, passes it to the onTick
 * hook and repaints if this canvas is on screen. startGame must come first, since it seeds the
 * timing and sets running. Subclasses draw in renderFrame, which paint routes through an offscreen
 * buffer on devices without double buffering, and receive keys through onKeyDown and onKeyUp.
 */
package unnamed;

import com.lanredex.wakeboarding.GameMIDlet;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LoopCanvas extends FullCanvas
  implements CommandListener
{
  /**
   * Bonus score thresholds per level, indexed 0 to 5, which the task descriptions append for tasks
   * 6, 5 and 7 respectively.
   */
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
  /**
   * Ring of five staggered running sums; each slot is read and cleared once every five ticks, so
   * when read it holds exactly five frames.
   */
  private int[] frameTimes = new int[5];
  private int sampleIndex;
  private int maxSample = 500;
  private Image backBuffer;
  public boolean running = false;
  public GameMIDlet midlet;

  public LoopCanvas()
  {
    this.defaultTime = 20;
    this.averageTime = this.defaultTime;
    // Without native double buffering, frames are drawn to an offscreen image first
    if (!isDoubleBuffered())
    {
      this.backBuffer = Image.createImage(getWidth(), getHeight());
    }
  }

  public final void keyPressed(int keyCode)
  {
    onKeyDown(keyCode, getGameAction(keyCode));
  }

  public final void keyReleased(int keyCode)
  {
    onKeyUp(keyCode, getGameAction(keyCode));
  }

  public final void keyRepeated(int keyCode)
  {
    getGameAction(keyCode);
  }

  public void onKeyDown(int keyCode, int gameAction)
  {
  }

  public void onKeyUp(int keyCode, int gameAction)
  {
  }

  public synchronized void startGame()
  {
    this.running = true;
    this.paused = false;
    resetTimes();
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

  /**
   * Seeds the ring as if five frames of defaultTime had passed, staggered: with 20 ms the slots
   * start at 100, 80, 60, 40 and 20, so every read from the first tick on divides a five-frame
   * sum.
   */
  private void resetTimes()
  {
    this.totalTime = 0;
    this.sampleIndex = 0;
    this.frameTimes = new int[this.frameTimes.length];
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
  private void recordElapsed(int elapsed)
  {
    int j;
    if (elapsed > this.maxSample)
    {
      elapsed = this.maxSample;
    }
    this.totalTime += elapsed;
    for (int i = 0; i < this.frameTimes.length; i++)
    {
      this.frameTimes[i] += elapsed;
    }
    // Example after a reset: a first tick of 30 ms makes slot 0 hold 130, giving an average of 26;
    // the slot is then zeroed and is read again five ticks later.
    j = this.frameTimes[this.sampleIndex] / this.frameTimes.length;
    this.frameTimes[this.sampleIndex] = 0;
    this.sampleIndex = ++this.sampleIndex % this.frameTimes.length;
    this.averageTime = j;
  }

  public void onTick(int elapsed, int time)
  {
  }

  public void hideNotify()
  {
    // Only a running, unpaused game is paused here, and showNotify resumes only a running game, so
    // a stopped game stays stopped across visibility changes; a paused running game is resumed on
    // showNotify whatever paused it.
    if ((this.running) && (!this.paused))
    {
      pauseGame();
    }
  }

  public void showNotify()
  {
    if ((this.running) && (this.paused))
    {
      resumeGame();
    }
  }

  public final void paint(Graphics g)
  {
    if (this.running)
    {
      if (this.backBuffer != null)
      {
        renderFrame(this.backBuffer.getGraphics());
        g.drawImage(this.backBuffer, 0, 0, 20);
      }
      else
      {
        renderFrame(g);
      }
    }
    else
    {
      // When not running, the screen is cleared to black on colour displays and to white
      // otherwise, which needs midlet to be set.
      if (Display.getDisplay(this.midlet).isColor())
      {
        g.setColor(0, 0, 0);
      }
      else
      {
        g.setColor(255, 255, 255);
      }
      g.fillRect(0, 0, getWidth(), getHeight());
    }
  }

  public void renderFrame(Graphics g)
  {
  }

  /**
   * Performs one step per call, so the caller must call it repeatedly; while paused it only sleeps
   * and does not advance lastTickTime, so the first tick after resuming measures the whole pause,
   * capped at maxSample.
   */
  public final void gameLoop()
  {
    try
    {
      if (!this.paused)
      {
        long now = System.currentTimeMillis();
        recordElapsed((int)(now - this.lastTickTime));
        this.lastTickTime = now;
        // onTick gets the smoothed frame time and the clamped total since startGame, not the raw
        // gap.
        onTick(this.averageTime, this.totalTime);
        Display display = Display.getDisplay(this.midlet);
        // serviceRepaints makes the frame finish painting before the sleep, and runs only while
        // this canvas is the current displayable.
        if (display.getCurrent() == this)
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
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final String describeTaskShort(int task, int level)
  {
    int index = task - 1;
    // task is 1-based, and values out of range give "unknown". Tasks 5 to 7 append a bonus
    // threshold indexed by level, which must be 0 to 5: task 6 at level 2 gives the title
    // plus " 11000".
    if ((task > 0) && (task <= GameStrings.achievementTitles.length))
    {
      if (task == 5)
        return GameStrings.achievementTitles[index] + " " + this.bonusLevel5[level];


      if (task == 6)
        return GameStrings.achievementTitles[index] + " " + this.bonusLevel6[level];


      if (task == 7)
        return GameStrings.achievementTitles[index] + " " + this.bonusLevel7[level];

      return GameStrings.achievementTitles[index];
    }
    return "unknown";
  }

  public final String describeTaskLong(int task, int level)
  {
    int index = task - 1;
    // Same rule as describeTaskShort, using the hints.
    if ((task > 0) && (task <= GameStrings.achievementHints.length))
    {
      if (task == 5)
        return GameStrings.achievementHints[index] + " " + this.bonusLevel5[level];

      if (task == 6) {
        return GameStrings.achievementHints[index] + " " + this.bonusLevel6[level];

      }
            if (task == 7)
                return GameStrings.achievementHints[index] + " " + this.bonusLevel7[level];

            return GameStrings.achievementHints[index];

    } else {
            return "unknown";

    }
    }

  public void commandAction(Command cmd, Displayable d)
  {
  }
}
