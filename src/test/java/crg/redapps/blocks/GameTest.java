/*
 * Drives the two game screens in Robolectric while reading and writing level progress directly in
 * the Pantallas table of the database the app itself opens. Each board is reduced to a bit mask
 * with bit p set when square p is still coloured. Winning moves come from LevelDataTest.solve and
 * are clicked square by square. The tests cover a tap and its move count, reset and back, the win
 * dialog's share, play again, close and next, running out of moves, the level 40 congratulations
 * and the rating prompt after level 30. reached must come before play, because the game reads the
 * stored level through MyApplication, which only reloads it in onCreate.
 */
package crg.redapps.blocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import crg.redapps.blocks.utils.CellButton;
import crg.redapps.blocks.utils.SQLiteHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	/**
	 * Each of these arrays is indexed by difficulty minus one, from 1 Easy to 4 Extreme. MOVES
	 * gives the moves a board starts with, and LevelDataTest checks every level against the same
	 * limits.
	 */
	private static final String[] NAMES = { "Easy", "Normal", "Difficult", "Extreme" };
	private static final int[] MOVES = { 4, 4, 5, 6 };
	private static final int[] COLOURS = { 0xff0abaee, 0xff80ba26, 0xfff8b500, 0xffec6a05 };

	private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
	/**
	 * The helper is opened with the same name and version the app uses, so rows written here are
	 * the rows the app reads.
	 */
	private final SQLiteDatabase db = new SQLiteHelper(app, "DBSquares", null, 1).getWritableDatabase();

	@Before
	public void tapSound() {
		// Runs before every test so that the tap sound's data source is known to ShadowMediaPlayer
		// when a square is clicked.
		Start.addTapSound();
	}

	/** Stores a level as reached, and starts the app again so that it reads it back. */
	private void reached(int difficulty, int level) {
		// The level is written straight into the table, and app.onCreate then loads it into
		// MyApplication's getters, as MyApplicationTest shows.
		db.execSQL("UPDATE Pantallas SET level = " + level + " WHERE difficulty = " + difficulty);
		app.onCreate();
	}

	private int stored(int difficulty) {
		// Reads the first matching row only, so it relies on there being one row per difficulty.
		Cursor c = db.rawQuery("SELECT level FROM Pantallas WHERE difficulty = " + difficulty, null);
		c.moveToFirst();
		int level = c.getInt(0);
		c.close();
		return level;
	}

	private Activity play(int difficulty, int level) {
		// Difficulties 1 and 2 play on PantallaFacil and 3 and 4 on PantallaExtreme, which size
		// then treats as 4 by 4 and 5 by 5.
		Class<? extends Activity> type = difficulty <= 2 ? PantallaFacil.class : PantallaExtreme.class;
		Intent intent = new Intent(app, type).putExtra("difficulty", difficulty).putExtra("level", level);
		// setup takes the activity through create, start and resume, so the board's views exist
		// before any cell is looked up.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static int size(Activity game) {
		return game instanceof PantallaFacil ? 4 : 5;
	}

	private static CellButton cell(Activity game, int pos) {
		// The id is the row letter followed by the column counted from one. For example, on a 4 by
		// 4 board pos 6 is row 6/4 = 1, giving 'b', and column 6%4+1 = 3, so the id is "b3".
		String id = "" + (char) ('a' + pos / size(game)) + (pos % size(game) + 1);
		return (CellButton) game.findViewById(game.getResources().getIdentifier(id, "id", game.getPackageName()));
	}

	/** The coloured squares, a bit a square in the game's order. */
	private static int board(Activity game) {
		int coloured = 0;
		// A square that is not pushed counts as coloured. A board of size n therefore fits in n*n
		// bits, at most 25.
		for (int p = 0; p < size(game) * size(game); p++) if (!cell(game, p).isPushed()) coloured |= 1 << p;
		return coloured;
	}

	private static void win(Activity game) {
		// The limit of 6 is the largest entry of MOVES, so every level the tests play can be
		// solved. The taps are clicked in the order the solver returns them.
		for (int p : LevelDataTest.solve(board(game), size(game), 6)) cell(game, p).performClick();
	}

	private static String text(Object screen, int id) {
		TextView view = (TextView) (screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((Activity) screen).findViewById(id));
		return view.getText().toString();
	}

	private static Dialog dialog() {
		// This is the last dialog created, whether or not it is still showing, so callers check
		// isShowing where that matters.
		return ShadowDialog.getLatestDialog();
	}

	private static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
	}

	private static void opensLevelList(Activity game, int difficulty) {
		Intent next = shadowOf(game).getNextStartedActivity();
		assertEquals(LevelsScreen.class.getName(), next.getComponent().getClassName());
		assertEquals(difficulty, next.getIntExtra("difficulty", 0));
	}

	private static void shares(Activity game, String text) {
		// Sharing arrives as a chooser whose wrapped intent carries the message as EXTRA_TEXT.
		Intent chooser = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(text, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aTapFlipsTheSquaresBesideItAndCountsTheMovesDownResetAndBackOnEveryDifficulty() {
		for (int d = 1; d <= 4; d++) {
			Activity game = play(d, 11);
			int n = size(game);
			assertEquals("Level 11 " + NAMES[d - 1], text(game, n == 4 ? R.id.titlePantallaFacil : R.id.titlePantallaExtreme));
			int moves = n == 4 ? R.id.movimientosFacil : R.id.movimientosExtreme;
			assertEquals(String.valueOf(MOVES[d - 1]), text(game, moves));

			int start = board(game);
			// Tapping position n+1 (row b, column 2) should flip only its four neighbours: n+1-n =
			// 1, n, n+2 and n+1+n = 2n+1. On a 4 by 4 board that is bits 1, 4, 6 and 9, and the
			// tapped square itself stays as it was.
			cell(game, n + 1).performClick();
			assertEquals(start ^ 1 << 1 ^ 1 << n ^ 1 << n + 2 ^ 1 << 2 * n + 1, board(game));
			assertEquals(String.valueOf(MOVES[d - 1] - 1), text(game, moves));
			// The lowest set bit is a square still coloured after the tap, and its background must
			// carry the difficulty's colour.
			int p = Integer.numberOfTrailingZeros(board(game));
			assertEquals(COLOURS[d - 1], ((ColorDrawable) cell(game, p).getBackground()).getColor());

			// Reset must restore both the starting board and the full move count.
			game.findViewById(n == 4 ? R.id.buttonResetFacil : R.id.buttonResetExtreme).performClick();
			assertEquals(start, board(game));
			assertEquals(String.valueOf(MOVES[d - 1]), text(game, moves));

			game.onBackPressed();
			opensLevelList(game, d);
		}
	}

	@Test
	public void winningStoresTheNextLevelAndThePlayAgainDialogLeadsOnOnBothBoards() {
		String[] shared = { "I passed level 3 of Easy in Blocks!", "I passed level 3 of Extreme in Blocks!" };
		int[] difficulties = { 1, 4 };
		for (int i = 0; i < 2; i++) {
			int d = difficulties[i];
			// Level 3 is the newest level reached, so winning it should store 4, both in the table
			// and in MyApplication.
			reached(d, 3);
			Activity game = play(d, 3);
			int start = board(game);
			win(game);
			assertEquals(4, stored(d));
			assertEquals(4, d == 1 ? app.getLevelEasy() : app.getLevelExtreme());
			Dialog dialog = dialog();
			assertTrue(dialog.isShowing());
			assertEquals("Level passed!", text(dialog, R.id.textDialog));

			// The share button leaves the dialog open, so play again can still be clicked on it
			// afterwards.
			click(dialog, R.id.buttonFacebook);
			shares(game, shared[i]);
			// Play again closes the dialog and lays out the same level from the start.
			click(dialog, R.id.buttonAgain);
			assertFalse(dialog.isShowing());
			assertEquals(start, board(game));

			win(game);
			click(dialog(), R.id.buttonClose);
			opensLevelList(game, d);

			// Winning an older level, 3 while 10 is stored, must leave the stored level at 10.
			// Next still starts level 4 on the same screen class.
			reached(d, 10);
			game = play(d, 3);
			win(game);
			assertEquals(10, stored(d));
			click(dialog(), R.id.buttonNext);
			Intent next = shadowOf(game).getNextStartedActivity();
			assertEquals(game.getClass().getName(), next.getComponent().getClassName());
			assertEquals(4, next.getIntExtra("level", 0));
			assertEquals(d, next.getIntExtra("difficulty", 0));
		}
	}

	@Test
	public void runningOutOfMovesOpensTryAgainWhoseTextResetsTheBoard() {
		for (int d : new int[] { 1, 4 }) {
			Activity game = play(d, 20);
			int start = board(game);
			// Tapping square 0 once for each starting move spends every move, which must open the
			// try again dialog.
			for (int i = 0; i < MOVES[d - 1]; i++) cell(game, 0).performClick();
			Dialog dialog = dialog();
			assertTrue(dialog.isShowing());
			// The try again dialog is closed by tapping its text view rather than a button. That
			// tap must also restore the board and the move count.
			dialog.findViewById(R.id.tryAgainText).performClick();
			assertFalse(dialog.isShowing());
			assertEquals(start, board(game));
			assertEquals(String.valueOf(MOVES[d - 1]), text(game, d == 1 ? R.id.movimientosFacil : R.id.movimientosExtreme));
		}
	}

	@Test
	public void winningLevel40OpensTheCongratulationsWhoseButtonsShareOrReturnToTheList() {
		String[] congrats = { "Well done! You have passed every Normal level.",
				"Well done! You have passed every Extreme level. You are a master of Blocks!" };
		int[] difficulties = { 2, 4 };
		for (int i = 0; i < 2; i++) {
			int d = difficulties[i];
			// Level 40 is the last level of a difficulty. Winning it stores 41 and shows the
			// congratulations dialog instead of the usual one.
			reached(d, 40);
			Activity game = play(d, 40);
			win(game);
			assertEquals(41, stored(d));
			Dialog dialog = dialog();
			assertEquals(congrats[i], text(dialog, R.id.congratText));
			// The congratulations dialog's next button shares the result, and its close button
			// returns to the level list.
			click(dialog, R.id.buttonNextCongrat);
			shares(game, "I passed level 40 of " + NAMES[d - 1] + " in Blocks!");
			click(dialog, R.id.buttonCloseCongrat);
			opensLevelList(game, d);
		}
	}

	@Test
	public void winningLevel30ForTheFirstTimeAsksForARating() {
		// The rating dialog names the difficulty that passing level 30 unlocks. On Easy its next
		// button opens a store page and finishes the game.
		reached(1, 30);
		Activity game = play(1, 30);
		win(game);
		Dialog rate = dialog();
		assertEquals("You have unlocked Normal! Do you like Blocks? Rate it.", text(rate, R.id.textDialogRate));
		click(rate, R.id.buttonNextRate);
		Intent store = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=crg.redapps.blocks", store.getDataString());
		assertTrue(game.isFinishing());

		reached(2, 30);
		game = play(2, 30);
		win(game);
		// On Normal the close button leads back to the level list.
		assertEquals("You have unlocked Difficult! Do you like Blocks? Rate it.", text(dialog(), R.id.textDialogRate));
		click(dialog(), R.id.buttonCloseRate);
		opensLevelList(game, 2);

		reached(3, 30);
		game = play(3, 30);
		win(game);
		rate = dialog();
		assertEquals("You have unlocked Extreme! Do you like Blocks? Rate it.", text(rate, R.id.textDialogRate));
		click(rate, R.id.buttonNextRate);
		// On Difficult the rating dialog's next button shares instead of opening the store.
		shares(game, "I passed level 30 of Difficult in Blocks!");
		click(rate, R.id.buttonCloseRate);
		assertFalse(rate.isShowing());

		// With 35 already stored, winning level 30 again is not a first pass, so the ordinary
		// level passed dialog appears.
		reached(3, 35);
		game = play(3, 30);
		win(game);
		assertEquals("Level passed!", text(dialog(), R.id.textDialog));
	}
}
