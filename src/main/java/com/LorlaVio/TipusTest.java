/*
 * Shows the menu of test kinds for one licence code, taken from the "permis" intent extra, and
 * opens LlistaTests for the chosen kind. onCreate adapts a single layout to each code by hiding
 * rows or swapping button tables, and it wires the info and back buttons. Button handlers pass a
 * menu position to vesALlistaTest, which turns the licence code and position into a title and a
 * numeric tipus code. A banner ad appears only when the database reports at least two finished
 * tests, the device is online and the "cmp" preference is 0. onCreate, onRestart and onResume
 * share the doAds, online and publi_comprada flags to make that decision, and onResume also
 * refreshes the registered-question badge.
 */
package com.LorlaVio;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Calendar;

public class TipusTest extends Activity {

	/**
	 * Licence code from the "permis" extra. It is compared with fixed codes such as "B", "ADR" or
	 * "REP" and forwarded to every activity started from here.
	 */
	public String tipus_permis;
	/**
	 * Built when the field is initialised, with this activity as its argument. Each use opens it,
	 * runs one query and closes it again.
	 */
	DataBaseHelper BaseDades = new DataBaseHelper(this);
	private TableLayout taulaPubli;
	ImageButton botInfo;
	private AdView adView;
	/**
	 * Number of registered questions for the current licence, reloaded by setPastillaRegistre on
	 * every resume.
	 */
	private int pregsReg = 0;
	/**
	 * Only ever set to true, in onCreate and onRestart, once the finished-test count reaches 2.
	 */
	private boolean doAds = false;
	/**
	 * Set from AppStatus in onCreate and onResume and, like doAds, only ever set to true.
	 */
	private boolean online = false;
	/**
	 * Value of the "cmp" preference. 0 allows the banner; any other value hides both the banner
	 * and its table.
	 */
	private int publi_comprada;

	
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    BaseDades.openDataBase();
		int numfets = BaseDades.getNumTestsFets();
		BaseDades.close();
		// With 0 or 1 finished tests no ad is requested; a count of 2 or more enables ads.
		if (numfets >= 2) doAds = true;
		
		AppStatus status = AppStatus.getInstance(this);
		if (status.isOnline(this)) online = true;
		
		
	    // Must run before setContentView, because a window feature cannot be requested once
	    // content has been set.
	    noTitle();
	    
	    Bundle extras = getIntent().getExtras();
	    // The launching intent must carry a "permis" string, because every later equals call is
	    // made on this value.
	    tipus_permis = extras.getString("permis");
	    
	    setContentView(R.layout.tipus_test_taula);
	    taulaPubli = (TableLayout) findViewById(R.id.taulaEliminaPubli);
		SharedPreferences sharedPref = getSharedPreferences("com.LorlaVio.preferencies", 0);
		publi_comprada = sharedPref.getInt("cmp", 0);
        adView = (AdView) this.findViewById(R.id.adView);
        // All three conditions must hold. Otherwise the table and the banner are set to GONE so
        // they take no space, and onResume later uses that GONE state to decide whether to request
        // an ad.
        if ((doAds) && (online) && (publi_comprada == 0)){
          	AdRequest adRequest = new AdRequest.Builder()
          	 .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
          	 .build();
            adView.loadAd(adRequest);
    	    Tracker myTracker = ((TodoTest_Application) getApplication()).getTracker(
    	    	TodoTest_Application.TrackerName.APP_TRACKER);
    	    // Logs one analytics event for each banner request. onResume sends the same event when
    	    // it makes its own request.
    	    myTracker.send(new HitBuilders.EventBuilder()
    	        .setCategory("Publicidad")
    	        .setAction("Petición")
    	        .setLabel("Banner")
    	        .build());          
        } else {
    	    ((TodoTest_Application) getApplication()).getTracker(
    	    	TodoTest_Application.TrackerName.APP_TRACKER);          
        	taulaPubli.setVisibility(View.GONE);
        	adView.setVisibility(View.GONE);
      		taulaPubli.invalidate();
      		adView.invalidate();
        }
       
