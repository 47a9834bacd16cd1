package com.LorlaVio;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Clase que representa la interfaz donde se muestra la lista de tests.
 */
public class LlistaTests extends ListActivity{
	
	// Banner de publicidad.
	private AdView adView;
	// Anuncio Interstitial.
	private InterstitialAd mInterstitialAd = null;
	// Intención para abrir el test seleccionado.
	private Intent intentTest = null;
	// Variable que almacena la posición seleccionada en el Spinner.
	private int spinner_pos = 0;
	// Acceso a la base de datos.
	DataBaseHelper BaseDades = new DataBaseHelper(this);
	// Variable que almacena la instancia de la ArrayList de tipo HashMap donde se almacenan los datos de los tests
	// que ha hecho el usuario.
	private ArrayList<HashMap<String, String>> listb;
	// Variable que almacena la posición seleccionada en la ListView.
	private int llist_pos = 0;
	// Variable que almacena el identificador del tema escogido por el usuario.
	private int id_tema = 0;
	// Variable que almacena el permiso seleccionado por el usuario.
	private String tipus_permis;
	// Variable que almacena el tipo de test que estamos realizando.
	private int tipus_test;
    // Tema a preseleccionar en el Spinner (-1 si no hay ninguno).
	private int tema_rebut = -1; 
	// Variable que nos indica si hay que mostrar publicidad.
	private boolean doAds = false;
	// Variable que nos indica si hay que mostrar el anuncio Interstitial.
	private boolean doInterstitial = false;
	// Variable que nos indica si el dispositivo está conectado a internet.
	private boolean online = false;
	// Variable que nos indica si la actividad se acaba de crear (en ese caso onResume no pide un nuevo Interstitial).
	private boolean created = false;  
	// Variable que indica si se ha pagado la eliminación de la publicidad (0 si no).
	private int publi_comprada;
	// Constructor de la petición del Interstitial.
	AdRequest.Builder adRequestBuilder;
	// Botón para el título de la actividad.
	private Button butTest;
	// Spinner que nos muestra una lista de los temas de cada permiso,
	private Spinner selecTemes;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Obtenemos si el usuario ha pagado la eliminación de la publicidad.
		publi_comprada = getSharedPreferences("com.LorlaVio.preferencies", Context.MODE_PRIVATE).getInt("cmp", 0);
        // Abrimos la base de datos.
		BaseDades.openDataBase();
        // Obtenemos el número de test que se han completado.	
		int numfets =BaseDades.getNumTestsFets();
		// Cerramos la base de datos.
		BaseDades.close();
		// Activamos la publicidad si se han completado al menos dos tests.
		if(numfets >= 2)
			doInterstitial = true;
		
		// The banner and the interstitial share the same threshold of at least two completed
		// tests.
		if(numfets >= 2)
			doAds = true;
		
		// Comprobamos si hay conexión a internet.
    	if(AppStatus.getInstance(this).isOnline(this))
    		online=true;
    	
    	// onResume runs right after onCreate, and this flag stops it from requesting a second
    	// interstitial on that first pass. onResume clears it again.
    	created = true;
		
