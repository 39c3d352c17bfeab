package crg.redapps.blocks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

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
 * by its text (or its id) and its colour. Each argument is a tap: the text or id of a view, or "back".
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) {
		System.setProperty("taps", String.join("\n", args));
		Result result = JUnitCore.runClasses(Start.class);
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** The tap sound, as the phone plays it. */
	static void addTapSound() {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://crg.redapps.blocks/" + R.raw.step15),
				new ShadowMediaPlayer.MediaInfo());
	}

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
			View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : screen.getWindow().getDecorView();
			CharSequence toast = ShadowToast.getTextOfLatestToast();
			if (tap.equals("back")) screen.onBackPressed();
			else if (!tap(root, tap)) System.out.println("nothing to tap: " + tap);
			shadowOf(Looper.getMainLooper()).idle();
			if (toast != ShadowToast.getTextOfLatestToast()) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next == null) next = shadowOf(screen).getNextStartedActivity();
			if (next != null && next.getComponent() == null) System.out.println("started: " + next);
			else if (next != null) open(next);
			else show();
		}
	}

	private void open(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			screen = Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
		show();
	}

	private void show() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		System.out.println("== " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finished)" : ""));
		print(screen.getWindow().getDecorView());
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog");
			print(dialog.getWindow().getDecorView());
		}
	}

	private static void print(View view) {
		if (!(view instanceof ViewGroup) || view.getVisibility() != View.VISIBLE) return;
		ViewGroup group = (ViewGroup) view;
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof TextView && child.getVisibility() == View.VISIBLE) {
				CharSequence text = ((TextView) child).getText();
				line.append(line.length() > 0 ? " | " : "").append(text.length() > 0 ? text : "[" + name(child) + "]");
				if (child.getBackground() instanceof ColorDrawable)
					line.append(String.format(" #%06x", ((ColorDrawable) child.getBackground()).getColor() & 0xffffff));
			}
		}
		if (line.length() > 0) System.out.println(line);
		for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
	}

	private static String name(View view) {
		return view.getId() >>> 24 == 0 ? "" : view.getResources().getResourceEntryName(view.getId());
	}

	private static boolean tap(View view, String tap) {
		if (view.getVisibility() != View.VISIBLE) return false;
		if (view instanceof TextView && (tap.equals(((TextView) view).getText().toString()) || tap.equals(name(view)))) {
			if (view.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) view.getParent();
				int position = list.getPositionForView(view);
				list.performItemClick(view, position, list.getItemIdAtPosition(position));
			} else view.performClick();
			return true;
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (tap(((ViewGroup) view).getChildAt(i), tap)) return true;
		return false;
	}
}
