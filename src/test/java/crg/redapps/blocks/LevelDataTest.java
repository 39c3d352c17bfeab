/*
 * Checks the level data itself. Each level's board is read from a string array resource and solved
 * by brute force. Every level must be winnable within its difficulty's moves, must not start won,
 * and must need at least as many taps as the level before it. solve is shared with GameTest, which
 * uses it to win levels.
 */
package crg.redapps.blocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LevelDataTest {

	/**
	 * The fewest taps (positions in the game's order, row a first) that turn every square of an n by n
	 * board white, where a tap flips the squares above, below, left and right of it; null past limit.
	 */
	static int[] solve(int coloured, int n, int limit) {
		// flips[p] holds only the neighbours of p, never p itself. Applying a tap means XOR-ing
		// this mask into the board.
		int[] flips = new int[n * n];
		for (int p = 0; p < n * n; p++) {
			if (p + n < n * n) flips[p] |= 1 << (p + n);
			if (p - n >= 0) flips[p] |= 1 << (p - n);
			// These edge checks stop flips wrapping into the next row. For n = 4 and p = 3,
			// (3+1)%4 is 0, so square 3 has no right neighbour. For p = 4, 4%4 is 0, so it has no
			// left neighbour.
			if ((p + 1) % n != 0) flips[p] |= 1 << (p + 1);
			if (p % n != 0) flips[p] |= 1 << (p - 1);
		}
		// Lengths are tried from 0 upward, so the first solution found is the shortest. A board
		// that is already 0 returns an empty array.
		for (int k = 0; k <= limit; k++) {
			int[] taps = search(flips, coloured, new int[k], 0, 0);
			if (taps != null) return taps;
		}
		return null;
	}

	private static int[] search(int[] flips, int board, int[] taps, int depth, int from) {
		if (depth == taps.length) return board == 0 ? taps : null;
		// Positions are taken in increasing order and never repeated, because taps commute and
		// tapping a square twice cancels out. This makes the search cover combinations rather than
		// sequences. The same array is filled in place and returned.
		for (int p = from; p < flips.length; p++) {
			taps[depth] = p;
			if (search(flips, board ^ flips[p], taps, depth + 1, p + 1) != null) return taps;
		}
		return null;
	}

	private static int taps(String name, int n, int moves) {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		String[] squares = res.getStringArray(res.getIdentifier(name, "array", "crg.redapps.blocks"));
		assertEquals(name, n * n, squares.length);
		int coloured = 0;
		// Any entry other than "w" counts as coloured, and bit p stands for entry p in row order.
		for (int p = 0; p < squares.length; p++) if (!"w".equals(squares[p])) coloured |= 1 << p;
		int[] taps = solve(coloured, n, moves);
		assertNotNull(name + " can't be won in " + moves + " moves", taps);
		assertTrue(name + " starts won", taps.length > 0);
		return taps.length;
	}

	@Test
	public void everyLevelIsWinnableWithinItsMovesAndNoneIsEasierThanTheOneBefore() {
		String[] names = { "facil", "normal", "dificil", "extreme" };
		int[] sizes = { 4, 4, 5, 5 };
		int[] moves = { 4, 4, 5, 6 };
		for (int d = 0; d < 4; d++) {
			// Starting at 1 means level 1 passes this check whenever it needs at least one tap,
			// which taps already asserts.
			int before = 1;
			for (int level = 1; level <= 40; level++) {
				int taps = taps(names[d] + level, sizes[d], moves[d]);
				assertTrue(names[d] + level + " is easier than the level before", taps >= before);
				before = taps;
			}
		}
		// These two extra arrays are only checked for being winnable within their moves and for
		// not starting won.
		taps("facil100", 4, 4);
		taps("dificil100", 5, 5);
	}
}
