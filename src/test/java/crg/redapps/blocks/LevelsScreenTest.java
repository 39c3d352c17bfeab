/*
 * Opens the level list for a difficulty after writing its stored level directly to the database.
 * It checks the title, the background colours of passed, current and locked levels, which taps
 * start a level, and that back goes to the difficulty chooser. The ids a1, b1, c1 and d1 stand for
 * levels 1 to 4 and a2 for level 5, as the level extras asserted here show.
 */
package crg.redapps.blocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import crg.redapps.blocks.howto.HowToManager;
import crg.redapps.blocks.utils.SQLiteHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LevelsScreenTest {

	/**
	 * The stored level must be written before the activity is built, since the list is coloured
	 * when it is created.
	 */
	private LevelsScreen open(int difficulty, int storedLevel) {
		new SQLiteHelper(RuntimeEnvironment.getApplication(), "DBSquares", null, 1).getWritableDatabase()
				.execSQL("UPDATE Pantallas SET level = " + storedLevel + " WHERE difficulty = " + difficulty);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LevelsScreen.class).putExtra("difficulty", difficulty);
		return Robolectric.buildActivity(LevelsScreen.class, intent).setup().get();
	}

	private static int colour(LevelsScreen screen, int id) {
		return ((ColorDrawable) screen.findViewById(id).getBackground()).getColor();
	}

	@Test
	public void easyColoursTheLevelsPassedAndOpensOnlyThoseAfterTheTutorial() {
		// With 3 stored, levels 1 and 2 share the passed colour, level 3 has its own colour, and
		// level 4 has no colour background and starts nothing.
		LevelsScreen screen = open(1, 3);
		assertEquals("Easy", ((TextView) screen.findViewById(R.id.levelTitle)).getText().toString());
		assertEquals(0xff0abaee, colour(screen, R.id.a1));
		assertEquals(0xff0abaee, colour(screen, R.id.b1));
		assertEquals(0xff0adeee, colour(screen, R.id.c1));
		assertFalse(screen.findViewById(R.id.d1).getBackground() instanceof ColorDrawable);

		screen.findViewById(R.id.d1).performClick();
		assertNull(shadowOf(screen).getNextStartedActivity());

		// While the first-time flag is set, an open level starts the tutorial instead of the game.
		// Once it is cleared, the same tap starts PantallaFacil with level and difficulty extras.
		screen.findViewById(R.id.c1).performClick();
		assertEquals(HowToManager.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		((MyApplication) screen.getApplication()).setFirstTime(false);
		screen = open(1, 3);
		screen.findViewById(R.id.c1).performClick();
		Intent game = shadowOf(screen).getNextStartedActivity();
		assertEquals(PantallaFacil.class.getName(), game.getComponent().getClassName());
		assertEquals(3, game.getIntExtra("level", 0));
		assertEquals(1, game.getIntExtra("difficulty", 0));
	}

	@Test
	public void theOtherDifficultiesShowTheirTitleAndColoursAndOpenTheirBoard() {
		((MyApplication) RuntimeEnvironment.getApplication()).setFirstTime(false);
		String[] titles = { "Normal", "Difficult", "Extreme" };
		// Each case holds the difficulty, the colour expected on the current level, and 0 for
		// PantallaFacil or 1 for PantallaExtreme.
		int[][] cases = { { 2, 0xff80e026, 0 }, { 3, 0xfff8de00, 1 }, { 4, 0xffec9405, 1 } };
		for (int[] c : cases) {
			// With 5 stored, a2 (level 5) is the current level and is still open.
			LevelsScreen screen = open(c[0], 5);
			assertEquals(titles[c[0] - 2], ((TextView) screen.findViewById(R.id.levelTitle)).getText().toString());
			assertEquals(c[1], colour(screen, R.id.a2));
			screen.findViewById(R.id.a2).performClick();
			Intent game = shadowOf(screen).getNextStartedActivity();
			assertEquals((c[2] == 0 ? PantallaFacil.class : PantallaExtreme.class).getName(), game.getComponent().getClassName());
			assertEquals(5, game.getIntExtra("level", 0));
			assertEquals(c[0], game.getIntExtra("difficulty", 0));
		}
	}

	@Test
	public void backButtonAndKeyReturnToTheDifficulties() {
		// Both the on-screen back button and the back key must lead to JuegosManager, checked here
		// on Easy and on Extreme.
		LevelsScreen screen = open(1, 1);
		screen.findViewById(R.id.buttonBack).performClick();
		assertEquals(JuegosManager.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		screen = open(4, 1);
		screen.onBackPressed();
		assertEquals(JuegosManager.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
