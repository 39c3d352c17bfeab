/*
 * Shows the options screen, with buttons to open the rules, pick the app language and reset game
 * progress, plus a banner ad and Flurry session tracking. onCreate opens a writable connection to
 * the DBSquares database, and the button handlers share it. onDestroy closes it unless the
 * language path has already done so. Picking a language writes the locale into the resources and
 * into the application object, saves the code in the Pantallas row with difficulty 98, and
 * restarts this screen. Resetting progress goes through three confirmation dialogs before the four
 * difficulty rows and the application's in-memory levels are set back to 1.
 */
package crg.redapps.blocks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import crg.redapps.blocks.howto.HowToManager;
import crg.redapps.blocks.utils.SQLiteHelper;

import java.util.Locale;

public class Options extends Activity {
	/**
	 * allows to change the language of the application.
	 * 
	 */
	
	private static final int EASY_DB = 1;
	/**
	 * Difficulty keys in Pantallas, the same ones MyApplication uses when it seeds the rows at
	 * startup.
	 */
	private static final int NORM_DB = 2;
	private static final int DIFF_DB = 3;
	private static final int EXTR_DB = 4;
	private static final int LANGUAGE_DB = 98;
	private MyApplication app;
	private Button rules;
	private Button languageButton;
	private Button cleanData;
	/**
	 * Filled in by the OK handler, which maps the chosen code to a language tag.
	 */
	private String languageToLoad = "";		// to change the locale
	/**
	 * Code from 1 to 4 for the last list item tapped; -1 means nothing has been picked, and a
	 * dismissed dialog does not reset it.
	 */
	private int language = -1;
	/**
	 * Shared by the language and reset handlers; it is closed either by the language OK handler or
	 * in onDestroy.
	 */
	private SQLiteDatabase db = null;		// here we store stuff
	private AdView adView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// volume keys control the music stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// the fading effect
		this.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		
		// load view
		setContentView(R.layout.activity_options);
		
		// load global variables
		app = (MyApplication) getApplication();
		
		// set fonts
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/freude.otf");
				
		// connection with the sqlite
		SQLiteHelper rsdbh = new SQLiteHelper(this, "DBSquares", null, 1);
		db = rsdbh.getWritableDatabase();
		
		// recovery of ads
		adView = (AdView) this.findViewById(R.id.adViewOpciones);
		
		// recovery of the buttons
		rules = (Button) findViewById(R.id.buttonRules);
		languageButton = (Button) findViewById(R.id.buttonLanguage);
		cleanData = (Button) findViewById(R.id.buttonResetValores);
		
		// set the font of the buttons
		rules.setTypeface(tf);
		languageButton.setTypeface(tf);
		cleanData.setTypeface(tf);
		
		// assign the events to the buttons
		asignarEventos();

