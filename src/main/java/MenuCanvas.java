/*
 * Draws a menu canvas and handles its input in two modes: a vertical text list with a car
 * animation on the selected row, and a paged grid of levels when owner.levelSelectMode is set. Key
 * presses and touch gestures move selectedIndex and confirm it through keyPressed, which fires the
 * left or right Command on the registered listener. In list mode that confirm waits until a
 * drive-out animation in paint finishes. windowStart and windowEnd track which items are on
 * screen, but they mean different things in each mode. A thread started in showNotify repaints
 * about every 30 ms while the canvas is visible and waits while it is hidden.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuCanvas extends Canvas implements Runnable 
{
    /**
     * Copied from the owner in the constructor. paint uses them for the full-screen fill and to
     * restore the clip after each clipped draw, and the touch handlers use them to find the
     * soft-key strip along the bottom edge.
     */
    public int screenWidth;
    public int screenHeight;
    /**
     * Number of levels in grid mode. Every wrap, page and bound calculation in keyPressed, the
     * pointer handlers and adjustWindowToSelection uses this value, not itemCount.
     */
    public int itemTotal=100;
    /**
     * Capacity of items, 202 when itemTotal is 100. appendItem writes without a bounds check, so a
     * 203rd append throws ArrayIndexOutOfBoundsException.
     */
    public int maxItems=2*itemTotal+2;
    
    Thread thread;
    
    CommandListener listener;
    String title;

    /**
     * How many entries of items are filled. List-mode navigation wraps modulo this count, while
     * grid mode ignores it and uses itemTotal.
     */
    int itemCount=0;
    /**
     * Index of the highlighted entry, shared by both modes and read from outside through
     * getSelectedIndex.
     */
    int selectedIndex=0;
    /**
     * Equals Graphics.TOP | Graphics.LEFT (16 + 4), so the background and name images are placed
     * by their top-left corner.
     */
    int imageAnchor=20;

    String[] items=new String[maxItems];

    /**
     * Bounds of the visible slice, with two meanings. In list mode windowEnd is the last shown
     * index (inclusive), kept by updateWindow and appendItem. In grid mode it is one past the last
     * cell of the current page (exclusive), kept by adjustWindowToSelection. Code that changes
     * these fields must know which mode is active.
     */
    int windowStart=0;
    int windowEnd=0;
    Command leftCommand;
    Command rightCommand;
    /**
     * Bold small system font, set on the Graphics at the start of every paint.
     */
    Font font=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

    /**
     * Height of the list window in rows; updateWindow keeps windowEnd - windowStart at most
     * visibleRows - 1.
     */
    int visibleRows=5;
    
    Image backgroundImage=null;
    Image nameImage=null;
    Image carImage=null;
    Image selectImage=null;
    Image lockBackImage=null;
    /**
     * Set by showNotify and cleared by hideNotify. The run loop repaints while it is true and
     * blocks in wait() while it is false.
     */
    boolean visible;
    short blinkTickCounter=15;
    public short landingPoint=0;
    TextCache textCache=new TextCache();
    /**
     * Phase of the idle car jitter in drawRowAnimation, stepping 0, 1, 2 once per painted frame.
     */
    private int carFrame=0;
    int animDelayCounter=0;
    /**
     * Set when a list item is confirmed. While it is true, drawRowAnimation moves the car right by
     * 10 pixels a frame, and the left command fires only once the car reaches the right screen
     * edge.
     */
    boolean driveOut;
    /**
     * Cleared at the same moment driveOut is set, so list navigation, list taps and a second
     * confirm do nothing during the drive-out; drawRowAnimation sets it again after firing the
     * command. Grid-mode key handling does not read it.
     */
    public boolean inputEnabled=true;
    /**
     * Horizontal pixel shift added to every grid cell while dragging, stepped by 10 and held
     * between -50 and 50; pointerReleased resets it to 0 so the grid springs back.
     */
    public int dragOffsetX=0;
    /**
     * Y of the first list row. Rows are itemTextGap (27) pixels apart, so row r starts at 85 + 27
     * * r, and releases above this line are not list taps.
     */
    int listTop=85;
    int selectorXOffset=10;
    int itemX=99;
    int itemWidth=142;
    int itemHeight=27;
    int menuTextX=120;
    int labelFontSize=20;
    int leftButtonX=35;
    int buttonOffsetY=19;
    int rightButtonX=283;
    int leftLabelX=1;
    int caretRightShift=15;
    /**
     * Height of the bottom strip that counts as the soft-key area for taps; list taps must land
     * above it.
     */
    int softKeyBarHeight=22;
    int itemTextGap=27;
    int itemTextOffsetY=5;
    /**
     * Taps in the leftmost 90 pixels of the soft-key strip act as the left soft key, and taps in
     * the rightmost rightTapWidth pixels act as the right one.
     */
    int leftTapMaxX=90;
    int rightTapWidth=90;
    int dragBottomMargin=20;
    int reservedWidth=260;
    int reservedY=95;
    int passTitleY=125;
    int reservedZ=20;
    int fontSize=24;
    int passTitleX=108;
    int reservedAnchorA=17;
    int reservedAnchorB=17;
    int reservedBottom=220;
    int reservedAnchorC=17;
    int carAnimEndX=186;
    int carAnimStartX=50;
    int carWidth=43;
    int carHeight=21;
    int labelY=222;
    int carAnimX=60;
    int carAnimBaseX=60;
    int carNameX=120;
    int reservedHeight=40;
    int carYOffset=2;
    int lockX=235;
    int lockOffsetY=5;
    /**
     * Grid layout: the first cell's top-left corner is (gridX, listY) = (35, 15), and cells are
     * cellWidth by cellHeight apart. With 4 columns, page offset k sits at column k % 4 and row k
     * / 4.
     */
    public int listY = 15;
    public int columns = 4;
    public int gridX = 35;
    public int cellWidth = 70;
    public int cellHeight = 65;
    public int reservedAx=20;
    public int reservedAy=4;
    /**
     * Cells per grid page, 12 here, which gives three rows of four. When it equals itemTotal the
     * whole grid is one page and the single-page branches apply. The paged column arithmetic
     * relies on it being a multiple of columns.
     */
    public int itemsPerPage=12;
    int cellSize = 50;
    int textOffsetY = 10;
    int textOffsetX = -3;
    boolean scrollRightToNextPage;
    private int gridTop;
    private int gridLeft;
    private int touchColumn = 0;
    /**
     * Armed by showNotify so the run loop starts sound 2 once per showing; the loop then clears
     * it.
     */
    private boolean soundPending;
    boolean exiting = false;
    /**
     * Game object the menu reports to. It supplies the screen size, mode flag, game state, unlock
     * progress, soft-key codes and sound control.
     */
    ParkingHero owner;
    /**
     * Pointer-down position. downX and downY stay fixed for the whole gesture, so drags and
     * releases are measured from the first touch, while lastX follows the finger during grid
     * drags.
     */
    int downX;
    int lastX;
    int downY;
    /**
     * True from pointer-down until a list drag sends a step; a list release selects only while it
     * is still true.
     */
    boolean tapPending;
    /**
     * Set on release when the gesture was a grid page swipe, so the same release is not also
     * treated as a tap on a cell.
     */
    boolean ignoreTap;
    int touchDX;
    int touchDY;
    int touchRow;
    int touchIndex;
    Image selectBtnImage;
    Image unselectBtnImage;
    Image lockImage;
    boolean active = true;
    
  
    /**
     * Scrolls the list window by the least amount that brings selectedIndex inside it. For
     * example, with the window at 0..4 and the selection moved to 7, windowEnd becomes 7 and
     * windowStart becomes 3; moving back to 2 then gives 2..6. The final clamps keep the window
     * within 0..itemCount-1 when there are fewer items than rows.
     */
    public void updateWindow()
    {
        if (selectedIndex < windowStart) 
        {
            windowStart = selectedIndex;
            windowEnd = windowStart + visibleRows - 1;
        } else if (selectedIndex > windowEnd) 
        {
            windowEnd = selectedIndex;
            windowStart = windowEnd - visibleRows + 1;
        } else if (windowEnd - windowStart < visibleRows - 1) 
        {
            windowStart--;
        }
        // Clamp to the last item; for an empty list this makes windowEnd -1.
        if (windowEnd >= itemCount) 
        {
            windowEnd = itemCount - 1;
        }
        if (windowStart < 0) 
        {
            windowStart = 0;
        }
    }


    /**
     * Handles movement and confirm keys for both modes; the pointer handlers also call it with the
     * raw codes -1, -2, -6 and -7. In grid mode the arrows move the selection by one cell and
     * adjustWindowToSelection turns the page when needed. In list mode only UP and DOWN act,
     * wrapping over itemCount. The confirm and right-soft-key checks run after the switch
     * whichever case matched.
     */
    public void keyPressed(int keyCode) 
        {
            switch (getGameAction(keyCode)) 
                {
                    case Canvas.UP: 
                        {
                            if(owner.levelSelectMode)
                                {
                                    // Single-page grid: moving up from the top row wraps to the
                                    // same column in the lowest row.
                                    if(itemsPerPage==itemTotal)
                                        {
                                            if(selectedIndex-this.columns<0)
                                        	{
                                                    // Jumps to the same column in the row starting at
                                                    // itemTotal/columns*columns, then steps back a row
                                                    // if that index is past the end. With 100 items and
                                                    // 4 columns, index 1 gives 101, which is past 99, so
                                                    // it lands on 97, still column 1.
                                                    selectedIndex=this.itemTotal/this.columns*this.columns+selectedIndex;
                                                    if(selectedIndex>itemTotal-1) selectedIndex-=this.columns;
                                        	}
                                            else
                                        	{
                                                    selectedIndex-=this.columns;
                                        	}
                                        }
                                   else switch(selectedIndex/itemsPerPage)
                                    {
                                        case 0:
                                        case 1:
                                        case 2:
                                        case 3:
                                        case 4:
                                        case 5:
                                        case 6:
                                        case 7:
                                        case 8:
                                        case 9:
                                        case 10:
                                        case 11:
                                            // Paged grid with the selection in the top row of its
                                            // page: wrap to the same column on the bottom row of
                                            // that page. Pages 12 and beyond match no case and
                                            // leave the selection unchanged.
                                            if(selectedIndex-this.columns<selectedIndex/itemsPerPage*itemsPerPage)
                                                {
                                                    // A full page lies below, so add one page's worth of
                                                    // cells, then step back a row if that crossed into
                                                    // the next page. From 13 (page 1, column 1): 13 + 12
                                                    // = 25, which is past the page end 23, so the
                                                    // selection becomes 21, the bottom row of page 1.
                                                    if(itemsPerPage/columns*columns+selectedIndex<itemTotal+this.columns)
                                                        {
                                                            selectedIndex=itemsPerPage/columns*columns+selectedIndex;
                                                            if(selectedIndex>(itemsPerPage*((selectedIndex/itemsPerPage)-1)+itemsPerPage-1)) selectedIndex-=this.columns;
                                                        }
                                                    else
                                                        {
                                                            // Near the end of the grid, add the row span of the
                                                            // last, partial page instead. With 100 items and
                                                            // pages of 12, the last page holds 96..99, so the
                                                            // step is 4; from 97 that gives 101, past 99, so the
                                                            // selection stays at 97.
                                                            selectedIndex+=(itemTotal-(itemTotal/itemsPerPage-(itemTotal%itemsPerPage==0?1:0))*itemsPerPage)/this.columns*this.columns;
                                                            if(selectedIndex>itemTotal-1) selectedIndex-=this.columns;
                                                        }
                                                }
                                            else
                                                {
                                                    selectedIndex-=this.columns;
                                                }
                                                break;
                                        }
                                    // Lets the window follow the selection. These in-page moves
                                    // leave the current page in place.
                                    adjustWindowToSelection();
                                    break;
                                }
                            // List mode: ignored while the drive-out animation runs.
                            if(!inputEnabled) break;
                            if (itemCount > 0) 
                                {
                                    // Adding itemCount before the second modulo turns -1 into
                                    // itemCount-1, so UP from the first item wraps to the last.
                                    // With 5 items, 0 becomes (-1 % 5 + 5) % 5 = 4.
                                    selectedIndex = ((selectedIndex - 1) % itemCount + itemCount) % itemCount;
                                    updateWindow();
                                    this.repaint();
                                }
                            break;
                        }
                    // LEFT and RIGHT act only in grid mode, stepping one cell and wrapping between
                    // 0 and itemTotal-1. Crossing a page edge makes selectedIndex equal windowEnd
                    // or windowStart-1, which is what turns the page in adjustWindowToSelection.
                    case Canvas.LEFT:
                        {
                            if(owner.levelSelectMode)
                                {
                                    if (selectedIndex == 0) 
                                        {
                                            selectedIndex = itemTotal - 1;
                                        } 
                                    else 
                                        {
                                            selectedIndex--;
                                        }
                                    adjustWindowToSelection();
                                }
                            break;
                        }
                    case Canvas.RIGHT: 
                        {
                            if(owner.levelSelectMode)
                                {
                                    if (selectedIndex == itemTotal - 1) 
                                        {
                                            selectedIndex = 0;
                                        } 
                                    else 
                                        {
                                            selectedIndex++;
                                        }
                                    adjustWindowToSelection();
                                }
                            break;
                        }
                    case Canvas.DOWN:
                        {
                            if(owner.levelSelectMode)
                                {
                                    // Single-page grid: from the bottom row the column number
                                    // itself is the top-row index, so 98 + 4 = 102 wraps to 102 %
                                    // 4 = 2.
                                    if(itemsPerPage==itemTotal)
                                        {
                                            
                                            selectedIndex+=this.columns;
                                            if(selectedIndex>itemTotal-1) selectedIndex=selectedIndex%this.columns;
                                        }
                                    else switch(selectedIndex/itemsPerPage)
                                    {
                                        case 0:
                                        case 1:
                                        case 2:
                                        case 3:
                                        case 4:
                                        case 5:
                                        case 6:
                                        case 7:
                                        case 8:
                                        case 9:
                                        case 10:
                                        case 11:
                                            // Paged grid: if one row down would leave the current
                                            // page, wrap to the top row of the same page. From 21
                                            // on page 1, 25 is past 23, and (25/12 - 1) * 12 + 25
                                            // % 4 = 12 + 1 = 13.
                                            if(selectedIndex+this.columns>(itemsPerPage*(selectedIndex/itemsPerPage)+itemsPerPage-1))
                                                {
                                                    selectedIndex+=this.columns;
                                                    selectedIndex=(selectedIndex/itemsPerPage-1)*itemsPerPage+selectedIndex%this.columns;
                                                }
                                            else
                                                {
                                                    selectedIndex+=this.columns;
                                                    // The row below is inside the page's index range but
                                                    // past itemTotal, on a partial last page. Go to that
                                                    // page's top row in the same column, so 97 + 4 = 101
                                                    // gives 96 + 1 = 97.
                                                    if(selectedIndex>itemTotal-1) selectedIndex=selectedIndex/itemsPerPage*itemsPerPage+selectedIndex%this.columns;
                                                }
                                        break;
                                    }
                                    adjustWindowToSelection();
                                break;
                                }
                            if(!inputEnabled) break;
                            if (itemCount > 0) 
                                {
                                    selectedIndex = (selectedIndex+1) % itemCount;
                                    updateWindow();
                                    this.repaint();
                                }
                            break;
                        }
                    }
            // -6 is the left soft key
            if ((keyCode==owner.leftSoftKey) || (getGameAction(keyCode)==Canvas.FIRE) || (keyCode==-6)) 
                {
                    // Confirm: in grid mode the left command fires at once. In list mode it is
                    // deferred to drawRowAnimation by starting the drive-out and locking input.
                    // When owner.gameState is 10, items at or past owner.progress.unlockedCount
                    // are refused in both modes.
                    if(owner.levelSelectMode)
                        {
                            if(owner.gameState==10)
                                {
                                    if(selectedIndex<owner.progress.unlockedCount)
                                        {
                                            if ((leftCommand != null) && (listener != null)) listener.commandAction(leftCommand, this);
                                        }
                                }
                            else
                                {
                                    if ((leftCommand != null) && (listener != null)) listener.commandAction(leftCommand, this);
                                }
                        }
                    else
                    if(owner.gameState==10)
                        {
                            if(selectedIndex<owner.progress.unlockedCount)
                                {
                                    // Nothing is fired here; paint fires the command later, after
                                    // the car has driven off the screen.
                                    if ((leftCommand != null) && (listener != null)) this.driveOut=true;
                                    this.inputEnabled=false;
                                }
                        }
                    else
                        {
                            if ((leftCommand != null) && (listener != null)) this.driveOut=true;
                            this.inputEnabled=false;
                        }
                }
            // -7 is the right soft key
            if (((keyCode==owner.rightSoftKey) || (keyCode==-7)) && owner.levelSelectMode)
                {
                    // The right soft key does something only in grid mode, and paint draws the
                    // right command only in that mode too.
                    if ((rightCommand != null) && (listener != null)) listener.commandAction(rightCommand,this);
                }
        }

    /**
     * Registers itself with owner before copying the screen size, so owner can reach this menu as
     * soon as it is constructed.
     */
    public MenuCanvas(String title,ParkingHero owner) 
        {
            this.owner=owner;   
            owner.setMenu(this);  
            this.screenWidth=owner.screenWidth;
            this.screenHeight=owner.screenHeight;
            this.title=title;
        }
     
    /**
     * In grid mode a press already moves the highlight to the touched cell, and confirming waits
     * for pointerReleased. Presses in the bottom corners act as soft keys at once, in either mode.
     */
    public void pointerPressed(int x,int y) {

    downX = x;
    downY = y;
    lastX = downX;
    tapPending = true;
    ignoreTap = false;
    
    if(owner.levelSelectMode)
    {
                    // The grid hit box starts 8 pixels up and left of the first cell, at top 7 and
                    // left 27. It spans ceil(12 / 4) = 3 rows of 65 pixels and 4 columns of 70
                    // pixels.
                    gridTop=listY-8;
                    gridLeft=gridX-8;
                    if(!(downY>gridTop && downY<gridTop+(itemsPerPage/columns+(itemsPerPage%columns==0?0:1))*cellHeight && downX>gridLeft && downX<gridLeft+columns*cellWidth)) 
                    {
                    }
                    else
                        {
                            touchDY=downY-gridTop;
                            touchDX=downX-gridLeft;
                            // Example: a press at (100, 80) gives offsets (73, 73), which is row
                            // 1, column 1, so touchIndex is 5 and the selection becomes
                            // windowStart + 5.
                            touchRow=touchDY/cellHeight;
                            if((touchDX/cellWidth)<columns) touchColumn=touchDX/cellWidth;
                            
                            touchIndex=touchRow*columns+touchColumn;
                            // Ignores cells past the page or past the last level, as on a partial
                            // last page.
                            if(touchIndex>=0 && touchIndex<itemsPerPage && touchIndex+windowStart<itemTotal)
                                {
                                    selectedIndex=touchIndex+windowStart;
                                }
                        
                        }
                
    }
    
        // Left soft button area tap
        if (downX >= 1 && downX <= leftTapMaxX && downY >= screenHeight - softKeyBarHeight) 
        {
            // Soft-key taps go through keyPressed with the raw codes it treats as the left and
            // right soft keys.
            keyPressed(-6);
        }

        // Right soft button area tap
        if (downX >= screenWidth - rightTapWidth && downY >= screenHeight - softKeyBarHeight) 
        {
            keyPressed(-7);
        }

}
  
  /**
   * A held key repeats the press, so holding an arrow keeps moving the selection.
   */
  public void keyRepeated(int keyCode) {
    keyPressed(keyCode);
  }

