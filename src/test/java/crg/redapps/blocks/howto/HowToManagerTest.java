/*
 * Robolectric tests for the tutorial activity, covering two ways in: a plain first launch and a
 * launch carrying the "options" extra. Each test pages to the last screen, clicks its button, and
 * then checks two things: the tutorial row stored in the database and the activity started next.
 */
package crg.redapps.blocks.howto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import crg.redapps.blocks.MyApplication;
import crg.redapps.blocks.Options;
import crg.redapps.blocks.PantallaFacil;
import crg.redapps.blocks.R;
import crg.redapps.blocks.utils.SQLiteHelper;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HowToManagerTest {

	/**
	 * Checks that there are six pages, then moves to index 5. The main looper must be idled so
	 * that the last page's fragment exists before its button is looked up.
	 */
	private Button lastPageButton(HowToManager howTo) {
		ViewPager pager = (ViewPager) howTo.findViewById(R.id.pagerView);
		assertEquals(6, pager.getAdapter().getCount());
		pager.setCurrentItem(5);
		shadowOf(Looper.getMainLooper()).idle();
		return (Button) howTo.findViewById(R.id.buttonStartPlaying);
	}

	/**
	 * Opens the database under the name and version used here. It reads the level of the row whose
	 * difficulty is 99, and both tests expect that level to be 2 after the click.
	 */
	private int tutorialRow() {
		SQLiteDatabase db = new SQLiteHelper(RuntimeEnvironment.getApplication(), "DBSquares", null, 1).getReadableDatabase();
		Cursor c = db.rawQuery("SELECT level FROM Pantallas WHERE difficulty = 99", null);
		c.moveToFirst();
		int level = c.getInt(0);
		c.close();
		db.close();
		return level;
	}

	@Test
	public void firstGameShowsTheRulesFromTheTitleAndTheLastPageStartsEasyLevelOne() {
		HowToManager howTo = Robolectric.setupActivity(HowToManager.class);
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) howTo.findViewById(R.id.pagerView);
		assertEquals(0, pager.getCurrentItem());
		// Fetches page 0's fragment by the tag the pager assigns, built from the pager id and the
		// page index.
		View titlePage = howTo.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pagerView + ":0").getView();
		ArrayList<View> title = new ArrayList<View>();
		titlePage.findViewsWithText(title, howTo.getString(R.string.howto), View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, title.size());

		Button play = lastPageButton(howTo);
		assertEquals(howTo.getString(R.string.startplaying), play.getText().toString());
		play.performClick();

		assertEquals(2, tutorialRow());
		assertFalse(((MyApplication) howTo.getApplication()).isFirstTime());
		Intent next = shadowOf(howTo).getNextStartedActivity();
		assertEquals(PantallaFacil.class.getName(), next.getComponent().getClassName());
		// The extras default to 0, so a missing level or difficulty fails these checks instead of
		// passing as 1.
		assertEquals(1, next.getIntExtra("level", 0));
		assertEquals(1, next.getIntExtra("difficulty", 0));
	}

	@Test
	public void rulesFromOptionsGoBackToOptionsAndStoreTheTutorialAsSeen() {
		Intent fromOptions = new Intent(RuntimeEnvironment.getApplication(), HowToManager.class).putExtra("options", true);
		HowToManager howTo = Robolectric.buildActivity(HowToManager.class, fromOptions).setup().get();
		Button back = lastPageButton(howTo);
		assertNotNull(back);
		// Compares against a literal rather than a string resource, so a translated label would
		// fail this check.
		assertEquals("Back", back.getText().toString());
		back.performClick();

		assertEquals(2, tutorialRow());
		assertEquals(Options.class.getName(), shadowOf(howTo).getNextStartedActivity().getComponent().getClassName());
	}
}
