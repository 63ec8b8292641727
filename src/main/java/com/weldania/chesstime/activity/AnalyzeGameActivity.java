/*
 * Lets the user explore a game by moving, dropping, promoting and removing pieces, keeping each
 * resulting board as an entry in positions. moveIndex marks the board shown and maxMoveIndex how
 * far forward navigation may go. Every edit goes through addPosition and then showPosition.
 * showPosition strips capture markers, copies the pieces onto the board view, and totals the
 * captures up to the current index. onPause writes all positions and both indices to the game's
 * AnalyzeStorage, and onResume reads them back unless onCreate was handed a board string.
 */
package com.weldania.chesstime.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.weldania.chesstime.board.AnalyzeChessBoardView;
import com.weldania.chesstime.board.ChessAnalyzeCapPieceView;
import com.weldania.chesstime.game.Game;
import com.weldania.chesstime.chess.BoardTheme;
import com.weldania.chesstime.chess.Piece;
import com.weldania.chesstime.chess.PieceOnSquare;
import com.weldania.chesstime.chess.PieceType;
import com.weldania.chesstime.chess.Square;
import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.common.Logger;
import com.weldania.chesstime.common.ads.AdProvider;
import com.weldania.chesstime.storage.AnalyzeStorage;
import com.weldania.resources.Ids;
import com.weldania.resources.LayoutIds;
import com.weldania.resources.Menus;
import com.weldania.resources.StringIds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AnalyzeGameActivity extends BaseActivity implements GameDataSource {

  AnalyzeChessBoardView board;
  /**
   * Index into positions of the board currently shown.
   */
  int                   moveIndex;

  // Highest index reachable going forward; set to the new index when a position is added
  private int         maxMoveIndex = 0;

  /**
   * Entries past maxMoveIndex can remain after addPosition overwrites mid-history; they are saved
   * but cannot be reached by moving forward.
   */
  private List        positions    = new ArrayList();                           // List of visited
                                                                                 // positions, each a
                                                                                 // List<PieceOnSquare>

  private Game        game         = null;

  private ChessAnalyzeCapPieceView capturedView;

  /**
   * Set in onCreate so that onResume does not replace the passed board with stored positions.
   */
  private boolean     boardLoaded  = false; // true when board restored from parameter

  /**
   * Square recorded by askForPiece; the promotion and drop dialogs place their chosen piece here.
   */
  Square pendingSquare = null;

  
  
/**
 * Item order maps to which: 0 Queen, 1 Rook, 2 Knight, 3 Bishop, each on the side of the given
 * piece. The chosen piece is placed on pendingSquare as a new position.
 */
private void showPromotionDialog(final Piece piece) {
    final String[] items = {"Queen", "Rook", "Knight", "Bishop" };
  
  AlertDialog.Builder builder = new AlertDialog.Builder(this);
  builder.setTitle("Promote Pawn");
  builder.setItems(items, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {

          AppUtils.showMessage("You promoted to: " + items[which]);

          Piece promoted = null;
          switch (which) {
              case 0:
                  promoted = Piece.of(PieceType.QUEEN,piece.side);
                  break;
              case 1:
                  promoted = Piece.of(PieceType.ROOK,piece.side);
                  break;
              case 2:
                  promoted = Piece.of(PieceType.KNIGHT,piece.side);
                  break;
              case 3:
                  promoted = Piece.of(PieceType.BISHOP,piece.side);
                  break;
          }

          // addPosition has already advanced moveIndex, so showPosition(moveIndex) displays the
          // position just added.
          List newPosition = board.withPieceAdded(pendingSquare, promoted);
          addPosition(newPosition);
          showPosition(moveIndex);
      }
  });
  builder.show();
}
  
 /**
  * Each entry must have a square, since getSquare().getName() is called on it. That is why
  * showPosition removes captured entries first.
  */
 private List clonePieceList(List pPieceList) {
   List newList = new ArrayList();
   for(Iterator iter=pPieceList.iterator(); iter.hasNext();) {
       PieceOnSquare pos = (PieceOnSquare)iter.next();
       // Each entry is rebuilt with its square looked up by name. A mismatch with the source entry
       // is only logged, and the rebuilt entry is used anyway.
       PieceOnSquare pos2 = new PieceOnSquare(pos.getPiece(), Square.fromName(pos.getSquare().getName()));
       if (!pos2.equals(pos))
         Logger.logDebug("AnalyzeGameActivity", "Clone not same: " + pos2 + " not same as: " + pos);
       newList.add(pos2);
   }
   return newList;
 }
 
 /**
  * Returns the piece of the first entry with a null square, which is how onPositionChanged records
  * the capture made by a move; returns null if there is none.
  */
 private Piece findCapturedPiece(List pPiecesList) {

   for (Iterator iter = pPiecesList.iterator(); iter.hasNext();) {
     PieceOnSquare pos = (PieceOnSquare) iter.next();
     if (pos.getSquare() == null) {
       return pos.getPiece();
     }
   }
   return null;
}

