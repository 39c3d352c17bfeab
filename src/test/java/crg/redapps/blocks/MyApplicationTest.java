/*
 * Checks how MyApplication seeds the database. The first start writes level 1 for difficulties 1
 * to 4 plus rows 98 and 99, and one Usuario row. A later onCreate reads the stored levels back
 * without adding any rows.
 */
package crg.redapps.blocks;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import crg.redapps.blocks.utils.SQLiteHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

	@Test
	public void firstStartSeedsTheRowsAndALaterStartReadsThemBack() {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		SQLiteDatabase db = new SQLiteHelper(app, "DBSquares", null, 1).getWritableDatabase();
		Cursor c = db.rawQuery("SELECT difficulty, level FROM Pantallas ORDER BY difficulty", null);
		StringBuilder rows = new StringBuilder();
		while (c.moveToNext()) rows.append(c.getInt(0)).append('=').append(c.getInt(1)).append(' ');
		c.close();
		// The rows come out ordered by difficulty, each written as difficulty=level.
		assertEquals("1=1 2=1 3=1 4=1 98=1 99=1 ", rows.toString());
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "Usuario"));

		db.execSQL("UPDATE Pantallas SET level = 12 WHERE difficulty = 1");
		// Calling onCreate again must load the changed level into getLevelEasy. The row counts
		// must stay at 6 and 1.
		app.onCreate();
		assertEquals(12, app.getLevelEasy());
		assertEquals(6, DatabaseUtils.queryNumEntries(db, "Pantallas"));
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "Usuario"));
		db.close();
	}
}
