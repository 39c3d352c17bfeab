/*
 * Runs one level of a 5x5 tile-toggling puzzle for the difficulty codes 3 and 4, which arrive with
 * the level number as intent extras. onCreate loads the layout and reads this difficulty's stored
 * progress from the Pantallas table. It then collects the 25 CellButton tiles, paints them from a
 * string-array resource through resetLayout, and wires one tap handler per tile. Each tap toggles
 * the tile's orthogonal neighbours. checkEndLevel then either records progress and opens a result
 * dialog, or spends one move and opens a retry dialog when none are left. The move counter, the
 * tile list and the database handle are shared by every handler, and the dialogs lead back to the
 * level list or on to the next level.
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

public class PantallaExtreme extends Activity{
	
	/**
	 * Last level number for each difficulty. Winning that level opens the congratulations dialog
	 * instead of the next-level dialog, and the next-level button uses it as its upper bound.
	 */
	private final int MAX_LEVEL_DIFF = 40;
	private final int MAX_LEVEL_EXTR = 40;
	/**
	 * Despite their names, these two are move budgets rather than levels: 5 taps for difficulty 3
	 * and 6 for difficulty 4. resetLayout restores them at the start of every attempt.
	 */
	private final int MAX_LEVEL_MOVES = 5;
	private final int MAX_LEVEL_MOVES_EXTR = 6;
	private AdView adView = null;
	/**
	 * Difficulty codes as they arrive in the intent. Any value other than DIFF gets the extreme
	 * layout and colours, but resetLayout only loads extreme boards when the value is exactly
	 * EXTR.
	 */
	private static final int DIFF  = 3;
	private static final int EXTR  = 4;
	private int lastLevel;
	MediaPlayer mp;
	private SQLiteDatabase db = null;
	/**
	 * Set true by resetLayout and cleared by the first tap of each attempt.
	 */
	private boolean starting = true;
	private  int difficulty;
	Typeface tf = null;
	/**
	 * Taps left in the current attempt. Only a tap that leaves the board unfinished decrements it.
	 */
	int moves;
	private InterstitialAd interstitial;
	private MyApplication app;
	
	// DATA BASE
	SQLiteHelper rsdbh = null;

	TextView movimientos;
	TextView movimientosTitle;
	TextView title;
	Button reset;
	int level;
	/**
	 * Read once in onCreate from column index 1 of this difficulty's Pantallas row. A win on level
	 * L writes L + 1 to the table only when L + 1 is greater than this value.
	 */
	int maxLevel;
	
	/**
	 * The 25 tiles in row-major order, filled once by addImageButtons. Every handler and
	 * resetLayout address tiles by their index in this list.
	 */
	ArrayList<CellButton> imageButtons = new ArrayList<CellButton>();
	
