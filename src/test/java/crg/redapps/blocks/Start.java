/*
 * Replays a list of taps against the app and prints each screen and dialog after every step. main
 * passes the taps to the run test through a system property. Those are shared by the whole JVM, so
 * the value reaches the test class that Robolectric loads in its own class loader. Each step goes
 * to a showing dialog if there is one and to the current activity otherwise. The step then lets
 * the looper settle, reports any new toast, and follows the next activity started. An implicit
 * intent is only printed, while one with a component is opened as the new screen.
 */
package crg.redapps.blocks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part of the start: Blocks runs in Robolectric as on a phone. The MAIN/LAUNCHER activity
 * of the manifest starts with MyApplication, and each screen is printed, a line a layout, each view
 * by its text (or its id) and its colour. Each argument is a tap on the text or id of a view, or a key
 * such as KEYCODE_BACK or KEYCODE_DPAD_RIGHT (the next page of the tutorial).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) {
		// The taps are joined with newlines, and run splits them apart again. With no arguments
		// the property is empty, and the single empty entry is skipped.
		System.setProperty("taps", String.join("\n", args));
		Result result = JUnitCore.runClasses(Start.class);
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** The tap sound, as the phone plays it. */
	static void addTapSound() {
		// The raw resource's URI is registered with ShadowMediaPlayer so that playing the tap
		// sound works under Robolectric.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://crg.redapps.blocks/" + R.raw.step15),
				new ShadowMediaPlayer.MediaInfo());
	}

	/**
	 * The activity currently shown, replaced each time open starts another one.
	 */
	private Activity screen;

	@Test
	public void run() {
		addTapSound();
		Application app = RuntimeEnvironment.getApplication();
		open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		for (String tap : System.getProperty("taps", "").split("\n")) {
			if (tap.isEmpty()) continue;
			System.out.println("> " + tap);
			Dialog dialog = ShadowDialog.getLatestDialog();
			// The latest dialog is used only while it is still showing. Otherwise taps and keys go
			// to the activity's window.
			Window window = dialog != null && dialog.isShowing() ? dialog.getWindow() : screen.getWindow();
			View root = window.getDecorView();
			// The toast text is kept before the step, so any new toast afterwards is detected by
			// comparing references.
			CharSequence toast = ShadowToast.getTextOfLatestToast();
			if (tap.startsWith("KEYCODE_")) {
				int key = KeyEvent.keyCodeFromString(tap);
				// A key down and a key up are both dispatched through the window's callback, so
				// the dialog or activity sees a full key press.
				window.getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
				window.getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
			} else if (!tap(root, tap)) System.out.println("nothing to tap: " + tap);
			settle(root);
			if (toast != ShadowToast.getTextOfLatestToast()) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			// Starts recorded on the application are checked first and then those on the screen.
			// One intent at most is followed per step.
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next == null) next = shadowOf(screen).getNextStartedActivity();
			if (next != null && next.getComponent() == null) System.out.println("started: " + next);
			else if (next != null) open(next);
			else show();
		}
	}

	private void open(Intent intent) {
		try {
			// The class to build comes from the intent's component name. If that class cannot be
			// loaded, the error is rethrown unchecked.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			screen = Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		settle(screen.getWindow().getDecorView());
		show();
	}

	/** A second goes by, and the screen is drawn: scrolls and animations come to their end. */
	private static void settle(View root) {
		// Idling for one second runs delayed messages. Drawing into a bitmap of the root's size
		// makes the views do their drawing-time work, and the last idle runs anything that drawing
		// posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void show() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Each screen block starts with the activity's simple name, marked when it is finishing,
		// followed by the showing dialog if there is one.
		System.out.println("== " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finished)" : ""));
		print(screen.getWindow().getDecorView());
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog");
			print(dialog.getWindow().getDecorView());
		}
	}

	private static void print(View view) {
		// A view that is not a visible ViewGroup is skipped together with everything below it.
		if (!(view instanceof ViewGroup) || view.getVisibility() != View.VISIBLE) return;
		ViewGroup group = (ViewGroup) view;
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			// A line holds the direct TextView children that have some area on screen, separated
			// by bars. An empty text is shown as its id name in brackets. A colour background is
			// shown as six hex digits with the alpha masked off, so 0xff0abaee prints as #0abaee.
			if (child instanceof TextView && child.getGlobalVisibleRect(new Rect())) {
				CharSequence text = ((TextView) child).getText();
				line.append(line.length() > 0 ? " | " : "").append(text.length() > 0 ? text : "[" + name(child) + "]");
				if (child.getBackground() instanceof ColorDrawable)
					line.append(String.format(" #%06x", ((ColorDrawable) child.getBackground()).getColor() & 0xffffff));
			}
		}
		// The group's own line comes first, and each child group then prints its own lines below
		// it.
		if (line.length() > 0) System.out.println(line);
		for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
	}

	private static String name(View view) {
		// Ids up to 0xffffff, including NO_ID and ids generated at run time, get no name. App
		// resource ids lie above that range and are looked up by their entry name.
		return view.getId() <= 0xffffff ? "" : view.getResources().getResourceEntryName(view.getId());
	}

	private static boolean tap(View view, String tap) {
		// Views with no visible area are skipped along with their children, so only what is on
		// screen can be tapped.
		if (!view.getGlobalVisibleRect(new Rect())) return false;
		if (view instanceof TextView && (tap.equals(((TextView) view).getText().toString()) || tap.equals(name(view)))) {
			// A row inside a list is clicked through the AdapterView as an item click with its
			// position and id, so the list's item listener runs. Otherwise performClick is used.
			if (view.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) view.getParent();
				int position = list.getPositionForView(view);
				list.performItemClick(view, position, list.getItemIdAtPosition(position));
			} else view.performClick();
			return true;
		}
		// The search is depth first, and the first view whose text or id name matches is the only
		// one tapped.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (tap(((ViewGroup) view).getChildAt(i), tap)) return true;
		return false;
	}
}