	    TextView tvTitolTipusTest = (TextView) this.findViewById(R.id.titolTipusTest);
	    TextView titolLlista = (TextView) this.findViewById(R.id.textCapLlista);
		Button btnVolver = (Button) findViewById(R.id.btnIndice);
	    // Each branch sets the title and back-button text for one licence code. B keeps the
	    // topic-test row and most other codes hide it, while ADR and REP swap the whole standard
	    // table for their own. An unknown code leaves the layout as inflated.
	    if (tipus_permis.equals("B")) {
	    	tvTitolTipusTest.setText(getString(R.string.test_b));
	    	titolLlista.setText("");
		    // Zero width and height collapse the list header so it takes no room for this licence.
		    titolLlista.setWidth(0);
		    titolLlista.setHeight(0);
		    btnVolver.setText(R.string.titol_permis_B);
	    } else if (tipus_permis.equals("A")) {
	    	tvTitolTipusTest.setText(getString(R.string.test_a));
	    	TableRow filaTemes;
	    	filaTemes = (TableRow)findViewById(R.id.filaTestTemes);
	    	filaTemes.setVisibility(View.GONE);
	    	titolLlista.setText("");
		    titolLlista.setWidth(0);
		    titolLlista.setHeight(0);
		    btnVolver.setText(" " + getString(R.string.titol_permis_A1A2) + " ");
	    } else if (tipus_permis.equals("BTP")){
	    	tvTitolTipusTest.setText(getString(R.string.test_btp));
	    	TableRow filaTemes;
	    	filaTemes = (TableRow)findViewById(R.id.filaTestTemes);
	    	filaTemes.setVisibility(View.GONE);
	    	titolLlista.setWidth(0);
		    titolLlista.setHeight(0);
		    btnVolver.setText(R.string.titol_permis_BTP);
	    } else if (tipus_permis.equals("ADR")){
	    	tvTitolTipusTest.setText(getString(R.string.test_adr));
	    	TableLayout taulaBotonsTOrd;
	    	taulaBotonsTOrd = (TableLayout)findViewById(R.id.taulaTipusTests);
	    	taulaBotonsTOrd.setVisibility(View.GONE);
	    	TableLayout taulaBotons;
	    	taulaBotons = (TableLayout)findViewById(R.id.taulaTipusTestsADR);
	    	taulaBotons.setVisibility(View.VISIBLE);
	    	// The ADR header shows its label followed by the current year from the device clock.
	    	Calendar now = Calendar.getInstance();
	    	int any=now.get(Calendar.YEAR);
	    	String lastAdrQuests =
	    		getString(R.string.adr_ultimas_pregs_publis_dgt) +
	    		" " + Integer.toString(any); 
		    titolLlista.setText(lastAdrQuests);
		   btnVolver.setText(R.string.titol_ADR);
	    } else if (tipus_permis.equals("AM")){
	    	tvTitolTipusTest.setText(getString(R.string.test_am));
	    	TableRow filaTemes;
	    	filaTemes = (TableRow)findViewById(R.id.filaTestTemes);
	    	filaTemes.setVisibility(View.GONE);
	    	titolLlista.setText("");
		    titolLlista.setWidth(0);
		    titolLlista.setHeight(0);
		    btnVolver.setText(" " + getString(R.string.titol_permis_AM) + " ");
	    } else if (tipus_permis.equals("C")){
	    	tvTitolTipusTest.setText(getString(R.string.test_c));
	    	TableRow filaTemes;
	    	filaTemes = (TableRow)findViewById(R.id.filaTestTemes);
	    	filaTemes.setVisibility(View.GONE);
	    	titolLlista.setText("");
		    titolLlista.setWidth(0);
		    titolLlista.setHeight(0);
		    btnVolver.setText(" " + getString(R.string.titol_permis_C1C) + " ");
	    } else if (tipus_permis.equals("D")){
	    	tvTitolTipusTest.setText(getString(R.string.test_d));
	    	TableRow filaTemes;
	    	filaTemes = (TableRow)findViewById(R.id.filaTestTemes);
	    	filaTemes.setVisibility(View.GONE);
	    	titolLlista.setText("");
		    titolLlista.setWidth(0);
		    titolLlista.setHeight(0);
		    btnVolver.setText(" " + getString(R.string.titol_permis_D1D) + " ");
	    } else if (tipus_permis.equals("EB")) {
	    	tvTitolTipusTest.setText(getString(R.string.test_eb));
	    	TableRow filaTemes;
	    	filaTemes = (TableRow)findViewById(R.id.filaTestTemes);
	    	filaTemes.setVisibility(View.GONE);
	    	titolLlista.setText("");
		    titolLlista.setWidth(0);
		    titolLlista.setHeight(0);
		    btnVolver.setText(" " + getString(R.string.titol_permis_EB) + " ");
	    }  else if (tipus_permis.equals("EC")) {
	    	tvTitolTipusTest.setText(getString(R.string.test_ec));
	    	TableRow filaTemes;
	    	filaTemes = (TableRow)findViewById(R.id.filaTestTemes);
	    	filaTemes.setVisibility(View.GONE);
	    	titolLlista.setText("");
		    titolLlista.setWidth(0);
		    titolLlista.setHeight(0);
		    btnVolver.setText(" " + getString(R.string.titol_permis_EC) + " ");
	    }  else if (tipus_permis.equals("REP")) {
	    	tvTitolTipusTest.setText(getString(R.string.test_rep));
	    	TableLayout taulaBotons;
	    	taulaBotons = (TableLayout)findViewById(R.id.taulaTipusTests);
	    	taulaBotons.setVisibility(View.GONE);
	    	// The same local is used twice: first to hide the standard table, then to reveal the
	    	// REP table.
	    	taulaBotons = (TableLayout)findViewById(R.id.taulaTipusTestsREP);
	    	taulaBotons.setVisibility(View.VISIBLE);
	    	btnVolver.setText(" " + getString(R.string.titol_permis_REP_curt) + " ");
	    	titolLlista.setText("");
		    titolLlista.setWidth(0);
		    titolLlista.setHeight(0);
	    }
	   
