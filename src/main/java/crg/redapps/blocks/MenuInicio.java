package crg.redapps.blocks;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MenuInicio extends Activity {

	Button play;
	Button options;
	private AdView adView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Permite controlar el sonido de la aplicación con los botones de volumen
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Animación de entrada
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		
		setContentView(R.layout.activity_menu_inicio);
		// Cargamos todos los elementos de la vista
		adView = (AdView)findViewById(R.id.adViewInicio);
		play = (Button)findViewById(R.id.buttonPlay);
		options = (Button)findViewById(R.id.ButtonOptions);
		
		// Creamos la tipografía
     	Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/freude.otf");
     	
     	// Cambiamos la fuente a la de los botones
     	play.setTypeface(tf);
     	options.setTypeface(tf);
     	
		// Asignamos los eventos correspondientes a cada botón
		asignarEventos();
		
		AdRequest adRequest = new AdRequest.Builder().build();
	     adView.loadAd(adRequest);
	}
	
	/**
	 * Asignamos los eventos correspondientes a cada botón del menú de inicio.
	 */
	private void asignarEventos(){
		
		// Asignamos el evento del botón "Jugar"
		play.setOnClickListener(new View.OnClickListener() {
			
			/**
			 * Al pulsar sobre el botón "Jugar" pasamos a la pantalla de selección de dificultad
			 */
			@Override
			public void onClick(View v) {
				Intent i = new Intent (getApplicationContext(), JuegosManager.class );
				// This screen finishes on leaving, so JuegosManager has to start a new MenuInicio
				// to come back.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			}
		});
		
		// Asignamos el evento del botón "Opciones"
		options.setOnClickListener(new View.OnClickListener() {
			
			/**
			 * Al pulsar el botón "Opciones" pasamos a la pantalla de opciones.
			 */
			@Override
			public void onClick(View v) {
				
				Intent i = new Intent (getApplicationContext(), Options.class );
		        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        startActivity(i);
		        finish();
			}
		});
	}
	
	@Override
	public void onBackPressed() {	
		// Back only closes this screen. JuegosManager finishes itself when it opens MenuInicio, so
		// it is not left below.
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
	protected void onStop(){
	    super.onStop();
	    FlurryAgent.onEndSession(this);
	}

}
