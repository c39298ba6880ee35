/*
 * Supplies fixed layout sizes in pixels for a 176 by 208 screen; every getter returns a constant,
 * and the object holds no state.
 */
package unnamed;

public final class ScreenLayout {
    
    /**
     * Matches the 176 by 208 area that DialogPanel and SpriteRenderer hard-code in their drawing.
     */
    public final int getScreenWidth() {
        return 176;
    }
    
    public final int getScreenHeight() {
        return 208;
    }
    
    /**
     * Half of the 176-pixel screen width.
     */
    public final int getCenterX() {
        return 88;
    }
    
    public final int getRowHeight() {
        return 15;
    }
    
    public final int getPanelOffset() {
        return 120;
    }
    
    public final int getHeaderHeight() {
        return 58;
    }
    
    public final int getBannerWidth() {
        return 80;
    }
    
    public final int getMarginY() {
        return 60;
    }
    
    public final int getPadding() {
        return 9;
    }
    
    public final int getListWidth() {
        return 160;
    }
    
    public final int getMenuWidth() {
        return 80;
    }
    
    public final int getMenuHeight() {
        return 87;
    }
    
    public final int getOriginX() {
        return 0;
    }
    
    public final int getIconOffset() {
        return 16;
    }
    
    public final int getMargin() {
        return 7;
    }
    
    public final int getButtonWidth() {
        return 48;
    }
    
    public final int getButtonHeight() {
        return 50;
    }
}
