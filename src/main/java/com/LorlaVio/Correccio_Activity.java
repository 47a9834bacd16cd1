/*
 * Shows the result of a completed multiple-choice test and lets the user page back through its
 * questions, with the chosen and the correct answers marked. onCreate loads the test through
 * DataBaseHelper, writes the failed questions and the test result to the history tables, fills the
 * summary panel and colours the numbered buttons of wrong questions. Tapping a numbered button, or
 * swiping, goes through preguntaAmuntOAvall, preguntaMenys or preguntaMes. These flip a
 * ViewFlipper between two alternating question pages and call mostrarPregunta to fill the page
 * chosen by the senar flag. Tapping a question image looks up or downloads a large version on a
 * worker thread and posts the outcome to newHandler, which opens the enlarged image or an error
 * dialog. When ads are enabled, banner requests alternate between two AdViews, and the scroll
 * views shrink once a banner has loaded.
 */
package com.LorlaVio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.GestureOverlayView.OnGesturePerformedListener;
import android.gesture.Prediction;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Also receives the swipe gestures from the overlay built in preparaGesturesIMostraLayout, so
 * swipes can move between questions.
 */
public class Correccio_Activity extends Activity implements OnGesturePerformedListener {

	private RelativeLayout pare;
	private LinearLayout.LayoutParams pare_params;
	/**
	 * Opened and closed around each group of queries rather than held open for the activity's
	 * lifetime.
	 */
	private DataBaseHelper BaseDades = new DataBaseHelper(this);
	/**
	 * pregunta_actual is the 1-based number of the question on screen; the handler also checks it
	 * to drop image results for a question no longer shown.
	 */
	private int num_test, pregunta_actual, tema;
	/**
	 * One scroll view per ViewFlipper page; the names match the senar flag that picks which page
	 * the next question is written into.
	 */
	private ScrollView sv_parell, sv_senar;
	private ImageView imatgep, imatges, img_resp_ap, img_resp_as,
	img_resp_bp, img_resp_bs, img_resp_cp, img_resp_cs;
	private ViewFlipper flipper;
	/**
	 * Toggled by every mostrarPregunta call, so consecutive questions land on alternate pages; it
	 * starts true, so the first question shown fills the "s" views.
	 */
	private boolean senar = true;
	private ProgressBar pbar, pbarp;
	private TextView txtAs, txtBs, txtCs, txtAp, txtBp, txtCp, preguntap,
	preguntas, ApSusp, errs_num, preguntes_afegides, pulsa_num, test_num_no;
	private Button botExplica, botIdx;
	/**
	 * Read from the "cmp" preference; any nonzero value turns banners off.
	 */
	private int tipus_test, publi_comprada;
	private Test t;
	private String tipus_permis;
	/**
	 * Set before an image worker starts and cleared by the worker, so a second tap while a lookup
	 * runs starts no new thread.
	 */
	private boolean running_thread = false;
	/**
	 * True until the first preguntaAmuntOAvall call, which flips without slide animations.
	 */
	private boolean primera_pregunta = true;
	/**
	 * Original layout height of the progress bar, restored when a question has an image after a
	 * question without one set the height to 0.
	 */
	private int pbarh;
	private GestureLibrary gestureLib;
	/**
	 * Screen scaledDensity, used to scale padding and file bitmaps to the display.
	 */
	private float densitat;
	private AdView adView, adViewS;
	/**
	 * Set by either banner's onAdLoaded; the scroll views are only resized after this is true.
	 */
	private boolean publicitatOn = false;
	private LinearLayout info_pregs, info_test;
	/**
	 * Stays 0 until the first resize, which then stores the banner height so the resize runs only
	 * once.
	 */
	private int adHeight = 0;
	/**
	 * Never reassigned in this class, so it adds nothing to the resize sum.
	 */
	private int butHeight = 0;
	private RelativeLayout rl, rls;
	/**
	 * evenAds starts true and evenAdsS false, so mostrarPregunta requests the two banners on
	 * alternate questions.
	 */
	private boolean doAds=false, online=false, evenAds=true, evenAdsS=false;
	/**
	 * The activity itself, kept so the worker threads and anonymous listeners can build an
	 * ImageManager or dialog without qualifying this.
	 */
	private Context c=this;
	
	/**
	 * Static and recreated on each image tap, pointing at the current newHandler; the worker
	 * threads post their results through it.
	 */
	private static Handler mMainHandler;
	private Runnable redimensionaScroll;
	private IStaticHandler newHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The count of completed tests gates ads: with fewer than 2, doAds stays false and no
		// banner is ever requested.
		BaseDades.openDataBase();
		int numfets=BaseDades.getNumTestsFets();
		BaseDades.close();
		if (numfets>=2)
			doAds=true;
		
		if (AppStatus.getInstance(this).isOnline(this))
			online=true;
		
		// The same preferences file is read again in onRestart for the day check.
		SharedPreferences pr = getSharedPreferences("com.LorlaVio.preferencies", Context.MODE_PRIVATE);
		publi_comprada = pr.getInt("cmp", 0);

		// The caller must supply these extras; there are no defaults if they are missing.
		Bundle extras = getIntent().getExtras();
		tipus_test = extras.getInt("tipus_test");
		num_test = extras.getInt("num_test");
		tema = extras.getInt("tema");
		tipus_permis = extras.getString("permis");
		pregunta_actual = 1;

		// Must run before preparaGesturesIMostraLayout, because requesting a window feature after
		// setContentView is not allowed.
		noTitle();
		preparaGesturesIMostraLayout();
		preparaPantalla();

