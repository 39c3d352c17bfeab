/*
 * Checks the difficulty chooser. Easy always opens its level list, and each later difficulty stays
 * locked, with a toast, until the stored level of the one before it is above 30, that is, until
 * its level 30 has been passed. Back returns to the start screen.
 */
package crg.redapps.blocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JuegosManagerTest {

	private Intent choose(int button) {
		// A new activity is set up for each choice, so it sees the levels set just before. Nothing
		// started gives null.
		JuegosManager screen = Robolectric.setupActivity(JuegosManager.class);
		screen.findViewById(button).performClick();
		return shadowOf(screen).getNextStartedActivity();
	}

	private void opensLevels(int button, int difficulty) {
		Intent next = choose(button);
		assertEquals(LevelsScreen.class.getName(), next.getComponent().getClassName());
		assertEquals(difficulty, next.getIntExtra("difficulty", 0));
	}

	private void staysLocked(int button, int message) {
		assertNull(choose(button));
		// A locked choice starts nothing and shows the given string as a toast. A fresh activity
		// is used only to resolve that string.
		assertEquals(Robolectric.setupActivity(JuegosManager.class).getString(message), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void easyIsOpenAndEachOtherDifficultyOpensOnceLevel30OfThePreviousIsPassed() {
		MyApplication app = (MyApplication) Robolectric.setupActivity(JuegosManager.class).getApplication();
		opensLevels(R.id.buttonFacil, 1);

		// The levels are set through MyApplication's setters and not the database. 30 is not
		// enough to unlock the next difficulty, while 31 is.
		app.setLevelEasy(30);
		staysLocked(R.id.buttonNormal, R.string.aunnonormal);
		app.setLevelEasy(31);
		opensLevels(R.id.buttonNormal, 2);

		app.setLevelNormal(30);
		staysLocked(R.id.buttonDificil, R.string.aunnodificil);
		app.setLevelNormal(31);
		opensLevels(R.id.buttonDificil, 3);

		app.setLevelDifficult(30);
		staysLocked(R.id.buttonExtremo, R.string.aunnoextremo);
		app.setLevelDifficult(31);
		opensLevels(R.id.buttonExtremo, 4);
	}

	@Test
	public void backReturnsToTheStartScreen() {
		JuegosManager screen = Robolectric.setupActivity(JuegosManager.class);
		screen.onBackPressed();
		assertEquals(MenuInicio.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
