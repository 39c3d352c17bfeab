/*
 * Runs one level of a 4×4 tap puzzle for the easy or normal difficulty given in the launching
 * intent's extras. onCreate reads the difficulty and level, loads the matching layout and reads
 * the highest unlocked level from the SQLite table Pantallas. It then collects the sixteen
 * CellButtons in row-major order and paints the starting pattern through resetLayout. Each tap on
 * a cell flips the pushed state and color of the cells above, below, left and right of it, not the
 * cell itself. checkEndLevel then either records progress and opens a result dialog, or spends one
 * of the level's moves. The dialogs restart the board, open the next level in a new instance of
 * this activity, or return to LevelsScreen.
 */
package crg.redapps.blocks;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import crg.redapps.blocks.utils.CellButton;
import crg.redapps.blocks.utils.SQLiteHelper;

import java.util.ArrayList;

/**
 * Keeps the board, move counter, sound player and database handle as instance state, shared by
 * every click handler and dialog below.
 */
public class PantallaFacil extends Activity {
	
	TextView title;
	TextView movimientos;
	TextView movimientosTitle;
	int level;
	Button reset;

	/**
	 * Moves left in the current attempt. It is set to 4 at start and by resetLayout, and is
	 * decremented only by taps that leave the board unsolved.
	 */
	int moves;
	/**
	 * Highest level number of the current difficulty. Clearing it opens the congratulation dialog
	 * instead of the next-level dialog.
	 */
	private int lastLevel;
	private MyApplication app;
	
	private final int MAX_LEVEL_EASY = 40; // Increase when more levels!
	private final int MAX_LEVEL_NORM = 40; // Increase when more levels!
	/**
	 * Difficulty codes as passed in the "difficulty" extra and stored in the difficulty column of
	 * Pantallas.
	 */
	private final static int EASY = 1;
	private final static int NORM = 2;
	private int difficulty;
	private AdView adView = null;
	private InterstitialAd interstitial;
	/**
	 * Writable handle opened in onCreate and closed after each solved board and in onDestroy.
	 * checkEndLevel reopens it when a later win needs it.
	 */
	private SQLiteDatabase db = null;
	SQLiteHelper rsdbh = null;
	/**
	 * Player for the tap sound. A new one is created on every tap, and stopPlaying releases the
	 * old one.
	 */
	MediaPlayer mp;
	/**
	 * Highest unlocked level, read once in onCreate from column 1 of this difficulty's Pantallas
	 * row. A win compares it with level + 1 to decide whether a new level is unlocked.
	 */
	int maxLevel;
	Typeface tf = null; 

	private boolean starting = true;

	/**
	 * Board cells in row-major order, so index = row * 4 + column: a1..a4 are 0..3 and d1..d4 are
	 * 12..15. The neighbour arithmetic in the tap handlers depends on this order.
	 */
	ArrayList<CellButton> imageButtons = new ArrayList<CellButton>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Makes the hardware volume keys adjust the music stream, which the tap sound plays on.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		
		// Difficulty level
		difficulty = getIntent().getExtras().getInt("difficulty");
		tf = Typeface.createFromAsset(getAssets(), "fonts/freude.otf"); 

		// Easy and normal use different layouts, but both must contain the same view ids, because
		// the lookups below do not depend on difficulty.
		if (difficulty == EASY) setContentView(R.layout.activity_pantalla_facil);
		else setContentView(R.layout.activity_pantalla_normal);
		
		app = (MyApplication) getApplication();
		
		// Look for your AdView in the layout
		adView = (AdView) findViewById(R.id.adViewJuego);
		
		// Create an Interstitial Ad ad
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("YOUR_AD_UNIT_ID");
		
		mp = MediaPlayer.create(PantallaFacil.this, R.raw.step15);
		
		// Current level
		level = getIntent().getExtras().getInt("level");
		// Reset the number of moves
		if (difficulty == EASY) {
			moves = 4;
			lastLevel = MAX_LEVEL_EASY;			
		}
		else {
			moves = 4;
			lastLevel = MAX_LEVEL_NORM;
		}
		
		// Read the stored max level reached
		rsdbh = new SQLiteHelper(this, "DBSquares", null, 1);
		// checkEndLevel uses the same handle later to write progress.
		db = rsdbh.getWritableDatabase();
		// A row for this difficulty must exist for getInt(1) to read anything. Column 1 of that
		// row is taken as the highest unlocked level.
		Cursor c = db.rawQuery("SELECT * FROM Pantallas WHERE difficulty = " + difficulty, null);
		c.moveToFirst();
		maxLevel = c.getInt(1);
		c.close();