		txtAs = (TextView) findViewById(R.id.respA);
		txtBs = (TextView) findViewById(R.id.respB);
		txtCs = (TextView) findViewById(R.id.respC);
		imatges = (ImageView) findViewById(R.id.imatgePregunta);
		preguntas = (TextView) findViewById(R.id.Pregunta);
		pbar = (ProgressBar) findViewById(R.id.ProgressBar);

		txtAp = (TextView) findViewById(R.id.respAp);
		txtBp = (TextView) findViewById(R.id.respBp);
		txtCp = (TextView) findViewById(R.id.respCp);
		imatgep = (ImageView) findViewById(R.id.imatgePreguntap);
		preguntap = (TextView) findViewById(R.id.Preguntap);
		pbarp = (ProgressBar) findViewById(R.id.ProgressBarp);

		img_resp_ap = (ImageView) findViewById(R.id.img_resp_ap);
		img_resp_bp = (ImageView) findViewById(R.id.img_resp_bp);
		img_resp_cp = (ImageView) findViewById(R.id.img_resp_cp);
		img_resp_as = (ImageView) findViewById(R.id.img_resp_as);
		img_resp_bs = (ImageView) findViewById(R.id.img_resp_bs);
		img_resp_cs = (ImageView) findViewById(R.id.img_resp_cs);
		
		botExplica = (Button) findViewById(R.id.btnExp);
		// The button only appears once a question with an explanation is shown.
		botExplica.setVisibility(View.INVISIBLE);
		botIdx = (Button) findViewById(R.id.btnIndice);

		info_test = (LinearLayout)findViewById(R.id.infoTest);
		ApSusp = (TextView) findViewById(R.id.strAprovatSuspes);
		errs_num = (TextView) findViewById(R.id.strNumErrs);
		preguntes_afegides = (TextView) findViewById(R.id.preguntes_afegides_registre);
		pulsa_num = (TextView) findViewById(R.id.str_pulsa_num);
		test_num_no = (TextView) findViewById(R.id.strTestNo);

		info_pregs = (LinearLayout)findViewById(R.id.infoPregs);
		info_pregs.setVisibility(View.INVISIBLE);
		flipper = (ViewFlipper) findViewById(R.id.flipper);
		// Captured before the bars are hidden, so mostrarPregunta can restore this height later.
		pbarh = pbar.getLayoutParams().height;
		pbar.setVisibility(View.INVISIBLE);
		pbarp.setVisibility(View.INVISIBLE);

		rl = (RelativeLayout) findViewById(R.id.adViewRelative);
		rls = (RelativeLayout) findViewById(R.id.adViewRelativeS);
		adView = (AdView) this.findViewById(R.id.adView);
		adViewS = (AdView) this.findViewById(R.id.adViewS);

		// Both banners are removed from the layout unless all three conditions hold: at least 2
		// completed tests, a connection, and no purchase flag.
		if (!doAds || !online || publi_comprada != 0) {
			adView.setVisibility(View.GONE);
			adViewS.setVisibility(View.GONE);
			adView.invalidate();
			adViewS.invalidate();
		}

		//Carrega el test
		carregaTest();
		// The database stays open through the history writes below and is closed once the test
		// entry has been added.
		BaseDades.openDataBase();
		int num_errs = t.getErrors();

		//afegim les preguntes falladas a l'historial
		if (num_errs<=10) { //Si > 10, no afegim res.
			for (String s : t.getPregsErrs()) {
				// Empty entries in the failed-question list are skipped; every other entry must
				// parse as an integer question id.
				if (!s.equals("")) {
					BaseDades.setHistorialErrors(t.getPermis(), Integer.parseInt(s));		
					// The label is overwritten on each pass with the same text, built from the
					// total error count; for example, 3 errors gives the plural article, the
					// number 3 and the plural suffix string.
					if (num_errs != 0) {
						String str_preguntes_afegides;
						if(num_errs == 1)
							str_preguntes_afegides = getResources().getText(R.string.article_la_primera_maj) + " "  + Integer.toString(num_errs) + " " + 
													getResources().getText(R.string.explicacio_afegida);
						else
							str_preguntes_afegides = getResources().getText(R.string.article_les_primera_maj) + " "  + Integer.toString(num_errs) + " " + 
									getResources().getText(R.string.explicacio_afegides);

						preguntes_afegides.setText(str_preguntes_afegides);
					}
				}
			}
		}
		// Only tests of type "B" update the per-topic question and error history, and only they
		// get the review text that mentions explanations.
		if(t.getPermis().equals("B")){
			BaseDades.setHistTemesPregs(t.getPermis(), t.getHistTemesPregs());
			BaseDades.setHistTemesErrs(t.getPermis(), t.getHistTemesErrs());
			pulsa_num.setText(R.string.explicacio_repassa_preguntes_expli);
		}
		else if(t.getPermis().equals("A"))
			pulsa_num.setText(R.string.explicacio_repassa_preguntes);
		else if(t.getPermis().equals("BTP"))
			pulsa_num.setText(R.string.explicacio_repassa_preguntes);
		else if(t.getPermis().equals("ADR"))
			pulsa_num.setText(R.string.explicacio_repassa_preguntes);
		else if(t.getPermis().equals("EB"))
			pulsa_num.setText(R.string.explicacio_repassa_preguntes);
		else if(t.getPermis().equals("EC"))
			pulsa_num.setText(R.string.explicacio_repassa_preguntes);
		else if(t.getPermis().equals("REP"))
			pulsa_num.setText(R.string.explicacio_repassa_preguntes);
		else if(t.getPermis().equals("AM"))
			pulsa_num.setText(R.string.explicacio_repassa_preguntes);
		else if(t.getPermis().equals("C"))
			pulsa_num.setText(R.string.explicacio_repassa_preguntes);
		else if(t.getPermis().equals("D"))
			pulsa_num.setText(R.string.explicacio_repassa_preguntes);
			

