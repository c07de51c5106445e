/*
 * Runs a 6x6 sliding-car puzzle on a full-screen MIDP Canvas. Level strings are decoded into a
 * grid of piece codes. Key presses and pointer drags select a piece and shift its codes one cell
 * per step. Each paint redraws the board, the pieces, the hand cursor and the clock. A thread
 * started by setLevel runs the loop: on screen 4 it advances the clock and repaints, and on screen
 * 7 it records progress. Event callbacks, that loop and the drawing code all share the selection,
 * animation and stage fields. A finishing move goes movePiece → setCurrentScreen(7) →
 * drawLevelComplete, which after a short delay loads the next level.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Implements Runnable so this object is itself the body of the game-loop thread; that thread and
 * the event callbacks read and write the same fields below.
 */
public class BoardCanvas extends Canvas
  implements Runnable
{
  int keyMode;
  private long frameDelay = 6L;
  /**
   * Printed in front of single-digit clock fields as padding; it is only ever set to 0, so 7
   * seconds renders as ":07".
   */
  private int zeroDigit = 0;
  /**
   * Clock fields advanced by run(); on a minute rollover seconds is set to -1 and then incremented
   * back to 0 in the same pass.
   */
  private int days = 0;
  private int hours = 0;
  private int minutes = 0;
  private int seconds = 0;
  private boolean gameOver = false;
  private boolean reuseProgress = true;
  private boolean soundPlaying = false;
  private boolean musicEnabled = true;
  public int score = 0;
  private int bonus = 0;
  /**
   * Indexed board[col][row]; 0 is empty, 1–2 are the two cells of the car whose exit ends the
   * level, 3–4 another two-cell horizontal car, 5–7 a three-cell horizontal truck, 8–9 a two-cell
   * vertical car and 10–12 a three-cell vertical truck.
   */
  private int[][] board;
  /**
   * Filled with the same starting layout as board by loadLevel; movePiece changes only board.
   */
  private int[][] initialBoard;
  /**
   * 1-based level number; loadLevel reads levels[level - 1], so valid values are 1 to 100.
   */
  private int level;
  /**
   * Incremented by run() each time a new best level is saved, and wrapped back to 1 once it passes
   * 100.
   */
  private int clearedCount = 1;
  private int moves;
  private boolean selected;
  /**
   * Column and row of the selected piece's first (leftmost or topmost) cell, which movePiece uses
   * to locate the whole piece.
   */
  private int pieceX;
  private int pieceY;
  /**
   * Cursor cell; moveCursor keeps both coordinates within 0..5.
   */
  private int cursorX;
  private int cursorY;
  /**
   * Highest level recorded by run(); it starts at 0, so the first completed level always counts as
   * a new best.
   */
  private int bestLevel;
  /**
   * Pixel width per glyph; the 11 entries line up with the running totals in digitOffsets.
   */
  private int[] digitWidths = { 14, 6, 10, 10, 9, 10, 9, 10, 10, 10, 4 };

  /**
   * Running sums of digitWidths: 0, 0+14=14, 14+6=20, 20+10=30 and so on up to 98+4=102, giving
   * each glyph's start offset plus the total width.
   */
  private int[] digitOffsets = { 0, 14, 20, 30, 40, 49, 59, 68, 78, 88, 98, 102 };

  private int digitX = 0;
  private int digitY = 0;
  /**
   * Screen id that was active before the last setCurrentScreen call; screen 10 reads it to decide
   * where FIRE leads.
   */
  private int previousScreen = 0;
  private static int frameCount;
  private int levelCount;
  /**
   * Index chosen on screen 10, kept within 0..99 by keyPressed.
   */
  private int selectedLevel;
  private int playing = 0;
  private int completed = 0;
  private Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

  private Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
  private boolean progressSaved;
  /**
   * Static, so all instances share one active screen id; paint, run() and keyPressed each branch
   * on it, with 4 the play screen and 7 the completion overlay.
   */
  private static int screen = 4;

  private ParkingHero midlet;
  GameProgress progress;
  /**
   * lastTick marks where the current second started; run() compares now against it and moves it
   * forward after each counted second.
   */
  long lastTick;
  long now;
  long elapsed;
  /**
   * Number of paints the completion banner stays up before the next level loads; run() restores it
   * to 15 on every pass while screen 4 is active.
   */
  public int completeDelay = 15;
  public int stepDelay = 200;
  /**
   * Frames a pressed key waits before drawBoard acts on it; keyPressed sets it to 3 and drawBoard
   * counts it down while keyHeld is true.
   */
  public int keyDelay = 1;
  public int maxKeyDelay = 3;
  public int speed = 1;
  public int drawState = 1;
  private int pressCount = 0;
  private boolean hintShown = false;
  private boolean menuShown = false;
  private boolean soundLoaded = false;
  /**
   * Row and column of the moved piece's first cell before the move; drawCar finds the piece one
   * cell away from here to animate it.
   */
  private int animRow;
  private int animCol;
  /**
   * Slide progress in pixels: movePiece sets 17, the next drawCar frame raises it to 34, and the
   * frame after that resets it to 0 and clears the direction flag.
   */
  private int animOffset;
  private int animFrame = 0;
  /**
   * Set by movePiece and cleared by drawCar when the slide animation ends.
   */
  boolean movingUp;
  boolean movingDown;
  boolean movingLeft;
  boolean movingRight;
  /**
   * Tell drawHand to draw the grab hand trailing the moving piece; cleared by drawHand when
   * nothing is grabbed and by pointerReleased.
   */
  boolean handUp;
  boolean handDown;
  boolean handLeft;
  boolean handRight;
  boolean moved;
  boolean moveFailed;
  boolean handEffectReady = true;
  boolean handEffectOn = false;
  boolean lastLeft;
  boolean lastRight;
  boolean lastUp;
  boolean lastDown;
  /**
   * Animation stage markers written by drawCar: each takes one value while a slide is in progress
   * and another when it ends, and movePiece stops the player and arms the move sound only if none
   * is at its in-progress value.
   */
  int targetCarStage;
  int carStage;
  int truckStage;
  int verticalCarStage;
  int verticalTruckStage;
  boolean showHint = false;
  boolean showHelp = false;
  boolean showLevel = true;
  boolean showMoves = true;
  boolean showTime = true;
  boolean showBack = true;
  /**
   * True while a direction or fire key counts as held; drawBoard repeats the action each frame
   * until keyUp ends it.
   */
  boolean keyHeld;
  boolean levelDone;
  /**
   * Set by keyReleased; drawBoard reads it to drop keyHeld after performing one final move.
   */
  boolean keyUp;
  boolean keyRepeat;
  /**
   * Lets drawLevelComplete play the completion sound only once per level; resetGUI re-arms it.
   */
  boolean completeSoundPending = true;
  /**
   * Game action derived by mapGameAction from the last pressed key; drawBoard reuses it on every
   * repeat.
   */
  public int action;
  /**
   * Clock advances only while this is true; showNotify sets it, and hideNotify and the back key
   * clear it.
   */
  boolean timerRunning;
  boolean countdownActive;
  boolean vibrationOn = true;
  boolean effectsOn = true;
  /**
   * Set when a move begins so that the first animation frame in drawCar plays the move track once.
   */
  private boolean moveSoundPending = true;
  int textSize = 12;
  int hoursX = 253;
  int hoursY = 17;
  int minutesX = 269;
  int minutesY = 17;
  int secondsX = 288;
  int secondsY = 17;
  int levelTextX = 253;
  int levelTextY = 52;
  int movesTextX = 253;
  int movesTextY = 138;
  int backTextX = 260;
  int backTextY = 222;
  int rightSoftX = 200;
  int leftSoftX = 40;
  int softKeyY = 220;
  int titleX = 10;
  int titleY = 10;
  int menuX = 124;
  int menuY = 10;
  int lineHeight = 35;
  int menuWidth = 200;
  int menuHeight = 68;
  int winTimer = 0;
  int countdown = 160;
  int bannerOffset = 0;
  int dragHandOffsetX = 8;
  int dragHandOffsetY = 8;
  int grabHandOffsetX = 8;
  int grabHandOffsetY = 8;
  int handOffsetX = 8;
  int handOffsetY = 8;
  int arrowOffset = -24;
  int arrowWidth = 60;
  /**
   * 1 for horizontal pieces, 2 for vertical ones, 0 when the tap missed a piece; pointerDragged
   * only moves along this axis.
   */
  private int dragAxis;
  private boolean dragging;
  private boolean dragMoved;
  /**
   * Number of cells a release should count as; pointerReleased derives it as distance / 33 + 1, so
   * a 70 px swipe gives 3.
   */
  private int dragSteps;
  private int scrollX = 0;
  private int scrollY = 0;
  private int scrollSpeed = 0;
  private int scrollStep = 0;
  private int bannerX = 20;
  private int bannerWidth = 195;
  private int bannerHeight = 57;
  private int boxX = 18;
  private int boxWidth = 195;
  private int boxHeight = 57;
  int dragX;
  int dragY;
  int releaseX;
  int pressX;
  int releaseY;
  int pressY;
  boolean pointerActive = false;
  int pointerCount = 0;
  Thread thread;
  /**
   * Labels looked up through leftSoftKey and rightSoftKey; for example, setSoftKey(0, 6) selects "
   * " and "Prev".
   */
  protected String[] softKeyLabels = { " ", "Select", "Ok", "Cancel", "Play", "", "Prev", "", "Back", "", "Switch" };
  private int leftSoftKey = 0;
  private int rightSoftKey = 0;
  Image levelCompleteImage = null;
  Image gameOverImage = null;
  Image congratsImage = null;
  /**
   * Static images are shared by all instances; makeImages loads each one only while it is null,
   * and releaseImages nulls them again.
   */
  private static Image boardImage = null;
  private static Image[] carImages = new Image[6];
  private static Image handImage = null;
  private static Image grabImage = null;
  private static Image carImage = null;
  private static Image boxImage = null;
  int[][] positions = { { 2, 100, 0 }, { 2, 170, 0 }, { 2, 240, 0 }, { 60, 270, 1 }, { 160, 270, 1 }, { 200, 100, 2 }, { 200, 182, 2 }, { 200, 240, 2 }, { 60, 75, 3 }, { 160, 75, 3 } };
  private int animX = 0;
  private int animY = 0;
  int cellX;
  int cellY;
  int cellValue;

  // Each level is a 6x6 grid written row by row; letters mark car parts, '0' an empty cell.
  private String[] levels = { "cd0hj0000ik0habhl0i00icdhhcd00iiefg0", "00hefgcdihhj0abiik0efghl0cdhi0000icd", "hcdcd0i0hefgabi0jj0000kk0hcdll0icdcd", "cdh00jcdi0hkhhabilii0h00hh0icdii0000", "efgh00hhjicdiikabhh0lcdii00hcd000icd", "hefgh0i0jhi0abki00cdlh00h00icdicdcd0", "0hcd000ijh00abki00j0lefgk000h0lcd0i0", "hcdhcdij0ih0hkabi0ilh0cd00icdhefg00i", "00efgh0cd0ji0ab0khcdcdli00hefg00iefg", "000000h00hjhiabikicdcdl00hhefg0iicd0", "hcdcdhi0cdhiabh0i0cdicd0efgh00000i00", "h0j00ji0kcdkablh0lhj0icdikefg00lefg0", "hcdcd0i0h000abijj0000kk0efgll0000000", "efgj000cdkcdabhl0000i00h0hhcdi0iiefg", "0h0000hi0hjjiabikkefghll00hi0000icd0", "h0jhcdi0ki0jabl00kefg00l0hefg00icdcd", "hcd0cdi0jefg00kabhcdl0hihhcdihiiefgi", "0cdh000cdij00jabk00kcdlj0lh00kcdicdl", "j0efg0kcd0jjlab0kkefg0ll00hefg00iefg", "0cdcdhcdcdjijhabk0ki0hl0l0hicdcdi000", "efgj00jcdkcdkabl0jl0hcdk00i0hlefg0i0", "cdcdhjhefgikiabh0l000icd000hcd000icd", "cdcdhjhefgikiabh0lhh0icdii0efgcd0000", "hcdcd0i0cdh0abjhi00hkicdhilcdhicdcdi", "hefgh0i0h0ij00iabkefgh0l000icd0cdcd0", "hhjcd0iikcd0abl0h0h0cdiji00hhkefgiil", "00jefgcdkcdhablj0ihcdkh0icdli0cd0000", "00hefgh0ihjjiabikkcdcdll0h0h000i0i00", "hhcdcdiicdhhabhjiih0ik00icdl00000000", "hefghhi0j0iiabk00000lefg0cdhcdefgi00", "0cd0cd00hefgabih0000hi0hhhicdiiicdcd", "00000000hjj0abikk0cdhll00hi0000icd00", "hcd0hji0h0ikabi0hlcdcdi0efg000000000", "0cdhcd000i0h0ab0hicdcdih00hcdi00iefg", "efg00jcdh00kabi00l0hcdcd0iefg0cdcd00", "efg00j00j00kabk00lh0l0cdi000h0efg0i0", "00jefg00k00hablhhiefgiih0hcd0i0icdcd", "hefg0jicdcdkhabh0li00icdcdcd00cdcd00", "000000000jjhab0kkicd0ll00hcd000icd00", "hhcd0hiihh0iabii0000hefg00i0h0cdcdi0", "hefghhi0j0iiabk000h0lefgicdh0h000i0i", "00hhcdcdiihjabh0ik00icdl000hcdefgi00", "hefg0ji0j00kabk00lh0l0cdiefgh00cd0i0", "hefg00i0jhcdabki00h0lcdji00hhkefgiil", "00jj0000kkhhablliihh000hiicd0i0cd000", "hcdcdhi00j0iab0k000cdlcdcdcdh00000i0", "hcd0j0i0cdk0abh0l000icd0efgh000cdi00", "0j00jjhk00kkilabll00000000hefgcdicd0", "efg0j0cdcdk0abh0l00hicd00icd00efg000", "efghhh00hiiiabi00hh0000ii0cdcdefg000", "cdcdhh00h0iiabijhhefgkii000lcd000000", "h0cd00iefghhab0jiicd0khh0h0lii0iefg0", "00hcd0h0icdhiabh0ihcdicdihefgh0iefgi", "00h0cd00i00habh00i00i0hhefg0iiefg000", "h0cdj0iefgk0ab00l0h00jcdi00kcdefgl00", "jcdcdjk00h0klabihlcdhhi000iicdcd0000", "000j0000hkhjabilik00hcdlhhi0h0iicdi0", "0h00hj0icdik0abh0l0cdi000hhefg0ii000", "0000000efg0habhj0i00ikcdefgl0h00000i", "hhcdcdii0jcdab0khhefglii0000hhcdcdii", "cdcdh00efgi0abhj00j0ikcdkcdl0hl0cd0i", "0h000h0iefgiabhhjh00iikih0cdl0icdcd0", "cdcdh0cd0hi0ab0ih0jefgi0k0cd00lefg00", "0efg00cd0hjhab0ikicdcdl0hcdcd0icdcd0", "00000hcdj00i00kabhcdlh0ihcdicdicd000", "00j0cd00k00jabl00k0hefgl0icdh00000i0", "jcdcd0k00jcdlabk000h0lcd0icdhh0000ii", "0j00j00k00kh0labli00hcdh00ih0iefgi00", "00hefg00ijhh0abkiiefglh0h000i0i00cd0", "cdhcdjh0icdkiabh0l0jhicd0kiefg0lcd00", "hhcdh0iijhi0abki00cdlh00h00i00icdcd0", "cd00hhhh00iiiiab0hefgj0ih0hkcdi0il00", "hcdcd0i00efgab0h0jefgihkcdcdil000000", "hcdcd0i00h00abhi0000iefgefg0hhcdcdii", "h00h00i00i00ab0h0jefgi0k0hcd0l0icd00", "00hh0000ii0habhhjicdiik0hhcdl0ii0000", "cdcdhj0cd0ikabh00lh0iefgicdhcd000i00", "h0hhcdi0ii0habh00icdi00h0hefgi0i0000", "00000hcdcd0iabhh0000iicd00hefg00icd0", "cdcdhjcd00ikhab00lij0efghk0h00il0icd", "00jjcd00kkh0ablli00h00h00icdi0000000", "0jh0000ki0hj0labikcdh00l00ihcd0cdi00", "cdcd0jhcdcdkijhablhkih00ilhicd00iefg", "cdhcdjh0i0hkiab0ilhhcdcdii0hcdcd0i00", "efg0jjj000kkk0ablll0hj0000ikcdefgl00", "h00cd0icdjcdabhk00hhilhhiicdiicdcd00", "00hjcdcdikh0habli0ihcdcd0ih00h00icdi", "cdcdjj000hkkab0illj0efg0k00hcdl00icd", "efgh0j000ihkab00iljefg00k00h00l00icd", "0cdhcd000ij000abk0cdcdl000hh0000iicd", "h0jhcdi0kicdabl00jhefg0ki0000lcd0000", "cdh00hh0icdiiabhhhcd0iiicd00h0cdcdi0", "jhcdhhki0hiilabi000hhcd00iih00efgi00", "00j0cd00k0cdabl0hhhhcdiiiiefgh00000i", "00hhcd00iihhabh0iijji0cdkkefghllcd0i", "00hcd000ihcdabhi0jj0i0hkkefgill00000", "00hefgh0ihcdiabihhhcdhiii00ih0cd00i0", "0cdhcdefgi0hj0habik0i00hlcd00i000000", "hefg00iefgj00jabk00kcdl00l0hcdefgi00", "cd0hjhcd0ikihhabl0iih000h0icd0i00cd0" };
  /**
   * Current sound player; playTrack closes it and creates a new one for every move sound.
   */
  Player player;

  /**
   * Allocates both 6x6 grids and a new GameProgress; the loop thread is not started here but in
   * the first setLevel call.
   */
  public BoardCanvas(ParkingHero parkingHero)
  {
    this.midlet = parkingHero;

    // Number of levels; setCurrentScreen uses it to bound selectedLevel on screen 10.
    this.levelCount = 100;
    if (this.board != null)
    {
      this.board = null;
      System.out.println("board");
    }

    this.board = new int[6][6];
    if (this.initialBoard != null)
      this.initialBoard = null;

    this.initialBoard = new int[6][6];
    if ((!this.reuseProgress) && (this.progress != null))
      this.progress = null;

    this.progress = new GameProgress();

    // Full-screen mode gives the fixed pixel layout used throughout, such as the board at (18, 20)
    // and soft keys near y 220.
    setFullScreenMode(true);
  }

  /**
   * Pointer mode requires both press and motion events; it changes where the hand is drawn and
   * which column completes the level in movePiece.
   */
  public boolean supportsPointer()
  {
    return (hasPointerEvents()) && (hasPointerMotionEvents());
  }

  /**
   * Touches are ignored once the level is done; handEffectReady is re-armed so the grab sound
   * plays again for the new grab.
   */
  public void pointerPressed(int x, int y)
  {
    if (!this.levelDone)
    {
      this.handEffectReady = true;
      this.pressX = x;
      this.pressY = y;
      // selected is cleared first because selectCell toggles, so every tap on a piece selects it
      // rather than releasing the previous one.
      this.selected = false;

      handleBoardTouch(x, y);
      // The drag reference starts at the press point; pointerDragged measures movement from here.
      this.dragX = x;
      this.dragY = y;
    }
  }

  /**
   * Moves the selected piece one cell each time the pointer travels more than 16 px along the
   * piece's axis from the last reference point.
   */
  public void pointerDragged(int x, int y)
  {
    if ((!this.selected) || (this.levelDone)) {
      return;
    }
    if (this.dragAxis == 1)
    {
      if (x < this.dragX)
      {
        // 16 px dead zone: with dragX at 100, x = 90 does nothing, while x = 80 moves the piece
        // left and makes 80 the new reference.
        if (Math.abs(x - this.dragX) <= 16) {
          return;
        }
        if (!this.levelDone)
          movePiece(Canvas.LEFT);

        this.dragging = true;
        this.dragMoved = true;
        this.dragSteps = 1;
        // Resetting the reference means the next step needs another 17 px or more of travel, so a
        // long drag moves the piece several cells.
        this.dragX = x;
        return;
      }

      if (Math.abs(x - this.dragX) <= 16)
        return;

      if (!this.levelDone)
        movePiece(Canvas.RIGHT);

      this.dragging = true;
      this.dragMoved = true;
      this.dragSteps = 1;
      this.dragX = x;
    }
    else if (this.dragAxis == 2)
    {
      // Vertical pieces follow the same rule on the y axis, moving up or down.
      if (y < this.dragY)
      {
        if (Math.abs(y - this.dragY) <= 16)
          return;

        if (!this.levelDone)
          movePiece(Canvas.UP);

        this.dragging = true;
        this.dragMoved = true;
        this.dragSteps = 1;
        this.dragY = y;
        return;
      }

      if (Math.abs(y - this.dragY) <= 16)
        return;

      if (!this.levelDone)
        movePiece(Canvas.DOWN);

      this.dragging = true;
      this.dragMoved = true;
      this.dragSteps = 1;
      this.dragY = y;
    }
  }

  /**
   * Clears the hand direction flags so drawHand stops drawing the trailing grab offset after the
   * finger lifts.
   */
  public void pointerReleased(int x, int y)
  {
    this.handDown = false;
    this.handUp = false;
    this.handLeft = false;
    this.handRight = false;
    this.releaseX = this.pressX;
    this.releaseY = this.pressY;

    if ((y < this.midlet.screenHeight - 30) && (this.dragging))
    {
      if (this.dragAxis == 1)
      {
        if (this.releaseX < this.pressX)
        {
          if (!this.levelDone)
          {
            this.handLeft = false;

            this.keyHeld = false;
          }

          this.dragging = true;
          this.dragMoved = true;
          this.dragSteps = (Math.abs(this.releaseX - this.pressX) / 33 + 1);
          return;
        }
        if (this.releaseX > this.pressX)
        {
          if (!this.levelDone)
          {
            this.handRight = false;

            this.keyHeld = false;
          }

          this.dragging = true;
          this.dragMoved = true;

          this.dragSteps = (Math.abs(this.releaseX - this.pressX) / 33 + 1);
          return;
        }

      }
      else if (this.dragAxis == 2)
      {
        if (this.releaseY < this.pressY)
        {
          if (!this.levelDone)
          {
            this.movingDown = false;
            this.movingUp = false;
            this.handUp = false;

            this.keyHeld = false;
          }

          this.dragging = true;
          this.dragMoved = true;
          this.dragSteps = (Math.abs(this.releaseY - this.pressY) / 33 + 1);
          return;
        }
        if (this.releaseY > this.pressY)
        {
          if (!this.levelDone)
          {
            this.movingDown = false;
            this.movingUp = false;
            this.handDown = false;

            this.keyHeld = false;
          }

          this.dragging = true;
          this.dragMoved = true;
          this.dragSteps = (Math.abs(this.releaseY - this.pressY) / 33 + 1);

          return;
        }

      }

    }

    // A release in the bottom-right or bottom-left soft-key area is turned into key code -7 or -6.
    handleBackTouch(x, y);

    handleLeftTouch(x, y);
  }

  /**
   * Taps right of x 200 and below y 220 act as the right soft key: keyPressed(-7) stops the clock
   * and returns to the menu.
   */
  public void handleBackTouch(int x, int y)
  {
    if ((x > this.rightSoftX) && (y > this.softKeyY))
    {
      keyPressed(-7);
    }
  }

  /**
   * Taps between x 1 and 39 below y 220 are sent as key code -6, which keyPressed handles only
   * through mapGameAction and the screen switch.
   */
  public void handleLeftTouch(int x, int y)
  {
    if ((x > 0) && (x < this.leftSoftX) && (y > this.softKeyY))
    {
      keyPressed(-6);
    }
  }

  /**
   * Maps a touch to a board cell, allowing 7 px of slack around the 198 px board at (18, 20); for
   * example, (100, 60) gives col 82/33 = 2 and row 40/33 = 1.
   */
  void handleBoardTouch(int x, int y)
  {
    int boardLeft = 18;
    int boardTop = 20;
    if ((y >= boardTop - 7) && (y <= boardTop + 198 + 7) && (x >= boardLeft - 7) && (x <= boardLeft + 198 + 7))
    {
      x -= boardLeft;
      y -= boardTop;
      // Integer division truncates toward zero, so slack pixels left of or above the board (offset
      // -7 to -1) map to cell 0; slack past the last cell gives 6, which is clamped to 5.
      int col = x / 33;
      int row = y / 33;
      if (col > 5)
        col = 5;
      if (row > 5)
        row = 5;
      selectCell(col, row);
    }
  }

  /**
   * Starts a level: resets the clock reference, starts the loop thread on the first call and
   * reloads the grid through resetGUI.
   */
  public void setLevel(int newLevel)
  {
    // Restarting lastTick here means time spent before the level is not counted as an elapsed
    // second.
    this.lastTick = System.currentTimeMillis();
    // The thread is created only once; later calls just change the level, and because thread stays
    // non-null a new one is never started.
    if (this.thread == null)
    {
      this.thread = new Thread(this);
      this.thread.start();
    }

    this.level = newLevel;
    this.keyMode = 1;
    resetGUI();
  }

  /**
   * Records key state for drawBoard's hold-and-repeat logic and handles keys that act immediately.
   */
  protected void keyPressed(int keyCode)
  {
    this.keyRepeat = false;
    this.keyUp = false;
    // Three paints must pass before drawBoard moves anything, so a quick tap still produces
    // exactly one move.
    this.keyDelay = 3;
    this.action = mapGameAction(keyCode);
    try
    {
      // The right soft key leaves the game: the clock stops, the level resets, screen becomes 4,
      // images are freed and the menu is shown; the switch below then runs with screen already 4.
      if (keyCode == -7)
      {
        this.timerRunning = false;
        resetGUI();
        setCurrentScreen(4);
        releaseImages();

        this.midlet.showMenu();
      }

      switch (screen)
      {
      // On the play screen every key marks keyHeld, so drawBoard later repeats the action; FIRE
      // also toggles selection immediately.
      case 4:
        this.keyHeld = true;
        if (this.action == Canvas.FIRE)
        {
          selectPiece();
          break;
        }
        break;
      // Level-select screen: UP and DOWN move selectedLevel by 1 within 0..99, LEFT and RIGHT by 5
      // with clamping; FIRE only changes screen if the previous screen was 7.
      case 10:
        if (this.action == Canvas.FIRE)
        {
          if (this.previousScreen == 7)
            setCurrentScreen(1);
        }
        else if (this.action == Canvas.UP)
        {
          if (this.selectedLevel != 0)
            this.selectedLevel -= 1;
        }
        else if (this.action == Canvas.DOWN)
        {
          if (this.selectedLevel != 99)
            this.selectedLevel += 1;
        }
        else if (this.action == Canvas.LEFT)
        {
          // For example, with selectedLevel 3, LEFT gives -2, which is clamped to 0.
          this.selectedLevel -= 5;
          if (this.selectedLevel < 0)
            this.selectedLevel = 0;
        }
        else if (this.action == Canvas.RIGHT)
        {
          this.selectedLevel += 5;
          if (this.selectedLevel >= 100)
            this.selectedLevel = 99;
        }

        break;
      default:
        break;
      }

    }
    catch (Exception exception)
    {
    }
    // A repaint runs even if the handling above threw, because the catch is empty.
    repaint();
  }

  /**
   * Only records that the platform is repeating the key; drawBoard's per-frame repeat does the
   * actual work.
   */
  protected void keyRepeated(int keyCode)
  {
    this.keyRepeat = true;
  }

  /**
   * If the key is released before keyDelay reaches 0, keyHeld stays set and drawBoard clears it
   * only after the one pending move, so a tap is never lost.
   */
  protected void keyReleased(int keyCode)
  {
    this.keyUp = true;
    if (this.keyDelay == 0)
      this.keyHeld = false;
  }

  /**
   * Screen 4 draws only the board; screen 7 draws the board and then the completion overlay;
   * soft-key labels are drawn on every other screen; other screens draw nothing here.
   */
  public void paint(Graphics graphics)
  {
    try
    {
      if (screen == 4)
      {
        drawBoard(graphics);
      }
      else if (screen == 7)
      {
        drawBoard(graphics);
        // paint never reaches the level-100 branch inside drawLevelComplete, because levels below
        // 100 go there and level 100 shows the win panel.
        if (this.level < 100)
          drawLevelComplete(graphics);
        else
          drawWinPanel(graphics);
      }

      if (screen != 4)
        drawSoftKeys(graphics);
    }
    catch (Exception exception)
    {
    }
    // Leaves the Graphics color set after drawing; this has no effect on what was drawn in this
    // call.
    graphics.setColor(255, 0, 154);
  }

  /**
   * Waits on this object's monitor for up to millis ms; a notify on this object would end the wait
   * early, and interruptions are ignored.
   */
  private void sleep(int millis)
  {
    try
    {
      synchronized (this)
      {
        wait(millis);
      }
    }
    catch (Exception exception)
    {
    }
  }

  /**
   * Game loop: each screen has its own pacing, and screen 4 also drives the clock; any exception
   * ends the loop for good.
   */
  public void run()
  {
    try
    {
      // frameCount is static, so resetting it here affects every instance.
      frameCount = 0;
      screen = 4;
      while (true)
      {
        if (screen == 4)
        {
          this.playing = 1;
          // When both seconds and minutes are negative, the clock stops and countdown drops by 5
          // per pass until it reaches 0.
          if ((this.seconds < 0) && (this.minutes < 0))
          {
            if (this.countdown > 0)
            {
              this.countdownActive = true;
              this.countdown -= 5;
            }
          }
          else
          {
            // Normal pass: countdown and completeDelay are restored, so the completion banner
            // always starts with 15 frames.
            this.countdown = 160;
            this.completeDelay = 15;
            sleep(50);

            this.now = System.currentTimeMillis();
            this.elapsed = (this.now - this.lastTick);
            // Sleeping 50 ms and checking elapsed time lets the clock tick once per second while
            // the board repaints about 20 times per second.
            if (this.elapsed >= 1000L)
            {
              // Example: at minutes 2, seconds 59, seconds becomes -1 and minutes 3; the increment
              // below then brings seconds to 0. Minutes wrap to 0 and hours increase once minutes
              // reaches 59.
              if ((this.minutes >= 0) && (this.seconds == 59))
              {
                this.seconds = -1;

                this.minutes += 1;
                if (this.minutes >= 59)
                {
                  this.minutes = 0;
                  this.hours += 1;
                }
              }

              // While the clock is paused, seconds does not advance, but lastTick still moves
              // forward, so paused time is never counted later.
              if (this.timerRunning)
              {
                if (this.seconds < 10) {
                  this.zeroDigit = 0;
                }
                this.seconds += 1;
              }

              // lastTick += elapsed sets it to now, so any overshoot past 1000 ms is dropped
              // rather than carried into the next second.
              this.lastTick += this.elapsed;
            }
          }
          // serviceRepaints blocks until paint finishes, so drawBoard's key-hold and animation
          // steps run at most once per loop pass.
          repaint();
          serviceRepaints();
          continue;
        }

        // Completion screen: repaint keeps drawLevelComplete's countdown going while the progress
        // save below runs once.
        if (screen == 7)
        {
          repaint();
          sleep(50);
          // progressSaved limits the save to one per level; resetGUI clears it again for the next
          // level.
          if ((!this.progressSaved) && (this.moves > 0))
          {
            if (this.level > this.bestLevel)
            {
              this.bestLevel = this.level;
              this.clearedCount += 1;
              this.midlet.currentLevel = this.level;
              this.midlet.progress.level = this.midlet.currentLevel;

              this.midlet.progress.save();

              // The level is reloaded here only if it has not been flagged as done.
              if (!this.levelDone)
                setLevel(this.midlet.currentLevel);
            }
            if (this.clearedCount > 100) {
              this.clearedCount = 1;
            }

            this.progressSaved = true;
          }
          continue;
        }

        if (screen == 1)
        {
          repaint();
          sleep(200);
          continue;
        }

        if (screen == 10)
        {
          repaint();
          sleep(100);
          continue;
        }

        // Unknown screens idle with a 30 ms sleep so the loop does not spin.
        sleep(30);
      }
    }
    catch (Exception exception)
    {
      return;
    }
  }

  /**
   * Both branches clear the clock to 00:00:00, so the level number does not change the result.
   */
  public void resetTimer(int forLevel)
  {
    if (forLevel <= 5)
    {
      this.zeroDigit = 0;
      this.minutes = 0;
      this.seconds = 0;
      this.hours = 0;
    }
    else
    {
      this.zeroDigit = 0;
      this.hours = 0;
      this.minutes = 0;
      this.seconds = 0;
    }
  }

  /**
   * Changes the active screen, sets the soft-key label indices for it and records the old screen
   * in previousScreen.
   */
  public void setCurrentScreen(int newScreen)
  {
    if (newScreen == 1)
    {
      this.level = 1;
      setSoftKey(0, 0);
    }
    if (newScreen == 10)
    {
      // Any value outside 0..98 resets selectedLevel to 0 before the level-select screen is shown.
      if ((this.selectedLevel < 0) || (this.selectedLevel >= this.levelCount - 1))
        this.selectedLevel = 0;
      setSoftKey(0, 6);
    }
    else if (newScreen == 4)
    {
      this.keyMode = 2;
      setSoftKey(5, 0);
    }
    else if (newScreen == 13)
    {
      this.keyMode = 1;
      setSoftKey(5, 9);
    }
    else if (newScreen == 7)
    {
      this.keyMode = 2;
      // The final level shows "Back" instead of the labels used for ordinary levels.
      if (this.level == 100)
      {
        setSoftKey(0, 8);
        this.keyMode = 1;
      }
      else
      {
        setSoftKey(5, 7);
      }
    }

    // previousScreen is read from the static screen before it is overwritten, so it always holds
    // the last screen shown.
    this.previousScreen = screen;
    screen = newScreen;
    repaint();
  }

  /**
   * Resets selection, move count and completion flags, then reloads the grid and clock; a level
   * outside 1..100 throws in loadLevel, and the catch then skips the clock reset and leaves
   * levelDone unchanged.
   */
  private void resetGUI()
  {
    try
    {
      this.selected = false;
      this.progressSaved = false;
      this.cursorX = 0;
      this.cursorY = 0;
      this.moves = 0;
      this.completed = 0;
      this.completeSoundPending = true;

      loadLevel(this.level);
      resetTimer(this.level);
      this.levelDone = false;
    }
    catch (Exception exception)
    {
    }
  }

  /**
   * Decodes levels[levelNumber - 1] into both grids: 'a' to 'l' become codes 1 to 12 and any other
   * character becomes empty. Character index is col + 6 * row, so level 1's "cd0hj0" row puts 3 at
   * (0,0), 4 at (1,0), 8 at (3,0) and 10 at (4,0).
   */
  private boolean loadLevel(int levelNumber)
  {
    for (int row = 0; row < 6; row++)
      for (int col = 0; col < 6; col++)
      {
        switch (this.levels[levelNumber - 1].charAt(col + 6 * row))
        {
        case 'a':
          this.board[col][row] = 1;
          this.initialBoard[col][row] = 1;
          break;
        case 'b':
          this.board[col][row] = 2;
          this.initialBoard[col][row] = 2;
          break;
        case 'c':
          this.board[col][row] = 3;
          this.initialBoard[col][row] = 3;
          break;
        case 'd':
          this.board[col][row] = 4;
          this.initialBoard[col][row] = 4;
          break;
        case 'e':
          this.board[col][row] = 5;
          this.initialBoard[col][row] = 5;
          break;
        case 'f':
          this.board[col][row] = 6;
          this.initialBoard[col][row] = 6;
          break;
        case 'g':
          this.board[col][row] = 7;
          this.initialBoard[col][row] = 7;
          break;
        case 'h':
          this.board[col][row] = 8;
          this.initialBoard[col][row] = 8;
          break;
        case 'i':
          this.board[col][row] = 9;
          this.initialBoard[col][row] = 9;
          break;
        case 'j':
          this.board[col][row] = 10;
          this.initialBoard[col][row] = 10;
          break;
        case 'k':
          this.board[col][row] = 11;
          this.initialBoard[col][row] = 11;
          break;
        case 'l':
          this.board[col][row] = 12;
          this.initialBoard[col][row] = 12;
          break;
        default:
          this.board[col][row] = 0;
          this.initialBoard[col][row] = 0;
        }
      }

    return true;
  }

  /**
   * Cell pixel origin: cells are 33 px apart from (18, 20), so column 5 starts at x 18 + 165 =
   * 183.
   */
  private int getScreenX(int col)
  {
    return 18 + col * 33;
  }

  private int getScreenY(int row)
  {
    return 20 + row * 33;
  }

  // Toggles selection of the piece under the cursor and finds its first cell.
  private void selectPiece()
  {
    int cell = this.board[this.cursorX][this.cursorY];
    if (this.selected)
    {
      this.selected = false;
    }
    else
    {
      this.selected = true;
      // Only codes 1, 3, 5, 8 and 10 mark a first cell; 2, 4 and 6 lie one cell right of it, 7 two
      // cells right, 9 and 11 one cell below and 12 two below. For example, a cursor on 7 at
      // column 4 gives pieceX 2.
      if ((cell == 1) || (cell == 3) || (cell == 5) || (cell == 8) || (cell == 10))
      {
        this.pieceX = this.cursorX;
        this.pieceY = this.cursorY;
      }
      else if ((cell == 2) || (cell == 4) || (cell == 6))
      {
        this.pieceX = this.cursorX - 1;
        this.pieceY = this.cursorY;
      }
      else if (cell == 7)
      {
        this.pieceX = this.cursorX - 2;
        this.pieceY = this.cursorY;
      }
      else if ((cell == 9) || (cell == 11))
      {
        this.pieceX = this.cursorX;
        this.pieceY = this.cursorY - 1;
      }
      else if (cell == 12)
      {
        this.pieceX = this.cursorX;
        this.pieceY = this.cursorY - 2;
      }
      else
      {
        // An empty cell or any other code cannot be grabbed, so the selection is cancelled.
        this.selected = false;
      }
    }
  }

  /**
   * Pointer version of selectPiece: it also moves the cursor to the tapped cell and sets dragAxis
   * from the piece's orientation.
   */
  public void selectCell(int col, int row)
  {
    int cell = this.board[col][row];
    if (this.selected)
    {
      this.selected = false;
    }
    else
    {
      this.selected = true;
      // Codes 1–7 belong to horizontal pieces and 8–12 to vertical ones; dragAxis keeps its
      // previous value if the cell is none of these.
      if ((cell == 1) || (cell == 2) || (cell == 5) || (cell == 6) || (cell == 7) || (cell == 3) || (cell == 4))
        this.dragAxis = 1;
      else if ((cell == 10) || (cell == 11) || (cell == 12) || (cell == 8) || (cell == 9))
        this.dragAxis = 2;

      if ((cell == 1) || (cell == 3) || (cell == 5) || (cell == 8) || (cell == 10))
      {
        this.cursorX = col;
        this.cursorY = row;
        this.pieceX = this.cursorX;
        this.pieceY = this.cursorY;
      }
      else if ((cell == 2) || (cell == 4) || (cell == 6))
      {
        this.cursorX = col;
        this.cursorY = row;
        this.pieceX = this.cursorX - 1;
        this.pieceY = this.cursorY;
      }
      else if (cell == 7)
      {
        this.cursorX = col;
        this.cursorY = row;
        this.pieceX = this.cursorX - 2;
        this.pieceY = this.cursorY;
      }
      else if ((cell == 9) || (cell == 11))
      {
        this.cursorX = col;
        this.cursorY = row;
        this.pieceX = this.cursorX;
        this.pieceY = this.cursorY - 1;
      }
      else if (cell == 12)
      {
        this.cursorX = col;
        this.cursorY = row;
        this.pieceX = this.cursorX;
        this.pieceY = this.cursorY - 2;
      }
      else
      {
        // Tapping an empty cell clears both the selection and the drag axis, so pointerDragged
        // ignores later motion.
        this.selected = false;
        this.dragAxis = 0;
      }
    }
  }

  /**
   * Moves the cursor one cell without leaving the grid; returns false only for an action that is
   * not a direction.
   */
  private boolean moveCursor(int direction)
  {
    switch (direction)
    {
    case Canvas.UP:
      if (this.cursorY > 0)
        this.cursorY -= 1;
      break;
    case Canvas.LEFT:
      if (this.cursorX > 0)
        this.cursorX -= 1;
      break;
    case Canvas.RIGHT:
      if (this.cursorX < 5)
        this.cursorX += 1;
      break;
    case Canvas.DOWN:
      if (this.cursorY < 5)
        this.cursorY += 1;
      break;
    default:
      return false;
    }
    return true;
  }

  /**
   * Slides the selected piece one cell in the given direction if the next cell is empty, shifting
   * its codes along the grid. On success it updates pieceX/pieceY and the cursor, starts the slide
   * animation, counts the move and checks for completion.
   */
  private boolean movePiece(int direction)
  {
    if (!this.selected)
      return false;

    // Only the first cell's code is read, so the shift logic depends on selectPiece or selectCell
    // having set pieceX/pieceY to the first cell.
    int cell = this.board[this.pieceX][this.pieceY];
    switch (direction)
    {
    case Canvas.UP:
      this.lastLeft = false;
      this.lastRight = false;
      this.moveFailed = true;
      // Only vertical pieces (first codes 8 or 10) can move up, and only when not in row 0 and the
      // cell above is empty.
      if ((this.pieceY == 0) || ((cell != 8) && (cell != 10)))
        return false;
      if (this.board[this.pieceX][this.pieceY - 1] != 0)
        return false;
      // Each code is copied one row up and the old bottom cell is cleared. Example: 8 at (2,3) and
      // 9 at (2,4) become 8 at (2,2), 9 at (2,3) and empty at (2,4).
      if (cell == 8)
      {
        this.board[this.pieceX][this.pieceY - 1] = this.board[this.pieceX][this.pieceY];
        this.board[this.pieceX][this.pieceY] = this.board[this.pieceX][this.pieceY + 1];
        this.board[this.pieceX][this.pieceY + 1] = 0;
      }
      else if (cell == 10)
      {
        this.board[this.pieceX][this.pieceY - 1] = this.board[this.pieceX][this.pieceY];
        this.board[this.pieceX][this.pieceY] = this.board[this.pieceX][this.pieceY + 1];
        this.board[this.pieceX][this.pieceY + 1] = this.board[this.pieceX][this.pieceY + 2];
        this.board[this.pieceX][this.pieceY + 2] = 0;
      }
      this.lastUp = true;
      this.moveFailed = false;
      this.moved = true;
      // The animation anchor is the first cell before the move; drawCar looks for the piece one
      // cell away from it.
      this.animRow = this.pieceY;
      this.animCol = this.pieceX;
      this.movingUp = true;
      this.handUp = true;
      this.animOffset = 17;
      this.pieceY -= 1;
      this.cursorY -= 1;
      // The player is stopped and the move sound re-armed only when no vertical slide animation is
      // in progress, so a quick second move does not restart the sound.
      if ((this.verticalTruckStage != 5) && (this.verticalCarStage != 4))
      {
        controlTrack(1);
        this.moveSoundPending = true;
      }
      break;
    case Canvas.LEFT:
      this.lastUp = false;
      this.lastDown = false;
      this.moveFailed = true;
      // Horizontal pieces only; the left edge and an occupied left neighbour block the move.
      if ((this.pieceX == 0) || (cell == 8) || (cell == 10))
        return false;
      if (this.board[this.pieceX - 1][this.pieceY] != 0)
        return false;
      // Codes are shifted one column left and the old rightmost cell is cleared; a two-cell car
      // touches two cells after the anchor, a truck three.
      if ((cell == 1) || (cell == 3))
      {
        this.board[this.pieceX - 1][this.pieceY] = this.board[this.pieceX][this.pieceY];
        this.board[this.pieceX][this.pieceY] = this.board[this.pieceX + 1][this.pieceY];
        this.board[this.pieceX + 1][this.pieceY] = 0;
      }
      else if (cell == 5)
      {
        this.board[this.pieceX - 1][this.pieceY] = this.board[this.pieceX][this.pieceY];
        this.board[this.pieceX][this.pieceY] = this.board[this.pieceX + 1][this.pieceY];
        this.board[this.pieceX + 1][this.pieceY] = this.board[this.pieceX + 2][this.pieceY];
        this.board[this.pieceX + 2][this.pieceY] = 0;
      }
      this.moveFailed = false;
      this.moved = true;
      this.lastLeft = true;
      this.animRow = this.pieceY;
      this.animCol = this.pieceX;
      this.movingLeft = true;
      this.handLeft = true;
      this.animOffset = 17;
      this.cursorX -= 1;
      this.pieceX -= 1;
      // This check uses the horizontal stage markers, so only a horizontal slide that is in
      // progress suppresses the sound restart.
      if ((this.truckStage != 3) && (this.targetCarStage != 1) && (this.carStage != 2))
      {
        controlTrack(1);
        this.moveSoundPending = true;
      }
      break;
    case Canvas.RIGHT:
      this.lastUp = false;
      this.lastDown = false;
      this.moveFailed = true;
      // The right move checks the cell just past the piece's end: pieceX + 2 for two-cell cars and
      // pieceX + 3 for the truck. A car at column 4 or a truck at column 3 already touches the
      // edge.
      if ((cell == 8) || (cell == 10))
        return false;
      // Code 1 at column 4 is not blocked: it may slide one more cell so that its front leaves the
      // grid.
      if ((cell == 1) && (this.pieceX != 4) && (this.board[this.pieceX + 2][this.pieceY] != 0))
        return false;
      if ((cell == 3) && ((this.pieceX == 4) || ((this.pieceX != 4) && (this.board[this.pieceX + 2][this.pieceY] != 0))))
        return false;
      if ((cell == 5) && ((this.pieceX == 3) || ((this.pieceX != 3) && (this.board[this.pieceX + 3][this.pieceY] != 0))))
        return false;
      // Leaving the grid: only the rear code remains, in column 5, and column 4 is cleared.
      if ((cell == 1) && (this.pieceX == 4))
      {
        this.board[this.pieceX + 1][this.pieceY] = this.board[this.pieceX][this.pieceY];
        this.board[this.pieceX][this.cursorY] = 0;
      }
      else if (((cell == 1) && (this.pieceX != 4)) || (cell == 3))
      {
        this.board[this.pieceX + 2][this.pieceY] = this.board[this.pieceX + 1][this.pieceY];
        this.board[this.pieceX + 1][this.pieceY] = this.board[this.pieceX][this.pieceY];
        this.board[this.pieceX][this.cursorY] = 0;
      }
      else if (cell == 5)
      {
        this.board[this.pieceX + 3][this.pieceY] = this.board[this.pieceX + 2][this.pieceY];
        this.board[this.pieceX + 2][this.pieceY] = this.board[this.pieceX + 1][this.pieceY];
        this.board[this.pieceX + 1][this.pieceY] = this.board[this.pieceX][this.pieceY];
        this.board[this.pieceX][this.pieceY] = 0;
      }
      this.lastRight = true;
      this.moveFailed = false;
      this.moved = true;
      this.animRow = this.pieceY;
      this.animCol = this.pieceX;
      this.movingRight = true;
      this.handRight = true;
      this.animOffset = 17;
      this.pieceX += 1;
      this.cursorX += 1;
      if ((this.truckStage != 3) && (this.targetCarStage != 1) && (this.carStage != 2))
      {
        controlTrack(1);
        this.moveSoundPending = true;
      }
      break;
    case Canvas.DOWN:
      this.lastLeft = false;
      this.lastRight = false;
      this.moveFailed = true;
      // Only vertical pieces move down; a two-cell car in row 4 or a truck in row 3 already
      // touches the bottom edge.
      if ((cell != 8) && (cell != 10))
        return false;
      if ((cell == 8) && ((this.pieceY == 4) || ((this.pieceY != 4) && (this.board[this.pieceX][this.pieceY + 2] != 0))))
        return false;
      if ((cell == 10) && ((this.pieceY == 3) || ((this.pieceY != 3) && (this.board[this.pieceX][this.pieceY + 3] != 0))))
        return false;
      if (cell == 8)
      {
        this.board[this.pieceX][this.pieceY + 2] = this.board[this.pieceX][this.pieceY + 1];
        this.board[this.pieceX][this.pieceY + 1] = this.board[this.pieceX][this.pieceY];
        this.board[this.pieceX][this.pieceY] = 0;
      }
      else if (cell == 10)
      {
        this.board[this.pieceX][this.pieceY + 3] = this.board[this.pieceX][this.pieceY + 2];
        this.board[this.pieceX][this.pieceY + 2] = this.board[this.pieceX][this.pieceY + 1];
        this.board[this.pieceX][this.pieceY + 1] = this.board[this.pieceX][this.pieceY];
        this.board[this.pieceX][this.pieceY] = 0;
      }
      this.lastDown = true;
      this.moveFailed = false;
      this.moved = true;
      this.animRow = this.pieceY;
      this.animCol = this.pieceX;
      this.movingDown = true;
      this.handDown = true;
      this.animOffset = 17;
      this.pieceY += 1;
      this.cursorY += 1;
      if ((this.verticalTruckStage != 5) && (this.verticalCarStage != 4))
      {
        controlTrack(1);
        this.moveSoundPending = true;
      }
      break;
    default:
      return false;
    }

    // Every successful step counts as one move, including each step of a multi-cell drag.
    this.moves += 1;
    // The target car has left the board: finish the level.
    if (supportsPointer())
    {
      // On pointer devices the level ends as soon as the exit car reaches column 4, which is flush
      // with the right edge.
      if ((cell == 1) && (this.pieceX == 4))
      {
        this.completed = 1;
        this.levelDone = true;
        repaint();
        this.winTimer = 0;
        // The short wait on this object's monitor lets the final position show before the screen
        // switches.
        sleep(200);
        setCurrentScreen(7);
      }
    }
    else if ((cell == 1) && (this.pieceX == 5))
    {
      this.completed = 1;
      this.levelDone = true;
      repaint();
      this.winTimer = 0;
      sleep(200);
      setCurrentScreen(7);
    }
    return true;
  }

  /**
   * Loads any image that is currently null; the six car sprites are recreated on every call, and
   * any failure only prints a stack trace.
   */
  private void makeImages()
  {
    try
    {
      if (boardImage == null)
        boardImage = getImage("/board.jpg");
      if (carImage == null)
        carImage = getImage("/car.png");
      if (handImage == null)
        handImage = getImage("/hand0.png");
      if (grabImage == null)
        grabImage = getImage("/hand1.png");
      if (boxImage == null)
        boxImage = getImage("/box.png");
      if (this.levelCompleteImage == null)
        this.levelCompleteImage = getImage("/levelcompleted.png");
      if (this.congratsImage == null)
        this.congratsImage = getImage("/congratultion.png");
      if (carImages != null)
        carImages = null;

      carImages = new Image[6];
      carImages[0] = getImage("/car1_left.png");
      carImages[1] = getImage("/car2_left.png");
      carImages[2] = getImage("/car3_left.png");
      carImages[3] = getImage("/car1_right.png");
      carImages[4] = getImage("/car2_right.png");
      carImages[5] = getImage("/car3_right.png");
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
  }

  /**
   * Returns null when the resource cannot be read, so callers end up drawing with a null image.
   */
  private Image getImage(String path)
  {
    try
    {
      // Requests a collection before each decode so memory freed by releaseImages can be reused.
      System.gc();
      return Image.createImage(path);
    }
    catch (IOException exception)
    {
      return null;
    }
  }

  /**
   * Shows only a width × height window of image at (x, y): the clip limits drawing, and the image
   * is offset by (srcX, srcY) so that window lands there; the full-screen clip is then restored.
   */
  private void drawImageClip(Graphics graphics, int x, int y, Image image, int srcX, int srcY, int width, int height)
  {
    setClip(graphics, x, y, width, height);
    graphics.drawImage(image, x - srcX, y - srcY, 0);
    setClip(graphics, 0, 0, this.midlet.screenWidth, this.midlet.screenHeight);
  }

  /**
   * Draws one play frame, but first performs any held-key step, so key repeats advance once per
   * paint.
   */
  private void drawBoard(Graphics graphics)
  {
    try
    {
      // keyDelay counts down while the key is held; with the value 3 set by keyPressed, the third
      // paint after the press performs the action.
      if ((this.keyDelay > 0) && (this.keyHeld))
      {
        this.keyDelay -= 1;
      }
      // Once the delay is spent, the action repeats every frame until a release is seen; keyUp
      // clears keyHeld before the last step runs, so that step still happens.
      if ((this.keyHeld) && (this.keyDelay == 0) && (!this.levelDone))
      {
        if (this.keyUp)
        {
          this.keyHeld = false;
        }

        // A selected piece moves; otherwise the cursor moves, and both checks use levelDone so
        // nothing moves after completion.
        if ((this.selected) && (!this.levelDone))
        {
          movePiece(this.action);
        }

        if ((!this.selected) && (!this.levelDone))
        {
          moveCursor(this.action);
        }
      }

      // The background is drawn first, then the texts, cars and hand on top, so the order of these
      // calls sets the layering.
      graphics.drawImage(boardImage, 0, 0, 0);
      graphics.setColor(23, 23, 23);

      graphics.setFont(this.largeFont);

      TextRenderer.drawText(graphics, "Level : " + String.valueOf(this.level), this.levelTextX, this.levelTextY, 20, this.textSize, 4);

      TextRenderer.drawText(graphics, "Move : " + String.valueOf(this.moves), this.movesTextX, this.movesTextY, 20, this.textSize, 4);

      // Each clock field is drawn separately, zero-padded below 10, and the hours field has no
      // leading colon.
      if (this.seconds < 10)
        TextRenderer.drawText(graphics, ":" + String.valueOf(this.zeroDigit) + String.valueOf(this.seconds), this.secondsX, this.secondsY, 20, this.textSize, 4);
      else
        TextRenderer.drawText(graphics, ":" + String.valueOf(this.seconds), this.secondsX, this.secondsY, 20, this.textSize, 4);

      if (this.minutes < 10)
        TextRenderer.drawText(graphics, ":" + String.valueOf(this.zeroDigit) + String.valueOf(this.minutes), this.minutesX, this.minutesY, 20, this.textSize, 4);
      else
        TextRenderer.drawText(graphics, ":" + String.valueOf(this.minutes), this.minutesX, this.minutesY, 20, this.textSize, 4);

      if (this.hours < 10)
        TextRenderer.drawText(graphics, String.valueOf(this.zeroDigit) + String.valueOf(this.hours), this.hoursX, this.hoursY, 20, this.textSize, 4);
      else
        TextRenderer.drawText(graphics, String.valueOf(this.hours), this.hoursX, this.hoursY, 20, this.textSize, 4);

      // Anchor 17 is Graphics.TOP | HCENTER, so the button image is centered horizontally on
      // rightButtonX.
      graphics.drawImage(this.midlet.menu.selectBtnImage, this.midlet.menu.rightButtonX, this.midlet.screenHeight - this.midlet.menu.buttonOffsetY, 17);

      TextRenderer.drawText(graphics, "BACK ", this.backTextX, this.backTextY, 20, this.midlet.menu.fontSize, 1);

      // Every cell is visited, but only first cells draw a sprite wide enough to cover the whole
      // piece, so the other cells add nothing.
      for (int row = 0; row < 6; row++)
      {
        for (int col = 0; col < 6; col++)
          drawCar(graphics, col, row);
      }
      // The hand is drawn last so it stays above the cars.
      drawHand(graphics, this.cursorX, this.cursorY, this.selected);
    }
    catch (Exception exception)
    {
    }
  }

  /**
   * Centers the box and the congratulation banner vertically, at (screenHeight - 57) / 2.
   */
  private void drawWinPanel(Graphics graphics)
  {
    drawImageInClip(graphics, this.boxX, (this.midlet.screenHeight - this.boxHeight) / 2, boxImage, 0, 0, this.boxWidth, this.boxHeight);
    drawImageInClip(graphics, this.bannerX, (this.midlet.screenHeight - this.bannerHeight) / 2, this.congratsImage, 0, 0, this.bannerWidth, this.bannerHeight);
  }

  /**
   * Completion overlay: on the first paint it plays sound 3; it then counts completeDelay down
   * over 15 paints; after that it stops the sound, saves progress and starts the next level on
   * screen 4.
   */
  private void drawLevelComplete(Graphics graphics)
  {
    graphics.setClip(0, 0, this.midlet.screenWidth, this.midlet.screenHeight);

    if (this.level == 100)
    {
      drawImageInClip(graphics, this.boxX, (this.midlet.screenHeight - this.boxHeight) / 2, boxImage, 0, 0, this.boxWidth, this.boxHeight);

      drawImageInClip(graphics, this.bannerX, (this.midlet.screenHeight - this.bannerHeight) / 2, this.levelCompleteImage, 0, 0, this.bannerWidth, this.bannerHeight);
    }
    else
    {
      drawImageInClip(graphics, this.boxX, (this.midlet.screenHeight - this.boxHeight) / 2, boxImage, 0, 0, this.boxWidth, this.boxHeight);

      drawImageInClip(graphics, this.bannerX, (this.midlet.screenHeight - this.bannerHeight) / 2, this.levelCompleteImage, 0, 0, this.bannerWidth, this.bannerHeight);

      // completeSoundPending limits this to a single playback per level, even though the overlay
      // is repainted about 15 times.
      if (this.completeSoundPending)
      {
        controlTrack(1);

        this.midlet.playSound(3);

        this.completeSoundPending = false;
      }

      // Each paint uses one frame of the delay; returning early keeps the banner up until it
      // reaches 0.
      if (this.completeDelay > 0)
      {
        this.completeDelay -= 1;
        return;
      }

      this.bannerOffset = 0;
      this.midlet.stopSound(3);

      if (this.level == 100)
      {
        this.playing = 0;
        this.completed = 0;
        setCurrentScreen(1);
      }
      else
      {
        // The next level is saved as the midlet's current level before setLevel reloads the grid
        // and restarts the clock reference.
        this.level += 1;
        this.midlet.currentLevel = this.level;
        this.midlet.progress.level = this.midlet.currentLevel;
        this.midlet.progress.save();
        setLevel(this.midlet.currentLevel);
        setCurrentScreen(4);
      }
    }
  }

  /**
   * Draws the open hand, or the grab hand when a piece is selected, at the cursor cell. In pointer
   * mode the hand is shifted according to which part of a piece the cursor is on.
   */
  private void drawHand(Graphics graphics, int col, int row, boolean grabbing)
  {
    int handX = 0;
    int handY = 0;
    int cellLeft = getScreenX(col);
    int cellTop = getScreenY(row);
    if (supportsPointer())
    {
      handX = cellLeft;
      handY = cellTop;
      switch (this.board[col][row])
      {
      case 1:
        // The shifts are fractions of a cell: on code 1 the hand moves 16 px right toward the
        // car's middle, and on 7 it moves back 33 px.
        handX = cellLeft + 16;
        handY = cellTop;
        break;
      case 2:
        handX = cellLeft - 16;
        handY = cellTop;
        break;
      case 3:
        handX = cellLeft + 8 + 16;
        handY = cellTop;
        break;
      case 4:
        handX = cellLeft - 16;
        handY = cellTop;
        break;
      case 5:
        handX = cellLeft + 33;
        handY = cellTop;
        break;
      case 6:
        handX = cellLeft;
        handY = cellTop;
        break;
      case 7:
        handX = cellLeft - 33;
        handY = cellTop;
        break;
      case 8:
        handX = cellLeft;
        handY = cellTop + 16;
        break;
      case 9:
        handX = cellLeft;
        handY = cellTop - 16;
        break;
      case 10:
        handY = cellTop + 33;
        handX = cellLeft;
        break;
      case 11:
        handX = cellLeft;
        handY = cellTop;
        break;
      case 12:
        handX = cellLeft;
        handY = cellTop - 33;
        break;
      default:
        break;
      }
    }

    // While grabbing, sound 5 starts once per grab; handEffectReady goes back to true when the
    // hand opens or a new press arrives.
    if (grabbing)
    {
      if (this.handEffectReady)
      {
        this.midlet.playSound(5);
        this.handEffectOn = true;
        this.handEffectReady = false;
      }
      // During a slide the grab hand trails the piece: drawCar has already raised animOffset to
      // 34, so the hand is drawn 34/2 - 33 = -16 px away, half a cell behind the cursor.
      if ((this.movingDown) && (this.handDown))
      {
        if (supportsPointer())
          drawImageClip(graphics, handX + this.dragHandOffsetX, handY + this.dragHandOffsetY + this.animOffset / 2 - 33, grabImage, 0, 0, 33, 33);
        else
          drawImageClip(graphics, cellLeft + this.dragHandOffsetX, cellTop + this.dragHandOffsetY + this.animOffset / 2 - 33, grabImage, 0, 0, 33, 33);
      }
      else if ((this.movingUp) && (this.handUp))
      {
        if (supportsPointer())
          drawImageClip(graphics, handX + this.dragHandOffsetX, handY + this.dragHandOffsetY - this.animOffset / 2 + 33, grabImage, 0, 0, 33, 33);
        else
          drawImageClip(graphics, cellLeft + this.dragHandOffsetX, cellTop + this.dragHandOffsetY - this.animOffset / 2 + 33, grabImage, 0, 0, 33, 33);
      }
      else if ((this.movingLeft) && (this.handLeft))
      {
        if (supportsPointer())
          drawImageClip(graphics, handX + this.dragHandOffsetX - this.animOffset / 2 + 33, handY + this.dragHandOffsetY, grabImage, 0, 0, 33, 33);
        else
          drawImageClip(graphics, cellLeft + this.dragHandOffsetX - this.animOffset / 2 + 33, cellTop + this.dragHandOffsetY, grabImage, 0, 0, 33, 33);
      }
      else if ((this.movingRight) && (this.handRight))
      {
        if (supportsPointer())
          drawImageClip(graphics, handX + this.dragHandOffsetX + this.animOffset / 2 - 33, handY + this.dragHandOffsetY, grabImage, 0, 0, 33, 33);
        else
          drawImageClip(graphics, cellLeft + this.dragHandOffsetX + this.animOffset / 2 - 33, cellTop + this.dragHandOffsetY, grabImage, 0, 0, 33, 33);
      }
      else if (supportsPointer())
      {
        drawImageClip(graphics, handX + this.grabHandOffsetX, handY + this.grabHandOffsetY, grabImage, 0, 0, 33, 33);
      }
      else
      {
        drawImageClip(graphics, cellLeft + this.grabHandOffsetX, cellTop + this.grabHandOffsetY, grabImage, 0, 0, 33, 33);
      }
    }
    else
    {
      // Letting go re-arms the grab sound, stops sound 5 if it was playing and clears the
      // trailing-hand flags.
      this.handEffectReady = true;
      if (this.handEffectOn)
      {
        this.midlet.stopSound(5);
        this.handEffectOn = false;
      }
      this.handDown = false;
      this.handUp = false;
      this.handLeft = false;
      this.handRight = false;
      if (supportsPointer())
        drawImageClip(graphics, handX + this.handOffsetX, handY + this.handOffsetY, handImage, 0, 0, 33, 33);
      else
        drawImageClip(graphics, cellLeft + this.handOffsetX, cellTop + this.handOffsetY, handImage, 0, 0, 33, 33);
    }
  }

  /**
   * Draws the sprite for one cell. Only first-cell codes draw, each cutting its own region out of
   * the car sheet, and a piece that has just moved is drawn part-way between the two cells while
   * animOffset advances.
   */
  private void drawCar(Graphics graphics, int col, int row)
  {
    try
    {
      // Cell code and pixel origin are stored in fields rather than locals, so they reflect the
      // last cell drawn.
      this.cellValue = this.board[col][row];
      this.cellX = getScreenX(col);
      this.cellY = getScreenY(row);

      this.drawState = 0;
      switch (this.cellValue)
      {
      case 1:
        // The moved car's first cell is now one column left of the anchor, so this matches only
        // the piece that has just slid left.
        if ((col == this.animCol - 1) && (row == this.animRow) && (this.movingLeft))
        {
          // With animOffset 17 the car is drawn at cellX + 16, halfway between the two cells; the
          // next frame uses 34, which puts it 1 px short of its cell.
          drawImageInClip(graphics, this.cellX - this.animOffset + 33, this.cellY, carImage, 0, 0, 66, 33);

          // The move track starts on the first animated frame only; once the offset reaches 33 or
          // more the slide ends and its flag clears.
          if (this.animOffset < 33)
          {
            this.targetCarStage = 1;
            this.animOffset += 17;

            if (this.moveSoundPending)
            {
              playTrack(1);
              this.moveSoundPending = false;
            }
            break;
          }
          this.targetCarStage = 2;
          this.animOffset = 0;
          this.movingLeft = false;
          break;
        }
        if ((col == this.animCol + 1) && (row == this.animRow) && (this.movingRight))
        {
          drawImageInClip(graphics, this.cellX + this.animOffset - 33, this.cellY, carImage, 0, 0, 66, 33);

          if (this.animOffset < 33)
          {
            this.targetCarStage = 1;
            if (this.moveSoundPending)
            {
              playTrack(1);
              this.moveSoundPending = false;
            }
            this.animOffset += 17;
            break;
          }
          this.targetCarStage = 2;
          this.animOffset = 0;
          this.movingRight = false;
          break;
        }
        drawImageInClip(graphics, this.cellX, this.cellY, carImage, 0, 0, 66, 33);

        break;
      // Same slide logic as code 1, using the second sprite row (y 33) of the sheet.
      case 3:
        if ((col == this.animCol - 1) && (row == this.animRow) && (this.movingLeft))
        {
          drawImageInClip(graphics, this.cellX - this.animOffset + 33, this.cellY, carImage, 0, 33, 66, 33);

          if (this.animOffset < 33)
          {
            this.carStage = 2;
            if (this.moveSoundPending)
            {
              playTrack(1);
              this.moveSoundPending = false;
            }
            this.animOffset += 17;
            break;
          }
          this.carStage = 3;
          this.animOffset = 0;
          this.movingLeft = false;
          break;
        }
        if ((col == this.animCol + 1) && (row == this.animRow) && (this.movingRight))
        {
          drawImageInClip(graphics, this.cellX + this.animOffset - 33, this.cellY, carImage, 0, 33, 66, 33);

          if (this.animOffset < 33)
          {
            this.carStage = 2;
            if (this.moveSoundPending)
            {
              playTrack(1);
              this.moveSoundPending = false;
            }
            this.animOffset += 17;
            break;
          }
          this.carStage = 3;
          this.animOffset = 0;
          this.movingRight = false;
          break;
        }
        drawImageInClip(graphics, this.cellX, this.cellY, carImage, 0, 33, 66, 33);

        break;
      // Three-cell truck: the same slide logic with a 99 px wide region at sheet row y 66.
      case 5:
        if ((col == this.animCol - 1) && (row == this.animRow) && (this.movingLeft))
        {
          drawImageInClip(graphics, this.cellX - this.animOffset + 33, this.cellY, carImage, 0, 66, 99, 33);

          if (this.animOffset < 33)
          {
            this.truckStage = 3;
            if (this.moveSoundPending)
            {
              playTrack(1);
              this.moveSoundPending = false;
            }
            this.animOffset += 17;
            break;
          }
          this.truckStage = 4;
          this.animOffset = 0;
          this.movingLeft = false;
          break;
        }
        if ((col == this.animCol + 1) && (row == this.animRow) && (this.movingRight))
        {
          drawImageInClip(graphics, this.cellX + this.animOffset - 33, this.cellY, carImage, 0, 66, 99, 33);

          if (this.animOffset < 33)
          {
            this.truckStage = 3;
            if (this.moveSoundPending)
            {
              playTrack(1);
              this.moveSoundPending = false;
            }
            this.animOffset += 17;
            break;
          }
          this.truckStage = 4;
          this.animOffset = 0;
          this.movingRight = false;
          break;
        }
        drawImageInClip(graphics, this.cellX, this.cellY, carImage, 0, 66, 99, 33);

        break;
      // Vertical car: the slide runs along y, using the 33 × 66 region at sheet column x 66.
      case 8:
        if ((col == this.animCol) && (row == this.animRow + 1) && (this.movingDown))
        {
          drawImageInClip(graphics, this.cellX, this.cellY + this.animOffset - 33, carImage, 66, 0, 33, 66);

          if (this.animOffset < 33)
          {
            this.verticalCarStage = 4;
            if (this.moveSoundPending)
            {
              playTrack(1);
              this.moveSoundPending = false;
            }
            this.animOffset += 17;
            break;
          }
          this.verticalCarStage = 5;
          this.animOffset = 0;
          this.movingDown = false;
          break;
        }
        if ((col == this.animCol) && (row == this.animRow - 1) && (this.movingUp))
        {
          drawImageInClip(graphics, this.cellX, this.cellY - this.animOffset + 33, carImage, 66, 0, 33, 66);

          if (this.animOffset < 33)
          {
            this.verticalCarStage = 4;
            if (this.moveSoundPending)
            {
              playTrack(1);
              this.moveSoundPending = false;
            }
            this.animOffset += 17;
            break;
          }
          this.verticalCarStage = 5;
          this.animOffset = 0;
          this.movingUp = false;
          break;
        }
        drawImageInClip(graphics, this.cellX, this.cellY, carImage, 66, 0, 33, 66);

        break;
      // Vertical truck: the region is 33 × 99 at x 99; its stage marker is 5 while sliding and 4
      // afterwards, which movePiece checks before restarting the sound.
      case 10:
        if ((col == this.animCol) && (row == this.animRow + 1) && (this.movingDown))
        {
          drawImageInClip(graphics, this.cellX, this.cellY + this.animOffset - 33, carImage, 99, 0, 33, 99);

          if (this.animOffset < 33)
          {
            this.verticalTruckStage = 5;
            if (this.moveSoundPending)
            {
              playTrack(1);
              this.moveSoundPending = false;
            }
            this.animOffset += 17;
            break;
          }
          this.verticalTruckStage = 4;
          this.animOffset = 0;
          this.movingDown = false;
          break;
        }
        if ((col == this.animCol) && (row == this.animRow - 1) && (this.movingUp))
        {
          drawImageInClip(graphics, this.cellX, this.cellY - this.animOffset + 33, carImage, 99, 0, 33, 99);

          if (this.animOffset < 33)
          {
            this.verticalTruckStage = 5;
            if (this.moveSoundPending)
            {
              playTrack(1);
              this.moveSoundPending = false;
            }
            this.animOffset += 17;
            break;
          }
          this.verticalTruckStage = 4;
          this.animOffset = 0;
          this.movingUp = false;
          break;
        }
        drawImageInClip(graphics, this.cellX, this.cellY, carImage, 99, 0, 33, 99);

        break;
      default:
        break;
      }
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
  }

  /**
   * Thin wrapper kept so drawImageClip sets its clip through one overridable method.
   */
  protected void setClip(Graphics graphics, int x, int y, int width, int height)
  {
    graphics.setClip(x, y, width, height);
  }

  /**
   * Fixed keypad digits and negative device key codes are mapped first, so 2/4/6/8/5 and those
   * codes work even if getGameAction maps them differently.
   */
  private int mapGameAction(int keyCode)
  {
    if ((keyCode == Canvas.KEY_NUM5) || (keyCode == -5))
    {
      return Canvas.FIRE;
    }
    if ((keyCode == Canvas.KEY_NUM2) || (keyCode == -1))
    {
      return Canvas.UP;
    }
    if ((keyCode == Canvas.KEY_NUM8) || (keyCode == -2))
    {
      return Canvas.DOWN;
    }
    if ((keyCode == Canvas.KEY_NUM6) || (keyCode == -4))
    {
      return Canvas.RIGHT;
    }
    if ((keyCode == Canvas.KEY_NUM4) || (keyCode == -3))
    {
      return Canvas.LEFT;
    }

    // Other keys use the platform mapping; a code the platform does not recognise can throw from
    // getGameAction.
    return getGameAction(keyCode);
  }

  /**
   * Indices into softKeyLabels; drawSoftKeys treats 0 as no label.
   */
  private void setSoftKey(int left, int right)
  {
    this.leftSoftKey = left;
    this.rightSoftKey = right;
  }

  /**
   * Anchor 36 is BOTTOM | LEFT and 40 is BOTTOM | RIGHT, so labels sit above y 227 at the left and
   * right screen edges; index 2 on the left is drawn 7 px further in.
   */
  private void drawSoftKeys(Graphics graphics)
  {
    graphics.setColor(100, 99, 159);

    graphics.setFont(this.smallFont);

    if ((this.leftSoftKey != 0) && (this.leftSoftKey != 2))
      graphics.drawString(this.softKeyLabels[this.leftSoftKey], 10, 227, 36);
    else if ((this.leftSoftKey != 0) && (this.leftSoftKey == 2))
      graphics.drawString(this.softKeyLabels[this.leftSoftKey], 17, 227, 36);
    if ((this.rightSoftKey != 0) && (this.rightSoftKey != 7))
      graphics.drawString(this.softKeyLabels[this.rightSoftKey], 311, 227, 40);
    else if ((this.rightSoftKey != 0) && (this.rightSoftKey == 7))
      graphics.drawString(this.softKeyLabels[this.rightSoftKey], 311, 227, 40);
  }

  /**
   * When the canvas is shown, the menu's images are freed before the game images load, and the
   * clock resumes.
   */
  protected void showNotify()
  {
    this.midlet.menu.releaseImages();

    this.timerRunning = true;
    makeImages();
  }

  /**
   * When the canvas is hidden, its images are freed and the clock pauses until showNotify runs
   * again.
   */
  protected void hideNotify()
  {
    releaseImages();
    this.timerRunning = false;
  }

  /**
   * Nulls the image references so they can be collected; makeImages reloads whatever is null on
   * the next show.
   */
  public void releaseImages()
  {
    this.levelCompleteImage = null;
    this.congratsImage = null;
    boardImage = null;
    carImages[0] = null;
    carImages[1] = null;
    carImages[2] = null;
    carImages[3] = null;
    carImages[4] = null;
    handImage = null;
    grabImage = null;
    carImage = null;
    boxImage = null;
  }

  /**
   * Same windowed drawing as drawImageClip, but any exception, such as one from a null image, is
   * caught and reported as false.
   */
  private boolean drawImageInClip(Graphics graphics, int x, int y, Image image, int srcX, int srcY, int width, int height)
  {
    boolean drawn = true;
    try
    {
      graphics.setClip(x, y, width, height);
      graphics.drawImage(image, x - srcX, y - srcY, 0);

      graphics.setClip(0, 0, this.midlet.screenWidth, this.midlet.screenHeight);
    }
    catch (Exception exception)
    {
      drawn = false;
    }
    return drawn;
  }

  /**
   * Only track 1 has a source, an MPEG audio resource; any other id leaves player unchanged, and
   * creation errors are ignored.
   */
  public void loadTrack(int trackId) {
    try {
      try {
        switch (trackId) {
        case 1:
          this.player = Manager.createPlayer(getClass().getResourceAsStream("/sound/3.mp3"), "audio/mpeg");
          break;
        default:
          break;
        }
      }
      catch (Exception exception) {
      }
    }
    catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  /**
   * Each call replaces the player: the old one is closed, a new one is created, and it starts only
   * if the midlet's sound setting is on.
   */
  public final void playTrack(int trackId)
  {
    closeTrack();
    loadTrack(trackId);
    if (this.midlet.soundOn)
    {
      try
      {
        switch (trackId)
        {
        case 1:
        default:
          // Stopping first and then checking STARTED means start runs unless stop left the player
          // started; any failure closes the new player.
          this.player.stop();
          if (this.player.getState() == Player.STARTED)
            break;

          this.player.start();
          break;
        }
      }
      catch (Exception exception)
      {
        closeTrack();
      }
    }
  }

  /**
   * Command 1 stops a started player; the exception handler swallows everything, including the
   * case where no player exists yet.
   */
  public void controlTrack(int command)
  {
    try
    {
      switch (command)
      {
      case 1:
        if (this.player.getState() == Player.STARTED)
          this.player.stop();
        break;
      default:
        if (this.player.getState() == Player.STARTED)
          this.player.start();
        break;
      }
    }
    catch (Exception exception) {
    }
  }

  /**
   * Closes and drops the current player; if none exists the inner catch absorbs the exception and
   * player stays null.
   */
  private void closeTrack()
  {
    try
    {
      try
      {
        this.player.close();
        this.player = null;
      }
      catch (Exception exception)
      {
      }
    }
    catch (Exception exception)
    {
      this.player = null;
    }
  }
}
