/*
 * Shows a dialog panel for picking one of several options and spending points on that option's
 * per-trick ratings, which live in the shared CareerStore grid indexed by option row and trick
 * column. While focused, key bits 0x1 and 0x2 cycle the option. After setEditing(true, points),
 * bits 0x4 and 0x8 pick a trick, and 0x1 and 0x2 move its rating within 0 to 9 at one point per
 * step. Keys 0x10 and 0x20 leave -2 or -3 in the inherited action field, but while editing only
 * once the allocation is complete.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChoicePanel extends DialogPanel
{
  /**
   * Index of the shown option, 0 to optionCount - 1; it also selects the row of ratingGrid that
   * editing changes.
   */
  public int selectedRow;
  private int optionCount;
  private int selectedColumn;
  private boolean editing;
  private boolean focused;
  private boolean complete;
  private Image barImage;
  private String[] labels;
  private int pointsLeft;
  private CareerStore ratingGrid;

  public ChoicePanel(Image header, Image footer, Image badge, Image buttons, Image bar, String[] labels, CareerStore ratingGrid)
  {
    super(header, footer, badge, buttons);
    setHeaderVisible(true, true);
    this.barImage = bar;
    this.labels = labels;
    this.optionCount = this.labels.length;
    this.ratingGrid = ratingGrid;
  }

  public final void setFocused(boolean focused)
  {
    this.focused = focused;
    if (this.focused)
      this.badgeFlags = 3;
    else
      this.badgeFlags = 0;
  }

  /**
   * Entering editing sets the budget and resets the trick column to 0; leaving editing keeps
   * pointsLeft, and paint then sets the column to -1 so no trick name is highlighted.
   */
  public final void setEditing(boolean editing, int points)
  {
    this.editing = editing;
    if (this.editing)
    {
      this.pointsLeft = points;
      this.selectedColumn = 0;
    }
  }

  public final void handleKeys(int keys)
  {
    super.handleKeys(keys);
    if (!isFullyShown())
    {
      return;
    }
    // Focus wins over editing, so a focused panel ignores editing keys; row moves wrap, so with 4
    // options stepping below 0 lands on 3.
    if (this.focused)
    {
      if ((keys & 0x1) == 1)
      {
        this.selectedRow -= 1;
        if (this.selectedRow < 0)
        {
          this.selectedRow = (this.optionCount - 1);
        }
      }
      else if ((keys & 0x2) == 2)
      {
        this.selectedRow += 1;
        if (this.selectedRow > this.optionCount - 1)
        {
          this.selectedRow = 0;
        }
      }
    }
    else if (this.editing)
    {
      int rating;
      if ((keys & 0x4) == 4)
      {
        this.selectedColumn -= 1;
        if (this.selectedColumn < 0)
        {
          this.selectedColumn = (GameStrings.trickNames.length - 1);
        }
      }
      else if ((keys & 0x8) == 8)
      {
        this.selectedColumn += 1;
        if (this.selectedColumn > GameStrings.trickNames.length - 1)
        {
          this.selectedColumn = 0;
        }
      }
      else if ((keys & 0x1) == 1)
      {
        rating = this.ratingGrid.getProgress(this.selectedRow, this.selectedColumn);
        // The point is refunded only if updateProgress accepts the change, so a rejected write
        // leaves the budget as it was.
        if ((rating > 0) && (this.ratingGrid.updateProgress(this.selectedRow, this.selectedColumn, rating - 1)))
          this.pointsLeft += 1;
      }
      else if ((keys & 0x2) == 2)
      {
        rating = this.ratingGrid.getProgress(this.selectedRow, this.selectedColumn);
        // A raise needs a rating under the cap of 9 and a point to spend, and it is charged only
        // when the store accepts it.
        if ((rating < 9) && (this.pointsLeft > 0) && (this.ratingGrid.updateProgress(this.selectedRow, this.selectedColumn, rating + 1)))
        {
          this.pointsLeft -= 1;
        }
      }
      // Done once all points are spent or every rating is at its maximum
      if (this.pointsLeft == 0)
      {
        this.complete = true;
      }
      else
      {
        this.complete = true;
        for (int i = 0; i < GameStrings.trickNames.length; i++)
        {
          if (this.ratingGrid.getProgress(this.selectedRow, i) < 9)
          {
            this.complete = false;
          }
        }
      }
      if (this.complete)
        setButtonLabels(true, true);
      else
        setButtonLabels(false, false);
    }
    // Outside editing both keys act at once; while editing they do nothing until complete is true.
    if ((keys & 0x10) == 16)
    {
      if (!this.editing)
      {
        this.action = -2;
        return;
      }
      if (this.complete)
      {
        this.action = -2;
        return;
      }
    }
    else if ((keys & 0x20) == 32)
    {
      if (this.editing)
      {
        if (this.complete)
        {
          this.action = -3;
          return;
        }
      }
      else this.action = -3;

    }
  }

  public final void paint(Graphics g)
  {
    super.paint(g);
    if (!isFullyShown()) {
      return;
    }
    // Example: a 120-pixel bar with 4 options gives 30-pixel frames; for row 2 the bar is drawn at
    // x = -51, so the clip at x 9 shows its pixels 60 to 89.
    int frameWidth = this.barImage.getWidth() / this.optionCount;
    int frameX = this.selectedRow * frameWidth;
    g.setClip(9, 32, frameWidth, this.barImage.getHeight());
    g.drawImage(this.barImage, 9 - frameX, 32, 20);
    g.setClip(0, 0, 176, 208);
    g.setColor(255, 189, 67);
    g.drawRect(9 + frameWidth + 1, 32, 126, 36);
    g.setColor(0, 0, 0);
    // Each label must contain a space: text before the first space is line one and the rest is
    // line two, and with no space substring(0, -1) throws.
    int space = this.labels[this.selectedRow].indexOf(" ");
    String firstLine = this.labels[this.selectedRow].substring(0, space);
    String secondLine = this.labels[this.selectedRow].substring(space + 1);
    g.drawString(firstLine, 45, 40, 20);
    g.drawString(secondLine, 45, 51, 20);
    int trick = 0;
    int textY = 74;
    int[] progress = this.ratingGrid.getProgressRow(this.selectedRow);
    if (!this.editing)
    {
      this.selectedColumn = -1;
    }
    for (int cellY = 79; trick < GameStrings.trickNames.length; cellY += 17)
    {
      if (trick == this.selectedColumn)
        g.setColor(this.wobble, this.wobble, this.wobble);
      else
        g.setColor(0, 0, 0);
      g.drawString(GameStrings.trickNames[trick], 10, textY, 20);
      int rating = progress[trick];
      int cellX = 136;
      // Each trick gets ten cells, and cell i is lit when rating >= i, so rating 0 lights one cell
      // and rating 9 lights all ten.
      for (int i = 0; i < 10; i++)
      {
        if (rating >= i)
          g.setColor(240, 223, 0);
        else
          g.setColor(0, 0, 0);
        g.fillRect(cellX, cellY, 2, 5);
        cellX += 3;
      }
      textY += 17;
      trick++;
    }
    if (this.editing)
    {
      g.setGrayScale(this.wobble);
      String pointsText = "" + this.pointsLeft + "剩余得分";
      g.drawString(pointsText, 10, textY, 20);
    }
  }
}