/**
 * Keeps only entries that have a square, so neither the board nor clonePieceList ever sees a
 * capture marker.
 */
private List removeCapturedPieces(List pPiecesList) {

  List newList = new ArrayList();
  
  for (Iterator iter = pPiecesList.iterator(); iter.hasNext();) {
      PieceOnSquare pos = (PieceOnSquare) iter.next();
      if (pos.getSquare() != null) {
        newList.add(pos);
      } else {
        Logger.logDebug("AnalyzeGameActivity", "Captured piece removed from the board: " + pos);
      }
  }
  return newList;
}
 
  /**
   * Shows the position at the given index.
   *
   * @param pMoveIdx index into positions
   */
  final void showPosition(int pMoveIdx) {

    moveIndex = pMoveIdx;

    board.clearSelection();
    
    List pieceList = (List) positions.get(moveIndex);
    // Remove captured pieces - they are shown in the captured pieces display.
    
    pieceList = removeCapturedPieces(pieceList);
    
    // Work on copies of the stored squares
    pieceList = clonePieceList(pieceList);
    
    board.setPieces(pieceList);
    
    List capturedPieces = new ArrayList();
    // Collect the captured pieces up to the current position
    for (int i=0; (i < positions.size()) && (i<=moveIndex) ; i++) {
      List onePieceList = (List) positions.get(i);
      Piece capturedPiece = findCapturedPiece(onePieceList);
      if (capturedPiece != null)
          capturedPieces.add(capturedPiece);
    }
    
    //Update captured pieces
    if (capturedView != null)
        capturedView.setCapturedPieces(capturedPieces);

    updateNavButtons();
  }

  private void updateNavButtons() {
    setFieldInvisible(Ids.navigationBar, false);

    // Hide back at the first position and forward at the last one
    setFieldInvisible(Ids.backButton, (moveIndex <= 0));
    // For example, moveIndex 0 hides back, and moveIndex equal to maxMoveIndex hides forward.
    setFieldInvisible(Ids.forwardButton, (moveIndex >= maxMoveIndex));
  }
     
 private void showDropPieceDialog() { 
     // Items 0-4 are dark and 5-9 light, each in the order Queen, Rook, Knight, Bishop, Pawn. The
     // labels are swapped for localized strings below, but the switch depends on these positions.
     final String[] items = {"Dark Queen", "Rook", "Knight", "Bishop", "Pawn","Light Queen","Rook", "Knight", "Bishop", "Pawn"};

   AlertDialog.Builder builder = new AlertDialog.Builder(this);
   items[0] = getString(StringIds.darkQueen);
   items[1] = getString(StringIds.rook);
   items[2] = getString(StringIds.knight);
   items[3] = getString(StringIds.bishop);
   items[4] = getString(StringIds.pawn);
   items[5] = getString(StringIds.lightQueen);
   items[6] = getString(StringIds.rook);
   items[7] = getString(StringIds.knight);
   items[8] = getString(StringIds.bishop);
   items[9] = getString(StringIds.pawn);
   builder.setTitle(getString(StringIds.dropPieceTitle));
   builder.setItems(items, new DialogInterface.OnClickListener() {
       @Override
       public void onClick(DialogInterface dialog, int which) {

           AppUtils.showMessage("You promoted to: " + items[which]);
           Piece promoted = null;
           switch (which) {
                   //Dark
               case 0:
                   promoted = Piece.BLACK_QUEEN;
                   break;
               case 1:
                   promoted = Piece.BLACK_ROOK;
                   break;
               case 2:
                   promoted = Piece.BLACK_KNIGHT;
                   break;
               case 3:
                   promoted = Piece.BLACK_BISHOP;
                   break;
               case 4:
                   promoted = Piece.BLACK_PAWN;
                   break;
               //Light
               case 5:
                   promoted = Piece.WHITE_QUEEN;
                   break;
               case 6:
                   promoted = Piece.WHITE_ROOK;
                   break;
               case 7:
                   promoted = Piece.WHITE_KNIGHT;
                   break;
               case 8:
                   promoted = Piece.WHITE_BISHOP;
                   break;
               case 9:
                   promoted = Piece.WHITE_PAWN;
                   break;
               
           }

           List newPosition = board.withPieceAdded(pendingSquare, promoted);
           addPosition(newPosition);
           showPosition(moveIndex);
       }
   });
   builder.show();
 }
 
  @Override
  public List getLegalMovesFrom(Square pSq) {
    return game.getLegMovesFor(pSq);
  }

  @Override
  public void onPieceSelected( PieceOnSquare pos ) {
    // Swaps the board-wide actions for the selected-piece actions; askForPiece and refresh swap
    // them back.
    setFieldVisible(Ids.selectedPieceActions);
    setFieldHidden(Ids.boardActions);
  }


  @Override
  public void askForPiece( Square sq, Piece promotionPiece )
  {
      // Kept for the dialog callback, which runs after this method has returned.
      pendingSquare = sq;
      
      setFieldHidden(Ids.selectedPieceActions);
      setFieldVisible(Ids.boardActions);

      refresh();

      // A non-null piece opens the four-choice dialog on that piece's side; otherwise the
      // ten-piece drop dialog opens.
      if (promotionPiece != null) {
          showPromotionDialog(promotionPiece);
      } else {
          showDropPieceDialog();
      }
  }

  public void addPosition(List piecesList) {

    // Every call advances and caps forward reach. For example, with 5 stored positions and
    // moveIndex 2, the new list overwrites index 3, maxMoveIndex becomes 3, and index 4 stays
    // stored but unreachable.
    moveIndex++;
    maxMoveIndex = moveIndex;

    // Appends only when moveIndex runs past the end of the list; otherwise the entry at that index
    // is replaced.
    if (positions.size() <= moveIndex)
      positions.add( piecesList );
    else
      positions.set( moveIndex, piecesList );
  }

  @Override
  public void onPositionChanged(List pieceList, Piece capturedPiece) {
    // A captured piece is stored as an entry with a null square. This changes the caller's
    // list.
    if (capturedPiece != null)
      pieceList.add(new PieceOnSquare(capturedPiece, null));

    addPosition(pieceList);

    showPosition(moveIndex);
  }

  public void doBack( View pView ) {
    // Back does nothing while board.hasLastMove() is true, and nothing at position 0.
    if (board.hasLastMove())
      return;
    if (moveIndex < 1 )
      return;
      showPosition(moveIndex -1 );
  }


  public void doForward( View pView ) {
   // Forward is blocked under the same board condition, and at maxMoveIndex.
   if (board.hasLastMove())
     return;
   
   if (moveIndex >= maxMoveIndex)
      return;
    showPosition(moveIndex+1);
  }


  public void doHelp( View pView ) {
    showSimpleAlert(getString(StringIds.analyzeHelp));
  }

  public void doReset( View pView ) {
    positions.clear();
    // Starts over with the game's board as the only position.
    positions.add( clonePieceList (game.getBoard() ));
    maxMoveIndex = 0;
    showPosition(0);
  }


  public void doRotate( View pView ) {
    board.toggleRotation();
  }

  
  public void dropPiece(View view)
  {
    board.clearSelection();
  }

  @Override
  public boolean showInviteMenu() {
    return false;
  }

  @Override
  public boolean showAboutMenu() {
    return false;
  }

  @Override
  public boolean showHelpMenu() {
    return false;
  }

  @Override
  public boolean showGameMenu() {
    return false;
  }

  @Override
  public boolean showMainMenu() {
    return false;
  }

  @Override
  public boolean showAccountMenu() {
    return false;
  }

  @Override
  public boolean showLeadersMenu() {
    return false;
  }

  @Override
  public boolean showFriendsMenu() {
    return false;
  }

  @Override
  public List getPositionHistory() {

    // Build new list with all positions up to the current one
    List list = new ArrayList();
    // Includes moveIndex, so moveIndex 2 gives three positions; anything after it is left out.
    for( int x = 0; x <= moveIndex; x++ )
      list.add( positions.get( x ) );

    return list;
  }

  @Override
  public boolean wantsScreenWake() {
    return true;
  }
  
  @SuppressLint("CutPasteId")
  @Override
  public void onCreate(Bundle pSavedState)
  {
    super.onCreate(pSavedState);

    AppUtils.applyTheme(this);

    Piece.loadPieceSet(this);
    BoardTheme.loadBoardColor(this);

    // The intent must carry a serialized Game under "game". An optional "board" string replaces
    // that game's pieces.
    game = (Game) getIntent().getExtras().getSerializable("game");

    String b = null;
    if (getIntent().getExtras().getString("board") != null)
    {
      b = "" + getIntent().getExtras().getString("board");
      game.setBoard(Game.parsePieces(b));
    }

    setContentView(LayoutIds.analyzeGame);
    LinearLayout adLayout = (LinearLayout) findViewById(Ids.adLayout);

    
    board = (AnalyzeChessBoardView) findViewById(Ids.board);
    
    capturedView = (ChessAnalyzeCapPieceView) findViewById(Ids.capturedPieces);
    
    adLayout = (LinearLayout) findViewById(Ids.adLayout);


    AdProvider.getInstance( this ).attachBanner(this, adLayout );

    board.setListener(this);
    board.setGame(game);

    // Seeds position 0 from the game's board; onResume may replace it with stored positions.
    positions.add( clonePieceList( game.getBoard() ));
    moveIndex = 0;

    

    refresh();
    updateNavButtons();
    setActionBarTitle("Analyze " + game.getOpponentName());

    // A passed board resets history to that board, and boardLoaded stops onResume, which runs
    // after onCreate, from restoring stored positions over it.
    if (b != null) {
      doReset(null);
      boardLoaded = true;
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(Menus.analyzeGame, menu);

    board.clearSelection();
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // Handle item selection
    if (item.getItemId() == Ids.menuHelp)
    {
      showSimpleAlert(getString(StringIds.analyzeMenuHelp));
    }
    if (item.getItemId() == Ids.menuPreferences)
    {
      openActivity(GamePreferenceActivity.class);
    }
    // Help and preferences still fall through to the superclass, while email and rotate return
    // their own result.
    if (item.getItemId() == Ids.email)
    {
      return emailScreen(Ids.board);
    }
    if (item.getItemId() == Ids.menuRotate)
    {
      board.toggleRotation();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause()
  {
    // Each position becomes a comma-separated string of square=code entries. A capture marker
    // concatenates its null square as the text null.
    List gameList = new ArrayList();
    for(Iterator iter=positions.iterator(); iter.hasNext();) {
      List thePosition = (List)iter.next();
      StringBuilder sb = new StringBuilder();
      boolean didFirst = false;
      
      for(Iterator iter2=thePosition.iterator(); iter2.hasNext();) {
        PieceOnSquare pos = (PieceOnSquare)iter2.next();
        if (didFirst) sb.append(",");
             // a captured piece has square: null
        sb.append( pos.getSquare() +  "=" + pos.getPiece().code );
        didFirst = true;
      }
      gameList.add(sb.toString());
    }


      // save the positions to the game's AnalyzeStorage
    AnalyzeStorage storage = game.getAnalyzeStorage(this);
    // Both indices are saved along with every stored position, including any past maxMoveIndex, so
    // onResume can restore the same navigation state.
    storage.setCurrentIdx(moveIndex);
    storage.setMoveIdx(maxMoveIndex);
    storage.setBoards(gameList);
    storage.save(this);
      
    super.onPause();
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    String txt;
    int id;

    // The menu text offers the opposite of the current rotation setting.
    if (AnalyzeChessBoardView.isRotationEnabled(this))
    {
      id = Ids.menuRotate;
      txt = getResources().getString(StringIds.disableRotation);
    }
    else
    {
      id = Ids.menuRotate;
      txt = getString(StringIds.enableRotation);
    }
    setMenuText(menu, id, txt);
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  protected void onResume()
  {
    if (findViewById(Ids.statusText) != null)
      setFieldHidden(Ids.headerBar);

    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences( this );
    boolean showCaptured = sp.getBoolean( "analyzeShowCaptured", true );
    setFieldVisibility( Ids.capturedPanel, !showCaptured );

    if (board != null)
      board.loadPreferences();
      
    // Skipped when onCreate was given a board.
    if (!boardLoaded) {
    

      // Restore the positions from the game's storage
      List gameList = null;
      AnalyzeStorage storage = null;
      try {

        storage = game.getAnalyzeStorage(this);

        gameList = storage.getBoards();
        // An empty store leaves the single position seeded in onCreate in place.
        if (gameList.size() > 0) {
          positions.clear();
          for(Iterator iter=gameList.iterator(); iter.hasNext();) {
            String thePosition = (String)iter.next();
            positions.add(Game.parsePieces(thePosition));
          }
          moveIndex = storage.getCurrentIdx();
          maxMoveIndex = storage.getMoveIdx();
          showPosition(moveIndex);
        } 
      } catch (Exception ex) {
        // Any failure while restoring starts again from the game's board, as Reset does.
        Logger.logDebug("ChessTime", "Analyze onResume failed: " + ex.getMessage());
        moveIndex = 0;
        maxMoveIndex = 0;
        doReset(null);
      }
         
    }
     
    super.onResume();
  }

  @Override
  public void refresh()
  {
    // Also returns the action bars to the board-wide state that onPieceSelected switched away
    // from.
    setFieldText(Ids.statusText, getString(StringIds.analyzeStatus));
    setFieldHidden(Ids.selectedPieceActions);
    setFieldVisible(Ids.boardActions);
  }

  public void removePiece( View v ) {
    // A removal is recorded as a new position, so going back brings the piece back.
    List pieces = board.listWithoutSelected();
    addPosition(pieces);
    showPosition(moveIndex );
  }


}
