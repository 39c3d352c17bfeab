package crg.redapps.blocks.howto;

import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import crg.redapps.blocks.R;

/**
 * Tutorial: the rules page by page; the last page starts the game or returns to the options.
 */
public class HowToManager extends FragmentActivity {

	// pages that only show their layout, in order; FragmentHowToSix comes last
	private static final int[] PAGES = { R.layout.activity_howtotitle, R.layout.activity_howto_one,
			R.layout.activity_howto_two, R.layout.activity_howto_four, R.layout.activity_howto_five };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		setContentView(R.layout.activity_how_to_manager);

		ViewPager pager = (ViewPager) findViewById(R.id.pagerView);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				if (position == PAGES.length) return new FragmentHowToSix();
				return Page.newInstance(PAGES[position]);
			}

			@Override
			public int getCount() {
				return PAGES.length + 1;
			}
		});
	}

	/**
	 * A page of the tutorial that shows its layout.
	 */
	public static class Page extends Fragment {

		static Page newInstance(int layout) {
			Page page = new Page();
			Bundle b = new Bundle();
			b.putInt("layout", layout);
			page.setArguments(b);
			return page;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(getArguments().getInt("layout"), container, false);
		}
	}
}
