/*
 * Loads saved game progress and the chosen language when the app process starts, and keeps them in
 * memory for the activities. onCreate opens the DBSquares database, reads or seeds one Pantallas
 * row per difficulty key plus rows for the first-time flag and the language, seeds a Usuario row
 * if that table is empty, then closes the database. The stored language is then applied to the
 * app's resource configuration, and onConfigurationChanged reapplies that locale on later
 * configuration changes. The getters and setters work only on the in-memory copies and never write
 * to the database.
 */
package crg.redapps.blocks;

import android.app.Application;
import android.content.ContentValues;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import crg.redapps.blocks.utils.SQLiteHelper;

import java.util.Locale;

public class MyApplication extends Application {
	
	/**
	 * Used to store varius information about the application
	 */
	
	private static final int EASY_DB = 1;
	/**
	 * Keys stored in the difficulty column of Pantallas: 1 to 4 hold the level reached for each
	 * difficulty, while 99 and 98 reuse the same table to keep the first-time flag and the
	 * language code in the level column.
	 */
	private static final int NORM_DB = 2;
	private static final int DIFF_DB = 3;
	private static final int EXTR_DB = 4;
	private static final int FIRST_TIME_DB = 99;
	private static final int LANGUAGE_DB = 98;
	/**
	 * Locale forced onto the resources. It stays null until a language that differs from the
	 * device's is applied, here or through setLocale, and while it is null onConfigurationChanged
	 * changes nothing.
	 */
	private Locale locale = null;
	private SQLiteDatabase db = null;		// here we store stuff

	/**
	 * Language code from 1 to 4, mapped to en, es, fr and ca, and loaded from the row with
	 * difficulty 98.
	 */
	private int language = 1;				// stores the language
	private String languageToLoad = "en";	// to change the locale
	/**
	 * Highest level reached for each difficulty; each stays 1 when its row has just been seeded.
	 */
	private int levelEasy = 1;
	private int levelNormal = 1;
	private int levelDifficult = 1;
	private int levelExtreme = 1;
	/**
	 * Cleared only when the stored first-time row holds level 2.
	 */
	private boolean firstTime = true;
	
	public MyApplication() {}
	
	public int getLanguage() {
		return language;
	}

