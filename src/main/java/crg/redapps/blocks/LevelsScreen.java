package crg.redapps.blocks;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import crg.redapps.blocks.howto.HowToManager;
import crg.redapps.blocks.utils.CellButton;
import crg.redapps.blocks.utils.SQLiteHelper;

import java.util.ArrayList;

public class LevelsScreen extends Activity {

	// Declaramos los distintos elementos que tenemos que declarar
	private final int MAX_LEVEL_EASY = 40;
	private final int MAX_LEVEL_NORM = 40;
	private final int MAX_LEVEL_DIFF = 40;
	private final int MAX_LEVEL_EXTR =40;
	
	private final static int EASY = 1;
	private final static int NORM = 2;
	private final static int DIFF = 3;
	private final static int EXTR = 4;

	///////////////////////////////
	private int totalLevels;
	private MyApplication app;
	private TextView title;
	private Button back;
	ArrayList <CellButton> buttons = new ArrayList<CellButton>();
	private int difficulty;
	private SQLiteDatabase db = null;
	Typeface tf = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Permite controlar el sonido de la aplicación con los botones de volumen
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		app = (MyApplication)getApplication();

		// Animación de entrada
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);

		// Recibo por parámetro el nivel de dificultad
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// JuegosManager sets this extra to a value from 1 to 4. Anything other than 1, 2 or 3
		// selects the extreme layout, colours and limit.
		difficulty = bundle.getInt("difficulty");
		// Creamos la tipografía
		tf = Typeface.createFromAsset(getAssets(), "fonts/freude.otf");
		

		// En función de la dificultad muestra nuestra pantalla
		if (difficulty == EASY) {
			
			setContentView(R.layout.activity_facil_levels);

			// totalLevels must not exceed the 40 buttons collected by addButtons, or
			// buttons.get(i) throws in the colouring loop.
			totalLevels = MAX_LEVEL_EASY;
			// Cargamos los elementos gráficos
			title = (TextView)findViewById(R.id.levelTitle);
			title.setText(getResources().getString(R.string.facil));
		} else if (difficulty == NORM) {

			// Cargamos el layout correpondiente de normal
			setContentView(R.layout.activity_normal_levels);

			totalLevels = MAX_LEVEL_NORM;
			// Cargamos los elementos gráficos
			title = (TextView)findViewById(R.id.levelTitle);
			title.setText(getResources().getString(R.string.normal));
		} else if (difficulty == DIFF) {

			// Cargamos el layout correspondiente de dificil
			setContentView(R.layout.activity_dificil_levels);

			totalLevels = MAX_LEVEL_DIFF;
			// Cargamos los elementos gráficos
			title = (TextView)findViewById(R.id.levelTitle);
			title.setText(getResources().getString(R.string.dificil));
		} else {

			// Cargamos el layout correspondiente de extremo
			setContentView(R.layout.activity_extreme_levels);

			totalLevels = MAX_LEVEL_EXTR;
			// Cargamos los elementos gráficos
			title = (TextView)findViewById(R.id.levelTitle);
			title.setText(getResources().getString(R.string.extremo));
		}

		title.setTypeface(tf);
		// Cargamos los elementos gráficos
		back = (Button)findViewById(R.id.buttonBack);
		back.setTypeface(tf);
		back.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				// The back button and the system back key both lead to a new JuegosManager.
				Intent i = new Intent(getApplicationContext(), JuegosManager.class );
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();	

			}
		});

		// addButtons must run after setContentView, because it looks the cells up in the layout
		// just set.
		addButtons();

		// Asignamos los eventos de los botones al abrir la pantalla
		asignarEvento(0);

		// Obtenemos los datos de la base de datos
		SQLiteHelper rsdbh = new SQLiteHelper(this, "DBSquares", null, 1);
		db = rsdbh.getWritableDatabase();

		// Obtenemos todos los datos de la base de datos
		Cursor c = db.rawQuery("SELECT * FROM Pantallas " + "WHERE difficulty = " + difficulty, null);

		// En función de la dificultad cargamos la última pantalla desbloqueada
		if(difficulty == EASY){
			// Column 1 of the first row is the highest unlocked level, counted from 1. With level
			// = 5, buttons 0–3 get the completed colour and button 4 the current one. Buttons 5–39
			// keep no listener. A level above 40 colours all 40 as completed and none as current.
			// A level of 0 or less colours none.
			if(c.moveToFirst()){
				int level = c.getInt(1);
				for(int i = 0; i < totalLevels; i++){
					// Niveles superados y último nivel desbloqueado
					if(i < level-1){
						buttons.get(i).setBackgroundColor(Color.parseColor("#0ABAEE"));
						asignarEvento(i);
					}
					else if(i == level-1){
						buttons.get(i).setBackgroundColor(Color.parseColor("#0adeee"));
						asignarEvento(i);
					}
				}
			}
		}
		else if(difficulty == NORM){
			if(c.moveToFirst()){
				int level = c.getInt(1);
				for(int i = 0; i < totalLevels; i++){
					// Niveles superados y último nivel desbloqueado
					if(i < level-1){
						buttons.get(i).setBackgroundColor(Color.parseColor("#80BA26"));
						asignarEvento(i);
					}
					else if(i == level-1){
						buttons.get(i).setBackgroundColor(Color.parseColor("#80e026"));
						asignarEvento(i);
					}
				}
			}
		}
		else if(difficulty == DIFF){
			if(c.moveToFirst()){
				int level = c.getInt(1);
				for(int i = 0; i < totalLevels; i++){
					// Niveles superados y último nivel desbloqueado
					 if(i < level-1){
						buttons.get(i).setBackgroundColor(Color.parseColor("#F8B500"));
						asignarEvento(i);
					}
					else if(i == level-1){
						buttons.get(i).setBackgroundColor(Color.parseColor("#f8de00"));
						asignarEvento(i);
					}
				}
			}
		}
		else {
			if(c.moveToFirst()){
				int level = c.getInt(1);
				for(int i = 0; i < totalLevels; i++){
					// Niveles superados y último nivel desbloqueado
					if(i < level-1){
						buttons.get(i).setBackgroundColor(Color.parseColor("#EC6A05"));
						asignarEvento(i);
					}
					else if(i == level-1){
						buttons.get(i).setBackgroundColor(Color.parseColor("#ec9405"));
						asignarEvento(i);
					}
				}
			}
		}
		// The cursor is closed before the database it came from, and nothing after this reads from
		// either.
		c.close();
		db.close();
	}

	/**
	 * Asigna el evento de mostrar la pantalla al botón de la posición indicada
	 */
	private void asignarEvento(final int posicion) {
		// setOnClickListener replaces any earlier listener, so assigning index 0 twice leaves one
		// listener.
		buttons.get(posicion).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Si es la primera vez que se jugaba...
				if(app.isFirstTime()){
					Intent i = new Intent(getApplicationContext(),HowToManager.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					finish();
				}
				// si no sí
				else {
					// Difficult and extreme share PantallaExtreme, while easy and normal use
					// PantallaFacil. Both receive the same two extras.
					if(difficulty == EXTR || difficulty == DIFF){
						Intent i = new Intent(getApplicationContext(), PantallaExtreme.class);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// Enviamos el nivel de dificultad y en qué pantalla estamos
						Bundle b = new Bundle();
						// posicion counts from 0 while levels count from 1, so the button at index
						// 10 opens level 11.
						b.putInt("level", posicion+1);			
						b.putInt("difficulty", difficulty);
						i.putExtras(b);
						startActivity(i);
						finish();
					}
					else{
						Intent i = new Intent (getApplicationContext(), PantallaFacil.class );
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// Enviamos el nivel de dificultad y en qué pantalla estamos
						Bundle b = new Bundle();
						b.putInt("level", posicion+1);
						b.putInt("difficulty", difficulty);
						i.putExtras(b);
						startActivity(i);
						finish();
					}
				}
			}
		});

	}

	/**
	 * Añade a la lista los botones de los niveles, en orden
	 */
	private void addButtons(){

		// The order defines the level numbers. Cells go row by row from a1 to d10, four per row,
		// so index = (row − 1) × 4 + column, with a..d as columns 0..3. For example, c3 is index
		// 10, which is level 11. Reordering renumbers the levels.
		CellButton boton = (CellButton)findViewById(R.id.a1);
		buttons.add(boton);
		CellButton boton1 = (CellButton)findViewById(R.id.b1);
		buttons.add(boton1);
		CellButton boton2 = (CellButton)findViewById(R.id.c1);
		buttons.add(boton2);
		CellButton boton3 = (CellButton)findViewById(R.id.d1);
		buttons.add(boton3);

		CellButton boton4 = (CellButton)findViewById(R.id.a2);
		buttons.add(boton4);
		CellButton boton5 = (CellButton)findViewById(R.id.b2);
		buttons.add(boton5);
		CellButton boton6 = (CellButton)findViewById(R.id.c2);
		buttons.add(boton6);
		CellButton boton7 = (CellButton)findViewById(R.id.d2);
		buttons.add(boton7);

		CellButton boton8 = (CellButton)findViewById(R.id.a3);
		buttons.add(boton8);
		CellButton boton9 = (CellButton)findViewById(R.id.b3);
		buttons.add(boton9);
		CellButton boton10 = (CellButton)findViewById(R.id.c3);
		buttons.add(boton10);
		CellButton boton11 = (CellButton)findViewById(R.id.d3);
		buttons.add(boton11);

		CellButton boton12 = (CellButton)findViewById(R.id.a4);
		buttons.add(boton12);
		CellButton boton13 = (CellButton)findViewById(R.id.b4);
		buttons.add(boton13);
		CellButton boton14 = (CellButton)findViewById(R.id.c4);
		buttons.add(boton14);
		CellButton boton15 = (CellButton)findViewById(R.id.d4);
		buttons.add(boton15);

		CellButton boton16 = (CellButton)findViewById(R.id.a5);
		buttons.add(boton16);
		CellButton boton17 = (CellButton)findViewById(R.id.b5);
		buttons.add(boton17);
		CellButton boton18 = (CellButton)findViewById(R.id.c5);
		buttons.add(boton18);
		CellButton boton19 = (CellButton)findViewById(R.id.d5);
		buttons.add(boton19);

		CellButton boton20 = (CellButton)findViewById(R.id.a6);
		buttons.add(boton20);
		CellButton boton21 = (CellButton)findViewById(R.id.b6);
		buttons.add(boton21);
		CellButton boton22 = (CellButton)findViewById(R.id.c6);
		buttons.add(boton22);
		CellButton boton23 = (CellButton)findViewById(R.id.d6);
		buttons.add(boton23);

		CellButton boton24 = (CellButton)findViewById(R.id.a7);
		buttons.add(boton24);
		CellButton boton25 = (CellButton)findViewById(R.id.b7);
		buttons.add(boton25);
		CellButton boton26 = (CellButton)findViewById(R.id.c7);
		buttons.add(boton26);
		CellButton boton27 = (CellButton)findViewById(R.id.d7);
		buttons.add(boton27);

		CellButton boton28 = (CellButton)findViewById(R.id.a8);
		buttons.add(boton28);
		CellButton boton29 = (CellButton)findViewById(R.id.b8);
		buttons.add(boton29);
		CellButton boton30 = (CellButton)findViewById(R.id.c8);
		buttons.add(boton30);
		CellButton boton31 = (CellButton)findViewById(R.id.d8);
		buttons.add(boton31);

		CellButton boton32 = (CellButton)findViewById(R.id.a9);
		buttons.add(boton32);
		CellButton boton33 = (CellButton)findViewById(R.id.b9);
		buttons.add(boton33);
		CellButton boton34 = (CellButton)findViewById(R.id.c9);
		buttons.add(boton34);
		CellButton boton35 = (CellButton)findViewById(R.id.d9);
		buttons.add(boton35);

		CellButton boton36 = (CellButton)findViewById(R.id.a10);
		buttons.add(boton36);
		CellButton boton37 = (CellButton)findViewById(R.id.b10);
		buttons.add(boton37);
		CellButton boton38 = (CellButton)findViewById(R.id.c10);
		buttons.add(boton38);
		CellButton boton39 = (CellButton)findViewById(R.id.d10);
		buttons.add(boton39);

	}

	@Override
	public void onBackPressed() {
		// Siempre se pasa por la pantalla de selección de dificultad
		Intent i = new Intent (getApplicationContext(), JuegosManager.class );
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}
	
	@Override
	protected void onStart() {
	    super.onStart();
	    FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}


	@Override
	protected void onStop(){
	    super.onStop();
	    FlurryAgent.onEndSession(this);
	}

}