		//Afegim una entrada a l'historial, s'afegirà a la taula de tests realitzats.
		BaseDades.setHistorialTests(t.getId(), t.aprovat(), num_errs);
		BaseDades.close();

		// The verdict text and colour come from t.aprovat(); errs_num shows the same error count
		// that was stored above.
		if (t.aprovat()) {
			ApSusp.setText(R.string.test_aprovat_majuscules);
			ApSusp.setTextColor(getResources().getColor(R.color.verd));
		} else {
			ApSusp.setText(R.string.test_suspes_majuscules);
			ApSusp.setTextColor(getResources().getColor(R.color.vermell));
		}
		errs_num.setText(Integer.toString(num_errs));

		// The test number is appended straight after the label string, with no separator added
		// here.
		test_num_no.setText(getResources().getText(R.string.numero) + Integer.toString(num_test));

		//Posem les preguntes errònies
		int resID;
		// Buttons preg1, preg2 and so on are looked up by resource name; each wrong question gets
		// the red background and text, and correct ones keep the layout's style.
		for (int i = 1; i <= t.length(); i++) {
			String buttonID = "preg" + i;
			resID = getResources().getIdentifier(buttonID, "id", "com.LorlaVio");
			Button but = (Button) findViewById(resID);
			if (!t.getPregunta(i).respostaCorrecta()) {
				but.setBackgroundResource(R.drawable.boto_preg_inc);
				but.setTextColor(getResources().getColor(R.color.vermell));
			}
		}

		// The layout holds 30 numbered buttons; for a 20-question test, preg21 to preg30 are
		// hidden so they cannot be tapped.
		if (t.getNumPregs() < 30) {
			for (int j = t.getNumPregs() + 1; j <= 30; j++) {
				String buttonID = "preg" + j;
				resID = getResources().getIdentifier(buttonID, "id", "com.LorlaVio");
				Button but = (Button) findViewById(resID);
				but.setVisibility(View.INVISIBLE);
			}
		}
		// Puts back the layout params read in preparaPantalla, after the children have been
		// changed.
		pare.setLayoutParams(pare_params);

		// The ad listeners and the resize runnable exist only when doAds is true; with fewer than
		// 2 completed tests a banner load has no effect on the layout.
		if (doAds) {
			// Runs once a banner has loaded and is about to be drawn, and shrinks both scroll
			// views by the banner's height.
			redimensionaScroll = new Runnable(){
	            public void run(){
	                // This code runs just before the banner is about
	                // to be drawn on the view
	            	if (publicitatOn && adHeight == 0){
	                adHeight = adView.getHeight();
	                if (adHeight == 0)
	                	adHeight = adViewS.getHeight();

	    			// Both scroll views take sv_senar's current height; for example, 555 px with a
	    			// 75 px banner becomes 480 px. fullScroll then puts each view back at its top.
	    			sv_senar.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, (sv_senar.getHeight()-adHeight+butHeight)));	
	    			sv_parell.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, (sv_senar.getHeight()-adHeight+butHeight)));	

