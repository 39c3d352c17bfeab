/*
 * Checks the options screen. Rules opens the tutorial marked as coming from options, and back
 * returns to the start screen. The language dialog stores its choice in the Pantallas row with
 * difficulty 98, restarts Options and keeps the language across a rotation. Resetting progress
 * needs three confirmations in a row.
 */
package crg.redapps.blocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;

import crg.redapps.blocks.howto.HowToManager;
import crg.redapps.blocks.utils.SQLiteHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

	private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
	private final SQLiteDatabase db = new SQLiteHelper(app, "DBSquares", null, 1).getWritableDatabase();

	private String rows(String where) {
		// Returns the matching levels in difficulty order, joined by single spaces.
		Cursor c = db.rawQuery("SELECT level FROM Pantallas WHERE " + where + " ORDER BY difficulty", null);
		StringBuilder levels = new StringBuilder();
		while (c.moveToNext()) levels.append(c.getInt(0)).append(' ');
		c.close();
		return levels.toString().trim();
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(int button) {
		dialog().getButton(button).performClick();
		// The looper is idled after each press, so work the click posts runs before the next
		// assertion. That includes the following dialog of the reset chain.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void rulesOpenTheTutorialFromTheOptionsAndBackReturnsToTheStartScreen() {
		Options options = Robolectric.setupActivity(Options.class);
		options.findViewById(R.id.buttonRules).performClick();
		Intent rules = shadowOf(options).getNextStartedActivity();
		assertEquals(HowToManager.class.getName(), rules.getComponent().getClassName());
		assertTrue(rules.getBooleanExtra("options", false));

		options = Robolectric.setupActivity(Options.class);
		options.onBackPressed();
		assertEquals(MenuInicio.class.getName(), shadowOf(options).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aLanguageChosenIsStoredAndEveryScreenComesUpInIt() {
		Options options = Robolectric.setupActivity(Options.class);
		// Confirming without picking keeps the stored value "1" and restarts nothing.
		options.findViewById(R.id.buttonLanguage).performClick();
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("1", rows("difficulty = 98"));
		assertNull(shadowOf(options).getNextStartedActivity());

		ListView list = dialog().getListView();
		assertEquals(4, list.getCount());
		assertEquals("English Español Français Català",
				list.getItemAtPosition(0) + " " + list.getItemAtPosition(1) + " " + list.getItemAtPosition(2) + " " + list.getItemAtPosition(3));
		// Picking position 1 and confirming stores 2, one more than the position. It then finishes
		// Options and starts it again, and the new screen shows its rules button in that language.
		list.performItemClick(null, 1, 1);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("2", rows("difficulty = 98"));
		assertTrue(options.isFinishing());
		Intent again = shadowOf(options).getNextStartedActivity();
		assertEquals(Options.class.getName(), again.getComponent().getClassName());
		options = Robolectric.buildActivity(Options.class, again).setup().get();
		assertEquals("Reglas", ((Button) options.findViewById(R.id.buttonRules)).getText().toString());

		options.findViewById(R.id.buttonLanguage).performClick();
		dialog().getListView().performItemClick(null, 2, 2);
		press(AlertDialog.BUTTON_POSITIVE);
		// app.onCreate must apply the stored language, so the app's strings and a new MenuInicio
		// are both in French.
		app.onCreate();
		assertEquals("Jouer", app.getString(R.string.play));
		MenuInicio menu = Robolectric.setupActivity(MenuInicio.class);
		assertEquals("Jouer", ((Button) menu.findViewById(R.id.buttonPlay)).getText().toString());
	}

	@Test
	public void aLanguageChosenStaysWhenThePhoneIsTurned() {
		Options options = Robolectric.setupActivity(Options.class);
		options.findViewById(R.id.buttonLanguage).performClick();
		dialog().getListView().performItemClick(null, 1, 1);
		press(AlertDialog.BUTTON_POSITIVE);

		// the phone turns: the system hands its own configuration, in its own language, to the application
		RuntimeEnvironment.setQualifiers("+land");
		// The configuration passed here is the system's own, which does not carry the chosen
		// language. The app must still resolve strings in the stored one.
		app.onConfigurationChanged(new Configuration(Resources.getSystem().getConfiguration()));
		assertEquals("Jugar", app.getString(R.string.play));
	}

	private void reachLevels() {
		// All four difficulties are set to 35, the values are reloaded into the app, and options
		// is opened with reset tapped, which shows the first confirmation.
		db.execSQL("UPDATE Pantallas SET level = 35 WHERE difficulty <= 4");
		app.onCreate();
		Robolectric.setupActivity(Options.class).findViewById(R.id.buttonResetValores).performClick();
	}

	@Test
	public void resettingDataTakesThreeYesesAndAnyNoKeepsTheProgress() {
		// For each round, no is pressed after 0, 1 or 2 yeses. In every case the dialog closes and
		// the progress stays at 35.
		for (int no = 0; no < 3; no++) {
			reachLevels();
			for (int yes = 0; yes < no; yes++) press(AlertDialog.BUTTON_POSITIVE);
			press(AlertDialog.BUTTON_NEGATIVE);
			assertFalse(dialog().isShowing());
			assertEquals("35 35 35 35", rows("difficulty <= 4"));
			assertEquals(35, app.getLevelExtreme());
		}

		// Only three yeses in a row set all four levels back to 1, in the table and in
		// MyApplication, and show the reset toast.
		reachLevels();
		press(AlertDialog.BUTTON_POSITIVE);
		press(AlertDialog.BUTTON_POSITIVE);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("1 1 1 1", rows("difficulty <= 4"));
		assertEquals("1 1 1 1", app.getLevelEasy() + " " + app.getLevelNormal() + " " + app.getLevelDifficult() + " " + app.getLevelExtreme());
		assertEquals("Your progress has been reset", ShadowToast.getTextOfLatestToast());
	}
}
