package com.LorlaVio;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TableLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Calendar;

public class TipusPermis extends Activity {

	/**
	 * The helper is created when the field is initialised, with this activity as context. Each
	 * count opens and closes the database around a single query.
	 */
	DataBaseHelper BaseDades = new DataBaseHelper(this);
	
	private ImageButton botInfo;
	
	private int publi_comprada = 0;
	private TableLayout taulaPubli;
	private AdView adView;
	
	 @Override
	 protected final void onRestart()
	 {
		 super.onRestart();
		// The count is read again on restart, so tests finished in other activities can enable ads
		// without recreating this one.
		BaseDades.openDataBase();
		int numfets = BaseDades.getNumTestsFets();
		BaseDades.close();
		
		// Ads are enabled only after at least two completed tests. doAds is only ever set to true,
		// so once enabled it stays enabled for this activity.
		if (numfets >= 2)
			doAds = true;
		
		//Reinicia l'execució del programa si es del dia anterior.
		SharedPreferences prefs 	= getSharedPreferences("com.LorlaVio.preferencies",MODE_PRIVATE);
		int dia_any					= prefs.getInt("execday", 0);
		int dia_actual 				= Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		
		// If no day has been stored, 0 never matches DAY_OF_YEAR (1 to 366), so the app restarts
		// from Intro. Only the day of the year is compared, so the same day in a later year counts
		// as the same day.
		if(dia_any != dia_actual){
			this.finish();
			Intent i = new Intent( this, Intro.class);
			startActivity(i);
		}
	 }

	 //**Una vez que se carga el activity carga la publicidad
	 @Override
	 protected final void onResume()
	 {
		 super.onResume();
		
         if (AppStatus.getInstance(this).isOnline(this)) {
        	 // online is only ever set to true. Losing the connection after a successful check
        	 // does not hide the banner.
        	 online = true;
         }
         
         SharedPreferences prefs 	= getSharedPreferences("com.LorlaVio.preferencies",MODE_PRIVATE);
         this.publi_comprada 			= prefs.getInt("cmp", 0);
         
         // A non-zero "cmp" means ads were bought; both the banner and the purchase table are then
         // hidden.
         if (publi_comprada == 0)
         {
	         if (doAds && online)
	         {
	        	 // A new request and Petición event are sent only while the banner is hidden. This
	        	 // stops onResume, which also runs right after onCreate, from loading a second ad
	        	 // over the first.
	        	 if (this.adView.getVisibility() == View.GONE)
	        	 {
	        		 this.adView.setVisibility(View.VISIBLE);
	        		 this.adView.invalidate();
		    		 AdRequest adRequest = new AdRequest.Builder()
	            		.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
	            		.build();
		    		 adView.loadAd(adRequest);
		    		 Tracker myTracker = ((TodoTest_Application) getApplication()).getTracker(
		    		        TodoTest_Application.TrackerName.APP_TRACKER);
		    		 myTracker.send(new HitBuilders.EventBuilder()
	    		 	.setCategory("Publicidad")
	    		 	.setAction("Petición")
	    		 	.setLabel("Banner")
	    		 	.build());
		    		
	        	 }	    		 
	    		 
	    	 	if (this.taulaPubli.getVisibility() == View.GONE)
	    	 	{
	    	 		this.taulaPubli.setVisibility(View.VISIBLE);
	    	 		this.taulaPubli.invalidate();
	    	 	}
	        		 
	         }
         } else 
         {
	    	 this.taulaPubli.setVisibility(View.GONE);
	    	 this.adView.setVisibility(View.GONE);
	    	 this.taulaPubli.invalidate();
	    	 this.adView.invalidate();
         }
	 }
	 
	//**onCreate : quan primer es crea el Activity. 
	//**Per implementar l'Activity cal cridar el onCreate
		 
	//**Boolean per fer que la publicitat es mostre o no
	private boolean doAds=false;
	private boolean online = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	
		//Primerament cal generar la connexio.
		BaseDades.openDataBase();
		int numfets = BaseDades.getNumTestsFets();
		BaseDades.close();
		
		if (numfets >= 2)
			doAds = true;
		
        if (AppStatus.getInstance(this).isOnline(this)) {
        	this.online = true;
        }
			                	
    	/** Remove Title Bar of this Activity */ 
    	this.noTitle();
        
 		setContentView(R.layout.tipus_permis_taula);
		
		this.taulaPubli		= 	(TableLayout) 	findViewById(R.id.taulaEliminaPubli);
		
        SharedPreferences prefs 	= getSharedPreferences("com.LorlaVio.preferencies",MODE_PRIVATE);
        this.publi_comprada 			= prefs.getInt("cmp", 0);