		// show ad
		AdRequest adRequest = new AdRequest.Builder().build();
		// Loads a banner ad built from a default request.
		adView.loadAd(adRequest);		
	}

	/*
	 * Assigns the events to the buttons
	 */
	private void asignarEventos() {
		rules.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// we open the rules activity
				Intent intent = new Intent(getApplicationContext(), HowToManager.class);
				// Clears any activities above an existing rules screen and finishes this one,
				// passing a boolean "options" extra set to true.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				Bundle b = new Bundle();
				b.putBoolean("options", true);
				intent.putExtras(b);

				startActivity(intent);
				finish();
			}
		});
		
		languageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectLanguage();
			}
		});
		
		cleanData.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cleanData();
			}
		});
	}

	/*
	 * Opens a dialog to select the language
	 */
	private void selectLanguage() {
		Dialog dialogLanguage = onCreateDialogLanguageChoice();
		dialogLanguage.show();
	}
	
	/*
	 * Creates the dialog to ask the player about the language
	 */
	private Dialog onCreateDialogLanguageChoice() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Ponemos el array con los nombres
		CharSequence[] array = {
				getResources().getString(R.string.eng), 
				getResources().getString(R.string.spa), 
				getResources().getString(R.string.fra), 
				getResources().getString(R.string.cat)
		};
		
		// The list order sets the codes: the item at index which is stored as which + 1, so the
		// third item (index 2) gives 3, which is later mapped to "fr". A checked index of -1 means
		// no item is preselected.
		builder.setTitle(getResources().getString(R.string.selectlanguageq))
		.setSingleChoiceItems(array, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				language = which + 1;
			}
		})
		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Pressing OK before tapping any item leaves language at -1, so the dialog just
				// closes with nothing changed.
				if(language != -1) {
					switch (language) {
						case 1: languageToLoad = "en"; break;
						case 2: languageToLoad = "es"; break;
						case 3: languageToLoad = "fr"; break;
						case 4: languageToLoad = "ca"; break;
					}
					
					// change the locale
					Locale locale = new Locale(languageToLoad); 
					// The locale goes to the default, to MyApplication so that its
					// onConfigurationChanged keeps it, and to the current resources.
					Locale.setDefault(locale);
					app.setLocale(locale);
					Configuration config = new Configuration(); 
					config.locale = locale; 
					getBaseContext().getResources().updateConfiguration(config, 
						getBaseContext().getResources().getDisplayMetrics());
					
					// store the chosen language
					ContentValues newDato = new ContentValues();
						
					newDato.put("difficulty", LANGUAGE_DB);
					newDato.put("level", language);
					// Updates the language row that MyApplication seeds at startup; if no such row
					// exists, no row is changed.
					db.update("Pantallas", newDato, "difficulty="+LANGUAGE_DB, null);
					
					// The screen finishes and is started again from its own intent, so its views
					// are rebuilt with strings in the new language. The database is closed here
					// because this instance ends.
					finish();
					db.close();
					
					startActivity(getIntent());
				}
			}
		});

		return builder.create();
	}
	
	/**
	 * Opens the first of three confirmation dialogs. Each yes opens the next, only the third calls
	 * cleanForReal, and any no closes without changes.
	 */
	private void cleanData() {
		Dialog dialogCleanData = onCreateDialogCleanDataChoice();
		dialogCleanData.show();
	}

	private Dialog onCreateDialogCleanDataChoice() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle(getResources().getString(R.string.borrardatos))
		.setMessage(getResources().getString(R.string.borrardatosq))
		.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				cleanDataSeguro();
			}
		})
		.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {}
		});

		return builder.create();
	}
	
	private void cleanDataSeguro() {
		Dialog dialogCleanData = onCreateDialogCleanDataSeguroChoice();
		dialogCleanData.show();
	}
	
	private Dialog onCreateDialogCleanDataSeguroChoice() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle(getResources().getString(R.string.borrardatos))
		.setMessage(getResources().getString(R.string.borrardatosqs))
		.setPositiveButton(getResources().getString(R.string.isaidyes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				cleanDataSeguroSeguro();
			}
		})
		.setNegativeButton(getResources().getString(R.string.ooopsno), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {}
		});

		return builder.create();
	}
	
	private void cleanDataSeguroSeguro() {
		Dialog dialogCleanData = onCreateDialogCleanDataSeguroSeguroChoice();
		dialogCleanData.show();
	}
	
	private Dialog onCreateDialogCleanDataSeguroSeguroChoice() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle(getResources().getString(R.string.borrardatos))
		.setMessage(getResources().getString(R.string.borrardatosqss))
		.setPositiveButton(getResources().getString(R.string.imsure), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				cleanForReal();
			}
		})
		.setNegativeButton(getResources().getString(R.string.oooopstwo), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {}
		});

		return builder.create();
	}
	
	/**
	 * Resets only the four difficulty rows, leaving the first-time and language rows as they are.
	 * The application's fields must be reset too, because MyApplication reads the levels only
	 * once, at startup.
	 */
	private void cleanForReal() {
		ContentValues nuevoLevel = new ContentValues();
		nuevoLevel.put("difficulty", EASY_DB);
		nuevoLevel.put("level", 1);
		db.update("Pantallas", nuevoLevel, "difficulty=" + EASY_DB, null);
		
		ContentValues nuevoLevel1 = new ContentValues();
		nuevoLevel1.put("difficulty", NORM_DB);
		nuevoLevel1.put("level", 1);
		db.update("Pantallas", nuevoLevel1, "difficulty=" + NORM_DB, null);

		ContentValues nuevoLevel2 = new ContentValues();
		nuevoLevel2.put("difficulty", DIFF_DB);
		nuevoLevel2.put("level", 1);
		db.update("Pantallas", nuevoLevel2, "difficulty=" + DIFF_DB, null);

		// the extreme levels are stored under difficulty 4
		ContentValues nuevoLevel3 = new ContentValues();
		nuevoLevel3.put("difficulty", EXTR_DB);
		nuevoLevel3.put("level", 1);
		db.update("Pantallas", nuevoLevel3, "difficulty=" + EXTR_DB, null);

		app.setLevelEasy(1);
		app.setLevelNormal(1);
		app.setLevelDifficult(1);
		app.setLevelExtreme(1);
		
		Toast.makeText(this, getResources().getString(R.string.borrardatosdone), Toast.LENGTH_SHORT).show();
	}
	
	@Override
    /**
     * Handles the back button
     */
	public void onBackPressed() {
		// we call the Menu flushing the top activities
		Intent intent = new Intent(getApplicationContext(), MenuInicio.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The language OK handler may already have closed db, so it is closed only if it is still
		// open.
		if (db.isOpen()) db.close();
	}
	
	/**
	 * Called when the activity is started. it's the way to use flurry
	 */
	@Override
	protected void onStart() {
	  super.onStart();
	  // Ties a Flurry session to the span between onStart and onStop, where onEndSession closes
	  // it.
	  FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	/**
	 * Called when the activity is stopped. it's the way to use flurry
	 */
	@Override
	protected void onStop()
	{
	  super.onStop();
	  FlurryAgent.onEndSession(this);
	}
}