      botInfo = (ImageButton) findViewById(R.id.botInfo);
      botInfo.setOnClickListener(new View.OnClickListener() {
    	    public void onClick(View v) {
    	    	// The info screen receives the same licence code, so it can show content for this
    	    	// licence.
    	    	disparaInfoActivity();
    	    }
      });
      btnVolver.setOnClickListener(new View.OnClickListener() {
  	    public void onClick(View v) {
  	        // The back button only finishes this activity, returning to whichever screen launched
  	        // it.
  	        finish();
  	    }
      });
      
	    // Logs a Carga analytics event whenever the banner finishes loading, whether the request
	    // came from onCreate or from onResume.
	    adView.setAdListener(new AdListener() {
	        @Override
	        public void onAdLoaded() {
	    	    Tracker myTracker = ((TodoTest_Application) getApplication()).getTracker(
	    	        TodoTest_Application.TrackerName.APP_TRACKER);
	    	    myTracker.send(new HitBuilders.EventBuilder()
	    	        .setCategory("Publicidad")
	    	        .setAction("Carga")
	    	        .setLabel("Banner")
	    	        .build());
	        }
	    });
      
     
	}

	public void payClickHandler(View v){
		Intent i = new Intent(this, PreCompra_Activity.class);
		startActivity(i);
		}
	
	/**
	 * Hides the window title bar; onCreate calls it before setContentView.
	 */
	public final void noTitle(){
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		return;
	}
	
	/**
	 * Opens InfoActivity with the current licence code as the "permis" extra.
	 */
	public void disparaInfoActivity(){
		Intent i = new Intent(this,InfoActivity.class);
		i.putExtra("permis", tipus_permis);
		startActivity(i);
	}
	
	/**
	 * Positions 0, 1 and 2 serve the standard table. In vesALlistaTest only the B branch handles
	 * position 1, which matches B being the only code that keeps the topic row.
	 */
	public void testOficialsCHandler(View v){
		vesALlistaTest(0);
	}
	
	public void testTemesCHandler(View v){
		vesALlistaTest(1);
	}
	
	public void testExamCHandler(View v){
		vesALlistaTest(2);
	}
	/**
	 * Opens the registered-questions screen for this licence. On return, onResume redraws the
	 * badge with the updated count.
	 */
	public void registreCHandler(View v){
		Intent i = new Intent(this,Registre_Activity.class);
		i.putExtra("permis", tipus_permis);
		startActivity(i);
	}
	
	/**
	 * The ADR table uses positions 0 to 3, which vesALlistaTest maps to tipus 17 to 20 in order.
	 */
	public void testADRBasicCHandler(View v){
		vesALlistaTest(0);
	}
	
	public void testADRCisternesCHandler(View v){
		vesALlistaTest(1);
	}
	
	public void testADRExplosiusCHandler(View v){
		vesALlistaTest(2);
	}
	
	public void testADRRadioactiusCHandler(View v){
		vesALlistaTest(3);
	}
	
	
	/**
	 * The REP table uses positions 0 to 7, which vesALlistaTest maps in order to tipus 27 to 34
	 * with the matching profile titles.
	 */
	public void testREPaCHandler(View v){
		vesALlistaTest(0);
	}
	
	public void testREPbCHandler(View v){
		vesALlistaTest(1);
	}
	
	public void testREPcCHandler(View v){
		vesALlistaTest(2);
	}
	
	public void testREPdCHandler(View v){
		vesALlistaTest(3);
	}
	
	public void testREPeCHandler(View v){
		vesALlistaTest(4);
	}
	
	public void testREPfCHandler(View v){
		vesALlistaTest(5);
	}
	
	public void testREPgCHandler(View v){
		vesALlistaTest(6);
	}
	
	public void testREPhCHandler(View v){
		vesALlistaTest(7);
	}
	
	
	@SuppressWarnings("deprecation")
	private void setPastillaRegistre(){
		BaseDades.close();
		BaseDades.openDataBase();
		pregsReg = BaseDades.getNumPregsReg(tipus_permis);
		BaseDades.close();
		TextView pastillaTronja;
		pastillaTronja = (TextView)findViewById(R.id.missatgeTronja);
		// A count of 0 or below shows the grey "none" text, and exactly 1 uses the singular
		// string. Above 1 the number and the plural string are used; for example, 3 gives the
		// "tens" string, then " 3 ", then preguntes_registrades.
		if(pregsReg <=0) {
			pastillaTronja.setBackgroundColor(getResources().getColor(R.color.gris_a));
			pastillaTronja.setText(getResources().getString(R.string.cap) + " " +
					getString(R.string.pregunta_registrada));
		} else if (pregsReg == 1) {
			pastillaTronja.setBackgroundColor(getResources().getColor(R.color.tronja));
			pastillaTronja.setText(getResources().getString(R.string.tens) + " 1 " +
					getResources().getString(R.string.pregunta_registrada));
		} else if (pregsReg > 1) {
			pastillaTronja.setBackgroundColor(getResources().getColor(R.color.tronja));
			pastillaTronja.setText(getResources().getString(R.string.tens)+ " " + 
					Integer.toString(pregsReg) + " " + 
					getResources().getString(R.string.preguntes_registrades));
		}
	}
	
	/**
	 * Always adds permis, then a titol string and a tipus code chosen by licence code and
	 * position. tipus is stored as a short, so the receiver must read it as a short. A position
	 * without a case, such as 1 for A, adds only permis before LlistaTests starts.
	 */
	private void vesALlistaTest(int tipusTest){
		Intent i = new Intent(this,LlistaTests.class);
		i.putExtra("permis", tipus_permis);

		if (tipus_permis.equals("B")) {
			switch (tipusTest){
				case 0:
					i.putExtra("titol", getString(R.string.test_dgt_resum_titol));
					i.putExtra("tipus",(short) 3);
				break;
				case 1:
					i.putExtra("titol", getString(R.string.test_temas_resum_titol));
					i.putExtra("tipus", (short) 2);
					// tema is sent only for the B topic test, with the value -1.
					i.putExtra("tema", -1);
				break;
				case 2:
					i.putExtra("titol", getString(R.string.test_exam_resum_titol));
					i.putExtra("tipus", (short) 1);
				break;
			}
		}
		if (tipus_permis.equals("A")) {
			switch (tipusTest){
				case 0:
					i.putExtra("titol", getString(R.string.test_dgt_resum_titol));
					i.putExtra("tipus",(short) 15);
				break;
				case 2:
					i.putExtra("titol", getString(R.string.test_exam_resum_titol));
					i.putExtra("tipus", (short) 6);
				break;
			}
		}
		if (tipus_permis.equals("AM")) {
			switch (tipusTest){
				case 0:
					i.putExtra("titol", getString(R.string.test_dgt_resum_titol));
					i.putExtra("tipus",(short) 12);
				break;
				case 2:
					i.putExtra("titol", getString(R.string.test_exam_resum_titol));
					i.putExtra("tipus", (short) 5);
				break;
			}
		}
		if (tipus_permis.equals("C")) {
			switch (tipusTest){
				case 0:
					i.putExtra("titol", getString(R.string.test_dgt_resum_titol));
					i.putExtra("tipus",(short) 21);
				break;
				case 2:
					i.putExtra("titol", getString(R.string.test_exam_resum_titol));
					i.putExtra("tipus", (short) 7);
				break;
			}
		}
		if (tipus_permis.equals("D")) {
			switch (tipusTest){
				case 0:
					i.putExtra("titol", getString(R.string.test_dgt_resum_titol));
					i.putExtra("tipus",(short) 22);
				break;
				case 2:
					i.putExtra("titol", getString(R.string.test_exam_resum_titol));
					i.putExtra("tipus", (short) 8);
				break;
			}
		}
		if (tipus_permis.equals("EB")) {
			switch (tipusTest){
				case 0:
					i.putExtra("titol", getString(R.string.test_dgt_resum_titol));
					i.putExtra("tipus",(short) 24);
				break;
				case 2:
					i.putExtra("titol", getString(R.string.test_exam_resum_titol));
					i.putExtra("tipus", (short) 9);
				break;
			}
		}
		if (tipus_permis.equals("EC")) {
			switch (tipusTest){
				case 0:
					i.putExtra("titol", getString(R.string.test_dgt_resum_titol));
					i.putExtra("tipus",(short) 26);
				break;
				case 2:
					i.putExtra("titol", getString(R.string.test_exam_resum_titol));
					i.putExtra("tipus", (short) 25);
				break;
			}
		}
		if (tipus_permis.equals("BTP")){
			switch (tipusTest){
				case 0:
					i.putExtra("titol", getString(R.string.test_dgt_resum_titol));
					i.putExtra("tipus", (short) 23);
				break;
				case 2:
					i.putExtra("titol", getString(R.string.test_exam_resum_titol));
					i.putExtra("tipus", (short) 10);
				break;
			}
		}
		if (tipus_permis.equals("ADR")){
			switch (tipusTest){
				case 0:
					i.putExtra("titol", getString(R.string.test_ADR_basic));
					i.putExtra("tipus", (short) 17);
				break;
				case 1:
					i.putExtra("titol", getString(R.string.test_ADR_cisternes));
					i.putExtra("tipus", (short) 18);
				break;
				case 2:
					i.putExtra("titol", getString(R.string.test_ADR_explosius));
					i.putExtra("tipus", (short) 19);
				break;
				case 3:
					i.putExtra("titol", getString(R.string.test_ADR_radioactius));
					i.putExtra("tipus", (short) 20);
				break;
			}
		}
		if (tipus_permis.equals("REP")){
			switch (tipusTest){
				case 0:
					i.putExtra("titol", getString(R.string.titol_perfil_a));
					i.putExtra("tipus", (short) 27);
				break;
				case 1:
					i.putExtra("titol", getString(R.string.titol_perfil_b));
					i.putExtra("tipus", (short) 28);
				break;
				case 2:
					i.putExtra("titol", getString(R.string.titol_perfil_c));
					i.putExtra("tipus", (short) 29);
				break;
				case 3:
					i.putExtra("titol", getString(R.string.titol_perfil_d));
					i.putExtra("tipus", (short) 30);
				break;
				case 4:
					i.putExtra("titol", getString(R.string.titol_perfil_e));
					i.putExtra("tipus", (short) 31);
				break;
				case 5:
					i.putExtra("titol", getString(R.string.titol_perfil_f));
					i.putExtra("tipus", (short) 32);
				break;
				case 6:
					i.putExtra("titol", getString(R.string.titol_perfil_g));
					i.putExtra("tipus", (short) 33);
				break;
				case 7:
					i.putExtra("titol", getString(R.string.titol_perfil_h));
					i.putExtra("tipus", (short) 34);
				break;
			}
		}
		startActivity(i);
	}
	
	
	
	@Override
    protected final void onRestart() {
        super.onRestart();
    	SharedPreferences sharedPref = getSharedPreferences("com.LorlaVio.preferencies", MODE_PRIVATE);
		// The default of 0 never equals DAY_OF_YEAR, whose values start at 1. A missing "execday"
		// value therefore also triggers the redirect.
		int dia_any = sharedPref.getInt("execday", 0);
		Calendar now = Calendar.getInstance();
        int hoy = now.get(Calendar.DAY_OF_YEAR);
        // On a new day, go back to the permit selection screen
        if (dia_any != hoy) {
    		Intent i = new Intent(this,TipusPermis.class);
    		// CLEAR_TOP finishes the activities above an existing TipusPermis in the task, which
    		// can include this one. Execution still continues to the test count below.
    		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
    		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		startActivity(i);        	
        }
        BaseDades.openDataBase();
		int numfets = BaseDades.getNumTestsFets();
		BaseDades.close();
        if (numfets >= 2) doAds = true;
    }
	
	@Override
    protected final void onResume() {
        super.onResume();
        // Runs on every resume, so the badge reflects registrations made on other screens.
        setPastillaRegistre();
 		AppStatus status = AppStatus.getInstance(this);
 		if (status.isOnline(this)) online = true;
 		SharedPreferences sharedPref = getSharedPreferences("com.LorlaVio.preferencies", 0);
		publi_comprada = sharedPref.getInt("cmp", 0);
 		// The "cmp" preference is reread here, so a change made on another screen, such as the
 		// purchase flow, applies as soon as this screen resumes.
 		if (publi_comprada == 0){
 			if ((doAds) && (online)) {
 				// A request is made only when the banner is GONE. On the first resume after
 				// onCreate, a banner that was already requested is not requested again; a banner
 				// hidden earlier is shown and loaded once conditions allow.
 				if (adView.getVisibility() == View.GONE) {
 					adView.setVisibility(View.VISIBLE);
 					adView.invalidate();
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
 				if (taulaPubli.getVisibility() == View.GONE) {
 					taulaPubli.setVisibility(View.VISIBLE);
 					taulaPubli.invalidate();
 				}
 			}
 		} else {
 			// With a nonzero "cmp" value, the banner and its table are hidden on every resume,
 			// even if an ad was shown before.
 			taulaPubli.setVisibility(View.GONE);
 	      	adView.setVisibility(View.GONE);
 	      	taulaPubli.invalidate();
 	      	adView.invalidate();
 	 	}
    }
	
    @Override
    protected final void onStart() {
        // Analytics is told when the screen starts and stops, and these two reports are paired
        // through onStart and onStop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();
    }
    
	@Override
    protected final void onStop() {
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }
	
}
