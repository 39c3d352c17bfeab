/*
 * Checks the start menu. Its two buttons carry their labels in the game's font asset and open the
 * difficulty chooser and the options.
 */
package crg.redapps.blocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class MenuInicioTest {

	@Test
	public void showsPlayAndOptionsInTheGameFontAndOpensTheirScreens() {
		MenuInicio menu = Robolectric.setupActivity(MenuInicio.class);
		Button play = (Button) menu.findViewById(R.id.buttonPlay);
		Button options = (Button) menu.findViewById(R.id.ButtonOptions);
		assertEquals("Play", play.getText().toString());
		assertEquals("Options", options.getText().toString());
		// The shadow typeface records the asset path it was created from, and that path is what is
		// compared here.
		assertEquals("fonts/freude.otf", shadowOf(play.getTypeface()).getFontDescription().getFamilyName());
		assertEquals("fonts/freude.otf", shadowOf(options.getTypeface()).getFontDescription().getFamilyName());

		play.performClick();
		Intent next = shadowOf(menu).getNextStartedActivity();
		assertEquals(JuegosManager.class.getName(), next.getComponent().getClassName());

		// A new menu is set up, so the next started activity comes from this options tap alone.
		menu = Robolectric.setupActivity(MenuInicio.class);
		((Button) menu.findViewById(R.id.ButtonOptions)).performClick();
		assertEquals(Options.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void opensWithTheGameFontLoadedAsOnAPhone() {
		// In native graphics mode the font file is really loaded, so the button's typeface must
		// differ from the default one.
		MenuInicio menu = Robolectric.setupActivity(MenuInicio.class);
		assertNotEquals(Typeface.DEFAULT, ((Button) menu.findViewById(R.id.buttonPlay)).getTypeface());
	}
}