/**
 * In grid mode, moves the grid sideways as feedback. In list mode, turns a vertical drag of more
 * than 50 pixels from the press point into one step of the selection.
 */
public void pointerDragged(int x, int y) {

        if(owner.levelSelectMode)
            {
                // Horizontal drag shifts the level grid a little
                if(x<lastX)
                    {
                        // Each step needs more than 5 pixels of movement since the last step.
                        if(Math.abs(x-lastX)>5)
                            {
                                if(dragOffsetX>-50) dragOffsetX-=10;
                                lastX=x;
                            }
                    }
                else if(x>lastX && Math.abs(x-lastX)>5)
                    {
                        if(dragOffsetX<50) dragOffsetX+=10;
                        lastX=x;
                    }
            }
        else
            {
                // Only drags inside the list area count.
                if(y>listTop && y<screenHeight-dragBottomMargin)
                {

                // Dragging up by more than 50 pixels sends code -2 and dragging down sends -1,
                // each resolved through getGameAction in keyPressed. downY is not updated, so
                // every later drag event still beyond 50 pixels sends another step. Clearing
                // tapPending stops the release from also selecting.
                if(downY-y> 50)
                    {
                        tapPending = false;
                        keyPressed(-2);
                    }
                else if(y-downY> 50)
                    {
                        tapPending = false;
                        keyPressed(-1);
                    }

                }
                }
  }
  
    /**
     * Finishes a gesture. In grid mode a horizontal move of more than 30 pixels flips a page;
     * otherwise the release is a tap on a cell, which selects and confirms it, or on the right
     * soft-key band. In list mode a tap selects the row and confirms it.
     */
    public void pointerReleased(int x, int y) {
    
    dragOffsetX=0;
    if(owner.levelSelectMode)
    {
        gridTop=listY-8;
        gridLeft=gridX-8;
        
    // A horizontal swipe flips to the next or previous page
    if(x<downX)
        {
            // A left swipe goes to the next page by selecting windowEnd, the first index of the
            // next page, which adjustWindowToSelection treats as crossing the page edge. On the
            // last page windowEnd equals itemTotal, so the selection wraps to index 0 instead.
            if(Math.abs(x-downX)>30)
                {
                    ignoreTap=true;
                    if(windowEnd==this.itemTotal) selectedIndex=0;
                    else selectedIndex=windowEnd;
                    adjustWindowToSelection();
                }
        }
    else if(x>downX)
        {
            if(Math.abs(x-downX)>30)
                {
                    ignoreTap=true;
                    // A right swipe selects windowStart - 1, the last cell of the previous page.
                    // From the first page it selects itemTotal - 1, so the window jumps to the
                    // last page.
                    if(windowStart==0) selectedIndex=this.itemTotal-1;
                    else selectedIndex=windowStart-1;
                    adjustWindowToSelection();
                }
        }
        
        if(!ignoreTap)
        {
                // Releases outside the grid rows matter only in the bottom 45 pixels, where the
                // rightmost 130 pixels act as the right soft key; any other such release is
                // dropped.
                if(!(y>gridTop && y<gridTop+(itemsPerPage/columns+(itemsPerPage%columns==0?0:1))*cellHeight)) 
                {
                    if(!(y>=owner.screenHeight-45 && y<=owner.screenHeight)) return;
                    if(x>=owner.screenWidth-130&& x<=owner.screenWidth)
                        {
                            this.keyPressed(-7);
                        }
                    return; 
                }
        
            // Same cell arithmetic as pointerPressed, but the confirm is sent only when the
            // release lands on a valid cell of the current page.
            touchDY=y-gridTop;
            touchDX=x-gridLeft;

            touchRow=touchDY/cellHeight;
            touchColumn=touchDX/cellWidth;

            touchIndex=touchRow*columns+touchColumn;
            if(touchColumn<columns && touchIndex>=0 && touchIndex<itemsPerPage && touchIndex+windowStart<itemTotal)
                {
                    selectedIndex=touchIndex+windowStart;
                    this.keyPressed(-6);
                }
        }
    }
    else
    {
    
        // List tap: counts only if no drag step happened, the point lies between the first row and
        // the soft-key strip, and input is not locked.
        if (tapPending && y > listTop && y < screenHeight - softKeyBarHeight && inputEnabled) 
            {
                tapPending = false;
                    touchDY = y - listTop;
                    // Rows are itemTextGap apart, so y = 140 gives (140 - 85) / 27 = 2, the third
                    // visible row. Taps below the last shown row are dropped.
                    int row = touchDY / itemTextGap;
                    if (windowStart + row > windowEnd) return;
                    selectedIndex = windowStart + row;
                    this.keyPressed(-6);

            }
    }

}
     

    /**
     * Frame loop for the menu. It keeps running while this.thread still refers to the running
     * thread, so replacing or clearing that field ends it at the next loop check.
     */
    public void run() 
        {    
            Thread current = Thread.currentThread();
            while (current == this.thread) 
                {
                    if (visible) 
                        {
   
                            // While the menu is shown in game state 1 or 10 with sound on, sound 2
                            // starts once per showing. In any other case it is stopped on every
                            // frame.
                            if((owner.gameState == 1 || owner.gameState == 10) && owner.soundOn)
                                {
                                    if (soundPending) 
                                        {
                                            owner.playSound(2);
                                            soundPending = false;
                                        }
                                }
                            else 
                                {
                                    owner.stopSound(2);
                                }
                            this.repaint();
                            try 
                            {
                                synchronized(this)
                                    {
                                        // The 30 ms timed wait limits the loop to about 33
                                        // repaints a second. Using wait rather than sleep lets the
                                        // notify in showNotify cut it short.
                                        wait(30);
                                    }
                            } catch (Exception ignore) 
                            {
                            }
                        }
                        else 
                        {
                            try 
                            {
                                synchronized(this)
                                    {   
                                        // Hidden: blocks until showNotify calls notify. An
                                        // interrupt also wakes it, and the loop then checks
                                        // visible again.
                                        wait();
                                    }
                            } catch (Exception ignore) 
                            {
                            }

                        }

                }
        }



    /**
     * Called when the canvas becomes visible. It frees the other screens' images before loading
     * this menu's, arms the one-shot sound, starts the frame thread the first time, then wakes it.
     */
    public void showNotify() 
        {
            owner.gameScreen.releaseImages();
            owner.introScreen.clearImages();
            owner.stopSound(1);
            soundPending = true;
            exiting = false;
            loadImages();
            try 
                {
                    // The thread is created once and reused across later showings; hiding the
                    // canvas only parks it.
                    if (thread == null) 
                        {
                            thread = new Thread(this);
                            thread.start();
                        }
                }catch (Exception e) 
                {
                }
            // visible is set before notify, so the woken loop takes the repaint branch instead of
            // waiting again.
            visible = true;
            try 
                {
                    synchronized(this)
                        {
                            this.notify();
                        }
                } catch (Exception e) 
                {
                }
        }


    /**
     * Stops the menu sounds and marks the canvas hidden; the run loop then parks in wait() on its
     * next pass.
     */
    public void hideNotify() 
        {
            owner.stopSound(5);
            owner.stopSound(2);
            System.gc();
            visible = false;
        }
    
    /**
     * Loads all eight menu images from the root of the application's resources. They share one try
     * block, so the first failure skips every image after it. paint falls back to a plain fill if
     * the background is missing and silently drops errors from other missing images.
     */
    public void loadImages()
    {
        try
        {
            this.backgroundImage=Image.createImage("/menuback.png");
            this.nameImage=Image.createImage("/name.png");
            
            
            this.selectBtnImage=Image.createImage("/selectbtn.png");
            this.unselectBtnImage=Image.createImage("/unselectbtn.png");
            this.lockImage=Image.createImage("/lock.png");
           

            this.carImage=Image.createImage("/carmenu.png");
            
            this.lockBackImage=Image.createImage("/lockback.png");
            
            this.selectImage=Image.createImage("/select.png");
            
        }
        catch(Exception e)
        {
        }
    }
    
    /**
     * Drops five of the images to free memory, while selectBtnImage, lockImage and selectImage
     * stay loaded. showNotify reloads all of them the next time the menu is shown.
     */
    public void releaseImages()
        {
            backgroundImage=null;
            this.nameImage=null;

            this.carImage=null;

            this.lockBackImage=null;

            this.unselectBtnImage=null;

            System.gc();
            
        }
    
    /**
     * Draws one frame: the background, then either the level grid or the list rows with the car on
     * the selected row, then the soft-key buttons. Any exception ends the frame's drawing
     * silently.
     */
    public void paint(Graphics g)
        {
            ParkingHero.frameTick();
            g.setFont(this.font);
            try{
                // Draw background image if loaded, else fallback to solid fill
                if (this.backgroundImage != null) 
                    {
                        g.drawImage(this.backgroundImage, 0, 0, imageAnchor);
                        // The name image is drawn over the background only in list mode.
                        if(!owner.levelSelectMode) g.drawImage(this.nameImage, 0, 0, imageAnchor);
                    }
                else 
                    {
                        // Without the background image, the whole screen is filled with one solid
                        // colour instead.
                        g.setColor(198,0,231);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                    }
                    g.setColor(255,255,255);
                    
                    if(owner.levelSelectMode)
                        {
                              drawLevelGrid(g);  
                              // The grid window is realigned on every frame as well as after each
                              // input event.
                              adjustWindowToSelection();
                        }
                else if(itemCount>0)
                    {
                        // Resets windowStart to 0 on every frame, so list rows are drawn from item
                        // 0 through windowEnd and row r shows item r.
                        windowStart=0;
                        int row = 0;

                            for (int index = windowStart; index <= this.windowEnd; index++, row++) 
                            {
                                if (this.selectedIndex == index) {
                                    g.setColor(255, 242, 0);

                                        // The selected row gets the button image centred at
                                        // screenWidth / 2 + 10, its label drawn with a last
                                        // argument of 2 instead of 1, and the car animation. Other
                                        // rows show only the left itemWidth by itemHeight part of
                                        // the same image, placed at itemX.
                                        g.drawImage(unselectBtnImage,  owner.screenWidth/2+selectorXOffset,listTop+row*itemTextGap, Graphics.TOP | Graphics.HCENTER);
                                        
                                        TextRenderer.drawText(g,  items[index], menuTextX,listTop+row*itemTextGap+itemTextOffsetY,20,fontSize,  2);
                                        
                                        drawRowAnimation(g,row);
                                } else {
                                    g.setColor(255, 255, 255);
                                        drawImageClipped(g,  itemX,listTop+row*itemTextGap,unselectBtnImage,0,0,itemWidth,itemHeight);
                                        TextRenderer.drawText(g,  items[index], menuTextX,listTop+row*itemTextGap+itemTextOffsetY,20,fontSize,1);
                                        
                                }
                                    // In game state 10, rows at or past the unlocked count get a
                                    // lock icon at lockX.
                                    if(index>=owner.progress.unlockedCount &&owner.gameState==10)
                                        {
                                            g.drawImage(lockImage ,lockX ,listTop+row*itemTextGap+itemTextOffsetY-lockOffsetY,Graphics.TOP | Graphics.HCENTER);  
                                        }
                            }
                    }
                    g.setColor(255, 255, 255);

                    // The left button and label appear whenever a left command is set. The right
                    // ones appear only in grid mode, with the label right-aligned 15 pixels from
                    // the screen edge using its measured width.
                    if (this.leftCommand != null) {
                        g.drawImage(selectBtnImage,leftButtonX, owner.screenHeight-buttonOffsetY, Graphics.TOP | Graphics.HCENTER);
                        TextRenderer.drawText(g,leftCommand.getLabel(),leftLabelX,labelY,0,fontSize, 1);
                    }

                    if (this.rightCommand != null && owner.levelSelectMode) {

                        g.drawImage(selectBtnImage, rightButtonX, owner.screenHeight-buttonOffsetY, Graphics.TOP | Graphics.HCENTER);
                        TextRenderer.drawText(g,rightCommand.getLabel(),owner.screenWidth-TextRenderer.textWidth(rightCommand.getLabel(),fontSize)-caretRightShift,labelY,0,fontSize,1);

                    }
            }
            catch(Exception e)
            {
            }
        }  
    /**
     * Commands are matched by reference; a command in neither slot is ignored.
     */
    public void removeCommand(Command command) {
        if (command == this.leftCommand) {
            this.leftCommand = null;
        } else if (command == this.rightCommand) {
            this.rightCommand = null;
        }
    }

    /**
     * There are only two slots. BACK, CANCEL and EXIT commands go to the right soft key and every
     * other type to the left, and adding another command for the same side replaces the earlier
     * one.
     */
    public void addCommand(Command command) {
        int commandType = command.getCommandType();

        if (commandType == Command.BACK || commandType == Command.CANCEL || commandType == Command.EXIT) {
            this.rightCommand = command;
        } else {
            this.leftCommand = command;
        }
    }

    public void setCommandListener(CommandListener commandListener) {
        this.listener = commandListener;
    }

    /**
     * Appends without a bounds check. The list window grows by one row per append until it spans
     * visibleRows items: after the fifth item it is 0..4, and it stays there.
     */
    public void appendItem(String item) {
        items[itemCount] = item;
        itemCount++;
        if (windowEnd - windowStart < visibleRows - 1 && windowEnd < itemCount - 1) {
            windowEnd++;
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * The boolean is ignored, and the index is stored without a range check or a window update. In
     * grid mode, the adjustWindowToSelection call in paint follows it only when it hits a page
     * edge.
     */
    public void setSelectedIndex(int index, boolean selected) {
        selectedIndex = index;
    }

    public int getItemCount() {
        return itemCount;
    }


    /**
     * Shifts later items down one place and shrinks the count. The selection steps back only when
     * it now points past the last item, is not 0 and sits at the window end. updateWindow then
     * refits the window and the canvas repaints.
     */
    public void removeItem(int index) {
        if (index < itemCount && itemCount > 0) {
            // Copies from i + 1 up to index itemCount, the empty slot after the list, so the old
            // last slot ends up null.
            for (int i = index; i < itemCount; i++) {
                items[i] = items[i + 1];
            }
            items[itemCount] = null;
            itemCount--;
            if (selectedIndex >= itemCount && selectedIndex != 0 && windowEnd == selectedIndex) {
                selectedIndex--;
            }
            updateWindow();
            this.repaint();
        }
    }

    /**
     * Draws the car on the selected list row. When idle it jitters between x 50 and 51 over a
     * three-frame cycle. After a confirm it moves right 10 pixels per frame from carAnimBaseX, and
     * once carAnimX reaches the screen width the left command fires from inside paint.
     */
    public void drawRowAnimation(Graphics g, int row) {
        // Once the car has left the screen, reset it and run the selected command
        if(carAnimX>=owner.screenWidth)
        {

            carAnimX=carAnimBaseX;
            driveOut=false;
            // Reached only after driveOut was set, which keyPressed does only when both
            // leftCommand and listener are non-null.
            listener.commandAction(leftCommand, this);
            inputEnabled = true;  // re-enable input after animation completes
        }
        if(!driveOut)
            {
            switch(carFrame)
                {
                    case 0:
                        drawImageClipped(g,carAnimStartX,listTop+row*itemTextGap+carYOffset,carImage ,0,0  ,carWidth,carHeight);
                        carFrame++;
                        break;
                    case 1:
                        drawImageClipped(g,carAnimStartX+1,listTop+row*itemTextGap+carYOffset,carImage ,0,0  ,carWidth,carHeight);
                        carFrame++;
                        break;
                    case 2:
                        drawImageClipped(g,carAnimStartX,listTop+row*itemTextGap+carYOffset,carImage ,0,0  ,carWidth,carHeight);
                        if(carFrame==2)
                            {
                                carFrame=0;
                            }
                        else carFrame++;
                        break;
                }
            // Keeps the drive-out starting point at carAnimBaseX while idle.
            carAnimX=carAnimBaseX;
            }
        if(driveOut)
            {
                // carFrame is zeroed before the switch, so case 0 draws every drive-out frame. On
                // a 320-pixel-wide screen the car needs 26 steps (60 + 26 * 10 = 320), roughly 0.8
                // s at the loop's 30 ms pace, and the command fires on the next paint.
                carFrame=0;
                carAnimX+=10;
                
                switch(carFrame)
                    {
                        case 0:
                            drawImageClipped(g,carAnimX,listTop+row*itemTextGap+carYOffset,carImage,0,0  ,carWidth,carHeight);
                            carFrame++;
                            break;
                        case 1:
                            drawImageClipped(g,carAnimX,listTop+row*itemTextGap+carYOffset,carImage,0,0  ,carWidth,carHeight);
                            carFrame++;
                            break;
                        case 2:
                            drawImageClipped(g,carAnimX,listTop+row*itemTextGap+carYOffset,carImage,0,0  ,carWidth,carHeight);
                            break;
                        case 3:
                            drawImageClipped(g,carAnimX,listTop+row*itemTextGap+carYOffset,carImage,0,0  ,carWidth,carHeight);
                            if(carFrame==3)
                                {
                                    carFrame=0;
                                }
                            else carFrame++;
                            break;
                    
                    }
            }
    }

    /**
     * Draws only the clipWidth by clipHeight rectangle at (x, y). It takes that rectangle from
     * (srcX, srcY) of the image by shifting the whole image left and up, then restores a
     * full-screen clip. Returns false if drawing throws, and callers here ignore the result.
     */
    private boolean drawImageClipped(Graphics g,int x,int y,Image image,int srcX,int srcY,int clipWidth,int clipHeight) {
        
        boolean success=true;

        try {
            g.setClip(x, y, clipWidth, clipHeight);
            g.drawImage(image, x - srcX, y - srcY,0);
            g.setClip(0,0,screenWidth,screenHeight);
        } 

        catch (Exception e) {
            success=false;
        }
            return success;
        }  
    /**
     * Draws the current grid page, cells windowStart up to windowEnd - 1. Each cell gets
     * selectImage if selected and lockBackImage otherwise, then its label centred in a cellSize
     * square, then lockImage on top when the level is at or past owner.progress.unlockedCount.
     * Only page rows 0 to 4 are drawn.
     */
    public void drawLevelGrid(Graphics g)
        {
            boolean locked = false;
            
          for(int index=windowStart;index<windowEnd;index++)
            {
                // With 3 levels unlocked, indices 0 to 2 are open and index 3 is locked, because 3
                // + 1 > 3.
                if(index+1>owner.progress.unlockedCount)
                    {
                        locked=true;
                    }
                else
                    {
                        locked=false;
                    }
                // Row within the page. Every case places row r at y = listY + r * cellHeight, and
                // the x position uses the offset modulo r * columns, which for offsets in row r
                // equals the column. Example: offset 9 is in row 2, and 9 % 8 = 1, so x = gridX +
                // 70 = 105.
                switch( (index-windowStart)/this.columns)
                    {
                        case 0:
                            if(locked)
                                {
                                    if(selectedIndex==index)
                                        {
                                             g.drawImage(selectImage,dragOffsetX+gridX+(index-windowStart)*cellWidth,listY+cellHeight*((index-windowStart)/this.columns),0);
                                             // Label x is the cell's left edge plus half of
                                             // cellSize, minus half the label width measured at
                                             // labelFontSize, then shifted by textOffsetX and the
                                             // drag offset. Label y is cellSize / 2 - textOffsetY,
                                             // which is 15 pixels, below the cell's top.
                                             TextRenderer.drawText( g,  items[index], dragOffsetX+textOffsetX+(gridX+(index-windowStart)*cellWidth+cellSize/2-TextRenderer.textWidth(items[index],labelFontSize)/2),listY+cellHeight*((index-windowStart)/this.columns)+cellSize/2-textOffsetY,20,fontSize,1);
                                             g.drawImage(lockImage,dragOffsetX+gridX+(index-windowStart)*cellWidth,listY+cellHeight*((index-windowStart)/this.columns),0);
                                        }
                                    else
                                        {
                                            g.drawImage(lockBackImage,dragOffsetX+gridX+(index-windowStart)*cellWidth,listY+cellHeight*((index-windowStart)/this.columns),0);
                                            TextRenderer.drawText( g,  items[index],dragOffsetX+textOffsetX+(gridX+(index-windowStart)*cellWidth+cellSize/2-TextRenderer.textWidth(items[index],labelFontSize)/2),listY+cellHeight*((index-windowStart)/this.columns)+cellSize/2-textOffsetY,20,fontSize,1);
                                             g.drawImage(lockImage,dragOffsetX+gridX+(index-windowStart)*cellWidth,listY+cellHeight*((index-windowStart)/this.columns),0);
                                        }
                                }
                            else
                                {
                                   if(selectedIndex==index)
                                        {
                                             g.drawImage(selectImage,dragOffsetX+gridX+(index-windowStart)*cellWidth,listY+cellHeight*((index-windowStart)/this.columns),0);
                                             TextRenderer.drawText( g,  items[index], dragOffsetX+textOffsetX+(gridX+(index-windowStart)*cellWidth+cellSize/2-TextRenderer.textWidth(items[index],labelFontSize)/2),listY+cellHeight*((index-windowStart)/this.columns)+cellSize/2-textOffsetY,20,fontSize,1);
                                        }
                                    else
                                        {
                                            g.drawImage(lockBackImage,dragOffsetX+gridX+(index-windowStart)*cellWidth,listY+cellHeight*((index-windowStart)/this.columns),0);
                                            TextRenderer.drawText( g,  items[index],dragOffsetX+textOffsetX+(gridX+(index-windowStart)*cellWidth+cellSize/2-TextRenderer.textWidth(items[index],labelFontSize)/2),listY+cellHeight*((index-windowStart)/this.columns)+cellSize/2-textOffsetY,20,fontSize,1);
                                        }
                                }
                            break;
                        case 1:
                            if(locked)
                                {
                                    if(selectedIndex==index)
                                        {
                                             g.drawImage(selectImage,dragOffsetX+gridX+(index-windowStart)%this.columns*cellWidth,listY+cellHeight*((index-windowStart)/this.columns),0);
                                             TextRenderer.drawText( g,  items[index], dragOffsetX+textOffsetX+(gridX+(index-windowStart)%this.columns*cellWidth+cellSize/2-TextRenderer.textWidth(items[index],labelFontSize)/2),listY+cellHeight*((index-windowStart)/this.columns)+cellSize/2-textOffsetY,20,fontSize,1);
                                             g.drawImage(lockImage,dragOffsetX+gridX+(index-windowStart)%this.columns*cellWidth,listY+cellHeight*((index-windowStart)/this.columns),0);
                                        }
                                    else
                                        {
                                            g.drawImage(lockBackImage,dragOffsetX+gridX+(index-windowStart)%this.columns*cellWidth,listY+cellHeight*((index-windowStart)/this.columns),0);
                                            TextRenderer.drawText( g,  items[index],dragOffsetX+textOffsetX+(gridX+(index-windowStart)%this.columns*cellWidth+cellSize/2-TextRenderer.textWidth(items[index],labelFontSize)/2),listY+cellHeight*((index-windowStart)/this.columns)+cellSize/2-textOffsetY,20,fontSize,1);
                                            g.drawImage(lockImage,dragOffsetX+gridX+(index-windowStart)%this.columns*cellWidth,listY+cellHeight*((index-windowStart)/this.columns),0);
                                        }
                                }
                            else
                                {
                                   if(selectedIndex==index)
                                        {
                                             g.drawImage(selectImage,dragOffsetX+gridX+(index-windowStart)%this.columns*cellWidth,listY+cellHeight*((index-windowStart)/this.columns),0);
                                             TextRenderer.drawText( g,  items[index], dragOffsetX+textOffsetX+(gridX+(index-windowStart)%this.columns*cellWidth+cellSize/2-TextRenderer.textWidth(items[index],labelFontSize)/2),listY+cellHeight*((index-windowStart)/this.columns)+cellSize/2-textOffsetY,20,fontSize,1);
                                        }
                                    else
                                        {
                                            g.drawImage(lockBackImage,dragOffsetX+gridX+(index-windowStart)%this.columns*cellWidth,listY+cellHeight*((index-windowStart)/this.columns),0);
                                            TextRenderer.drawText( g,  items[index],dragOffsetX+textOffsetX+(gridX+(index-windowStart)%this.columns*cellWidth+cellSize/2-TextRenderer.textWidth(items[index],labelFontSize)/2),listY+cellHeight*((index-windowStart)/this.columns)+cellSize/2-textOffsetY,20,fontSize,1);
                                        }
                                }
                            break;
                        case 2:
                            if(locked)
                                {
                                    if(selectedIndex==index)
                                        {
                                             g.drawImage(selectImage,dragOffsetX+gridX+(index-windowStart)%(2*this.columns)*cellWidth,listY+cellHeight*((index-windowStart)/this.columns),0);
                                             TextRenderer.drawText( g,  items[index], dragOffsetX+textOffsetX+(gridX+(index-windowStart)%(2*this.columns)*cellWidth+cellSize/2-TextRenderer.textWidth(items[index],labelFontSize)/2),listY+cellHeight*((index-windowStart)/this.columns)+cellSize/2-textOffsetY,20,fontSize,1);
                                             g.drawImage(lockImage,dragOffsetX+gridX+(index-windowStart)%(2*this.columns)*cellWidth,listY+cellHeight*((index-windowStart)/this.columns),0);
                                        }
                                    else
                                        {
                                            g.drawImage(lockBackImage,dragOffsetX+gridX+(index-windowStart)%(2*this.columns)*cellWidth,listY+cellHeight*((index-windowStart)/this.columns),0);
                                            TextRenderer.drawText( g,  items[index],dragOffsetX+textOffsetX+(gridX+(index-windowStart)%(2*this.columns)*cellWidth+cellSize/2-TextRenderer.textWidth(items[index],labelFontSize)/2),listY+cellHeight*((index-windowStart)/this.columns)+cellSize/2-textOffsetY,20,fontSize,1);
                                            g.drawImage(lockImage,dragOffsetX+gridX+(index-windowStart)%(2*this.columns)*cellWidth,listY+cellHeight*((index-windowStart)/this.columns),0);
                                        }
                                }
                            else
                                {
                                   if(selectedIndex==index)
                                        {
                                             g.drawImage(selectImage,dragOffsetX+gridX+(index-windowStart)%(2*this.columns)*cellWidth,listY+cellHeight*((index-windowStart)/this.columns),0);
                                             TextRenderer.drawText( g,  items[index], dragOffsetX+textOffsetX+(gridX+(index-windowStart)%(2*this.columns)*cellWidth+cellSize/2-TextRenderer.textWidth(items[index],labelFontSize)/2),listY+cellHeight*((index-windowStart)/this.columns)+cellSize/2-textOffsetY,20,fontSize,1);
                                        }
                                    else
                                        {
                                            g.drawImage(lockBackImage,dragOffsetX+gridX+(index-windowStart)%(2*this.columns)*cellWidth,listY+cellHeight*((index-windowStart)/this.columns),0);
                                            TextRenderer.drawText( g,  items[index],dragOffsetX+textOffsetX+(gridX+(index-windowStart)%(2*this.columns)*cellWidth+cellSize/2-TextRenderer.textWidth(items[index],labelFontSize)/2),listY+cellHeight*((index-windowStart)/this.columns)+cellSize/2-textOffsetY,20,fontSize,1);
                                        }
                                }
                            break;
                        case 3:
                            if(locked)
                                {
                                    if(selectedIndex==index)
                                        {
                                             g.drawImage(selectImage,dragOffsetX+gridX+(index-windowStart)%(3*this.columns)*cellWidth,listY+cellHeight*((index-windowStart)/this.columns),0);
                                             TextRenderer.drawText( g,  items[index], dragOffsetX+textOffsetX+(gridX+(index-windowStart)%(3*this.columns)*cellWidth+cellSize/2-TextRenderer.textWidth(items[index],labelFontSize)/2),listY+cellHeight*((index-windowStart)/this.columns)+cellSize/2-textOffsetY,20,fontSize,1);
                                             g.drawImage(lockImage,dragOffsetX+gridX+(index-windowStart)%(3*this.columns)*cellWidth,listY+cellHeight*((index-windowStart)/this.columns),0);
                                        }
                                    else
                                        {
                                            g.drawImage(lockBackImage,dragOffsetX+gridX+(index-windowStart)%(3*this.columns)*cellWidth,listY+cellHeight*((index-windowStart)/this.columns),0);
                                            TextRenderer.drawText( g,  items[index],dragOffsetX+textOffsetX+(gridX+(index-windowStart)%(3*this.columns)*cellWidth+cellSize/2-TextRenderer.textWidth(items[index],labelFontSize)/2),listY+cellHeight*((index-windowStart)/this.columns)+cellSize/2-textOffsetY,20,fontSize,1);
                                            g.drawImage(lockImage,dragOffsetX+gridX+(index-windowStart)%(3*this.columns)*cellWidth,listY+cellHeight*((index-windowStart)/this.columns),0);
                                        }
                                }
                            else
                                {
                                   if(selectedIndex==index)
                                        {
                                             g.drawImage(selectImage,dragOffsetX+gridX+(index-windowStart)%(3*this.columns)*cellWidth,listY+cellHeight*((index-windowStart)/this.columns),0);
                                             TextRenderer.drawText( g,  items[index], dragOffsetX+textOffsetX+(gridX+(index-windowStart)%(3*this.columns)*cellWidth+cellSize/2-TextRenderer.textWidth(items[index],labelFontSize)/2),listY+cellHeight*((index-windowStart)/this.columns)+cellSize/2-textOffsetY,20,fontSize,1);
                                        }
                                    else
                                        {
                                            g.drawImage(lockBackImage,dragOffsetX+gridX+(index-windowStart)%(3*this.columns)*cellWidth,listY+cellHeight*((index-windowStart)/this.columns),0);
                                            TextRenderer.drawText( g,  items[index],dragOffsetX+textOffsetX+(gridX+(index-windowStart)%(3*this.columns)*cellWidth+cellSize/2-TextRenderer.textWidth(items[index],labelFontSize)/2),listY+cellHeight*((index-windowStart)/this.columns)+cellSize/2-textOffsetY,20,fontSize,1);
                                        }
                                }
                            break;
                        case 4:
                            if(locked)
                                {
                                    if(selectedIndex==index)
                                        {
                                             g.drawImage(selectImage,dragOffsetX+gridX+(index-windowStart)%(4*this.columns)*cellWidth,listY+cellHeight*((index-windowStart)/this.columns),0);
                                             TextRenderer.drawText( g,  items[index], dragOffsetX+textOffsetX+(gridX+(index-windowStart)%(4*this.columns)*cellWidth+cellSize/2-TextRenderer.textWidth(items[index],labelFontSize)/2),listY+cellHeight*((index-windowStart)/this.columns)+cellSize/2-textOffsetY,20,fontSize,1);
                                             g.drawImage(lockImage,dragOffsetX+gridX+(index-windowStart)%(4*this.columns)*cellWidth,listY+cellHeight*((index-windowStart)/this.columns),0);
                                        }
                                    else
                                        {
                                            g.drawImage(lockBackImage,dragOffsetX+gridX+(index-windowStart)%(4*this.columns)*cellWidth,listY+cellHeight*((index-windowStart)/this.columns),0);
                                            TextRenderer.drawText( g,  items[index],dragOffsetX+textOffsetX+(gridX+(index-windowStart)%(4*this.columns)*cellWidth+cellSize/2-TextRenderer.textWidth(items[index],labelFontSize)/2),listY+cellHeight*((index-windowStart)/this.columns)+cellSize/2-textOffsetY,20,fontSize,1);
                                            g.drawImage(lockImage,dragOffsetX+gridX+(index-windowStart)%(4*this.columns)*cellWidth,listY+cellHeight*((index-windowStart)/this.columns),0);
                                        }
                                }
                            else
                                {
                                   if(selectedIndex==index)
                                        {
                                             g.drawImage(selectImage,dragOffsetX+gridX+(index-windowStart)%(4*this.columns)*cellWidth,listY+cellHeight*((index-windowStart)/this.columns),0);
                                             TextRenderer.drawText( g,  items[index], dragOffsetX+textOffsetX+(gridX+(index-windowStart)%(4*this.columns)*cellWidth+cellSize/2-TextRenderer.textWidth(items[index],labelFontSize)/2),listY+cellHeight*((index-windowStart)/this.columns)+cellSize/2-textOffsetY,20,fontSize,1);
                                        }
                                    else
                                        {
                                            g.drawImage(lockBackImage,dragOffsetX+gridX+(index-windowStart)%(4*this.columns)*cellWidth,listY+cellHeight*((index-windowStart)/this.columns),0);
                                            TextRenderer.drawText( g,  items[index],dragOffsetX+textOffsetX+(gridX+(index-windowStart)%(4*this.columns)*cellWidth+cellSize/2-TextRenderer.textWidth(items[index],labelFontSize)/2),listY+cellHeight*((index-windowStart)/this.columns)+cellSize/2-textOffsetY,20,fontSize,1);
                                        }
                                }
                            break;
                    }
                
            }
        }
    /**
     * Moves the grid window to the page holding selectedIndex after a move that crossed a page
     * edge; windowEnd is exclusive here. Moves inside a page leave the current page in place.
     */
    public void adjustWindowToSelection()
        {
            if(itemsPerPage==itemTotal)
                {
                    windowStart=0;
                    // The whole grid fits on one page.
                    windowEnd=itemsPerPage;
                }
            else
                {
                    if(selectedIndex==windowEnd)
                        {
                            // Selection one past the page end: the next page starts at the
                            // selection. From window 0..12 with selection 12 it becomes 12..24; at
                            // 96 it would be 96..108, clamped to 100.
                            windowEnd=selectedIndex+itemsPerPage;
                            windowStart=windowEnd-itemsPerPage;
                            if(windowEnd>itemTotal-1) windowEnd=itemTotal; 
                        }
                    else if(selectedIndex==windowStart-1)
                        {
                            // Selection one before the page start: step back a whole page, so
                            // 12..24 with selection 11 becomes 0..12.
                            windowStart-=itemsPerPage;
                            windowEnd=windowStart+itemsPerPage;
                        }
                    else if(selectedIndex==0)
                        {
                            // The selection wrapped from the last item to 0.
                            windowStart=0;
                            windowEnd=itemsPerPage;
                        }
                    else if(selectedIndex==itemTotal-1)
                        {
                            // The selection wrapped from 0 to the last item. The last page starts
                            // at the largest multiple of itemsPerPage not above itemTotal, 96 for
                            // 100 items. If itemTotal were an exact multiple such as 96, that
                            // start would equal itemTotal, so one page is subtracted, giving
                            // 84..96.
                            windowStart=itemTotal/itemsPerPage*itemsPerPage;
                            if(windowStart>=itemTotal) windowStart-=itemsPerPage;
                            windowEnd=itemTotal;
                        }
                }
        }
}
