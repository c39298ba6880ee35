package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Panel for spending a pool of points on per-trick ratings, 0 to 9, in the selected row of
 * ratingGrid.
 */
public final class ChoicePanel extends DialogPanel
{
  public int selectedRow;
  private int optionCount;
  private int selectedColumn;
  private boolean editing;
  private boolean focused;
  private boolean complete;
  private Image barImage;
  private String[] labels;
  private int score;
  private CareerStore ratingGrid;

  public ChoicePanel(Image paramImage1, Image paramImage2, Image paramImage3, Image paramImage4, Image paramImage5, String[] paramArrayOfString, CareerStore paramCareerStore)
  {
    super(paramImage1, paramImage2, paramImage3, paramImage4);
    setHeaderVisible(true, true);
    this.barImage = paramImage5;
    this.labels = paramArrayOfString;
    this.optionCount = this.labels.length;
    this.ratingGrid = paramCareerStore;
  }

  public final void setFocused(boolean paramBoolean)
  {
    this.focused = paramBoolean;
    if (this.focused)
      this.badgeFlags = 3;
    else
      this.badgeFlags = 0;
  }

  /**
   * Entering edit mode loads the point pool and selects the first column; leaving keeps both.
   */
  public final void setEditing(boolean paramBoolean, int paramInt)
  {
    this.editing = paramBoolean;
    if (this.editing)
    {
      this.score = paramInt;
      this.selectedColumn = 0;
    }
  }

  public final void resetSelection(int paramInt)
  {
    super.resetSelection(paramInt);
    // Input is ignored until the panel is fully shown.
    if (!isFullyShown())
    {
      return;
    }
    // Focus takes precedence over editing. Bits 1 and 2 move the row, wrapping at both ends.
    if (this.focused)
    {
      if ((paramInt & 0x1) == 1)
      {
        this.selectedRow -= 1;
        if (this.selectedRow < 0)
        {
          this.selectedRow = (this.optionCount - 1);
        }
      }
      else if ((paramInt & 0x2) == 2)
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
      int i;
      // Bits 4 and 8 move the column across the tricks, wrapping at both ends.
      if ((paramInt & 0x4) == 4)
      {
        this.selectedColumn -= 1;
        if (this.selectedColumn < 0)
        {
          this.selectedColumn = (GameStrings.trickNames.length - 1);
        }
      }
      else if ((paramInt & 0x8) == 8)
      {
        this.selectedColumn += 1;
        if (this.selectedColumn > GameStrings.trickNames.length - 1)
        {
          this.selectedColumn = 0;
        }
      }
      else if ((paramInt & 0x1) == 1)
      {
        // Bit 1 lowers the rating and refunds a point. Bit 2 raises it up to 9 while points
        // remain. The pool changes only when updateProgress reports success.
        i = this.ratingGrid.getProgress(this.selectedRow, this.selectedColumn);
        if ((i > 0) && (this.ratingGrid.updateProgress(this.selectedRow, this.selectedColumn, i - 1)))
          this.score += 1;
      }
      else if ((paramInt & 0x2) == 2)
      {
        i = this.ratingGrid.getProgress(this.selectedRow, this.selectedColumn);
        if ((i < 9) && (this.score > 0) && (this.ratingGrid.updateProgress(this.selectedRow, this.selectedColumn, i + 1)))
        {
          this.score -= 1;
        }
      }
      // Done once all points are spent or every rating is at its maximum
      if (this.score == 0)
      {
        this.complete = true;
      }
      else
      {
        this.complete = true;
        for (i = 0; i < GameStrings.trickNames.length; i++)
        {
          int j = this.ratingGrid.getProgress(this.selectedRow, i);
          if (j < 9)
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
    // Outside editing, bit 0x10 sets -2 and bit 0x20 sets -3. While editing, both act only once
    // the panel is complete.
    if ((paramInt & 0x10) == 16)
    {
      if (!this.editing)
      {
        this.selectedIndex = -2;
        return;
      }
      if (this.complete)
      {
        this.selectedIndex = -2;
        return;
      }
    }
    else if ((paramInt & 0x20) == 32)
    {
      if (this.editing)
      {
        if (this.complete)
        {
          this.selectedIndex = -3;
          return;
        }
      }
      else this.selectedIndex = -3;

    }
  }

  public final void paint(Graphics paramGraphics)
  {
    super.paint(paramGraphics);
    if (!isFullyShown()) {
      return;
    }
    // barImage holds optionCount equal frames side by side, and the clip shows only the selected
    // one. A 150 px bar with 5 options shows pixels 60 to 89 for row 2.
    int i = this.barImage.getWidth() / this.optionCount;
    int j = this.selectedRow * i;
    paramGraphics.setClip(9, 32, i, this.barImage.getHeight());
    paramGraphics.drawImage(this.barImage, 9 - j, 32, 20);
    paramGraphics.setClip(0, 0, 176, 208);
    paramGraphics.setColor(255, 189, 67);
    paramGraphics.drawRect(9 + i + 1, 32, 126, 36);
    paramGraphics.setColor(0, 0, 0);
    // Each label must contain a space; it is split at the first one onto two lines.
    int k = this.labels[this.selectedRow].indexOf(" ");
    String str1 = this.labels[this.selectedRow].substring(0, k);
    String str2 = this.labels[this.selectedRow].substring(k + 1);
    paramGraphics.drawString(str1, 45, 40, 20);
    paramGraphics.drawString(str2, 45, 51, 20);
    int m = 0;
    int n = 74;
    int[] progress = this.ratingGrid.getProgressRow(this.selectedRow);
    if (!this.editing)
    {
      // -1 matches no row, so nothing is highlighted outside editing.
      this.selectedColumn = -1;
    }
    for (int i1 = 79; m < GameStrings.trickNames.length; i1 += 17)
    {
      if (m == this.selectedColumn)
        paramGraphics.setColor(this.wobble, this.wobble, this.wobble);
      else
        paramGraphics.setColor(0, 0, 0);
      paramGraphics.drawString(GameStrings.trickNames[m], 10, n, 20);
      int i2 = progress[m];
      int i3 = 136;
      // Ten cells 3 px apart. Cell i lights when the rating is at least i, so 0 lights one cell
      // and 9 lights all ten.
      for (int i4 = 0; i4 < 10; i4++)
      {
        if (i2 >= i4)
          paramGraphics.setColor(240, 223, 0);
        else
          paramGraphics.setColor(0, 0, 0);
        paramGraphics.fillRect(i3, i1, 2, 5);
        i3 += 3;
      }
      n += 17;
      m++;
    }
    if (this.editing)
    {
      paramGraphics.setGrayScale(this.wobble);
      // The remaining points are drawn below the last trick row.
      String str3 = "" + this.score + "剩余得分";
      paramGraphics.drawString(str3, 10, n, 20);
    }
  }
}