		// adView must be found before the branch below and before onResume, since both use it
		// directly.
		this.adView 		= (AdView) findViewById(R.id.adView);
        if (doAds && online && publi_comprada == 0)
        {
      	  	AdRequest adRequest = new AdRequest.Builder()
              	.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
              	.build();
      	  	adView.loadAd(adRequest);
	    		Tracker myTracker = ((TodoTest_Application) getApplication()).getTracker(
	    		        TodoTest_Application.TrackerName.APP_TRACKER);
	    		myTracker.send(new HitBuilders.EventBuilder()
	    		 	.setCategory("Publicidad")
	    		 	.setAction("Petición")
	    		 	.setLabel("Banner")
	    		 	.build());
        } else {
    		((TodoTest_Application) getApplication()).getTracker(
    		        TodoTest_Application.TrackerName.APP_TRACKER);

        	this.taulaPubli.setVisibility(View.GONE);
        	this.adView.setVisibility(View.GONE);
        	this.taulaPubli.invalidate();
        	this.adView.invalidate();
        }
			
		botInfo = (ImageButton) this.findViewById(R.id.botInfo);
		
		botInfo.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v)
		    {
		    	disparaInfoActivity();
		    }
		});
		
		/** Listener for Banner's AdView */
		adView.setAdListener(new AdListener()
		{
			@Override
	    	public void onAdLoaded()
			{
	    		Tracker myTracker = ((TodoTest_Application) getApplication()).getTracker(
	    		        TodoTest_Application.TrackerName.APP_TRACKER);
	    		myTracker.send(new HitBuilders.EventBuilder()
    		 	.setCategory("Publicidad")
    		 	.setAction("Carga")
    		 	.setLabel("Banner")
    		 	.build());
	    	}
		});
		
	}//Fin onCreate
	
	public void gestionaPubli()
	{
	}

	public void payClickHandler(View  v){
		Intent i = new Intent( this, PreCompra_Activity.class);
		//Lanca l'activity de compra
		startActivity(i);
	}
	
	public void permBClickHandler(View  v){
		//Intencio de canvi d'Activity
		Intent i	=	new Intent( this, TipusTest.class);
		// The licence code is passed in the "permis" extra. Any code that Test does not recognise
		// becomes B there.
		i.putExtra("permis", "B");
		//Lanca l'activity del test
		startActivity(i);
	}
	
	public void permAClickHandler(View  v){
		//Intencio de canvi d'Activity
		Intent i	=	new Intent( this, TipusTest.class);
		i.putExtra("permis", "A");
		//Lanca l'activity del test
		startActivity(i);
	}
	
	public void permEBClickHandler(View  v){
		//Intencio de canvi d'Activity
		Intent i	=	new Intent( this, TipusTest.class);
		i.putExtra("permis", "EB");
		//Lanca l'activity del test
		startActivity(i);
	}
	
	public void permECClickHandler(View  v){
		//Intencio de canvi d'Activity
		Intent i	=	new Intent( this, TipusTest.class);
		i.putExtra("permis", "EC");
		//Lanca l'activity del test
		startActivity(i);
	}
	
	public void permBTPClickHandler(View  v){
		//Intencio de canvi d'Activity
		Intent i	=	new Intent( this, TipusTest.class);
		i.putExtra("permis", "BTP");
		//Lanca l'activity del test
		startActivity(i);
	}
	
	public void ADRClickHandler(View  v){
		//Intencio de canvi d'Activity
		Intent i	=	new Intent( this, TipusTest.class);
		i.putExtra("permis", "ADR");
		//Lanca l'activity del test
		startActivity(i);
	}
	
	public void permAMClickHandler(View  v){
		//Intencio de canvi d'Activity
		Intent i	=	new Intent( this, TipusTest.class);
		i.putExtra("permis", "AM");
		//Lanca l'activity del test
		startActivity(i);
	}
	
	public void permCClickHandler(View  v){
		//Intencio de canvi d'Activity
		Intent i	=	new Intent( this, TipusTest.class);
		i.putExtra("permis", "C");
		//Lanca l'activity del test
		startActivity(i);
	}

	public void permDClickHandler(View  v){
		//Intencio de canvi d'Activity
		Intent i	=	new Intent( this, TipusTest.class);
		i.putExtra("permis", "D");
		//Lanca l'activity del test
		startActivity(i);
	}
	
	public void permREPClickHandler(View  v){
		//Intencio de canvi d'Activity
		Intent i	=	new Intent( this, TipusTest.class);
		i.putExtra("permis", "REP");
		//Lanca l'activity del test
		startActivity(i);
	}
			
	public void disparaInfoActivity(){
		//Intencio de canvi d'Activity
		Intent i	=	new Intent( this, InfoActivity.class);
		i.putExtra("permis", "");
		//Lanca l'activity d'informacio
		startActivity(i);
	}

	/**No Title Bar Custom Method*/   
	public final void noTitle() {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	//**onStart()/onStop(): Google Analytics
	 @Override
	protected final void onStart() 
	 {
	  // Activity start and stop are reported to analytics as a pair, around the matching lifecycle
	  // calls.
	  GoogleAnalytics.getInstance(this).reportActivityStart(this);
		super.onStart();
	 }
	 
	 @Override
	 protected final void onStop() {
	  GoogleAnalytics.getInstance(this).reportActivityStop(this);
	  super.onStop();
	 }//onStop
}