/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC); //Siempre controla el volumen de música
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        
        Intent i = this.getIntent();
		Bundle datos = i.getExtras();
		// The same launch intent is read again below for the level. A missing int extra yields 0,
		// which falls through to the extreme layout and to the fallback board in resetLayout.
		difficulty =  datos.getInt("difficulty");      
        tf = Typeface.createFromAsset(getAssets(), "fonts/freude.otf");
        if(difficulty == DIFF)
        	setContentView(R.layout.activity_pantalla_dificil);
        else
        	setContentView(R.layout.activity_pantalla_extreme);
        
        this.app = (MyApplication)getApplication();
        
        adView = (AdView) this.findViewById(R.id.adViewJuego);
        interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("YOUR_AD_UNIT_ID");
        
		// This player is not started here. It exists so that the first tap's stopPlaying has an
		// instance to stop and release.
		mp = MediaPlayer.create(this, R.raw.step15);
		
        
        // PARAMETROS DE LA PANTALLA
        
		Intent intent = this.getIntent();
		Bundle extras = intent.getExtras();
		level =  extras.getInt("level");
		
        // lastLevel and moves are set from the difficulty before resetLayout runs, so the first
        // board shows the right move count.
        if(difficulty == DIFF){
        	this.lastLevel = this.MAX_LEVEL_DIFF;
        	this.moves = this.MAX_LEVEL_MOVES;
        }else{
       	 	this.lastLevel = this.MAX_LEVEL_EXTR;
    	 	this.moves = this.MAX_LEVEL_MOVES_EXTR;
        }

        
        rsdbh = new SQLiteHelper(this, "DBSquares", null, 1);
        db = rsdbh.getWritableDatabase();
        // Expects a row for this difficulty to exist. On an empty result moveToFirst leaves the
        // cursor unpositioned, and getInt would then throw.
        Cursor c = db.rawQuery("SELECT * FROM Pantallas WHERE difficulty = " + difficulty, null);
        c.moveToFirst();
        // Column index 1 is taken as the highest level reached for this difficulty.
        maxLevel = c.getInt(1);
        c.close();
        
        reset = (Button) this.findViewById(R.id.buttonResetExtreme);
        title = (TextView) this.findViewById(R.id.titlePantallaExtreme);
        movimientos = (TextView) this.findViewById(R.id.movimientosExtreme);  
        movimientosTitle= (TextView) this.findViewById(R.id.movesTitleExtreme);
        movimientos.setText(String.valueOf(moves));
        
        // Fonts
        this.reset.setTypeface(this.tf);
        this.title.setTypeface(tf);
        this.movimientos.setTypeface(tf);
        this.movimientosTitle.setTypeface(tf);
        
        // This call must stay after movimientos is looked up, because addImageButtons ends in
        // resetLayout, and resetLayout writes the move count into that view.
        addImageButtons();

        // The difficulty picks the title colour and the handler set, and the two handler sets
        // differ only in the colour an unpushed tile takes.
        if(difficulty == DIFF){
			title.setText(getResources().getString(R.string.level) + " " + level + " " + getResources().getString(R.string.dificil));
			title.setTextColor(Color.parseColor("#F8B500"));
			asignarEventosDificil();
        }else{
			title.setText(getResources().getString(R.string.level) + " " + level + " " + getResources().getString(R.string.extremo));
			title.setTextColor(Color.parseColor("#EC6A05"));
			asignarEventos();
        }
		//Admob
      	AdRequest adRequest = new AdRequest.Builder().build();
      	adView.loadAd(adRequest);
      	interstitial.loadAd(adRequest);
    }
    
    /**
     * Binds reset and tile taps for difficulty DIFF. Each tile listener captures its own index and
     * applies the neighbour-toggle rule, then hands control to checkEndLevel.
     */
    private void asignarEventosDificil(){
    	
    	// Reset button
    	reset.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				resetLayout();
			}
		});
    	
    	for( int i = 0; i < imageButtons.size(); i++ ){

			// The index is copied into a final local so that each anonymous listener keeps its own
			// tile index rather than the changing loop variable.
			final int pos = i;					
    		
			imageButtons.get(i).setOnClickListener( new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// The previous sound is stopped and released before a new player is created,
					// so at most one MediaPlayer is held no matter how fast the player taps.
					PantallaExtreme.this.stopPlaying();
					mp = MediaPlayer.create(PantallaExtreme.this, R.raw.step15);
					mp.start();

					if(starting){
						starting = false;
					}

					
					// BOTON DE ARRIBA
					if(pos + 5 < imageButtons.size() ){
						// Vertical neighbours are five indices apart in the row-major list. The
						// bounds check skips the missing neighbour on an edge row: for pos 22, pos
						// + 5 = 27 is past index 24, so nothing is toggled.
						if(imageButtons.get(pos+5).isPushed()){
							// A pushed (white) tile goes back to the difficulty colour and an
							// unpushed tile turns white. The tapped tile itself is never changed.
							imageButtons.get(pos+5).setBackgroundColor(Color.parseColor("#F8B500"));
							imageButtons.get(pos+5).setPushed(false);
						}else{
							imageButtons.get(pos+5).setBackgroundColor(Color.parseColor("#ffffff"));
							imageButtons.get(pos+5).setPushed(true);
						}
					}
					
					// BOTON DE ABAJO
					if(pos - 5 >= 0 ){
						if(imageButtons.get(pos-5).isPushed()){
							imageButtons.get(pos-5).setBackgroundColor(Color.parseColor("#F8B500"));
							imageButtons.get(pos-5).setPushed(false);
						}else{
							imageButtons.get(pos-5).setBackgroundColor(Color.parseColor("#ffffff"));
							imageButtons.get(pos-5).setPushed(true);
						}
					}
					
					// BOTON DE LA DERECHA
					if( ( pos + 1 < imageButtons.size() ) && ( ( pos + 1 ) % 5 != 0 ) ){
						if(imageButtons.get(pos+1).isPushed()){
							imageButtons.get(pos+1).setBackgroundColor(Color.parseColor("#F8B500"));
							imageButtons.get(pos+1).setPushed(false);
						}else{
							imageButtons.get(pos+1).setBackgroundColor(Color.parseColor("#ffffff"));
							imageButtons.get(pos+1).setPushed(true);
						}
					}					
					
					// BOTON DE LA IZQUIERDA
					if( ( pos - 1 >= 0 ) && ( pos % 5  != 0  ) ){
						if(imageButtons.get(pos-1).isPushed()){
							imageButtons.get(pos-1).setBackgroundColor(Color.parseColor("#F8B500"));
							imageButtons.get(pos-1).setPushed(false);
						}else{
							imageButtons.get(pos-1).setBackgroundColor(Color.parseColor("#ffffff"));
							imageButtons.get(pos-1).setPushed(true);
						}
					}
					
					// The end check runs after all four toggles, so a win is judged on the board
					// as the tap left it.
					checkEndLevel();
					
				}
			});
		}
    
    }
    
    /**
     * Same handlers as asignarEventosDificil, differing only in the colour a tile takes when it
     * becomes unpushed. Any change to the toggle rule has to be made in both methods.
     */
    private void asignarEventos(){
		
		// Reset button
	 	reset.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resetLayout();
			}
		});
	 	
		
		for( int i = 0; i < imageButtons.size(); i++ ){

			final int pos = i;				
			
			
				imageButtons.get(i).setOnClickListener( new OnClickListener() {

					@Override
					public void onClick(View v) {
						PantallaExtreme.this.stopPlaying();
						mp = MediaPlayer.create(PantallaExtreme.this, R.raw.step15);
						mp.start();

						if(starting){
							starting = false;
						}

						
						// BOTON DE ARRIBA
						if(pos + 5 < imageButtons.size() ){
							if(imageButtons.get(pos+5).isPushed()){
								imageButtons.get(pos+5).setBackgroundColor(Color.parseColor("#EC6A05"));
								imageButtons.get(pos+5).setPushed(false);
							}else{
								imageButtons.get(pos+5).setBackgroundColor(Color.parseColor("#ffffff"));
								imageButtons.get(pos+5).setPushed(true);
							}
						}
						
						// BOTON DE ABAJO
						if(pos - 5 >= 0 ){
							if(imageButtons.get(pos-5).isPushed()){
								imageButtons.get(pos-5).setBackgroundColor(Color.parseColor("#EC6A05"));
								imageButtons.get(pos-5).setPushed(false);
							}else{
								imageButtons.get(pos-5).setBackgroundColor(Color.parseColor("#ffffff"));
								imageButtons.get(pos-5).setPushed(true);
							}
						}
						
						// BOTON DE LA DERECHA
						if( ( pos + 1 < imageButtons.size() ) && ( ( pos + 1 ) % 5 != 0 ) ){
							if(imageButtons.get(pos+1).isPushed()){
								imageButtons.get(pos+1).setBackgroundColor(Color.parseColor("#EC6A05"));
								imageButtons.get(pos+1).setPushed(false);
							}else{
								imageButtons.get(pos+1).setBackgroundColor(Color.parseColor("#ffffff"));
								imageButtons.get(pos+1).setPushed(true);
							}
						}					
						
						// BOTON DE LA IZQUIERDA
						if( ( pos - 1 >= 0 ) && ( pos % 5  != 0  ) ){
							if(imageButtons.get(pos-1).isPushed()){
								imageButtons.get(pos-1).setBackgroundColor(Color.parseColor("#EC6A05"));
								imageButtons.get(pos-1).setPushed(false);
							}else{
								imageButtons.get(pos-1).setBackgroundColor(Color.parseColor("#ffffff"));
								imageButtons.get(pos-1).setPushed(true);
							}
						}
						
						checkEndLevel();
						
					}
				});
			
		}
		
		
		
	}
    
    /**
     * Decides the outcome of a tap. When the board is complete it records progress, may show an ad
     * and opens the final or next-level dialog. Otherwise it spends a move through
     * checkEndMovements.
     */
    private void checkEndLevel(){
		boolean fin = true;
		// The board counts as solved when every tile is pushed, that is, shown white. The scan
		// stops at the first unpushed tile.
		for(int i = 0; i < imageButtons.size(); i++){
			if(imageButtons.get(i).isPushed() == false){
				fin = false;
				break;
			}
		}
		
		if(fin){
			// The handle is closed at the end of every win. A later win in the same activity,
			// after Back or Again, reopens it here.
			if(!db.isOpen())
	        	db = rsdbh.getWritableDatabase();
			// The interstitial is shown only after wins on levels 5, 15, 25 and 35, and only if it
			// has finished loading.
			if(level == 5 || level == 15 || level == 25 || level == 35)			
				displayInterstitial();
			
			// Example: with maxLevel 7, winning level 7 stores 8, while winning level 3 gives 4,
			// which is not greater than 7, so nothing is written.
			if(level + 1 > maxLevel){
				ContentValues newLevel = new ContentValues();
				int newLevelposition = level + 1;
				newLevel.put("difficulty", difficulty);
				newLevel.put("level", newLevelposition);
	      		// Updates every Pantallas row whose difficulty matches, then copies the new value
	      		// into the application object so other screens can read it without a query.
	      		db.update("Pantallas", newLevel, "difficulty=" + difficulty, null);
	      		if(difficulty ==DIFF)
	      			this.app.setLevelDifficult(newLevelposition);
	      		else
	      			this.app.setLevelExtreme(newLevelposition);
			}
			
			if(db.isOpen())
				db.close();
			
			// Winning the last level opens congrat; any other level opens the replay/next dialog.
			if(level == lastLevel){
				congrat();
			}else{
				deseaReanudar();
			}
		}else{
			// An unfinished board costs one move, whether or not the tap got it closer to solved.
			checkEndMovements();
		}
    }
    
    /**
     * Spends one move after a tap that left the board unfinished. At zero the retry dialog opens.
     * The label still shows 0 because the text update runs after the dialog call, and only the
     * dialog's handlers restore the board.
     */
    private void checkEndMovements(){
		moves -= 1;
		if(moves == 0){
			deseaIntentarDeNuevo();
		}
		movimientos.setText(String.valueOf(moves));
	}
    
    /**
     * Retry dialog shown when moves run out. Its only exits are tapping the text or pressing Back,
     * and both rebuild the board through resetLayout before dismissing.
     */
    private void deseaIntentarDeNuevo(){

    	final Dialog dialog = new Dialog(PantallaExtreme.this);
		 dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 // Outside touches are ignored so the player cannot return to a board with zero moves
		 // left.
		 dialog.setCanceledOnTouchOutside(false);
		 dialog.setContentView(R.layout.try_again_dialog);
		 TextView tryAgain = (TextView) dialog.findViewById(R.id.tryAgainText); 
		 tryAgain.setTypeface(tf);
		 
		if(difficulty == DIFF)
			 tryAgain.setTextColor(Color.parseColor("#F8B500"));
		else
			tryAgain.setTextColor(Color.parseColor("#EC6A05"));
			
			 
		tryAgain.setOnClickListener(new OnClickListener() {
						
			@Override
			public void onClick(View v) {
				resetLayout();
				dialog.dismiss();
			}
		});
		
		// Returning true consumes every key while the dialog is shown. Only Back acts, and it
		// resets the board just like tapping the text.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					resetLayout();
					dialog.dismiss();
				}
				return true;
			}	
		});	

		dialog.show();
		
    }
    
    /**
     * Dialog after a non-final win, offering Again, Close, Share and Next. Back and Again both
     * rebuild the current level's board.
     */
    private void deseaReanudar(){             
    	    	
    	final Dialog dialog = new Dialog(PantallaExtreme.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.play_again_dialog);
		dialog.setCanceledOnTouchOutside(false);
		// Every key is consumed. Back dismisses the dialog and resets the board, so the same level
		// can be played again.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					resetLayout();
				}
				return true;
			}	
		});
		
		TextView titleAgain = (TextView) dialog.findViewById(R.id.textDialog);
		titleAgain.setTypeface(this.tf);
		
		Button againButton = (Button) dialog.findViewById(R.id.buttonAgain);
		againButton.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				resetLayout();
			}
		});
		// Close returns to the level list for this difficulty and finishes this activity.
		// CLEAR_TOP brings back an existing level-list instance instead of stacking a new one.
		Button closeButton = (Button) dialog.findViewById(R.id.buttonClose);
		closeButton.setOnClickListener(new OnClickListener() {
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
		
		// Share builds a plain-text message naming the level number and difficulty, and lets the
		// system chooser pick the target app. The dialog stays open.
		Button share = (Button) dialog.findViewById(R.id.buttonFacebook);
		share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				if(difficulty == DIFF)
					shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.share1) + " " + level + " " + getResources().getString(R.string.share2) +  " " + 
							getResources().getString(R.string.dificil) + " "  + getResources().getString(R.string.share3));	        
				else
					shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.share1) + " " + level + " " + getResources().getString(R.string.share2) +  " " + 
					getResources().getString(R.string.extremo) + " " + getResources().getString(R.string.share3));	        
				
				startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.compartir)));
			}
		});
		
		// Next goes to the level list when level is at or past lastLevel. Otherwise it starts a
		// new instance of this activity at level + 1 with the same difficulty.
		Button nextButton = (Button) dialog.findViewById(R.id.buttonNext);
		nextButton.setOnClickListener(new OnClickListener() {
			@Override
        	public void onClick(View v) {
				dialog.dismiss();
				//DIALOGO PERMITIENDO JUGAR, OPCION A JUGAR O VOLVER A MENU PRINCIPAL
        		if(level >= lastLevel){
	            	// Entramos en la pantalla de modos
	        		Intent intent = new Intent(getApplicationContext(), LevelsScreen.class);
					
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Bundle b = new Bundle();
					b.putInt("difficulty", difficulty); 
					intent.putExtras(b);
					
					startActivity(intent);
					finish();
	            }else{
	            	// Entramos en la pantalla del juego
	        	 	Intent intent = new Intent(getApplicationContext(), PantallaExtreme.class);    	 	
					
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Bundle b = new Bundle();					
					b.putInt("level", level + 1); //Nivel que iremos
					b.putInt("difficulty", difficulty);
					intent.putExtras(b);
					
					// This instance finishes before the next one is started, so only one game
					// screen remains in the back stack.
					finish();
			    	startActivity(intent);
	            }	  
        	}
		});
		dialog.show();
    	// The rating dialog opens on top of this dialog only for level 30 at difficulty DIFF. It
    	// also needs the application's stored progress to read 31, which holds right after
    	// checkEndLevel raised it from 30 or when it already stood at 31.
    	if(level == 30 && difficulty == DIFF && this.app.getLevelDifficult() == 31)
    		rateGame();
    }
    
	/**
	 * Insertion order defines the grid: a1..a5 take indices 0-4, b1..b5 take 5-9, and so on up to
	 * e5 at 24. The neighbour arithmetic and the order of the level arrays both rely on this, so
	 * the sequence must not be reordered.
	 */
	private void addImageButtons(){
    	
   	 	CellButton boton = (CellButton) findViewById(R.id.a1);
    	imageButtons.add(boton);
    	CellButton boton1 = (CellButton) findViewById(R.id.a2);
    	imageButtons.add(boton1);
    	CellButton boton2 = (CellButton) findViewById(R.id.a3);
    	imageButtons.add(boton2);
    	CellButton boton3 = (CellButton) findViewById(R.id.a4);
    	imageButtons.add(boton3);
    	CellButton boton4 = (CellButton) findViewById(R.id.a5);
    	imageButtons.add(boton4);
    	CellButton boton5 = (CellButton) findViewById(R.id.b1);
    	imageButtons.add(boton5);
    	CellButton boton6 = (CellButton) findViewById(R.id.b2);
    	imageButtons.add(boton6);
    	CellButton boton7 = (CellButton) findViewById(R.id.b3);
    	imageButtons.add(boton7);
    	CellButton boton8 = (CellButton) findViewById(R.id.b4);
    	imageButtons.add(boton8);
    	CellButton boton9 = (CellButton) findViewById(R.id.b5);
    	imageButtons.add(boton9);
    	CellButton boton10 = (CellButton) findViewById(R.id.c1);
    	imageButtons.add(boton10);
    	CellButton boton11 = (CellButton) findViewById(R.id.c2);
    	imageButtons.add(boton11);
    	CellButton boton12 = (CellButton) findViewById(R.id.c3);
    	imageButtons.add(boton12);
    	CellButton boton13 = (CellButton) findViewById(R.id.c4);
    	imageButtons.add(boton13);
    	CellButton boton14 = (CellButton) findViewById(R.id.c5);
    	imageButtons.add(boton14);
    	CellButton boton15 = (CellButton) findViewById(R.id.d1);
    	imageButtons.add(boton15);
    	CellButton boton16 = (CellButton) findViewById(R.id.d2);
    	imageButtons.add(boton16);
    	CellButton boton17 = (CellButton) findViewById(R.id.d3);
    	imageButtons.add(boton17);
    	CellButton boton18 = (CellButton) findViewById(R.id.d4);
    	imageButtons.add(boton18);
    	CellButton boton19 = (CellButton) findViewById(R.id.d5);
    	imageButtons.add(boton19);
    	CellButton boton20 = (CellButton) findViewById(R.id.e1);
    	imageButtons.add(boton20);
    	CellButton boton21 = (CellButton) findViewById(R.id.e2);
    	imageButtons.add(boton21);
    	CellButton boton22 = (CellButton) findViewById(R.id.e3);
    	imageButtons.add(boton22);
    	CellButton boton23 = (CellButton) findViewById(R.id.e4);
    	imageButtons.add(boton23);
    	CellButton boton24 = (CellButton) findViewById(R.id.e5);
    	imageButtons.add(boton24);
    	
    	// Inicializamos la pantalla
    	resetLayout();
    }
	    

		
	/**
	 * Loads the starting board for the current difficulty and level, paints every tile it covers,
	 * and restores the move budget. It serves both the first draw and every retry.
	 */
	private void resetLayout(){
		
		String[] levelBlocks;
		
		// Levels 1-40 map to their own array for each difficulty. Other values fall back to
		// dificil100 for difficulty DIFF and to extreme1 for EXTR.
		switch(difficulty){
			case DIFF:
				switch(level){
					case 1:
						levelBlocks = getResources().getStringArray(R.array.dificil1);
						break;
					case 2:
						levelBlocks = getResources().getStringArray(R.array.dificil2);
						break;
					case 3:
						levelBlocks = getResources().getStringArray(R.array.dificil3);
						break;
					case 4:
						levelBlocks = getResources().getStringArray(R.array.dificil4);
						break;
					case 5:
						levelBlocks = getResources().getStringArray(R.array.dificil5);
						break;
					case 6:
						levelBlocks = getResources().getStringArray(R.array.dificil6);
						break;
					case 7:
						levelBlocks = getResources().getStringArray(R.array.dificil7);
						break;
					case 8:
						levelBlocks = getResources().getStringArray(R.array.dificil8);
						break;
					case 9:
						levelBlocks = getResources().getStringArray(R.array.dificil9);
						break;
					case 10:
						levelBlocks = getResources().getStringArray(R.array.dificil10);
						break;
					case 11:
						levelBlocks = getResources().getStringArray(R.array.dificil11);
						break;
					case 12:
						levelBlocks = getResources().getStringArray(R.array.dificil12);
						break;
					case 13:
						levelBlocks = getResources().getStringArray(R.array.dificil13);
						break;
					case 14:
						levelBlocks = getResources().getStringArray(R.array.dificil14);
						break;
					case 15:
						levelBlocks = getResources().getStringArray(R.array.dificil15);
						break;
					case 16:
						levelBlocks = getResources().getStringArray(R.array.dificil16);
						break;
					case 17:
						levelBlocks = getResources().getStringArray(R.array.dificil17);
						break;
					case 18:
						levelBlocks = getResources().getStringArray(R.array.dificil18);
						break;
					case 19:
						levelBlocks = getResources().getStringArray(R.array.dificil19);
						break;
					case 20:
						levelBlocks = getResources().getStringArray(R.array.dificil20);
						break;
					case 21:
						levelBlocks = getResources().getStringArray(R.array.dificil21);
						break;
					case 22:
						levelBlocks = getResources().getStringArray(R.array.dificil22);
						break;
					case 23:
						levelBlocks = getResources().getStringArray(R.array.dificil23);
						break;
					case 24:
						levelBlocks = getResources().getStringArray(R.array.dificil24);
						break;
					case 25:
						levelBlocks = getResources().getStringArray(R.array.dificil25);
						break;
					case 26:
						levelBlocks = getResources().getStringArray(R.array.dificil26);
						break;
					case 27:
						levelBlocks = getResources().getStringArray(R.array.dificil27);
						break;
					case 28:
						levelBlocks = getResources().getStringArray(R.array.dificil28);
						break;
					case 29:
						levelBlocks = getResources().getStringArray(R.array.dificil29);
						break;
					case 30:
						levelBlocks = getResources().getStringArray(R.array.dificil30);
						break;
					case 31:
						levelBlocks = getResources().getStringArray(R.array.dificil31);
						break;
					case 32:
						levelBlocks = getResources().getStringArray(R.array.dificil32);
						break;
					case 33:
						levelBlocks = getResources().getStringArray(R.array.dificil33);
						break;
					case 34:
						levelBlocks = getResources().getStringArray(R.array.dificil34);
						break;
					case 35:
						levelBlocks = getResources().getStringArray(R.array.dificil35);
						break;
					case 36:
						levelBlocks = getResources().getStringArray(R.array.dificil36);
						break;
					case 37:
						levelBlocks = getResources().getStringArray(R.array.dificil37);
						break;
					case 38:
						levelBlocks = getResources().getStringArray(R.array.dificil38);
						break;
					case 39:
						levelBlocks = getResources().getStringArray(R.array.dificil39);
						break;
					case 40:
						levelBlocks = getResources().getStringArray(R.array.dificil40);
						break;
					default:
						levelBlocks = getResources().getStringArray(R.array.dificil100);
				}
				break;	
			case EXTR:
				switch(level){
					case 1:
						levelBlocks = getResources().getStringArray(R.array.extreme1);
						break;
					case 2:
						levelBlocks = getResources().getStringArray(R.array.extreme2);
						break;
					case 3:
						levelBlocks = getResources().getStringArray(R.array.extreme3);
						break;
					case 4:
						levelBlocks = getResources().getStringArray(R.array.extreme4);
						break;
					case 5:
						levelBlocks = getResources().getStringArray(R.array.extreme5);
						break;
					case 6:
						levelBlocks = getResources().getStringArray(R.array.extreme6);
						break;
					case 7:
						levelBlocks = getResources().getStringArray(R.array.extreme7);
						break;
					case 8:
						levelBlocks = getResources().getStringArray(R.array.extreme8);
						break;
					case 9:
						levelBlocks = getResources().getStringArray(R.array.extreme9);
						break;
					case 10:
						levelBlocks = getResources().getStringArray(R.array.extreme10);
						break;
					case 11:
						levelBlocks = getResources().getStringArray(R.array.extreme11);
						break;
					case 12:
						levelBlocks = getResources().getStringArray(R.array.extreme12);
						break;
					case 13:
						levelBlocks = getResources().getStringArray(R.array.extreme13);
						break;
					case 14:
						levelBlocks = getResources().getStringArray(R.array.extreme14);
						break;
					case 15:
						levelBlocks = getResources().getStringArray(R.array.extreme15);
						break;
					case 16:
						levelBlocks = getResources().getStringArray(R.array.extreme16);
						break;
					case 17:
						levelBlocks = getResources().getStringArray(R.array.extreme17);
						break;
					case 18:
						levelBlocks = getResources().getStringArray(R.array.extreme18);
						break;
					case 19:
						levelBlocks = getResources().getStringArray(R.array.extreme19);
						break;
					case 20:
						levelBlocks = getResources().getStringArray(R.array.extreme20);
						break;
					case 21:
						levelBlocks = getResources().getStringArray(R.array.extreme21);
						break;
					case 22:
						levelBlocks = getResources().getStringArray(R.array.extreme22);
						break;
					case 23:
						levelBlocks = getResources().getStringArray(R.array.extreme23);
						break;
					case 24:
						levelBlocks = getResources().getStringArray(R.array.extreme24);
						break;
					case 25:
						levelBlocks = getResources().getStringArray(R.array.extreme25);
						break;
					case 26:
						levelBlocks = getResources().getStringArray(R.array.extreme26);
						break;
					case 27:
						levelBlocks = getResources().getStringArray(R.array.extreme27);
						break;
					case 28:
						levelBlocks = getResources().getStringArray(R.array.extreme28);
						break;
					case 29:
						levelBlocks = getResources().getStringArray(R.array.extreme29);
						break;
					case 30:
						levelBlocks = getResources().getStringArray(R.array.extreme30);
						break;
					case 31:
						levelBlocks = getResources().getStringArray(R.array.extreme31);
						break;
					case 32:
						levelBlocks = getResources().getStringArray(R.array.extreme32);
						break;
					case 33:
						levelBlocks = getResources().getStringArray(R.array.extreme33);
						break;
					case 34:
						levelBlocks = getResources().getStringArray(R.array.extreme34);
						break;
					case 35:
						levelBlocks = getResources().getStringArray(R.array.extreme35);
						break;
					case 36:
						levelBlocks = getResources().getStringArray(R.array.extreme36);
						break;
					case 37:
						levelBlocks = getResources().getStringArray(R.array.extreme37);
						break;
					case 38:
						levelBlocks = getResources().getStringArray(R.array.extreme38);
						break;
					case 39:
						levelBlocks = getResources().getStringArray(R.array.extreme39);
						break;
					case 40:
						levelBlocks = getResources().getStringArray(R.array.extreme40);
						break;
					default:
						levelBlocks = getResources().getStringArray(R.array.extreme1);
				}
				break;	
				// A difficulty that is neither DIFF nor EXTR also gets dificil100, although the
				// tiles are painted in the extreme colour below.
				default:
					levelBlocks = getResources().getStringArray(R.array.dificil100);
			
		}
		
		
		// Each array element maps by index to a tile: "w" starts the tile pushed and white, and
		// any other value starts it unpushed in the accent colour. An array longer than 25 would
		// index past the tile list, and a shorter one leaves the remaining tiles as they were.
		if(difficulty == DIFF){
			for(int i = 0; i < levelBlocks.length; i++){				
				if("w".equals(levelBlocks[i])){
					imageButtons.get(i).setPushed(true);
					imageButtons.get(i).setBackgroundColor(Color.parseColor("#ffffff"));					
				}else{
					imageButtons.get(i).setPushed(false);
					imageButtons.get(i).setBackgroundColor(Color.parseColor("#F8B500"));					
				}
				
			}
		}
		else{
			for(int i = 0; i < levelBlocks.length; i++){				
				if("w".equals(levelBlocks[i])){
					imageButtons.get(i).setPushed(true);
					imageButtons.get(i).setBackgroundColor(Color.parseColor("#ffffff"));					
				}else{
					imageButtons.get(i).setPushed(false);
					imageButtons.get(i).setBackgroundColor(Color.parseColor("#EC6A05"));					
				}
				
			}
		}
					
		// The move budget is restored here, so each Again, retry or Back from a dialog starts with
		// the full 5 or 6 moves.
		starting = true;
		if(difficulty == DIFF)
			moves = this.MAX_LEVEL_MOVES;
		else
			moves = this.MAX_LEVEL_MOVES_EXTR;
		movimientos.setText(String.valueOf(moves));
    }
	
	/**
	 * Final dialog after winning the last level. Tapping the text or Close goes to the level list,
	 * and Share opens the system chooser.
	 */
	private void congrat(){
       	final Dialog dialog = new Dialog(PantallaExtreme.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.congrat_dialog);
		TextView congrat = (TextView) dialog.findViewById(R.id.congratText); 
		if(difficulty == DIFF){
			congrat.setText(getResources().getString(R.string.congratdiff));
			congrat.setTextColor(Color.parseColor("#F8B500"));
		}else{
			congrat.setText(getResources().getString(R.string.congratextr));
			congrat.setTextColor(Color.parseColor("#EC6A05"));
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
		
		// Back here stays on this screen and rebuilds the final level's starting board instead of
		// leaving.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					resetLayout();
					dialog.dismiss();
				}
				return true;
			}	
		});	
		Button go = (Button)dialog.findViewById(R.id.buttonNextCongrat);
		Button close = (Button)dialog.findViewById(R.id.buttonCloseCongrat);
		
		// Despite its name, this button shares the result text through the system chooser, like
		// the share button in deseaReanudar.
		go.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				if(difficulty == DIFF)
					shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.share1) + " " + level + " " + getResources().getString(R.string.share2) +  " " + 
							getResources().getString(R.string.dificil) + " "  + getResources().getString(R.string.share3));	        
				else
					shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.share1) + " " + level + " " + getResources().getString(R.string.share2) +  " " + 
					getResources().getString(R.string.extremo) + " " + getResources().getString(R.string.share3));	        
				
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
	 * Dialog shown once from deseaReanudar at a milestone. Its go button shares the result text,
	 * and Close or Back only dismiss it, leaving the next-level dialog underneath.
	 */
	private void rateGame(){
    	final Dialog dialog = new Dialog(PantallaExtreme.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.gotit_dialog);
		TextView rate = (TextView) dialog.findViewById(R.id.textDialogRate); 
		if (difficulty == 1) {
			rate.setText(this.getResources().getString(R.string.normgotit));
		}
		else if (difficulty == 2) {
			rate.setText(this.getResources().getString(R.string.diffgotit));
		} 
		else if (difficulty == DIFF) {
			rate.setText(this.getResources().getString(R.string.extrgotit));
		}
		rate.setTypeface(this.tf);
		
		Button go = (Button)dialog.findViewById(R.id.buttonNextRate);
		Button close = (Button)dialog.findViewById(R.id.buttonCloseRate);
		
		// Builds the same plain-text share message as the other dialogs, keyed on whether the
		// difficulty is DIFF.
		go.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				if(difficulty == DIFF)
					shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.share1) + " " + level + " " + getResources().getString(R.string.share2) +  " " + 
							getResources().getString(R.string.dificil) + " "  + getResources().getString(R.string.share3));	        
				else
					shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.share1) + " " + level + " " + getResources().getString(R.string.share2) +  " " + 
					getResources().getString(R.string.extremo) + " " + getResources().getString(R.string.share3));	        
				
				startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.compartir)));
			}
		});
		
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		// Every key is consumed so that Back closes only this dialog and not the activity.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
				}
				return true;
			}	
		});	
		
		dialog.show();
    }
    
    /**
     * Back from the board returns to this difficulty's level list and finishes the activity,
     * discarding the attempt in progress.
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
        
    /**
     * Safe to call repeatedly: after release the field is nulled, and a second call does nothing.
     */
    private void stopPlaying() {
        if (mp != null) {
            mp.stop();
            mp.release();
            mp = null;
        }
    }
    
    /**
     * Does nothing if the ad has not finished loading, so a win is never delayed waiting for an
     * ad.
     */
    public void displayInterstitial() {
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	/**
	 * Releases the tap sound. The database may already have been closed by a win, hence the isOpen
	 * check.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopPlaying();
		if(db.isOpen())
			db.close();
	}

	/**
	 * An analytics session is opened here and closed in onStop, so it spans the time the screen is
	 * visible.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

}