		reset = (Button) findViewById(R.id.buttonResetFacil);
		title = (TextView) findViewById(R.id.titlePantallaFacil);
		movimientos = (TextView) findViewById(R.id.movimientosFacil);
		movimientosTitle = (TextView) findViewById(R.id.movesTitle);
		
		movimientos.setText(String.valueOf(moves));

		reset.setTypeface(tf);
		title.setTypeface(tf);
		movimientos.setTypeface(tf);
		movimientosTitle.setTypeface(tf);
		
		// Must run before the handlers are attached, because they loop over imageButtons. It also
		// paints the starting pattern through resetLayout.
		addImageButtons();

		// The two branches differ only in the difficulty name, the title color and which set of
		// tap handlers is attached.
		if (difficulty == EASY) {
			title.setText(getResources().getString(R.string.level) + " " + this.level + " " + getResources().getString(R.string.facil));
			title.setTextColor(Color.parseColor("#0ABAEE"));
			asignarEventosFacil();
		}
		else {
			title.setText(getResources().getString(R.string.level) + " " + this.level + " " + getResources().getString(R.string.normal));
			title.setTextColor(Color.parseColor("#80BA26"));
			asignarEventos();
		}
		
		// Load the ads
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		interstitial.loadAd(adRequest);
	}
	
	/**
	 * Attaches the reset handler and one tap handler per cell for easy mode. A tap on cell pos
	 * toggles pos ± 4 (the cells above and below) and pos ± 1 (left and right). A pushed cell goes
	 * back to unpushed with the easy color; an unpushed cell becomes pushed and white. After the
	 * toggles, checkEndLevel decides whether the board is solved or a move is spent.
	 */
	private void asignarEventosFacil() {
		reset.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				resetLayout();
			}
		});
		
		for (int i = 0; i < imageButtons.size(); i++) {
			// Copied into a final local so each anonymous listener keeps its own cell index.
			final int pos = i;
			imageButtons.get(pos).setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Releases the previous tap sound before a new player is created, so rapid
					// taps do not pile up players.
					stopPlaying();
					mp = MediaPlayer.create(PantallaFacil.this, R.raw.step15);
					mp.start();
					if (starting) starting = false;
					// Cells in the bottom row (12..15) have no cell below, so pos + 4 falls
					// outside the list and the toggle is skipped.
					if (pos + 4 < imageButtons.size()) {
						if (imageButtons.get(pos + 4).isPushed()) {
							imageButtons.get(pos + 4).setBackgroundColor(Color.parseColor("#0ABAEE"));
							imageButtons.get(pos + 4).setPushed(false);							
						}
						else {
							imageButtons.get(pos + 4).setBackgroundColor(Color.parseColor("#ffffff"));
							imageButtons.get(pos + 4).setPushed(true);
						}
					}
					// Cells in the top row (0..3) have no cell above.
					if (pos - 4 >= 0) {
						if (imageButtons.get(pos - 4).isPushed()) {
							imageButtons.get(pos - 4).setBackgroundColor(Color.parseColor("#0ABAEE"));
							imageButtons.get(pos - 4).setPushed(false);							
						}
						else {
							imageButtons.get(pos - 4).setBackgroundColor(Color.parseColor("#ffffff"));
							imageButtons.get(pos - 4).setPushed(true);
						}
					}
					// Example of the last-column rule: for pos = 3, pos + 1 = 4 and 4 % 4 == 0, so
					// cell 4 (the first cell of the next row) is not toggled.
					if (pos + 1 < 
							imageButtons.size() && (pos + 1) % 4 != 0) { // %4 == 0 only en bordes
						if (imageButtons.get(pos + 1).isPushed()) {
							imageButtons.get(pos + 1).setBackgroundColor(Color.parseColor("#0ABAEE"));
							imageButtons.get(pos + 1).setPushed(false);							
						}
						else {
							imageButtons.get(pos + 1).setBackgroundColor(Color.parseColor("#ffffff"));
							imageButtons.get(pos + 1).setPushed(true);							
						}
					}
					// First-column rule: for pos = 4, 4 % 4 == 0, so cell 3 at the end of the row
					// above stays unchanged. For pos = 5 the handler toggles cells 9, 1, 6 and 4.
					if (pos - 1 >= 0 && pos % 4 != 0) {
						if (imageButtons.get(pos - 1).isPushed()) {
							imageButtons.get(pos - 1).setBackgroundColor(Color.parseColor("#0ABAEE"));
							imageButtons.get(pos - 1).setPushed(false);														
						}
						else {
							imageButtons.get(pos - 1).setBackgroundColor(Color.parseColor("#ffffff"));
							imageButtons.get(pos - 1).setPushed(true);														
						}
					}
					// Runs after all four toggles so the win test sees the final board.
					checkEndLevel();
				}
				});
			}
	}

	/**
	 * Same tap rules as asignarEventosFacil. Only the unpushed color differs, matching the normal
	 * color that resetLayout paints.
	 */
	private void asignarEventos() {
		reset.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				resetLayout();
			}
		});
		
		for (int i = 0; i < imageButtons.size(); i++) {
			final int pos = i;
			imageButtons.get(pos).setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					stopPlaying();
					mp = MediaPlayer.create(PantallaFacil.this, R.raw.step15);
					mp.start();
					if (starting) starting = false;
					if (pos + 4 < imageButtons.size()) {
						if (imageButtons.get(pos + 4).isPushed()) {
							imageButtons.get(pos + 4).setBackgroundColor(Color.parseColor("#80BA26"));
							imageButtons.get(pos + 4).setPushed(false);							
						}
						else {
							imageButtons.get(pos + 4).setBackgroundColor(Color.parseColor("#ffffff"));
							imageButtons.get(pos + 4).setPushed(true);
						}
					}
					if (pos - 4 >= 0) {
						if (imageButtons.get(pos - 4).isPushed()) {
							imageButtons.get(pos - 4).setBackgroundColor(Color.parseColor("#80BA26"));
							imageButtons.get(pos - 4).setPushed(false);							
						}
						else {
							imageButtons.get(pos - 4).setBackgroundColor(Color.parseColor("#ffffff"));
							imageButtons.get(pos - 4).setPushed(true);
						}
					}
					// For pos = 7, 8 % 4 == 0, so the right toggle is skipped, just as in easy
					// mode.
					if (pos + 1 < 
							imageButtons.size() && (pos + 1) % 4 != 0) { // %4 sólo en bordes
						if (imageButtons.get(pos + 1).isPushed()) {
							imageButtons.get(pos + 1).setBackgroundColor(Color.parseColor("#80BA26"));
							imageButtons.get(pos + 1).setPushed(false);							
						}
						else {
							imageButtons.get(pos + 1).setBackgroundColor(Color.parseColor("#ffffff"));
							imageButtons.get(pos + 1).setPushed(true);							
						}
					}
					if (pos - 1 >= 0 && pos % 4 != 0) {
						if (imageButtons.get(pos - 1).isPushed()) {
							imageButtons.get(pos - 1).setBackgroundColor(Color.parseColor("#80BA26"));
							imageButtons.get(pos - 1).setPushed(false);														
						}
						else {
							imageButtons.get(pos - 1).setBackgroundColor(Color.parseColor("#ffffff"));
							imageButtons.get(pos - 1).setPushed(true);														
						}
					}
					checkEndLevel();
				}
			});
		}
	}
	
	/**
	 * The board is solved when every cell is pushed, that is, white. On a win it reopens the
	 * database if needed, records progress, closes the handle and opens either the final dialog or
	 * the next-level dialog. On a tap that does not win it spends a move instead, so the winning
	 * tap is never counted against the moves.
	 */
	private void checkEndLevel() {
		boolean fin = true;
		// Stops at the first unpushed cell. Only a board with all sixteen cells pushed leaves fin
		// true.
		for (int i = 0; i < imageButtons.size(); i++) {
			if (!imageButtons.get(i).isPushed()) {
				fin = false;
				break;
			}
		}
		
		if (fin) {
			// Actualizar maxLevel
			if (!db.isOpen()) db = rsdbh.getWritableDatabase();
			// An interstitial follows the clearing of levels 5, 15, 25 and 35, but only if one has
			// finished loading.
			if (level == 5 || level == 15 || level == 25 || level == 35) displayInterstitial();
			// This check only ever raises the stored level. Replaying level 3 with maxLevel 10
			// gives 4 > 10, which is false, so nothing is written. Clearing level 10 writes 11 to
			// the row and to the application's cached value.
			if ((level + 1) > maxLevel) {
				ContentValues newLevel = new ContentValues(); 
				int newLevelposition = level + 1;
				newLevel.put("difficulty", difficulty);
				newLevel.put("level", newLevelposition);				
				// The where clause targets this difficulty's row, the same row onCreate read.
				db.update("Pantallas", newLevel, "difficulty=" + this.difficulty, null);
				if (difficulty == EASY) app.setLevelEasy(newLevelposition);
				else app.setLevelNormal(newLevelposition);
			}
			if (db.isOpen()) db.close();
			// Clearing lastLevel (40) finishes the difficulty and opens the congratulation dialog.
			// Every other level gets the next-level dialog.
			if (level == lastLevel) {
				congrat();
			}
			else deseaReanudar();
		} 
		else checkEndMovements();
	}
	
	/**
	 * Spends one move per unsolved tap. Starting from 4 moves, the fourth unsolved tap brings
	 * moves to 0 and opens the retry dialog. The counter then shows 0 until resetLayout sets it
	 * back to 4.
	 */
	private void checkEndMovements() {
		moves--;
		if (moves == 0) {
			deseaIntentarDeNuevo();
		}
		movimientos.setText(String.valueOf(moves));
	}
	
	/**
	 * Modal retry dialog. Outside taps are ignored, so the board is reset only by tapping the text
	 * or pressing back.
	 */
	private void deseaIntentarDeNuevo() {
		final Dialog dialog = new Dialog(PantallaFacil.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.try_again_dialog);
        TextView tryAgain = (TextView) dialog.findViewById(R.id.tryAgainText);
        tryAgain.setTypeface(tf);
        if (difficulty == EASY) tryAgain.setTextColor(Color.parseColor("#0ABAEE"));
        else tryAgain.setTextColor(Color.parseColor("#80BA26"));
        tryAgain.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				resetLayout();
				dialog.dismiss();
			}
        });
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode == android.view.KeyEvent.KEYCODE_BACK){
                	resetLayout();
                	dialog.dismiss();
                }
                // Returning true consumes every key, not only back, so no other key closes the
                // dialog.
                return true;
            }
        });
        dialog.show();
	}
	
	/**
	 * Dialog after a win that is not the final level. It offers four choices: replay this level,
	 * return to LevelsScreen, share the result through the system chooser, or go to the next
	 * level. Back behaves like replay.
	 */
	private void deseaReanudar() {
		final Dialog dialog = new Dialog(PantallaFacil.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  
        dialog.setContentView(R.layout.play_again_dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode == android.view.KeyEvent.KEYCODE_BACK){
                	dialog.dismiss();
                	resetLayout();
                }
                return true;
            }
        });
        TextView titleAgain = (TextView) dialog.findViewById(R.id.textDialog);
        titleAgain.setTypeface(tf);
        Button againButton = (Button) dialog.findViewById(R.id.buttonAgain);
        againButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				resetLayout();
			}
        });
        Button closeButton = (Button) dialog.findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
      			// CLEAR_TOP together with finish returns to an existing LevelsScreen in the task.
      			// The difficulty extra lets that screen show the right list.
      			Intent intent = new Intent(getApplicationContext(), LevelsScreen.class);
    			Bundle b = new Bundle();
    			b.putInt("difficulty", difficulty);
    			intent.putExtras(b);
    			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			startActivity(intent);
    			finish();
			}	
        });
        Button share = (Button) dialog.findViewById(R.id.buttonFacebook);
        share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {			
				// The plain-text message joins share1, the level number, share2, the difficulty
				// name and share3 with spaces. The chooser lets the user pick the target app, and
				// the dialog stays open.
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
    			shareIntent.setType("text/plain");
    			if (difficulty == EASY)
	    			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.share1) + " " + level + " " + 					getResources().getString(R.string.share2) + " " + getResources().getString(R.string.facil) + 
	    			" " + getResources().getString(R.string.share3));
    			else 
        			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.share1) + " " + level + " " + 					getResources().getString(R.string.share2) + " " + getResources().getString(R.string.normal) + 
        	    			" " + getResources().getString(R.string.share3));
    			startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.compartir)));				
			}	
        });
        Button nextButton = (Button) dialog.findViewById(R.id.buttonNext);
        nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
      			// At the last level there is no next board, so this falls back to LevelsScreen.
      			// Otherwise a fresh instance of this activity opens level + 1 with the same
      			// difficulty.
      			if (level >= lastLevel) {
        			Intent intent = new Intent(getApplicationContext(), LevelsScreen.class);
        			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        			Bundle b = new Bundle();
        			b.putInt("difficulty", difficulty);
        			intent.putExtras(b);
        			startActivity(intent);
        			finish();
      			}
      			else {
                	Intent intent = new Intent(getApplicationContext(), PantallaFacil.class);
        			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        			Bundle b = new Bundle();
        			b.putInt("level", level + 1);
        			b.putInt("difficulty", difficulty);
        			intent.putExtras(b);
        			finish();
        			startActivity(intent);
      			}
			}
        });
        dialog.show();
        // After clearing level 30, the rate dialog opens over this one when the application's
        // stored level for this difficulty is 31. checkEndLevel sets that value when level 30 is
        // first cleared.
        if (level == 30) {
		    if ((difficulty == EASY && app.getLevelEasy() == 31) 
		    		|| (difficulty != EASY && app.getLevelNormal() == 31)) {
		        	rateGame();
		     }
	    }
	}
	
	/**
	 * Collects the sixteen cells by row (a to d) and, within each row, by column (1 to 4). This
	 * order defines the index arithmetic in the tap handlers and the meaning of each position in a
	 * level array.
	 */
	private void addImageButtons() {
		CellButton boton = (CellButton)findViewById(R.id.a1);
		imageButtons.add(boton);
		
		CellButton boton1 = (CellButton)findViewById(R.id.a2);
		imageButtons.add(boton1);
		
		CellButton boton2 = (CellButton)findViewById(R.id.a3);
		imageButtons.add(boton2);
		
		CellButton boton3 = (CellButton)findViewById(R.id.a4);
		imageButtons.add(boton3);
	
		CellButton boton4 = (CellButton)findViewById(R.id.b1);
		imageButtons.add(boton4);
		
		CellButton boton5 = (CellButton)findViewById(R.id.b2);
		imageButtons.add(boton5);
		
		CellButton boton6 = (CellButton)findViewById(R.id.b3);
		imageButtons.add(boton6);
		
		CellButton boton7 = (CellButton)findViewById(R.id.b4);
		imageButtons.add(boton7);
		
		CellButton boton8 = (CellButton)findViewById(R.id.c1);
		imageButtons.add(boton8);

		CellButton boton9 = (CellButton)findViewById(R.id.c2);
		imageButtons.add(boton9);
		
		CellButton boton10 = (CellButton)findViewById(R.id.c3);
		imageButtons.add(boton10);
		
		CellButton boton11 = (CellButton)findViewById(R.id.c4);
		imageButtons.add(boton11);

		CellButton boton12 = (CellButton)findViewById(R.id.d1);
		imageButtons.add(boton12);
		
		CellButton boton13 = (CellButton)findViewById(R.id.d2);
		imageButtons.add(boton13);
		
		CellButton boton14 = (CellButton)findViewById(R.id.d3);
		imageButtons.add(boton14);
		
		CellButton boton15 = (CellButton)findViewById(R.id.d4);
		imageButtons.add(boton15);
	
		// Paints the starting board as soon as the list is complete.
		resetLayout();
	}
	
	/**
	 * Loads the current level's pattern from a string-array resource and applies it cell by cell.
	 * An entry "w" makes the cell pushed and white; any other entry makes it unpushed with the
	 * difficulty color. Levels outside 1..40 fall back to the first array of their difficulty, and
	 * any other difficulty code uses facil100. It also restores the move counter, so the same
	 * method serves the first paint, every retry and every replay.
	 */
	private void resetLayout() {
		String[] strArray;
		switch (difficulty) {
		case EASY:
			switch (level) {
				case 1:
					strArray = getResources().getStringArray(R.array.facil1); 
					break;
				case 2:
					strArray = getResources().getStringArray(R.array.facil2); 
					break;
				case 3:
					strArray = getResources().getStringArray(R.array.facil3); 
					break;
				case 4:
					strArray = getResources().getStringArray(R.array.facil4); 
					break;
				case 5:
					strArray = getResources().getStringArray(R.array.facil5);
					break;
				case 6:
					strArray = getResources().getStringArray(R.array.facil6);
					break;
				case 7:
					strArray = getResources().getStringArray(R.array.facil7);
					break;
				case 8:
					strArray = getResources().getStringArray(R.array.facil8);
					break;
				case 9:
					strArray = getResources().getStringArray(R.array.facil9);
					break;
				case 10:
					strArray = getResources().getStringArray(R.array.facil10);
					break;
				case 11:
					strArray = getResources().getStringArray(R.array.facil11); 
					break;
				case 12:
					strArray = getResources().getStringArray(R.array.facil12); 
					break;
				case 13:
					strArray = getResources().getStringArray(R.array.facil13); 
					break;
				case 14:
					strArray = getResources().getStringArray(R.array.facil14); 
					break;
				case 15:
					strArray = getResources().getStringArray(R.array.facil15);
					break;
				case 16:
					strArray = getResources().getStringArray(R.array.facil16);
					break;
				case 17:
					strArray = getResources().getStringArray(R.array.facil17);
					break;
				case 18:
					strArray = getResources().getStringArray(R.array.facil18);
					break;
				case 19:
					strArray = getResources().getStringArray(R.array.facil19);
					break;
				case 20:
					strArray = getResources().getStringArray(R.array.facil20);
					break;
				case 21:
					strArray = getResources().getStringArray(R.array.facil21);
					break;
				case 22:
					strArray = getResources().getStringArray(R.array.facil22);
					break;
				case 23:
					strArray = getResources().getStringArray(R.array.facil23);
					break;
				case 24:
					strArray = getResources().getStringArray(R.array.facil24);
					break;
				case 25:
					strArray = getResources().getStringArray(R.array.facil25);
					break;
				case 26:
					strArray = getResources().getStringArray(R.array.facil26);
					break;
				case 27:
					strArray = getResources().getStringArray(R.array.facil27);
					break;
				case 28:
					strArray = getResources().getStringArray(R.array.facil28);
					break;
				case 29:
					strArray = getResources().getStringArray(R.array.facil29);
					break;
				case 30:
					strArray = getResources().getStringArray(R.array.facil30);
					break;
				case 31:
					strArray = getResources().getStringArray(R.array.facil31);
					break;
				case 32:
					strArray = getResources().getStringArray(R.array.facil32);
					break;
				case 33:
					strArray = getResources().getStringArray(R.array.facil33);
					break;
				case 34:
					strArray = getResources().getStringArray(R.array.facil34);
					break;
				case 35:
					strArray = getResources().getStringArray(R.array.facil35);
					break;
				case 36:
					strArray = getResources().getStringArray(R.array.facil36);
					break;
				case 37:
					strArray = getResources().getStringArray(R.array.facil37);
					break;
				case 38:
					strArray = getResources().getStringArray(R.array.facil38);
					break;
				case 39:
					strArray = getResources().getStringArray(R.array.facil39);
					break;
				case 40:
					strArray = getResources().getStringArray(R.array.facil40);
					break;
				default:
					strArray = getResources().getStringArray(R.array.facil1); 
					break;
			}
			break;
		case NORM:
			switch (level) {
				case 1:
					strArray = getResources().getStringArray(R.array.normal1); 
					break;
				case 2:
					strArray = getResources().getStringArray(R.array.normal2); 
					break;
				case 3:
					strArray = getResources().getStringArray(R.array.normal3); 
					break;
				case 4:
					strArray = getResources().getStringArray(R.array.normal4); 
					break;
				case 5:
					strArray = getResources().getStringArray(R.array.normal5);
					break;
				case 6:
					strArray = getResources().getStringArray(R.array.normal6);
					break;
				case 7:
					strArray = getResources().getStringArray(R.array.normal7);
					break;
				case 8:
					strArray = getResources().getStringArray(R.array.normal8);
					break;
				case 9:
					strArray = getResources().getStringArray(R.array.normal9);
					break;
				case 10:
					strArray = getResources().getStringArray(R.array.normal10);
					break;
				case 11:
					strArray = getResources().getStringArray(R.array.normal11); 
					break;
				case 12:
					strArray = getResources().getStringArray(R.array.normal12); 
					break;
				case 13:
					strArray = getResources().getStringArray(R.array.normal13); 
					break;
				case 14:
					strArray = getResources().getStringArray(R.array.normal14); 
					break;
				case 15:
					strArray = getResources().getStringArray(R.array.normal15);
					break;
				case 16:
					strArray = getResources().getStringArray(R.array.normal16);
					break;
				case 17:
					strArray = getResources().getStringArray(R.array.normal17);
					break;
				case 18:
					strArray = getResources().getStringArray(R.array.normal18);
					break;
				case 19:
					strArray = getResources().getStringArray(R.array.normal19);
					break;
				case 20:
					strArray = getResources().getStringArray(R.array.normal20);
					break;
				case 21:
					strArray = getResources().getStringArray(R.array.normal21);
					break;
				case 22:
					strArray = getResources().getStringArray(R.array.normal22);
					break;
				case 23:
					strArray = getResources().getStringArray(R.array.normal23);
					break;
				case 24:
					strArray = getResources().getStringArray(R.array.normal24);
					break;
				case 25:
					strArray = getResources().getStringArray(R.array.normal25);
					break;
				case 26:
					strArray = getResources().getStringArray(R.array.normal26);
					break;
				case 27:
					strArray = getResources().getStringArray(R.array.normal27);
					break;
				case 28:
					strArray = getResources().getStringArray(R.array.normal28);
					break;
				case 29:
					strArray = getResources().getStringArray(R.array.normal29);
					break;
				case 30:
					strArray = getResources().getStringArray(R.array.normal30);
					break;
				case 31:
					strArray = getResources().getStringArray(R.array.normal31);
					break;
				case 32:
					strArray = getResources().getStringArray(R.array.normal32);
					break;
				case 33:
					strArray = getResources().getStringArray(R.array.normal33);
					break;
				case 34:
					strArray = getResources().getStringArray(R.array.normal34);
					break;
				case 35:
					strArray = getResources().getStringArray(R.array.normal35);
					break;
				case 36:
					strArray = getResources().getStringArray(R.array.normal36);
					break;
				case 37:
					strArray = getResources().getStringArray(R.array.normal37);
					break;
				case 38:
					strArray = getResources().getStringArray(R.array.normal38);
					break;
				case 39:
					strArray = getResources().getStringArray(R.array.normal39);
					break;
				case 40:
					strArray = getResources().getStringArray(R.array.normal40);
					break;
				default:
					strArray = getResources().getStringArray(R.array.normal1); 
					break;
			}
			break;
		default: strArray = getResources().getStringArray(R.array.facil100); 
				break;
		}
		if (difficulty == EASY) {
			// Entry i maps to imageButtons index i, so each array may hold at most 16 entries.
			// Cells beyond the array's length keep their current state.
			for (int i = 0; i < strArray.length ; i++) 
				if ("w".equals(strArray[i])) {
					imageButtons.get(i).setPushed(true);
					imageButtons.get(i).setBackgroundColor(Color.parseColor("#ffffff"));					
				}
				else {
					imageButtons.get(i).setPushed(false);
					imageButtons.get(i).setBackgroundColor(Color.parseColor("#0ABAEE"));					
				}
		}
		else {
			for (int i = 0; i < strArray.length ; i++) 
				if ("w".equals(strArray[i])) {
					imageButtons.get(i).setPushed(true);
					imageButtons.get(i).setBackgroundColor(Color.parseColor("#ffffff"));					
				}
				else {
					imageButtons.get(i).setPushed(false);
					imageButtons.get(i).setBackgroundColor(Color.parseColor("#80BA26"));					
				}			
		}
		// Marks the board as untouched again. The tap handlers clear this flag on the first tap.
		starting = true;
		if (difficulty == EASY) {
			moves = 4;
		}
		else {
			moves = 4;
		}
		movimientos.setText(String.valueOf(moves));
	}
	
	/**
	 * Final dialog after clearing lastLevel. Tapping the message or the close button returns to
	 * LevelsScreen. The go button only shares the result and leaves the dialog open. Back resets
	 * the board and dismisses the dialog.
	 */
	private void congrat() {
		final Dialog dialog = new Dialog(PantallaFacil.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.congrat_dialog);
        TextView congrat = (TextView) dialog.findViewById(R.id.congratText);
        if (difficulty == EASY) {
        	congrat.setText(getResources().getString(R.string.congrateasy));
        	congrat.setTextColor(Color.parseColor("#0ABAEE"));  
        }
        else {
        	congrat.setText(getResources().getString(R.string.congratnorm));
        	congrat.setTextColor(Color.parseColor("#80BA26")); 
        }
        congrat.setTypeface(tf);
        congrat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
      			Intent intent = new Intent(getApplicationContext(), LevelsScreen.class);
    			Bundle b = new Bundle();
    			b.putInt("difficulty", difficulty);
    			intent.putExtras(b);
    			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			startActivity(intent);
        		finish();
			}	
        });
    	dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode == android.view.KeyEvent.KEYCODE_BACK) {
                	resetLayout();
                	dialog.dismiss();
                	
                }
                return true;
            }
        });
        Button go = (Button) dialog.findViewById(R.id.buttonNextCongrat);
        Button close = (Button) dialog.findViewById(R.id.buttonCloseCongrat);
        // Despite its name, this button shares the result with the same text as the next-level
        // dialog's share button. It does not leave the dialog.
        go.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {			
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
    			shareIntent.setType("text/plain");
    			if (difficulty == EASY)
	    			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.share1) + " " + level + " " + 					getResources().getString(R.string.share2) + " " + getResources().getString(R.string.facil) + 
	    			" " + getResources().getString(R.string.share3));
    			else 
        			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.share1) + " " + level + " " + 					getResources().getString(R.string.share2) + " " + getResources().getString(R.string.normal) + 
        	    			" " + getResources().getString(R.string.share3));
    			startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.compartir)));				
			}	
        });
        close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
      			Intent intent = new Intent(getApplicationContext(), LevelsScreen.class);
    			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			Bundle b = new Bundle();
    			b.putInt("difficulty", difficulty);
    			intent.putExtras(b);
    			startActivity(intent);
        		finish();
			}	
        });
        dialog.show();	
	}
	
	/**
	 * Rate dialog whose text depends on the difficulty. Go opens the game's store page and
	 * finishes this activity, close returns to LevelsScreen, and back only dismisses the dialog.
	 */
	private void rateGame() {
		final Dialog dialog = new Dialog(PantallaFacil.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.gotit_dialog);
        TextView rate = (TextView) dialog.findViewById(R.id.textDialogRate);
        // Codes 1 and 2 and a third code each select their own text. Any other value keeps the
        // layout's default text.
        if (difficulty == EASY) rate.setText(getResources().getString(R.string.normgotit));
        else if (difficulty == NORM) rate.setText(getResources().getString(R.string.diffgotit));
        else if (difficulty == 3) rate.setText(getResources().getString(R.string.extrgotit));
        rate.setTypeface(tf);
        Button go = (Button) dialog.findViewById(R.id.buttonNextRate);
        Button close = (Button) dialog.findViewById(R.id.buttonCloseRate);
        go.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
      			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=crg.redapps.blocks")));
      			finish();
			}	
        });
        close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
      			Intent intent = new Intent(getApplicationContext(), LevelsScreen.class);
    			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			Bundle b = new Bundle();
    			b.putInt("difficulty", difficulty);
    			intent.putExtras(b);
    			startActivity(intent);
        		finish();
			}	
        });
    	dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode == android.view.KeyEvent.KEYCODE_BACK) {
                	dialog.dismiss();
                	
                }
                return true;
            }
        });
        dialog.show();
	}
	
	/**
	 * Back always leaves the board for LevelsScreen with the current difficulty, rather than
	 * whatever activity sits below this one.
	 */
	@Override 
	public void onBackPressed() {
		Intent intent = new Intent(getApplicationContext(), LevelsScreen.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle b = new Bundle();
		b.putInt("difficulty", difficulty);
		intent.putExtras(b);
		startActivity(intent);
		finish();
	}
	
	// Invoke displayInterstitial() when you are ready to display an interstitial
    public void displayInterstitial() {
    	// Does nothing if the ad has not finished loading, so a win never waits on the network.
    	if (interstitial.isLoaded()) {
	    	interstitial.show();
    	}
    }

    /**
     * Stops and releases the current player and clears the reference, so a second call does
     * nothing.
     */
    private void stopPlaying() {
    	if (mp != null) {
    		mp.stop();
    		mp.release();
    		mp = null;
    	}
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the last tap player, and closes the database unless a win has already closed
		// it.
		stopPlaying();
		if (db.isOpen()) db.close();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each session started here is paired with onEndSession in onStop.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

}
