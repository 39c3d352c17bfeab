/*
 * Shows a screen with one styled button that the hosting activity's "options" boolean extra
 * switches between a back label and a play label. Pressing it sets level 2 on the Pantallas rows
 * whose difficulty is 99 and clears the application's first-time flag. It then returns to Options
 * or starts PantallaFacil at level 1, difficulty 1, and finishes the current activity. The
 * database is opened in onCreateView and closed in onDestroyView.
 */
package crg.redapps.blocks.howto;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import crg.redapps.blocks.MyApplication;
import crg.redapps.blocks.Options;
import crg.redapps.blocks.PantallaFacil;
import crg.redapps.blocks.R;
import crg.redapps.blocks.utils.SQLiteHelper;

public class FragmentHowToSix extends Fragment {
	private Button play;
	private View view = null;
	MyApplication app;
	private SQLiteDatabase db = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(
				R.layout.activity_howto_six, container, false);

		app = (MyApplication) getActivity().getApplication();
		
		SQLiteHelper rsdbh = new SQLiteHelper(getActivity(),
				"DBSquares", null, 1);
		db = rsdbh.getWritableDatabase();

		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/freude.otf");
		play = (Button) view.findViewById(R.id.buttonStartPlaying);
		play.setTypeface(tf);
		
		// The same extras check is repeated in the click handler, so the label and the destination
		// always agree.
		if(getActivity().getIntent().getExtras()!=null && getActivity().getIntent().getExtras().getBoolean("options")){
			play.setText(getActivity().getResources()
					.getString(R.string.back));
		}
		
		play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				ContentValues nuevoLevel = new ContentValues();
				nuevoLevel.put("difficulty", 99);
				nuevoLevel.put("level", 2);
				// Touches only rows with difficulty 99; if none exist, nothing is changed and no
				// row is inserted.
				db.update("Pantallas", nuevoLevel, "difficulty=99", null);
				
				
				app.setFirstTime(false);
				
				if(getActivity().getIntent().getExtras()!=null && getActivity().getIntent().getExtras().getBoolean("options")){
					Intent intent = new Intent(getActivity().getApplicationContext(), Options.class);
					// With CLEAR_TOP, activities above an existing Options instance in the task
					// are removed, and finish() closes this one.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					getActivity().finish();				
				}else{
					Intent intent = new Intent(getActivity().getApplicationContext(), PantallaFacil.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		            Bundle b = new Bundle();
		            b.putInt("level", 1);
		            b.putInt("difficulty", 1);
		            intent.putExtras(b);
		            startActivity(intent);
		            getActivity().finish();
				}
	
			}
		});

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Matches the open in onCreateView, so each recreated view opens its own connection.
		db.close();
	}
	
}