		// Si la publicidad está activada realizamos la petición y instanciamos el listener.
		if(doInterstitial && online && publi_comprada == 0){
			// Instanciamos el Interstitial.
			mInterstitialAd = new InterstitialAd(this);
			// Asignamos el código del anuncio.
		    mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		    // Construimos el constructor de la petición.
		    adRequestBuilder = new AdRequest.Builder();
		    // Añadimos el dispositivo como dispositivo de pruebas para el emulador.
		    adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);		    
		    // Realizamos la petición.
			mInterstitialAd.loadAd(adRequestBuilder.build());			
			// Registramos el listener para cuando se haya cerrado el anuncio.
			mInterstitialAd.setAdListener(new AdListener() {
				
				@Override
				public void onAdLoaded(){
					// Enviamos los datos a Analytics.
					Tracker myTracker = ((TodoTest_Application) getApplication())
							.getTracker(TodoTest_Application.TrackerName.APP_TRACKER);
					myTracker.send(new HitBuilders.EventBuilder()
							.setCategory("Publicidad")
							.setAction("Carga")
							.setLabel("Interstitial")
							.build());
				}
				
		        @Override
		        public void onAdClosed() {
		            // intentTest is built in onListItemClick before show() is called, so the
		            // chosen test opens only after the user closes the ad.
		            startActivity(intentTest);
		        }
			});
		}
		// This must stay before setContentView, because Android rejects window features requested
		// once the content is set.
		noTitle();		
		// Obtenemos los extras de la actividad.
		Bundle extras = getIntent().getExtras(); 
		// Obtenemos el título que se le ha de dar a la clase y el tipo de preguntas a manejar en la base de datos.
		String titol = extras.getString("titol");
		// "tipus" has to be stored as a short. A value stored with another type reads back as 0,
		// which matches no branch below, so the list is never filled.
		tipus_test = extras.getShort("tipus");		
		tema_rebut = extras.getInt("tema", -1);
		// "permis" must be present, because every equals call below is made on it. An unknown
		// value falls back to the B texts.
		tipus_permis = extras.getString("permis");
		// Set del contentview.
		setContentView(R.layout.llista_tests);
		// Instanciamos la publicidad.
		adView = (AdView) findViewById(R.id.adView);
		// Si la publicidad está activada, hay conexión y no se ha pagado la realizamos.
		if( doAds && online && publi_comprada == 0){
			// Petición del anuncio.
			AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
			adView.loadAd(adRequest);				
			// Enviamos los datos a Analytics.
			Tracker myTracker = ((TodoTest_Application) getApplication())
					.getTracker(TodoTest_Application.TrackerName.APP_TRACKER);
			myTracker.send(new HitBuilders.EventBuilder()
					.setCategory("Publicidad")
					.setAction("Petición")
					.setLabel("Banner")
					.build());
		}else{
			// Obtenemos el Tracker.
			((TodoTest_Application)getApplication())
				.getTracker(TodoTest_Application.TrackerName.APP_TRACKER);
			// Si no, ocultamos la publicidad.
			adView.setVisibility(View.GONE);			
			// Once hidden, the banner is shown again only from onResume, which checks for GONE to
			// know when to request an ad.
			adView.invalidate();			
		}
		
		// Instanciamos la vista para el título, el spinner y el botón.
		TextView tvTitol = ((TextView)findViewById(R.id.txtTitol));
		selecTemes = (Spinner) findViewById(R.id.llistaTemes);
		butTest = (Button)findViewById(R.id.btnIndice);
		// Seteamos el título y el tipo de permiso.
		tvTitol.setText(titol);
		// This starts empty so listb is never null, even when tipus_test matches neither branch.
		listb = new ArrayList<HashMap<String,String>>();
		if(tipus_permis.equals("B"))
			butTest.setText(getString(R.string.test_b));
		else if(tipus_permis.equals("A"))
			butTest.setText(getString(R.string.test_a));
		else if(tipus_permis.equals("BTP"))
			butTest.setText(getString(R.string.test_btp));
		else if(tipus_permis.equals("ADR"))
			butTest.setText(getString(R.string.test_adr));
		else if(tipus_permis.equals("AM"))
			butTest.setText(getString(R.string.test_am));
		else if(tipus_permis.equals("C"))
			butTest.setText(getString(R.string.test_c));
		else if(tipus_permis.equals("D"))
			butTest.setText(getString(R.string.test_d));
		else if(tipus_permis.equals("EB"))
			butTest.setText(getString(R.string.test_eb));
		else if(tipus_permis.equals("EC"))
			butTest.setText(getString(R.string.test_ec));
		else if(tipus_permis.equals("REP"))
			butTest.setText(getString(R.string.test_rep));
		else
			butTest.setText(getString(R.string.test_b));
		// Evaluamos el tipo de test.		
		if(tipus_test==3 || tipus_test==1 || tipus_test==5 || tipus_test==6 || tipus_test==15
				|| tipus_test==17 || tipus_test==18 || tipus_test==19 || tipus_test==20	|| tipus_test==23 || tipus_test==10
				|| tipus_test==5 || tipus_test==12 || tipus_test==7 || tipus_test==21 || tipus_test==22 || tipus_test==8
				|| tipus_test==24 || tipus_test==9 || tipus_test==25 || tipus_test==26 || tipus_test==27 || tipus_test==28
				|| tipus_test==29 || tipus_test==30	|| tipus_test==31 || tipus_test==32 || tipus_test==33 || tipus_test==34){// Si no es por tema deshabilitamos el combo.
			// Abrimos la base de datos, obtenemos los datos.
			BaseDades.openDataBase();		
			// The types in this condition list every test of the permit without a theme. The same
			// set is repeated in pintaNovaLlista and both must be kept in sync.
			listb= BaseDades.getLlistaTests(tipus_permis,tipus_test);
			BaseDades.close();
			// Creamos el adaptador de la ListView.
			LlistaTestAdapter adapter = new LlistaTestAdapter(this, listb);
			// Le pasamos los datos del Adapter.
			setListAdapter(adapter);
			// For these types the spinner is also taken out of the layout. Its parent must be a
			// LinearLayout or this cast fails.
			selecTemes.setVisibility(View.INVISIBLE);
			((LinearLayout)selecTemes.getParent()).removeView(selecTemes);
		}else if(tipus_test==2){
			// Si es por temas mostramos el Spinner.
			selecTemes.setVisibility(View.VISIBLE);
			// Abrimos la base de datos, obtenemos los temas para el spinner.
			BaseDades.openDataBase();		
			String[] temes = BaseDades.getLlistaTemes(tipus_permis);
			// Cerramos la base de datos.
			BaseDades.close();
			// Creamos y asignamos al Spinner el Adaptador de arrays con la ListaTemes.
			ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.fila_llista_temes,R.id.titolTema,temes);			
			selecTemes.setAdapter(spinnerArrayAdapter);
			// Creamos el listener para cuando se interactúe con el Spinner.
			selecTemes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				// Spinner positions start at 0 and themes start at 1, so the third entry loads
				// theme 3. A Spinner also fires this once on its first layout, which fills the
				// list with theme 1 without any user action.
				@Override
				public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {										
					// Al cambiar la opción del combo obtenemos la lista de tests para la posición seleccionada.
					disparaGetLlistaTests(tipus_permis,2, position+1);
					// Asignamos la posición a la variable.
					spinner_pos = position;
				}
				@Override
				public void onNothingSelected(AdapterView<?> parentView) {
				}
			});
			// En el caso de que hubiera un tema a preseleccionar.
			if( tema_rebut > 0 )
				selecTemes.setSelection(tema_rebut-1,true);
		}
		// Registramos el listener para el botón del título.
		butTest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cerramos la activity para volver atrás.
				LlistaTests.this.finish();
			}
		});
		Button btnBorrar =(Button) findViewById(R.id.btnBorrar);
		btnBorrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mostrarDialegBorrarHistorial();
			}
		});
		// Listener de la publicidad.
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded(){
				// Enviamos los datos a Analytics.
				Tracker myTracker = ((TodoTest_Application) getApplication())
						.getTracker(TodoTest_Application.TrackerName.APP_TRACKER);
				myTracker.send(new HitBuilders.EventBuilder()
						.setCategory("Publicidad")
						.setAction("Carga")
						.setLabel("Banner")
						.build());
			}
		});
	}

	/**
	 * Función que se ejecutará cuando se pulse el botón de borrar historial.
	 */
	private void mostrarDialegBorrarHistorial(){
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		// En función del permiso mostramos un mensaje.
		if(tipus_permis.equals("B"))
			alertbox.setMessage(getString(R.string.alert_borrar_historial_b));
		else if(tipus_permis.equals("A"))
			alertbox.setMessage(getString(R.string.alert_borrar_historial_a));
		else if(tipus_permis.equals("BTP"))
			alertbox.setMessage(getString(R.string.alert_borrar_historial_btp));
		else if(tipus_permis.equals("AM"))
			alertbox.setMessage(getString(R.string.alert_borrar_historial_am));
		else if(tipus_permis.equals("EB"))
			alertbox.setMessage(getString(R.string.alert_borrar_historial_eb));
		else if(tipus_permis.equals("EC"))
			alertbox.setMessage(getString(R.string.alert_borrar_historial_ec));
		else if(tipus_permis.equals("REP"))
			alertbox.setMessage(getString(R.string.alert_borrar_historial_rep));
		else if(tipus_permis.equals("C"))
			alertbox.setMessage(getString(R.string.alert_borrar_historial_c));
		else if(tipus_permis.equals("D"))
			alertbox.setMessage(getString(R.string.alert_borrar_historial_d));
		else if(tipus_permis.equals("ADR"))
			alertbox.setMessage(getString(R.string.alert_borrar_historial_adr));
		else
			alertbox.setMessage(getString(R.string.alert_borrar_historial_b));
		// Decimos que se puede cancelar el mensaje.
		alertbox.setCancelable(true);
		// Le damos un título.
		alertbox.setTitle(getString(R.string.titol_alert_borrar_historial));
		// Añadimos un botón para cancelar.
		alertbox.setNeutralButton(getString(R.string.Cancelar), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		// Añadimos un botón que borra el historial y vuelve a pintar la lista.
		alertbox.setPositiveButton(getString(R.string.Acceptar), new DialogInterface.OnClickListener() {  
			@Override
			public void onClick(DialogInterface dialog, int id) {
				BaseDades.openDataBase();
				// Only the permit is passed here. The list is redrawn right after so the view
				// matches the database.
				BaseDades.borraHistTest(tipus_permis);
				BaseDades.close();
				pintaNovaLlista();
			}
		});		
		alertbox.show();
	}
	
	/**
	 * Función que gestiona el pintado de la nueva lista.
	 */
	public void pintaNovaLlista(){
		// Evaluamos el tipo de test.		
		if(tipus_test==3 || tipus_test==1 || tipus_test==5 || tipus_test==6 || tipus_test==15
				|| tipus_test==17 || tipus_test==18 || tipus_test==19 || tipus_test==20	|| tipus_test==23 || tipus_test==10
				|| tipus_test==5 || tipus_test==12 || tipus_test==7 || tipus_test==21 || tipus_test==22 || tipus_test==8
				|| tipus_test==24 || tipus_test==9 || tipus_test==25 || tipus_test==26 || tipus_test==27 || tipus_test==28
				|| tipus_test==29 || tipus_test==30 || tipus_test==31 || tipus_test==32 || tipus_test==33 || tipus_test==34){// Si no es por tema deshabilitamos el combo.
			// A new adapter is built from the freshly read rows instead of updating the old one.
			BaseDades.openDataBase();		
			listb= BaseDades.getLlistaTests(tipus_permis,tipus_test);
			BaseDades.close();
			// Creamos el adaptador de la ListView.
			LlistaTestAdapter adapter = new LlistaTestAdapter(this, listb);
			// Le pasamos los datos del Adapter.
			setListAdapter(adapter);
		}
		else if(tipus_test==2){	
			// Si es por temas obtenemos la lista de tests para el tema seleccionado en el Spinner.
			disparaGetLlistaTests(tipus_permis,2, spinner_pos+1);
		}
	}

	/**
	 * Función que busca la lista de tests por temas con el tema que le llega, la muestra por el ListView
	 * @param permis En que permiso estamos
	 * @param tipusTest De que tipo esta sea
	 * @param tema Que tema ha escogido el usuario
	 */
	public void disparaGetLlistaTests(String permis,int tipusTest,int tema) {
		// Abrimos la base de datos, obtenemos los datos.
		BaseDades.openDataBase();		
		// Callers pass the theme counting from 1. id_tema is stored so later list taps send that
		// theme to the test.
		listb= BaseDades.getLlistaTests(permis,tipusTest,tema);
		BaseDades.close();
		// Almacenamos el tema seleccionado.
		id_tema = tema;
		// Creamos el adaptador de la ListView.
		LlistaTestAdapter adapter = new LlistaTestAdapter(this, listb);
		// Le pasamos los datos del Adapter.
		setListAdapter(adapter);		
	}
	
	@Override
    protected void onListItemClick(ListView l, final View v, final int position, long id){
		// The test is opened directly unless an interstitial exists and has finished loading. In
		// that case it is opened from onAdClosed instead.
		super.onListItemClick(l, v, position, id);
		// Guardamos la posición para persistir la vista al cerrar la otra Activity.
		llist_pos=position;
		// Mandamos el número de test.
		intentTest = new Intent(this,Pregunta_Activity.class);	    
		intentTest.putExtra("tipusTest", tipus_test);
		// List positions start at 0 and tests are numbered from 1, so the first row opens test 1.
		intentTest.putExtra("numTest",position+1);
		intentTest.putExtra("numPreg",1);
		// This is the theme last loaded by disparaGetLlistaTests, or 0 for lists that aren't
		// sorted by theme.
		intentTest.putExtra("tema", id_tema);
		intentTest.putExtra("permis", tipus_permis);	//B,A=moto etc.
		// Si hay que mostrar un anuncio y es válido procedemos.
		if(doInterstitial && mInterstitialAd != null)
			// Si se ha cargado se muestra el anuncio.
			if (mInterstitialAd.isLoaded())
				mInterstitialAd.show();
			else
				// Si no lo iniciamos.
				startActivity(intentTest);
		else
			// Si no lo iniciamos.
			startActivity(intentTest);				
	}
		
	/**
	 * Elimina la barra de título de esta actividad.
	 */
	public final void noTitle(){
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
	}
	
	@Override
    protected final void onResume() {
		// Obtenemos el Tracker.
		Tracker myTracker = ((TodoTest_Application)getApplication())
				.getTracker(TodoTest_Application.TrackerName.APP_TRACKER);
		// Abrimos la base de datos.
		BaseDades.openDataBase();
		// Obtenemos el número de test que se han completado.	
		int numfets =BaseDades.getNumTestsFets();
		// Cerramos la base de datos.
		BaseDades.close();
		// Si es necesario mostramos los Ads.
		if(!doInterstitial && numfets >= 2)
			doInterstitial = true;
		
		// This uses the same two-test threshold as onCreate. These flags, like online, are only
		// ever switched on here, so once set they stay set for the life of the activity.
		if(numfets >= 2)
			doAds = true;
		
		// Comprobamos si hay conexión a internet.
    	if(AppStatus.getInstance(this).isOnline(this)) 		
    		online=true;
		
		// Obtenemos si el usuario ha pagado la eliminación de la publicidad.
		publi_comprada = getSharedPreferences(
				"com.LorlaVio.preferencies", 
				Context.MODE_PRIVATE).getInt("cmp", 0);		
		// La publicidad está activada, hay conexión, no se ha pagado y el banner está oculto.
		if( doAds && online && publi_comprada == 0 && adView.getVisibility() == View.GONE){
			// Realizamos la petición.
			adView.setVisibility(View.VISIBLE);
			adView.invalidate();
			
			// Petición del anuncio.
			AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
			// The request is made only after the banner is made visible again, so the GONE check
			// above runs once per hide.
			adView.loadAd(adRequest);					
			// Enviamos los datos a Analytics.
			myTracker.send(new HitBuilders.EventBuilder()
					.setCategory("Publicidad")
					.setAction("Petición")
					.setLabel("Banner")
					.build());
		}
		// La publicidad está activada, no se ha pagado y es necesario volver a actualizarlo.
		if(!created && doInterstitial && publi_comprada == 0){	
			// The ad is built here when onCreate skipped it, for example with fewer than two
			// completed tests or no connection at creation. adRequestBuilder is always assigned
			// together with mInterstitialAd, so the else branch can reuse it.
			if(mInterstitialAd == null){ 
				// Instanciamos el Interstitial.
				mInterstitialAd = new InterstitialAd(this);
				// Asignamos el código del anuncio.
			    mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
			    // Construimos el constructor de la petición.
			    adRequestBuilder = new AdRequest.Builder();
			    // Añadimos el dispositivo como dispositivo de pruebas para el emulador.
			    adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
			    // Realizamos la petición.
				mInterstitialAd.loadAd(adRequestBuilder.build());
				// Enviamos los datos a Analytics.
				myTracker.send(new HitBuilders.EventBuilder()
						.setCategory("Publicidad")
						.setAction("Petición")
						.setLabel("Interstitial")
						.build());
				// Registramos el listener para cuando se haya cerrado el anuncio.
				mInterstitialAd.setAdListener(new AdListener() {
					
					@Override
					public void onAdLoaded(){
						// Enviamos los datos a Analytics.
						Tracker myTracker = ((TodoTest_Application) getApplication())
								.getTracker(TodoTest_Application.TrackerName.APP_TRACKER);
						myTracker.send(new HitBuilders.EventBuilder()
								.setCategory("Publicidad")
								.setAction("Carga")
								.setLabel("Interstitial")
								.build());
					}
					
			        @Override
			        public void onAdClosed() {
			            // As in onCreate, the test opens here once the ad is closed, using the
			            // intent prepared by the last list tap.
			            startActivity(intentTest);
			        }
				});
			}else{
				// El anuncio se carga
				mInterstitialAd.loadAd(adRequestBuilder.build());
				// Enviamos los datos a Analytics.
				myTracker.send(new HitBuilders.EventBuilder()
						.setCategory("Publicidad")
						.setAction("Petición")
						.setLabel("Interstitial")
						.build());
			}
		}
		// From now on every resume, such as coming back from a test, asks for a fresh interstitial
		// so the next tap can show one.
		created = false;
		super.onResume();
	}
	
    @Override
    protected final void onRestart() {
        super.onRestart();
        // This scrolls back to the row opened last. After that, if the stored day of the year
        // differs from today's, the stack is cleared back to TipusPermis. A missing "execday"
        // reads as 0, which never equals DAY_OF_YEAR (1 to 366), so it always causes that jump.
        setSelection(llist_pos);
        // Obtenemos el día de la última ejecución de la aplicación.
		int dia_any = getSharedPreferences("com.LorlaVio.preferencies", Context.MODE_PRIVATE).getInt("execday", 0);
		// Si ha cambiado el día volvemos a la pantalla de selección de permiso.
		if(dia_any != Calendar.getInstance().get(Calendar.DAY_OF_YEAR))
			startActivity(new Intent(this, TipusPermis.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK));
    }
    
    /**
     * StartStop para el control de Google Analytics.
     */
    @Override
  	protected final void onStart() {
       	// reportActivityStart and reportActivityStop are paired, so the Analytics session follows
       	// the visible life of this screen.
       	GoogleAnalytics.getInstance(this).reportActivityStart(this);
       	super.onStart();
    }
    
    /**
     * StartStop para el control de Google Analytics.
     */
    @Override
    protected final void onStop() {
    	GoogleAnalytics.getInstance(this).reportActivityStop(this);
    	super.onStop();
    }
}
