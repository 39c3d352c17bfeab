package crg.redapps.blocks;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class JuegosManager extends Activity {
	/**
	 * These values reach LevelsScreen as the int extra "difficulty" and must stay equal to its own
	 * EASY..EXTR constants. LevelsScreen treats any value other than 1, 2 or 3 as extreme.
	 */
	private final static int EASY = 1;
	private final static int NORM = 2;
	private final static int DIFF = 3;
	private final static int EXTR = 4;
	Button facil;
	Button normal;
	Button dificil;
	Button extremo;
	private TextView title;
	private MyApplication app;
	private AdView adView = null;
	
	Toast toast;
	/**
	 * Zero offsets keep the locked-difficulty toasts exactly centred.
	 */
	int alignX = 0;
	int alignY = 0;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Permite controlar el sonido de la aplicación con los botones de volumen
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Animación de entrada
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		
		setContentView(R.layout.activity_juegos_manager);
		
		app = (MyApplication)getApplication();
		
		// Cargamos los elementos gráficos
		facil = (Button) findViewById(R.id.buttonFacil);
		normal = (Button) findViewById(R.id.buttonNormal);
		dificil = (Button) findViewById(R.id.buttonDificil);
		extremo = (Button)findViewById(R.id.buttonExtremo);
		title = (TextView)findViewById(R.id.textView1);
		adView = (AdView)findViewById(R.id.adViewJuegosManager);
		
			// Creamos la tipografía
        	Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/freude.otf");
        	
        	// Cambiamos la fuente a la de los botones
        	facil.setTypeface(tf);
        	normal.setTypeface(tf);
        	dificil.setTypeface(tf);
        	extremo.setTypeface(tf);
        	title.setTypeface(tf);
        	
        	AdRequest adRequest = new AdRequest.Builder().build();
		     adView.loadAd(adRequest);
        	
        	// Asignamos los eventos correspondientes
        	asignarEventos();
	}
	
	/**
	 * Asigna los eventos de los botones.
	 */
	private void asignarEventos(){
		facil.setOnClickListener(new View.OnClickListener() {
			
				/**
				 * Al pulsar el botón "Fácil" se muestra la selección de niveles de dificultad fácil.
				 * El nivel de dificultad fácil tendrá siempre activo el nivel 1. Para desbloquear el nivel 2, debe completar
				 * el nivel 1. Para desbloquear el nivel 3, debe completar el nivel 2 y así sucesivamente.
				 */
				@Override
				public void onClick(View v) {
					
					Intent i = new Intent (getApplicationContext(), LevelsScreen.class );
					// CLEAR_TOP plus finish() replaces this screen instead of stacking it.
					// Returning here therefore depends on the explicit back handling in
					// LevelsScreen.
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					
					// Enviamos a LevelsScreen el parámetro del nivel de dificultad
					Bundle b = new Bundle();
					b.putInt("difficulty", EASY);
					i.putExtras(b);
					startActivity(i);
					finish();
				}
		});
		
		// Normal opens only when the level reached in easy is 31 or more. At exactly 30 the
		// aunnonormal toast is still shown.
		normal.setOnClickListener(new View.OnClickListener() {
				
				/**
				 * Al pulsar sobre el botón "Normal" se mostrar los niveles de dificultad normal.
				 */
				@Override
				public void onClick(View v) {
					
					// Si el nivel alcanzado en fácil supera el 30...
					if(app.getLevelEasy()> 30){
						
						Intent i = new Intent (getApplicationContext(), LevelsScreen.class );
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						
						// Enviamos a LevelsScreen el parámetro del nivel de dificultad
						Bundle b = new Bundle();
						b.putInt("difficulty", NORM);
						i.putExtras(b);
						startActivity(i);
						finish();
					}
					else{
						toast = Toast.makeText(JuegosManager.this, getResources().getString(R.string.aunnonormal), Toast.LENGTH_SHORT);
				 		toast.setGravity(Gravity.CENTER, alignX, alignY);
				 		toast.show();
					}
				}
			});
		
		// Difficult needs a normal level of 31 or more. The same strict "> 30" rule applies as for
		// normal.
		dificil.setOnClickListener(new View.OnClickListener() {
			
			/**
			 * Al pulsar sobre el botón "Difícil" se mostrarán los niveles de dificultad difícil.
			 */
			@Override
			public void onClick(View v) {
				// Si el nivel alcanzado en normal supera el 30...
				if(app.getLevelNormal() > 30 ){
					Intent i = new Intent (getApplicationContext(), LevelsScreen.class );
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// Enviamos a LevelsScreen el parámetro del nivel de dificultad
					Bundle b = new Bundle();
					b.putInt("difficulty", DIFF);
					i.putExtras(b);
					startActivity(i);
					finish();
				}
				else{
					toast = Toast.makeText(JuegosManager.this, getResources().getString(R.string.aunnodificil), Toast.LENGTH_SHORT);
			 		toast.setGravity(Gravity.CENTER, alignX, alignY);
			 		toast.show();
				}
			
           }
		});
		
		// Extreme needs a difficult level of 31 or more. Adding the flag after the extras makes no
		// difference to the intent.
		extremo.setOnClickListener(new View.OnClickListener() {
			
			/**
			 * Al pulsar sobre el botón "extremo", se mostrará los niveles de dificultad extremo.
			 */
			@Override
			public void onClick(View v) {
				// Si el nivel alcanzado en difícil supera el 30...
				if(app.getLevelDifficult() > 30 ){
					
					Intent i = new Intent (getApplicationContext(), LevelsScreen.class );
					// Enviamos a LevelsScreen el parámetro del nivel de dificultad
					Bundle b = new Bundle();
					b.putInt("difficulty", EXTR);
					i.putExtras(b);
					
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					finish();
				}
				else{
					toast = Toast.makeText(JuegosManager.this, getResources().getString(R.string.aunnoextremo), Toast.LENGTH_SHORT);
		 		    toast.setGravity(Gravity.CENTER, alignX, alignY);
		 		    toast.show();
			  }
			}
		});
	}
	
	/**
	 * Volvemos a la pantalla anterior.
	 */
	@Override
	public void onBackPressed() {
		// MenuInicio finishes itself before opening this screen, so back has to start a new
		// MenuInicio instead of popping the stack.
		Intent i = new Intent (getApplicationContext(), MenuInicio.class );
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The session opens in onStart and closes in onStop, so each visible period is one
		// session. Keep the two calls paired.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

}