	    			sv_senar.fullScroll(View.FOCUS_UP);
	    			sv_parell.fullScroll(View.FOCUS_UP);
	            	}
	            }
			};
			
			// Records an analytics load event, marks ads as on and lets both banner containers
			// wrap their content before the resize runs.
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					Tracker myTracker = ((TodoTest_Application) getApplication()).getTracker(TodoTest_Application.TrackerName.APP_TRACKER);
					myTracker.send(new HitBuilders.EventBuilder()
					.setCategory("Publicidad")
					.setAction("Carga")
					.setLabel("Banner")
					.build());

					publicitatOn = true;
					// The banner containers grow to fit the loaded ad.
					rl.setLayoutParams ( new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));		
					rls.setLayoutParams ( new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

					// The resize is deferred until the banner is about to draw, so
					// adView.getHeight() returns its measured height instead of 0.
					runJustBeforeBeingDrawn(adView, redimensionaScroll);
				}
			});

			// Same as the top banner's listener; whichever banner loads first triggers the single
			// resize.
			adViewS.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					Tracker myTracker = ((TodoTest_Application) getApplication()).getTracker(TodoTest_Application.TrackerName.APP_TRACKER);
					myTracker.send(new HitBuilders.EventBuilder()
					.setCategory("Publicidad")
					.setAction("Carga")
					.setLabel("Banner")
					.build());

					publicitatOn = true;
					rl.setLayoutParams ( new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					rls.setLayoutParams ( new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

					runJustBeforeBeingDrawn(adViewS, redimensionaScroll);
				}
			});
		}

		// Runs on the main thread with the worker's result; obj carries "1", "2" or "3" and arg1
		// the question number the worker was started for.
		newHandler = new IStaticHandler() {

			@Override
			public void handleMessage(Message msg) {
				String missatge= (String)msg.obj; // get the data from the message.
				// arg1 is the question whose image was asked for; once another one is shown the
				// answer is dropped.
				if(msg.arg1 != pregunta_actual)
					missatge = "";
				// "1" means a large image was already stored locally, "2" means no image could be
				// obtained, and "3" means a download reported success.
				if(missatge.equals("1"))
					mostraImatgeAmpliada();
				else if(missatge.equals("2"))
					mostrarDialegProblemesDescarrega();
				else if(missatge.equals("3")){
					// After a reported download the large bitmap is read again, and the enlarged
					// view opens only if it can now be decoded.
					ImageManager im=new ImageManager(c); 
					String nomImg=t.getPregunta(pregunta_actual).getImatge();
					Bitmap bmp =im.getBitmapFromFileGran(nomImg);
					if(bmp==null)
						mostrarDialegProblemesDescarrega();
					else
						mostraImatgeAmpliada();
				}
				// Every reply hides both progress bars, including replies dropped as stale.
				pbar.setVisibility(ProgressBar.INVISIBLE);
				pbarp.setVisibility(ProgressBar.INVISIBLE);
				pbar.invalidate();
				pbarp.invalidate();
			}

		};

		// Opens the help screen for the question on screen, passing its database id and its number
		// in the test.
		botExplica.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(Correccio_Activity.this, Ajuda_Activity.class);
				i.putExtra("id_pregunta", t.getPregunta(pregunta_actual).getId());
				i.putExtra("num_pregunta", pregunta_actual);
				startActivity(i);
			}
		});

		// The index button leaves the correction screen the same way the back key does.
		botIdx.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				tornarLlistaTests();
			}
		});

	}

	/**
	 * Registers a one-shot pre-draw listener on the view's tree: it runs the runnable on the next
	 * layout pass before drawing, then unregisters itself so later frames do not run it again.
	 */
	private static void runJustBeforeBeingDrawn(final View view, final Runnable runnable) {
        final OnPreDrawListener preDrawListener = new OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                runnable.run();
                final ViewTreeObserver vto = view.getViewTreeObserver();
                vto.removeOnPreDrawListener(this);
                // Returning true lets the current frame draw; false would cancel it.
                return true;
            }
        };
        ViewTreeObserver vto = view.getViewTreeObserver();
        vto.addOnPreDrawListener(preDrawListener);
    }

	/**
	 * Informational dialog; its only button just dismisses it.
	 */
	private void mostrarDialegProblemesDescarrega(){
		AlertDialog.Builder alertbox = new AlertDialog.Builder(c);
		alertbox.setTitle(getString(R.string.titol_alert_error));
		alertbox.setMessage(getString(R.string.alert_impossible_get_imatge));

		alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {}
		});
		alertbox.show();
	}

	/**
	 * The enlarged image is shown by a separate activity, which gets the image file name of the
	 * question on screen.
	 */
	public void mostraImatgeAmpliada() {
		Intent i = new Intent(this, AnimaImg_Activity.class);
		i.putExtra("nomImg", t.getPregunta(pregunta_actual).getImatge());	
		startActivity(i);
	}

	/**
	 * Rebuilds the test list for the same licence and test type, and maps the test type to the
	 * list title.
	 */
	private void tornarLlistaTests() {
		Intent i = new Intent(this, LlistaTests.class);
		// CLEAR_TOP removes activities stacked above an existing test list instead of adding
		// another copy on top.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("permis", tipus_permis);	
		// Each case sends the type back as a short. A type not listed here starts the list with
		// only the permit extra and no title or type.
		switch (tipus_test) {
		case 1:
			i.putExtra("titol", getString(R.string.test_exam_resum_titol));
			i.putExtra("tipus", (short) 1);
			break;
		case 2:
			i.putExtra("titol", getString(R.string.test_temas_resum_titol));
			i.putExtra("tipus", (short) 2);
			// Only topic tests (type 2) also pass the topic number, so the list can reopen the
			// same topic.
			i.putExtra("tema", tema);
			break;
		case 3:
			i.putExtra("titol", getString(R.string.test_dgt_resum_titol));
			i.putExtra("tipus", (short) 3);
			break;
		case 26:
			i.putExtra("titol", getString(R.string.test_dgt_resum_titol));
			i.putExtra("tipus", (short) 26);
			break;
		case 9:
			i.putExtra("titol", getString(R.string.test_exam_resum_titol));
			i.putExtra("tipus", (short) 9);
			break;
		case 10:
			i.putExtra("titol", getString(R.string.test_exam_resum_titol));
			i.putExtra("tipus", (short) 10);
			break;
		case 5:
			i.putExtra("titol", getString(R.string.test_exam_resum_titol));
			i.putExtra("tipus", (short) 5);
			break;   
		case 7:
			i.putExtra("titol", getString(R.string.test_exam_resum_titol));
			i.putExtra("tipus", (short) 7);
			break;   
		case 8:
			i.putExtra("titol", getString(R.string.test_exam_resum_titol));
			i.putExtra("tipus", (short) 8);
			break;      
		case 6:
			i.putExtra("titol", getString(R.string.test_exam_resum_titol));
			i.putExtra("tipus", (short) 6);
			break;
		case 15:
			i.putExtra("titol", getString(R.string.test_dgt_resum_titol));
			i.putExtra("tipus", (short) 15);
			break;
		case 24:
			i.putExtra("titol", getString(R.string.test_dgt_resum_titol));
			i.putExtra("tipus", (short) 24);
			break;
		case 12:
			i.putExtra("titol", getString(R.string.test_dgt_resum_titol));
			i.putExtra("tipus", (short) 12);
			break;
		case 17:
			i.putExtra("titol", getString(R.string.test_ADR_basic));
			i.putExtra("tipus", (short) 17);
			break;  
		case 18:
			i.putExtra("titol", getString(R.string.test_ADR_cisternes));
			i.putExtra("tipus", (short) 18);
			break;  
		case 19:
			i.putExtra("titol", getString(R.string.test_ADR_explosius));
			i.putExtra("tipus", (short) 19);
			break;    
		case 20:
			i.putExtra("titol", getString(R.string.test_ADR_radioactius));
			i.putExtra("tipus", (short) 20);
			break;  
		case 25:
			i.putExtra("titol", getString(R.string.test_exam_resum_titol));
			i.putExtra("tipus", (short) 25);
			break;   
		case 21:
			i.putExtra("titol", getString(R.string.test_dgt_resum_titol));
			i.putExtra("tipus", (short) 21);
			break;  
		case 22:
			i.putExtra("titol", getString(R.string.test_dgt_resum_titol));
			i.putExtra("tipus", (short) 22);
			break;  
		case 23:
			i.putExtra("titol", getString(R.string.test_dgt_resum_titol));
			i.putExtra("tipus", (short) 23);
			break;  
		case 27:
			i.putExtra("titol", getString(R.string.titol_perfil_a));
			i.putExtra("tipus", (short) 27);
			break;
		case 28:
			i.putExtra("titol", getString(R.string.titol_perfil_b));
			i.putExtra("tipus", (short) 28);
			break;
		case 29:
			i.putExtra("titol", getString(R.string.titol_perfil_c));
			i.putExtra("tipus", (short) 29);
			break;
		case 30:
			i.putExtra("titol", getString(R.string.titol_perfil_d));
			i.putExtra("tipus", (short) 30);
			break;
		case 31:
			i.putExtra("titol", getString(R.string.titol_perfil_e));
			i.putExtra("tipus", (short) 31);
			break;
		case 32:
			i.putExtra("titol", getString(R.string.titol_perfil_f));
			i.putExtra("tipus", (short) 32);
			break;
		case 33:
			i.putExtra("titol", getString(R.string.titol_perfil_g));
			i.putExtra("tipus", (short) 33);
			break;
		case 34:
			i.putExtra("titol", getString(R.string.titol_perfil_h));
			i.putExtra("tipus", (short) 34);
			break;
		}

		startActivity(i);
	}

	/**
	 * Loads the test by permit, type, number and topic; the final true is passed straight to
	 * getTest and t is reassigned each call.
	 */
	private void carregaTest() {
		BaseDades.openDataBase();
		t = BaseDades.getTest(tipus_permis, tipus_test, num_test, tema, true);
		BaseDades.close();
	}

	/**
	 * Fills the next flipper page with question i: its text, answers, right and wrong marks and
	 * image, and it also requests a banner and sets the explanation button. Each call flips senar,
	 * so the caller must flip the ViewFlipper to match.
	 */
	@SuppressWarnings("deprecation")
	private void mostrarPregunta(int i) {		

		//si le pregunta es major que el número de preguntes del test (error), retornem l'ultima
		if (t.getNumPregs() < i) { 
			pregunta_actual = t.getNumPregs();
		}
		if (i <= 0)
			pregunta_actual = 1;
		
		// evenAds and evenAdsS each flip on every call, so the first question loads the top
		// banner, the second the other one, the third the top again, and so on.
		if(doAds && online && publi_comprada == 0){
			if (evenAds) {
				AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
				adView.loadAd(adRequest);

				Tracker myTracker = ((TodoTest_Application) getApplication()).getTracker(TodoTest_Application.TrackerName.APP_TRACKER);
				myTracker.send(new HitBuilders.EventBuilder()
				.setCategory("Publicidad")
				.setAction("Petición")
				.setLabel("Banner")
				.build());
				evenAds = false;
			}
			else
				evenAds = true;

			if (evenAdsS) {
				AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
				adViewS.loadAd(adRequest);

				Tracker myTracker = ((TodoTest_Application) getApplication()).getTracker(TodoTest_Application.TrackerName.APP_TRACKER);
				myTracker.send(new HitBuilders.EventBuilder()
				.setCategory("Publicidad")
				.setAction("Petición")
				.setLabel("Banner")
				.build());
				evenAdsS = false;
			}
			else
				evenAdsS = true;
		}
		else {
			((TodoTest_Application) getApplication()).getTracker(TodoTest_Application.TrackerName.APP_TRACKER);
		}

		// Both the drawable and the bitmap are read from storage for every question, even when a
		// bundled resource is used instead.
		Pregunta p = t.getPregunta(i);
		String img = p.getImatge();
		Drawable d = new ImageManager(c).getImagePetitaDrawableFromFile(img);
		Bitmap b = new ImageManager(c).getImagePetitaBitmapFromFile(img);

		// File extensions are stripped and "i" is prefixed to find a bundled drawable; for example
		// "x12.png" is looked up as drawable "ix12", and resID is 0 when none exists.
		if (img != null)
			img = img.replace(".png", "").replace(".jpg", "").replace(".gif", "");
		int resID = getResources().getIdentifier("i" + img, "drawable", getPackageName());
		String resposta = p.getResposta();
		String resposta_correcta = p.getRespCorr();

		// The wrong-answer marks are set first because dispara_KO_Sobre clears all three slots;
		// then disparaSobre writes the correct mark. If A was chosen and A is correct, "inc" on A
		// is replaced by "cor".
		if (resposta.equals("A"))
			dispara_KO_Sobre(1);
		if (resposta.equals("B"))
			dispara_KO_Sobre(2);
		if (resposta.equals("C"))
			dispara_KO_Sobre(3);
		// An unanswered question still clears the marks left on the page by an earlier one.
		if (resposta.equals(""))
			dispara_KO_Sobre(0);

		if (resposta_correcta.equals("A"))
			disparaSobre(1);
		if (resposta_correcta.equals("B"))
			disparaSobre(2);
		if (resposta_correcta.equals("C"))
			disparaSobre(3);

		// The marks above were set before this toggle, so they go to the same page the text is
		// written into here.
		if (senar == false) {
			senar = true;
			sv_senar.fullScroll(View.FOCUS_UP);
			preguntap.setText(Html.fromHtml("<font color='#ff6600'><big>"+
					(Integer.toString(i)) + ".</big> </font>" + p.getPregunta()));
			txtAp.setText("a) " + p.getRespA());
			txtBp.setText("b) " + p.getRespB());
			// A question with only two answers leaves the c) line empty instead of showing "c) ".
			if (p.getRespC().length() != 0)
				txtCp.setText("c) " + p.getRespC());
			else
				txtCp.setText("");

			// A bundled drawable takes priority over an image file loaded from storage.
			if (resID != 0) {
				d = getResources().getDrawable(resID);
				imatgep.setImageDrawable(d);
				imatgep.setBackgroundResource(R.drawable.mpax);
				preguntap.setPadding ((int)( 14*densitat),(int) (14*densitat), (int)(12*densitat), 0);
				pbarp.getLayoutParams().height = pbarh;
				pbarp.invalidate();
			} 
			else if (b != null) {
				// File bitmaps are scaled by the screen density; at 1.5, a 200x100 bitmap becomes
				// 300x150.
				Bitmap resizedbitmap = Bitmap.createScaledBitmap(b,
						(int) (b.getWidth() * densitat),
						(int) (b.getHeight() * densitat), true);

				Drawable bmdrawable = new BitmapDrawable(getResources(),	resizedbitmap);
				imatgep.setImageDrawable(bmdrawable);
				imatgep.setBackgroundResource(R.drawable.mpax);
				preguntap.setPadding ((int)( 14*densitat),(int) (14*densitat), (int)(12*densitat), 0);
				pbarp.getLayoutParams().height = pbarh;
				pbarp.invalidate();

			} else {
				// With no image the frame and padding are cleared and the progress bar height is
				// set to 0, so the question text moves up to the top.
				imatgep.setBackgroundDrawable(null);
				imatgep.setImageDrawable(null);
				imatgep.setPadding (0,0,0,0);
				pbarp.getLayoutParams().height = 0;
				pbarp.invalidate();
				preguntap.setPadding ((int)( 14*densitat), 0, (int)(12*densitat), 0);
			}
		} else {
			senar = false;
			preguntas.setText(Html.fromHtml("<font color='#ff6600'><big>"+
					(Integer.toString(i)) + ".</big> </font>" + p.getPregunta()));
			sv_parell.fullScroll(View.FOCUS_UP);
			txtAs.setText("a) " + p.getRespA());
			txtBs.setText("b) " + p.getRespB());
			if (p.getRespC().length() != 0)
				txtCs.setText("c) " + p.getRespC());
			else
				txtCs.setText("");
			if (resID != 0) {
				d = getResources().getDrawable(resID);
				imatges.setImageDrawable(d);
				imatges.setBackgroundResource(R.drawable.mpax);
				preguntas.setPadding ((int)( 14*densitat), (int)(14*densitat), (int)(12*densitat), 0);
				pbar.getLayoutParams().height = pbarh;
				pbar.invalidate();
			} 
			else if (b != null) {
				Bitmap resizedbitmap = Bitmap.createScaledBitmap(b,
						(int) (b.getWidth() * densitat),
						(int) (b.getHeight() * densitat), true);

				imatges.setImageBitmap(resizedbitmap);
				imatges.setBackgroundResource(R.drawable.mpax);
				preguntas.setPadding ((int)( 14*densitat), (int)(14*densitat), (int)(12*densitat), 0);
				pbar.getLayoutParams().height = pbarh;
				pbar.invalidate();
			} else {
				imatges.setBackgroundDrawable(null);
				imatges.setImageDrawable(null);
				imatges.setPadding (0,0,0,0);
				pbar.getLayoutParams().height = 0;
				pbar.invalidate();
				preguntas.setPadding ((int)( 14*densitat), 0, (int)(12*densitat), 0);
			}
		}

		// Mostrem el botó d'ajudes disponible només en el cas de que n'hi hagi.
		BaseDades.openDataBase();
		// The explanation button shows only when the question has an explanation for this permit
		// and the test summary panel is not visible.
		if (BaseDades.hihaExplicacio(p.getId(), 1, tipus_permis)
				&& (info_test.getVisibility() != View.VISIBLE))
			botExplica.setVisibility(Button.VISIBLE);
		else
			botExplica.setVisibility(Button.INVISIBLE);

		BaseDades.close();
	}

	/**
	 * Clears all three answer marks on the page being filled, then marks the chosen answer as
	 * wrong. resp 0 only clears, and it must be called before disparaSobre.
	 */
	private void dispara_KO_Sobre(int resp) {
		if (!senar){
			img_resp_ap.setImageResource(R.drawable.trans);
			img_resp_bp.setImageResource(R.drawable.trans);
			img_resp_cp.setImageResource(R.drawable.trans);
		}else{
			img_resp_as.setImageResource(R.drawable.trans);
			img_resp_bs.setImageResource(R.drawable.trans);
			img_resp_cs.setImageResource(R.drawable.trans);
		}

		switch (resp) {
		case 1: if (!senar) img_resp_ap.setImageResource(R.drawable.inc); else img_resp_as.setImageResource(R.drawable.inc);break;
		case 2: if (!senar) img_resp_bp.setImageResource(R.drawable.inc); else img_resp_bs.setImageResource(R.drawable.inc);break;
		case 3: if (!senar) img_resp_cp.setImageResource(R.drawable.inc); else img_resp_cs.setImageResource(R.drawable.inc);break;
		}
	}

	/**
	 * Sets the correct-answer mark on the page selected by senar, overwriting any wrong mark in
	 * that slot; resp outside 1 to 3 leaves the marks as they are.
	 */
	private void disparaSobre(int resp) {
		switch (resp) {
		case 1: if (!senar) img_resp_ap.setImageResource(R.drawable.cor); else img_resp_as.setImageResource(R.drawable.cor);break;
		case 2: if (!senar) img_resp_bp.setImageResource(R.drawable.cor); else img_resp_bs.setImageResource(R.drawable.cor);break;
		case 3: if (!senar) img_resp_cp.setImageResource(R.drawable.cor); else img_resp_cs.setImageResource(R.drawable.cor);break;
		}
	}

	@Override
	public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
		try {
			ArrayList<Prediction> predictions = gestureLib.recognize(gesture);
			for (Prediction prediction : predictions) {
				// Only matches scoring above 1.0 count, and only while the summary panel is
				// hidden. A "right" swipe goes back one question and "left" goes forward.
				if (prediction.score > 1.0 && (info_test.getVisibility() == View.INVISIBLE)) {
					if (prediction.name.equals("right"))
						preguntaMenys();
					else if (prediction.name.equals("left"))
						preguntaMes();
				}
			}
		}
		catch(Exception e){}
	}

	/**
	 * Jumps to question pregnum from the numbered buttons. It flips one page up or down based on
	 * direction, then fills the new page unless the number is unchanged.
	 */
	public void preguntaAmuntOAvall(int pregnum) {
		pbar.setVisibility(ProgressBar.INVISIBLE);
		pbarp.setVisibility(ProgressBar.INVISIBLE);
		// On the first call the current question is filled too, so when pregnum differs
		// mostrarPregunta runs twice; for example 1 and then 5, leaving senar where it started.
		if (primera_pregunta) {
			primera_pregunta = false;
			if(pregunta_actual > pregnum) //Amunt
				flipper.showPrevious();
			else if(pregunta_actual < pregnum) //Avall
				flipper.showNext();

			mostrarPregunta(pregunta_actual);
		} else {

			if(pregunta_actual > pregnum) {//Amunt
				flipper.setOutAnimation(outToRightAnimation());
				flipper.setInAnimation(inFromLeftAnimation());
				flipper.showPrevious();
			}
			else if(pregunta_actual < pregnum) {//Avall
				flipper.setOutAnimation(outToLeftAnimation());
				flipper.setInAnimation(inFromRightAnimation());
				flipper.showNext();
			}
		}
		// When pregnum equals the current question nothing is redrawn, apart from the first-call
		// fill above.
		if (pregnum != pregunta_actual){
			pregunta_actual = pregnum;
			mostrarPregunta(pregnum);
		}
	}

	/**
	 * Does nothing on question 1. Otherwise it slides the old page out to the right and the
	 * previous question in from the left.
	 */
	public void preguntaMenys() {
		if (pregunta_actual > 1) {
			pregunta_actual--;
			pbar.setVisibility(ProgressBar.INVISIBLE);
			pbarp.setVisibility(ProgressBar.INVISIBLE);
			flipper.setOutAnimation(outToRightAnimation());
			flipper.setInAnimation(inFromLeftAnimation());
			flipper.showPrevious();
			mostrarPregunta(pregunta_actual);
		}
	}

	/**
	 * Stops at the last question. Otherwise it slides out to the left and fills the next page with
	 * the following question.
	 */
	public void preguntaMes() {
		if (pregunta_actual < t.getNumPregs()) {
			pregunta_actual++;
			pbar.setVisibility(ProgressBar.INVISIBLE);
			pbarp.setVisibility(ProgressBar.INVISIBLE);
			flipper.setOutAnimation(outToLeftAnimation());
			flipper.setInAnimation(inFromRightAnimation());
			flipper.showNext();
			mostrarPregunta(pregunta_actual);
		}
	}

	/**
	 * Preparem els gestos per mostrar el layout.
	 */
	public final void preparaGesturesIMostraLayout() {
		// Transparent and with fading off, swipes leave no visible trace over the questions.
		GestureOverlayView gestureOverlayView = new GestureOverlayView(this);
		// Gestures are drawn in transparent colours with fading off, so swipes leave no visible
		// trace over the questions.
		gestureOverlayView.setUncertainGestureColor(Color.TRANSPARENT);
		gestureOverlayView.setGestureColor(Color.TRANSPARENT);
		gestureOverlayView.setFadeOffset(0L);
		gestureOverlayView.setFadeEnabled(false);
		// The correction layout becomes the overlay's child, so the whole screen takes gestures
		// and findViewById finds the layout's views after setContentView.
		View inflate = getLayoutInflater().inflate(R.layout.correccio, flipper, false);
		gestureOverlayView.addView(inflate);
		gestureOverlayView.addOnGesturePerformedListener(this);
		// Loads the swipe templates named "left" and "right" that onGesturePerformed compares
		// against.
		gestureLib = GestureLibraries.fromRawResource(this, R.raw.gestures);
		
		// If the gesture file fails to load the activity is finished, though setContentView still
		// runs.
		if (gestureLib.load() == false) finish();
		setContentView(gestureOverlayView);
	}

	/**
	 * Ajustem l'alçada dels scrollviews a partir de l'alçada de la pantalla.
	 */
	public final void preparaPantalla() {
		sv_senar = (ScrollView) findViewById(R.id.scrollPreguntaTest);
		sv_parell = (ScrollView) findViewById(R.id.scrollPreguntaTestp);
		pare =(RelativeLayout)findViewById(R.id.pare);
		pare_params = (LinearLayout.LayoutParams)pare.getLayoutParams();
		// Gives both scroll views the screen height minus 162 scaled-density units and 2 px; for
		// example 800 px at density 1.5 gives 800 - 243 - 2 = 555 px.
		Display display = getWindowManager().getDefaultDisplay();
		int height = display.getHeight();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		float dp = 162 * outMetrics.scaledDensity;
		densitat = outMetrics.scaledDensity;
		sv_senar.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, (int)(height - dp-2)));	
		sv_parell.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, (int)(height - dp-2)));	
	}

	/**
	 * Hides the title bar, so preparaPantalla's height calculation uses the full display height.
	 */
	public final void noTitle() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * The four slide animations move a page by one full parent width in 100 ms, horizontally only.
	 * Paired in and out animations give the back and forward directions.
	 */
	private Animation inFromRightAnimation() {
		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT,  +1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
				Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
				);
		inFromRight.setDuration(100);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	private Animation outToLeftAnimation() {
		Animation outtoLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  -1.0f,
				Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
				);
		outtoLeft.setDuration(100);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}

	private Animation inFromLeftAnimation() {
		Animation inFromLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT,  -1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
				Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
				);
		inFromLeft.setDuration(100);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}

	private Animation outToRightAnimation() {
		Animation outtoRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  1.0f,
				Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
				);
		outtoRight.setDuration(100);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;
	}

	/**
	 * Back always goes to the rebuilt test list instead of the previous activity on the stack.
	 */
	@Override
	public void onBackPressed() {
		tornarLlistaTests();
	}

	/**
	 * Tapping either question image starts a large-image lookup for the question on screen. Any
	 * other Button is treated as a numbered question button and its tag is read as the question
	 * number.
	 */
	public boolean onClick(View v) {

		if (v.getId() == R.id.imatgePregunta) {
			pbar.setVisibility(ProgressBar.VISIBLE);
			pbar.invalidate();
			// A new static handler is created for every tap, wrapping the same newHandler.
			mMainHandler = StaticHandlerFactory.create(newHandler);
			// Captured before the thread starts, so the reply names the question it was started
			// for even if the user moves on.
			final int num_pregunta = pregunta_actual;
			Thread downImg = new Thread(){
				@Override
				public void run(){
					try {  
						ImageManager im=new ImageManager(c); 
						String nomImg=t.getPregunta(num_pregunta).getImatge();
						Bitmap bmp =im.getBitmapFromFileGran(nomImg);
						Message toMain = new Message();
						toMain.arg1 = num_pregunta;

						if(bmp==null){
							// Without a local large image, the file prefixed with "g" is
							// downloaded. A successful download answers "3" so the handler checks
							// the file again, and a failure answers "2".
							if(im.DownloadFromUrl("g"+nomImg, "g"+nomImg))
								toMain.obj="3";
							else
								toMain.obj="2";
						}
						else
							toMain.obj="1";

						mMainHandler.sendMessage(toMain);
						running_thread = false;
					}
					catch (Exception e) {  
						e.printStackTrace();  
						// A failed lookup still answers, so the bar hides and a later tap starts again.
						mMainHandler.sendMessage(mMainHandler.obtainMessage(0, num_pregunta, 0, "2"));
						running_thread = false;
					}
				}    
			};
			// The thread object is built on every tap but started only when no other image worker
			// is running.
			if (!running_thread) {
				running_thread = true;
				downImg.start();
			}    
		}

		else if (v.getId() == R.id.imatgePreguntap) {
			pbarp.setVisibility(ProgressBar.VISIBLE);
			pbarp.invalidate();
			mMainHandler = StaticHandlerFactory.create(newHandler);
			final int num_pregunta = pregunta_actual;
			Thread downImg = new Thread(){
				@Override
				public void run(){
					try {  
						ImageManager im=new ImageManager(c); 
						String nomImg=t.getPregunta(num_pregunta).getImatge();
						Bitmap bmp =im.getBitmapFromFileGran(nomImg);
						Message toMain = mMainHandler.obtainMessage();
						toMain.arg1 = num_pregunta;

						if(bmp==null){
							if(im.DownloadFromUrl("g"+nomImg, "g"+nomImg))
								toMain.obj="3";
							else
								toMain.obj="2";
						}
						else
							toMain.obj="1";

						mMainHandler.sendMessage(toMain);
						running_thread = false;
					}
					catch (Exception e) {  
						e.printStackTrace();  
						// A failed lookup still answers, so the bar hides and a later tap starts again.
						mMainHandler.sendMessage(mMainHandler.obtainMessage(0, num_pregunta, 0, "2"));
						running_thread = false;
					}                            
				}    
			};
			if (!running_thread) {
				running_thread = true;
				downImg.start();			
			}    
		}
		else {
			// The tag must hold an integer question number; the summary panel is hidden before
			// navigating, so mostrarPregunta's explanation check sees it hidden.
			if (findViewById(v.getId()) instanceof Button) {
				int tag = Integer.parseInt(v.getTag().toString());		
				info_test.setVisibility(View.INVISIBLE);
				preguntaAmuntOAvall(tag);	
				info_pregs.setVisibility(View.VISIBLE);

				BaseDades.openDataBase();
				// Shows the explanation button when the question has an explanation, after the
				// jump has updated pregunta_actual.
				if (BaseDades.hihaExplicacio(t.getPregunta(pregunta_actual).getId(), 1, tipus_permis))
					botExplica.setVisibility(Button.VISIBLE);
				BaseDades.close();
			}
			// Returns true for any view other than the two images, whether or not it was a Button;
			// the image branches return false.
			return true;
		}
		return false;
	}

	@Override
	protected final void onDestroy() {
		super.onDestroy();
		BaseDades.openDataBase();
		// Removes the temporary question rows stored for this test id when the screen is
		// destroyed.
		BaseDades.borraPregsTmp(t.getId());
		BaseDades.close();
	}

	@Override
	protected final void onStart() {
		// Reports the activity's start and stop to Google Analytics for screen tracking.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		super.onStart();
	}

	@Override
	protected final void onStop() {
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();
	}
	
	@Override
	protected final void onRestart() {
		super.onRestart();

		// "execday" holds a day of the year. Missing, it reads as 0, which never matches a day of
		// the year, so the start screen is reopened.
		SharedPreferences prefs = getSharedPreferences("com.LorlaVio.preferencies", Context.MODE_PRIVATE);
		int dia_any = prefs.getInt("execday", 0);

		// If the stored day differs from today, for example 45 stored and today is 46, the
		// permit-type screen is started with CLEAR_TOP instead of resuming here.
		if (dia_any != Calendar.getInstance().get(Calendar.DAY_OF_YEAR))
		{
			Intent i = new Intent(this, TipusPermis.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}	

	}
}