	public void setLanguage(int language) {
		this.language = language;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	/*
	 * Reset the configuration to keep the same locale
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// newConfig carries the system locale, so the stored locale is written over it and pushed
		// to the default and the resources to keep the chosen language.
		if (locale != null) {
			newConfig.locale = locale;
			Locale.setDefault(locale);
			getBaseContext().getResources().updateConfiguration(newConfig, getBaseContext().getResources().getDisplayMetrics());
		}
	}
	
	@Override
	/*
	 * Called as soon as the app is created so we do things here that we want always
	 */
	public void onCreate() {
		super.onCreate();
		
		SQLiteHelper rsdbh = new SQLiteHelper(this, "DBSquares", null, 1);		
		db = rsdbh.getWritableDatabase();
		
		// Each block below follows the same pattern: with no row for the key, it inserts one with
		// level 1 and keeps the field's default; otherwise it copies column index 1 of the first
		// row into the field.
		Cursor c = db.rawQuery("SELECT * FROM Pantallas WHERE difficulty = " + EASY_DB, null);

		if (!c.moveToFirst()) {
			ContentValues nuevoLevel = new ContentValues();
			nuevoLevel.put("difficulty", EASY_DB);
			nuevoLevel.put("level", 1);
			db.insert("Pantallas", null, nuevoLevel);
		} else {
			levelEasy = c.getInt(1);
		}
		
		c.close();
		
		c = db.rawQuery("SELECT * FROM Pantallas WHERE difficulty = " + NORM_DB, null);

		if (!c.moveToFirst()) {
			ContentValues nuevoLevel = new ContentValues();
			nuevoLevel.put("difficulty", NORM_DB);
			nuevoLevel.put("level", 1);
			db.insert("Pantallas", null, nuevoLevel);
		} else {
			levelNormal = c.getInt(1);
		}
		c.close();

		c = db.rawQuery("SELECT * FROM Pantallas WHERE difficulty = " + DIFF_DB, null);

		if (!c.moveToFirst()) {
			ContentValues nuevoLevel = new ContentValues();
			nuevoLevel.put("difficulty", DIFF_DB);
			nuevoLevel.put("level", 1);
			db.insert("Pantallas", null, nuevoLevel);
		} else {
			levelDifficult = c.getInt(1);
		}
		c.close();

		c = db.rawQuery("SELECT * FROM Pantallas WHERE difficulty = " + EXTR_DB, null);

		if (!c.moveToFirst()) {
			ContentValues nuevoLevel = new ContentValues();
			nuevoLevel.put("difficulty", EXTR_DB);
			nuevoLevel.put("level", 1);
			db.insert("Pantallas", null, nuevoLevel);
		} else {
			levelExtreme = c.getInt(1);
		}
		c.close();

		c = db.rawQuery("SELECT * FROM Pantallas WHERE difficulty = " + FIRST_TIME_DB, null);

		if (!c.moveToFirst()) {
			ContentValues nuevoLevel = new ContentValues();
			nuevoLevel.put("difficulty", FIRST_TIME_DB);
			nuevoLevel.put("level", 1);
			db.insert("Pantallas", null, nuevoLevel);
		} else {
			// A stored 2 clears the flag, while the seeded value 1 leaves firstTime true.
			if (c.getInt(1) == 2) {
				setFirstTime(false);
			}
		}
		c.close();

		c = db.rawQuery("SELECT * FROM Usuario", null);

		// Seeds a single Usuario row with sent set to 0 when the table is empty; nothing from that
		// row is read here.
		if (!c.moveToFirst()) {
			ContentValues nuevoLevel = new ContentValues();
			nuevoLevel.put("id", 1);
			nuevoLevel.put("mail", 1);
			nuevoLevel.put("name", 1);
			nuevoLevel.put("birthday", 1);
			nuevoLevel.put("city", 1);
			nuevoLevel.put("postcode", 1);
			nuevoLevel.put("sent", 0);
			db.insert("Usuario", null, nuevoLevel);
		}
		c.close();
		
		c = db.rawQuery("SELECT * FROM Pantallas WHERE difficulty = " + LANGUAGE_DB, null);

		if (!c.moveToFirst()) {
			ContentValues nuevoLevel = new ContentValues();
			nuevoLevel.put("difficulty", LANGUAGE_DB);
			nuevoLevel.put("level", 1);
			db.insert("Pantallas", null, nuevoLevel);
		} else {
			language = c.getInt(1);
		}
		c.close();
		
		// All values now live in the fields, so the connection is closed; Options opens its own.
		db.close();
		
		// change language
		Configuration config = getBaseContext().getResources().getConfiguration();
		// Codes outside 1 to 4 leave languageToLoad at its default "en".
		switch (language) {
			case 1: languageToLoad = "en"; break;
			case 2: languageToLoad = "es"; break;
			case 3: languageToLoad = "fr"; break;
			case 4: languageToLoad = "ca"; break;
		}
		// Switches only when the device language differs. For example, a stored 2 on an English
		// device sets the locale to "es", while a stored 1 on an English device changes nothing
		// and leaves locale null.
		if (!"".equals(languageToLoad) && !config.locale.getLanguage().equals(languageToLoad)) {
			this.locale = new Locale(languageToLoad);
			Locale.setDefault(this.locale);
			config.locale = this.locale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		}
	}

	public int getLevelEasy() {
		return levelEasy;
	}

	public void setLevelEasy(int levelEasy) {
		this.levelEasy = levelEasy;
	}

	public int getLevelNormal() {
		return levelNormal;
	}

	public void setLevelNormal(int levelNormal) {
		this.levelNormal = levelNormal;
	}

	public int getLevelDifficult() {
		return levelDifficult;
	}

	public void setLevelDifficult(int levelDifficult) {
		this.levelDifficult = levelDifficult;
	}

	public int getLevelExtreme() {
		return levelExtreme;
	}

	public void setLevelExtreme(int levelExtreme) {
		this.levelExtreme = levelExtreme;
	}

	public boolean isFirstTime() {
		return firstTime;
	}

	public void setFirstTime(boolean firstTime) {
		this.firstTime = firstTime;
	}
}
