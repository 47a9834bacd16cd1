package com.LorlaVio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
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

public class Pregunta_Activity extends Activity implements GestureOverlayView.OnGesturePerformedListener{
	private ViewFlipper flipper;

	private Test t;
	private int num_test;
	private int tipus_test;
	private int pregunta_actual;

	private int selected;
	private static Handler mMainHandler;

	private boolean imatge_oberta = false;
	private float densitat=0; 
	private IStaticHandler newHandler;
	private ProgressBar pbar;
	private int pbarh;
	private boolean running_thread=false;
	private boolean scrolling=false;
	private boolean publicitatOn=false;
	private int adHeight=0;
	private boolean doAds=false;
	private boolean online=false;
	private boolean evenAds=true;
	
	/**
	 * Context captured for use inside the handler and the download thread.
	 */
	private Context c = this;

	private GestureLibrary gestureLib;
	DataBaseHelper BaseDades = new DataBaseHelper(this);

	private int tema;
	private int test_id;
	private String tipus_permis;
	// PUBLICITAT
	private AdRequest adRequest;
	private AdView adView;
	private int publi_comprada;
	private RelativeLayout rl;
	private ScrollView svPreguntaTest;
	

		private Runnable redimensionaScroll;
		/**
		 * Runs the runnable once, just before the view's next draw, when its layout is measured.
		 * The listener removes itself, and returning true lets that draw go ahead.
		 */
		private static void runJustBeforeBeingDrawn(final View view, final Runnable runnable) 
		{
		   final ViewTreeObserver vto = view.getViewTreeObserver();
	ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() 
			{
		@Override   public boolean onPreDraw() 
				{
			runnable.run();
			final ViewTreeObserver vto = view.getViewTreeObserver();
					vto.removeOnPreDrawListener(this);
		return true;
		}
		};
		vto.addOnPreDrawListener(preDrawListener);
		}

	private TextView txtA;
	private TextView txtB;
	private TextView txtC;
	private ImageButton fletxaEsq;
	private ImageButton fletxaDre;
	private ImageButton botA;
	private ImageButton botB;
	private ImageButton botC;
	private TextView pregunta;
	private ImageView imatge;
	private TextView txtTitol;
	private TextView talDeTal;

    private Button botCorregir;
    private Button botIdx;
    @Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	
	BaseDades.openDataBase();
	// Si s'han fet tests...pot carregar anuncis.
	int numfets = BaseDades.getNumTestsFets();
	BaseDades.close();
	
	// Ads are enabled only once at least 2 tests have been done.
	if (numfets>=2) doAds=true; 
	
	if (AppStatus.getInstance(this).isOnline(this)) {
	    online=true;
	}
	
	// Mirem si es la versió PRO, o no. Llegint el SharedPreferences
	SharedPreferences sharedPref = this.getSharedPreferences("com.LorlaVio.preferencies",Context.MODE_PRIVATE);
	publi_comprada = sharedPref.getInt("cmp", 0);
	
	
	// requestWindowFeature must run before setContentView, or Android throws.
	this.noTitle();
    
    
	// Ens diu el tipus de test i el número de test, i la pregunta inicial (si no és la 1a)
	Bundle extras = getIntent().getExtras();
	tipus_test = extras.getInt("tipusTest");
	num_test= extras.getInt("numTest");
	tipus_permis = extras.getString("permis");
	int num_preg=extras.getInt("numPreg");
	tema=extras.getInt("tema");

	// pregunta_actual starts at 0 on a new instance, so the starting question always comes from
	// the "numPreg" extra here.
	if (pregunta_actual <= 0) pregunta_actual = num_preg;
	
	   // Este tipo de componentes podrán realizar gestos por los usuarios. En función de los gestos que se realicen, se 
	   // dispararán las diferentes acciones prestablecidas en el método onGesturePerformed
	   GestureOverlayView gestureOverlayView = new GestureOverlayView(this);
	   // El trazo del gesto es transparente.
	   gestureOverlayView.setUncertainGestureColor(Color.TRANSPARENT);
	   gestureOverlayView.setGestureColor(Color.TRANSPARENT);
	   // Propiedades de ciclo de vida de los eventos
	   gestureOverlayView.setFadeOffset(0);
	   gestureOverlayView.setFadeEnabled(false);
	   // Construimos una view a partir del layout (xml), que contendra el layout con todos los componentes.
	   View inflate = this.getLayoutInflater().inflate(R.layout.pregunta_test_animada, flipper, false);
	    
	   // añadimos la vista (layout) a la vista con detección de gestos
	   gestureOverlayView.addView(inflate);
	   // registramos esta clase (esta actividad) como la clase que lanza el evento.
	   gestureOverlayView.addOnGesturePerformedListener(this);
	   
	   
	   // este objeto contendrá la libreria completa de gestos que hemos generado.
	   gestureLib = GestureLibraries.fromRawResource(this, R.raw.gestures);
	    
	   if (!gestureLib.load()) {
	    	finish();
	   }
	   // La vista de la actividad es esta vista con detección de gestos
	   setContentView(gestureOverlayView);

	// Son referencias a vistas/botones
	svPreguntaTest = (ScrollView) findViewById(R.id.scrollPreguntaTest);

	// Nos interesará usar la clase Display, con ella accedemos a información sobre el dispositivo.
	Display display = getWindowManager().getDefaultDisplay(); 
	int height = display.getHeight();
	
	// Sobre los pixeles del dispositivo
	DisplayMetrics outMetrics = new DisplayMetrics ();
	display.getMetrics(outMetrics);
	densitat = outMetrics.scaledDensity;
	rl = (RelativeLayout) findViewById(R.id.adViewRelative); 
	
	// Tots aquesta notació per a passar de DP a píxels!
	float dp = 172f * outMetrics.scaledDensity;
	LinearLayout.LayoutParams rlparams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,(int)(height-dp));

	svPreguntaTest.setLayoutParams(rlparams);

	fletxaEsq = (ImageButton) findViewById(R.id.fletxaEsq);
	fletxaDre = (ImageButton) findViewById(R.id.fletxaDre);
	botA = (ImageButton) findViewById(R.id.botA);
	botB = (ImageButton) findViewById(R.id.botB);
	botC = (ImageButton) findViewById(R.id.botC);
	txtA = (TextView) findViewById(R.id.respA);
	txtB = (TextView) findViewById(R.id.respB);
	txtC = (TextView) findViewById(R.id.respC);
	imatge = (ImageView) findViewById(R.id.imatgePregunta);
	imatge.setScaleType(ImageView.ScaleType.FIT_CENTER);
	imatge.setVisibility(View.INVISIBLE);
	pregunta = (TextView )findViewById(R.id.Pregunta);
	txtTitol=(TextView )findViewById(R.id.txtTitol);
	talDeTal=(TextView )findViewById(R.id.talDeTal);
	// IDs botons de corregir i índex
	botCorregir = (Button) findViewById(R.id.btnCorregir);
	botIdx = (Button) findViewById(R.id.btnIndice);
	
	pbar = (ProgressBar) findViewById(R.id.ProgressBar);
	// Original progress bar height, saved so it can be restored after being set to 0.
	pbarh = pbar.getLayoutParams().height;

	pbar.setVisibility(View.INVISIBLE);
	// Flipper
	flipper = (ViewFlipper)findViewById(R.id.flipper);
    //Settem el títol (n: x) amb el número exacte de test.
    // Fixeu-vos que si el test es inferior a 10... hem de posar un 0 davant.
	String str_num_test =Integer.toString(num_test);
	// Pads the title number to two digits, so 7 becomes "07".
	if (num_test < 10) str_num_test="0"+str_num_test;
	
    txtTitol.setText(this.getResources().getText(R.string.test)+" "+ str_num_test);

	//*** DENSITAT
	densitat = outMetrics.scaledDensity;
	
	//*** PUBLICITAT ***//
	// Look up the AdView as a resource.
	adView = (AdView) this.findViewById(R.id.adView);
	
	// Ads need at least 2 finished tests, a connection, and "cmp" still 0. Otherwise the AdView is
	// removed from the layout.
	if (doAds && online && publi_comprada==0) {
		adRequest = new AdRequest.Builder()
	      .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
	      .build();
     } else {
     // Find the AdView and hide it.
     adView.setVisibility(View.GONE);
     adView.invalidate();
     }
	
	
	//*** GET QUESTIONARI ***//
	  // Obrim la BD
	  BaseDades.openDataBase();
	  
	  // Type 2 tests are looked up with permit "B" and the topic; other types use the permit from
	  // the extras and no topic.
	  if (tipus_test==2) {
		  test_id=BaseDades.getId("B",tipus_test,num_test,tema);
	  } else {
		  test_id=BaseDades.getId(tipus_permis,tipus_test,num_test);
	  }
	  // Mirem si existeixen respostes temporals del test.
	  if (BaseDades.isTmpRespostes(test_id)) {
		 // Tanquem la BD de moment
		 BaseDades.close();
		 
		 if (imatge_oberta) {
			  imatge_oberta= false;
			  
			  // Obrim la BD
			  BaseDades.openDataBase();
			  // Carreguem el test amb respostes temporals
			  t = BaseDades.getTest(tipus_permis,tipus_test,num_test,tema,true);
			  // La tanquem.
			  BaseDades.close();
			  mostrarPregunta(pregunta_actual);
		  } else {
			  
			  // Preguntem si es volen carregar les respostes temporals
			  mostrarDialegCarregarRespostes();
		  }
	  } else {
		  // Si no hi ha respostes temporals, carreguem el test neutre.
		  t = BaseDades.getTest(tipus_permis,tipus_test,num_test,tema,false);
		  
		  // La tanquem la BD
		  BaseDades.close();

			 // Mostrem la pregunta indicada.
			  mostrarPregunta(pregunta_actual);
	  }
	
	if (doAds) {
		// Quan l'anunci s'ha carregat, restem la seva alçada a la de svPreguntaTest.
		redimensionaScroll = new Runnable() {
		    public void run() {
		    	// Runs only for the first ad loaded: adHeight stays non-zero afterwards, so the ad
		    	// height is subtracted once. For example, 936 − 100 leaves 836.
		    	if (publicitatOn && adHeight==0) {
		    		adHeight= adView.getHeight();
		    		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)(svPreguntaTest.getHeight()-adHeight));
		    		svPreguntaTest.setLayoutParams(llp);
		    		svPreguntaTest.fullScroll(View.FOCUS_UP);
		    	}
		    }
		};
		adView.setAdListener(new AdListener() {
		    @Override
		    public void onAdLoaded() {
		    	// Tracker Event: 
				Tracker myTracker = ((TodoTest_Application)getApplication()).getTracker(TodoTest_Application.TrackerName.APP_TRACKER); // Get tracker.
				myTracker.send(new HitBuilders.EventBuilder()
				                    .setCategory("Publicidad")
				                    .setAction("Carga")
				                    .setLabel("Banner")
				                    .build());
		    	publicitatOn=true;
		    	rl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		    	// The ad height is read before the next draw, after the new layout params have
		    	// been measured.
		    	runJustBeforeBeingDrawn(adView, redimensionaScroll);
		    }
		});
	}
	
	newHandler = new IStaticHandler() {  
    	  @Override  
    	  public void handleMessage(Message msg) {  
    		  	// Message codes from the download thread: "1" means the large image was already
    		  	// stored, "2" means the download failed, and "3" means it was downloaded. Case "3"
    		  	// rechecks that the large image can be read from storage before opening it.
    		  	String missatge = (String)msg.obj;
    		  	// arg1 is the question whose image was asked for; once the user has moved to
    		  	// another one the answer is dropped.
    		  	if (msg.arg1 != pregunta_actual) missatge = "";
    		  	// Si ja està descarregat, després de clicar... arrenquem AnimaImg_Activity.
    		  	if (missatge.equals("1")) {
    		  	    mostraImatgeAmpliada();
    		  	} else if (missatge.equals("2")) {
					mostrarDialegProblemesDescarrega();
    		  	// Si s'ha descarregat la imatge, en la gran, després de clicar, mostraImatgeAmpliada.
    		  	}else if (missatge.equals("3")) {
    		  		// Tornem a comprovar que la imatge gran existeix.
    		  		ImageManager im = new ImageManager(c);
    		  		String nomImg = t.getPregunta(pregunta_actual).getImatge();
					Bitmap bmp = im.getBitmapFromFileGran(nomImg);
					
					if (bmp==null) {
						mostrarDialegProblemesDescarrega();
					} else mostraImatgeAmpliada();
    		  	}
    		  	// Desapareció la ProgressBar de nou
    		  	pbar.setVisibility(View.INVISIBLE);
    		  	// The progress bar is hidden after every message, whatever the outcome.
    		  	pbar.invalidate();
    	  }  
  };  
  
	botA.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// The answer is set in t before disparaSobre. If this letter was already selected,
			// disparaSobre then clears it again.
			t.setResposta("A",pregunta_actual);
			disparaSobre(1);
		}
	});
	
	botB.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			t.setResposta("B",pregunta_actual);
			disparaSobre(2);
		}
	});
	botC.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			t.setResposta("C",pregunta_actual);
			disparaSobre(3);
		}
	});
	
	fletxaEsq.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Moves back only from question 2 onwards. The pre-decrement and mostrarPregunta both
			// set pregunta_actual.
			if (pregunta_actual>1) {
				// Parem de regenerar el thread si l'usuari decidex canviar de pregunta.
				running_thread=false;
				
				pbar.setVisibility(View.INVISIBLE);

				flipper.setOutAnimation(outToRightAnimation());
				flipper.setInAnimation(inFromLeftAnimation());
				flipper.showPrevious();
				mostrarPregunta(--pregunta_actual);
			}
		}
	});
	fletxaDre.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Moves forward only while below the last question, t.length().
			if (pregunta_actual<t.length()) {
				// Parem de regenerar el thread si l'usuari decidex canviar de pregunta.
				running_thread=false;
				pbar.setVisibility(View.INVISIBLE);
				flipper.setOutAnimation(outToLeftAnimation());
				flipper.setInAnimation(inFromRightAnimation());
				
				flipper.showNext();

				mostrarPregunta(++pregunta_actual);
			}
				
		}
	});
	
	botCorregir.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// faltaRespondre lists the unanswered question numbers separated by commas, and
			// returns "" when none are missing. For example, "3, 7" gives two entries, and
			// question 3 is shown; trim removes the spaces.
			String falta = t.faltaRespondre();
			// Testim si falta alguna resposta.
			if (falta.equals("")) corregir();
			else {
				String []pregsFalten = falta.split(",");
				// Mostrem les preguntes que falta respondre.
				mostrarDialegFaltenPreguntes(falta,pregsFalten.length);
				// Deixem en primer lloc la primera pregunta que falta respondre
				mostrarPregunta(Integer.parseInt(pregsFalten[0].trim()));
			}
		}
	});
	
	botIdx.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	});
  }
    
	public void corregir() {
		Intent i = new Intent(this, Correccio_Activity.class);
		i.putExtra("tipus_test",tipus_test);
		i.putExtra("num_test",num_test);
		i.putExtra("tema",tema);
		i.putExtra("permis",tipus_permis);
		startActivity(i);
	}

    private Animation outToLeftAnimation() {
        Animation outtoLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
        );
        outtoLeft.setDuration(250);
        outtoLeft.setInterpolator(new AccelerateInterpolator());
        return outtoLeft;
    }


    private Animation inFromLeftAnimation() {
        Animation inFromLeft = new TranslateAnimation(
        Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
        Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
        );
        inFromLeft.setDuration(250);
        inFromLeft.setInterpolator(new AccelerateInterpolator());
        return inFromLeft;
    }

    private Animation inFromRightAnimation() {

        Animation inFromRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT,  1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
        );
        inFromRight.setDuration(250);
        inFromRight.setInterpolator(new AccelerateInterpolator());
        return inFromRight;
    }


    private Animation outToRightAnimation() {
        Animation outtoRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT, +1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
        );
        outtoRight.setDuration(250);
        outtoRight.setInterpolator(new AccelerateInterpolator());
        return outtoRight;
    }

	@Override
	public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
		   try {
		    ArrayList<Prediction> predictions = gestureLib.recognize(gesture);
		    if (predictions != null && predictions.size() > 0) {
		     for (Prediction prediction : predictions) {
		      // Only predictions scoring above 1.0 are used. A "right" swipe goes to the previous
		      // question and a "left" swipe to the next.
		      if (prediction.score > 1.0) {
		        if(prediction.name.equals("right")){
		        	preguntaMenys();
		        }else if (prediction.name.equals("left")){
		        	preguntaMes();
		        }
		     }
		    }
		    }
		   } catch (IndexOutOfBoundsException iof) {
		    
		   }
		  }

		 
		public void preguntaMenys() {
			if (pregunta_actual>1) {
				// Parem de regenerar el thread si l'usuari decidex canviar de pregunta.
				running_thread=false;
				
				pbar.setVisibility(View.INVISIBLE);

				flipper.setOutAnimation(outToRightAnimation());
				flipper.setInAnimation(inFromLeftAnimation());
				flipper.showPrevious();
				mostrarPregunta(--pregunta_actual);
			}
		}
		 
		public void preguntaMes() {
	    	// A gesture can arrive before t is loaded, while the saved-answers dialog is open, so
	    	// a null t is ignored here.
	    	if (t != null) {
	    		if (pregunta_actual<t.length()) {
	    			// Parem de regenerar el thread si l'usuari decidex canviar de pregunta.
	    			running_thread=false;
	    			pbar.setVisibility(View.INVISIBLE);
	    			flipper.setOutAnimation(outToLeftAnimation());
	    			flipper.setInAnimation(inFromRightAnimation());
	    			
	    			flipper.showNext();

	    			mostrarPregunta(++pregunta_actual);
	    		}
	    	}
		}
	
	
	private void mostrarDialegCarregarRespostes() {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		// set the message to display
		alertbox.setTitle(getString(R.string.titol_alert_atencion));
		alertbox.setMessage(getString(R.string.alert_carregar_respostes));

		alertbox.setPositiveButton("Si", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {
				// Obrim la BD
				BaseDades.openDataBase();
				// Carreguem el test amb respostes temporals
				t = BaseDades.getTest(tipus_permis,tipus_test,num_test,tema,true);
				// La tanquem.
				BaseDades.close();
				mostrarPregunta(pregunta_actual);
			}
		});
		alertbox.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				// Obrim la BD
				BaseDades.openDataBase();
				// Carreguem el test sense respostes temporals
				t = BaseDades.getTest(tipus_permis,tipus_test,num_test,tema,false);
				
				// Borrem les respostes temporals, pq ha dit que no.
				 
				BaseDades.borraPregsTmp(t.getId());
				// La tanquem.
				BaseDades.close();
				mostrarPregunta(pregunta_actual);
			}
		});
		
		// display box
		alertbox.show();
	}
	private void mostrarDialegFaltenPreguntes(String falta,int numPregsFalten) {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		// set the message to display
		alertbox.setTitle(getString(R.string.titol_alert_atencion));
		// More than 9 missing answers gives a generic message. Up to 9 gives the list itself, such
		// as "... 3, 7."
		if (numPregsFalten>9) {
			alertbox.setMessage(getString(R.string.alert_falta_resp));
		} else alertbox.setMessage(getString(R.string.alert_falta_resp_exp)+" "+falta+".");
		alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		// display box
		alertbox.show();
	}
	
	private void mostrarDialegProblemesDescarrega() {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(c);
		// set the message to display
		alertbox.setTitle(getString(R.string.titol_alert_error));
		alertbox.setMessage(getString(R.string.alert_impossible_get_imatge));
		alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {}
		});
		// display box
        if(!isFinishing()){
			alertbox.show();
          }
	}
	
	private void mostrarPregunta(int i) {
		// PUBLICITAT!!!
		  // Recarrega de publicitat, una pregunta sí i l'altra no.
		  if (doAds && online && publi_comprada==0) {
			  // Ads are requested every other question. evenAds starts true, so the first question
			  // shown loads one.
			  if (evenAds) {
				  // Start loading the ad.
				  adView.loadAd(adRequest);
				  // Tracker Event: (per calcular quantes peticions d'anuncis veiem...)->pot ser diferent al nombre de visualitzacions
				  Tracker myTracker = ((TodoTest_Application)getApplication()).getTracker(TodoTest_Application.TrackerName.APP_TRACKER); // Get tracker.
				  myTracker.send(new HitBuilders.EventBuilder()
				                      .setCategory("Publicidad")
				                      .setAction("Petición")
				                      .setLabel("Banner")
				                      .build());
				  evenAds=false;
			  } else evenAds=true;
		  } else {
			  ((TodoTest_Application)getApplication()).getTracker(TodoTest_Application.TrackerName.APP_TRACKER); // Get tracker.
		  }
		  pregunta_actual = i;
		  
		  // i is 1-based and runs from 1 to t.length(). The arrows and gestures keep
		  // pregunta_actual in that range.
		  Pregunta p = t.getPregunta(i);
		  this.svPreguntaTest.fullScroll(View.FOCUS_UP);
	
		  pregunta.setText(Html.fromHtml("<font color='#ff6600'><big>"+Integer.toString(i)+".</big> </font>"+p.getPregunta()));
		  txtA.setText("a) "+p.getRespA());
		  txtB.setText("b) "+p.getRespB());

		// An empty third answer means a two-answer question, so button C is hidden and its text
		// cleared.
		if (p.getRespC().length()!=0) {
			txtC.setText("c) "+p.getRespC());
			botC.setVisibility(View.VISIBLE);
		} else {
			botC.setVisibility(View.INVISIBLE);
			txtC.setText("");
		}
		String img = p.getImatge();
		
		  String resposta = p.getResposta();

		// Reset selection to 0 before applying the stored answer. Otherwise, if the previous
		// question had the same letter selected, disparaSobre would toggle it off instead of
		// marking it.
		disparaSobre(0);

		if (resposta.equals("A")) {
			disparaSobre(1);
		}
		if (resposta.equals("B")) {
			disparaSobre(2);
		}
		if (resposta.equals("C")) {
			disparaSobre(3);
		}
		// Fem una petició de la imatge sense descarregar-la.
		new ImageManager(this.c).getImgAsDrawableNotDownload("i"+img,this);
		Bitmap b = new ImageManager(this.c).getImagePetitaBitmapFromFile(img); 

		// Treiem l'extensió de la imatge.
		if (img != null) {
			// Strips the extension so the name matches a drawable resource, such as "i" plus the
			// name without ".png". getIdentifier returns 0 when no such drawable exists.
			img=img.replace(".png", "");
			img=img.replace(".jpg", "");
			img=img.replace(".gif", "");
		}
		// Posem una 'i' davant del nom del recurs
		int resID = getResources().getIdentifier("i"+img , "drawable", this.getPackageName());		
		// ** Archivo de la imatge ***
		imatge.setVisibility(View.VISIBLE);

		// Image sources are tried in order: the bundled drawable, then the small bitmap from
		// storage, then no image.
		if (resID!=0) {
			// Imatge del Drawable.
			// Aconseguim el drawable de la imatge
			Drawable d = getResources().getDrawable(resID);
		
			imatge.setImageDrawable(d);
			imatge.setBackgroundResource(R.drawable.mpax);
			pregunta.setPadding((int)(14f*densitat), (int)(14f*densitat), (int)(12f*densitat), 0);
			
			pbar.getLayoutParams().height=pbarh;

			pbar.invalidate();
		}else {
			
			if (b!=null) {
				// Descarregada la petita de l'emmagatzament intern
				Bitmap resizedbitmap = Bitmap.createScaledBitmap(b,(int)(b.getWidth()*densitat), (int)(b.getHeight()*densitat), true);
				imatge.setImageBitmap(resizedbitmap);
				imatge.setBackgroundResource(R.drawable.mpax);
				pregunta.setPadding((int)(14f*densitat), (int)(14f*densitat), (int)(12f*densitat), 0);
				
				pbar.getLayoutParams().height=pbarh;
				pbar.invalidate();
			} else {
				// Si no trobem el drawable.
				imatge.setBackgroundDrawable(null);
				imatge.setImageDrawable(null);
				imatge.setPadding(0, 0, 0, 0);
				// With no image, the progress bar collapses to 0 height. Its height saved in pbarh
				// is restored when the next question has an image.
				pbar.getLayoutParams().height=0;
				pbar.invalidate();
				pregunta.setPadding((int)(14f*densitat),0, (int)(12f*densitat), 0);
			}
		}
		// ACTIVACIÓ/DESACTIVACIÓ DE LES FLETXES (DE LES PREGUNTES)
		if (pregunta_actual == 1) {
			fletxaEsq.setClickable(false);
			fletxaEsq.setEnabled(false);
			// Alpha 100 of 255 dims the arrow at the first question; the right arrow is dimmed
			// the same way at the last.
			fletxaEsq.setAlpha(100);
		} else {
			fletxaEsq.setClickable(true);
			fletxaEsq.setEnabled(true);
			fletxaEsq.setAlpha(255);
		}
		if (pregunta_actual == t.length()) {
			fletxaDre.setClickable(false);
			fletxaDre.setEnabled(false);
			fletxaDre.setAlpha(100);
		} else {
			fletxaDre.setClickable(true);
			fletxaDre.setEnabled(true);
			fletxaDre.setAlpha(255);
		}
		
		// Paddings in dp are converted with density. For example, at 2.0 this gives left 68, top
		// 28 and right 24.
		int top=(int)(14f*densitat);
		int right=(int)(12f*densitat);
		int bottom=(int)(0f*densitat);
		int left=((int)(34f*densitat));
		txtA.setPadding(left, top, right, bottom);
		txtB.setPadding(left, top, right, bottom);
		txtC.setPadding(left, top, right, bottom);
		
		//** TAL DE TAL **
		this.setTalDeTal();
			}
	//** POSIBLES ESTATS DEL BOTÓ */
		
	private void disparaSobre(int i) {
		 // Obrim la BD.
		  BaseDades.openDataBase();

		// Codes 1–3 stand for A, B and C. Pressing the letter that is already selected clears it:
		// the answer in t becomes "" and " " is stored as the temporary answer. Pressing another
		// letter stores that letter. Any other code, such as 0, only resets the buttons and text
		// colours and writes nothing.
		switch (i) {
			case 1:
				if (selected==1) {
					selected=0;
					botA.setImageResource(R.drawable.boto_a_on);
					botB.setImageResource(R.drawable.boto_b_on);
					botC.setImageResource(R.drawable.boto_c_on);
					txtA.setTextColor(Color.argb(255, 0, 0, 0));
					txtB.setTextColor(Color.argb(255, 0, 0, 0));
					txtC.setTextColor(Color.argb(255, 0, 0, 0));
					
					t.setResposta("", pregunta_actual);
					
					// Eliminem la resposta de la DB.
					 BaseDades.setTmpRespostes(t.getId(), pregunta_actual," ");

				} else {
					selected=1;
					botA.setImageResource(R.drawable.boto_a_off);
					botB.setImageResource(R.drawable.boto_b_on);
					botC.setImageResource(R.drawable.boto_c_on);
					txtA.setTextColor(Color.argb(255, 255, 102, 0));
					txtB.setTextColor(Color.argb(255, 0, 0, 0));
					txtC.setTextColor(Color.argb(255, 0, 0, 0));
					
					 BaseDades.setTmpRespostes(t.getId(), pregunta_actual,"A");
				}
				break;
			case 2:
				if (selected==2) {
					selected=0;
					botA.setImageResource(R.drawable.boto_a_on);
					botB.setImageResource(R.drawable.boto_b_on);
					botC.setImageResource(R.drawable.boto_c_on);
					txtA.setTextColor(Color.argb(255, 0, 0, 0));
					txtB.setTextColor(Color.argb(255, 0, 0, 0));
					txtC.setTextColor(Color.argb(255, 0, 0, 0));
					
					t.setResposta("", pregunta_actual);
					
					 // Eliminem la resposta de la DB.
					 BaseDades.setTmpRespostes(t.getId(), pregunta_actual," ");

				} else {
					selected=2;
					botA.setImageResource(R.drawable.boto_a_on);
					botB.setImageResource(R.drawable.boto_b_off);
					botC.setImageResource(R.drawable.boto_c_on);
					txtA.setTextColor(Color.argb(255, 0, 0, 0));
					txtB.setTextColor(Color.argb(255, 255, 102, 0));
					txtC.setTextColor(Color.argb(255, 0, 0, 0));
					
					// Posem la resposta a la DB
					 BaseDades.setTmpRespostes(t.getId(), pregunta_actual,"B");
				}			
				break;
			case 3:
				if (selected==3) {
					selected=0;
					botA.setImageResource(R.drawable.boto_a_on);
					botB.setImageResource(R.drawable.boto_b_on);
					botC.setImageResource(R.drawable.boto_c_on);
					txtA.setTextColor(Color.argb(255, 0, 0, 0));
					txtB.setTextColor(Color.argb(255, 0, 0, 0));
					txtC.setTextColor(Color.argb(255, 0, 0, 0));
					
					t.setResposta("", pregunta_actual);
					// Eliminem la resposta de la DB.
					 BaseDades.setTmpRespostes(t.getId(), pregunta_actual," ");

				} else {
					selected=3;
					botA.setImageResource(R.drawable.boto_a_on);
					botB.setImageResource(R.drawable.boto_b_on);
					botC.setImageResource(R.drawable.boto_c_off);
					txtA.setTextColor(Color.argb(255, 0, 0, 0));
					txtB.setTextColor(Color.argb(255, 0, 0, 0));
					txtC.setTextColor(Color.argb(255, 255, 102, 0));
					
					// Posem la resposta a la DB
					 BaseDades.setTmpRespostes(t.getId(), pregunta_actual,"C");
				}
				break;
			default:
				selected=0;
				botA.setImageResource(R.drawable.boto_a_on);
				botB.setImageResource(R.drawable.boto_b_on);
				botC.setImageResource(R.drawable.boto_c_on);
				txtA.setTextColor(Color.argb(255, 0, 0, 0));
				txtB.setTextColor(Color.argb(255, 0, 0, 0));
				txtC.setTextColor(Color.argb(255, 0, 0, 0));
				break;
		}
		BaseDades.close();
	}
	//ACTUALITZAR EL TAL DE TAL!!
	public void setTalDeTal(){
		// Shows progress such as "Pregunta 3 de 30".
		talDeTal.setText("Pregunta "+pregunta_actual+" de "+t.length());
	}
	
public boolean onClick(View v) {
	// Clicks are ignored while scrolling is true.
	if (scrolling) {
		return true;
		}
	if (v.getId() == R.id.respA) {
		t.setResposta("A", pregunta_actual);
		disparaSobre(1);
	}
	if (v.getId() == R.id.respB){
		t.setResposta("B", pregunta_actual);
		disparaSobre(2);
	}
	if (v.getId() == R.id.respC){
		t.setResposta("C", pregunta_actual);
		disparaSobre(3);
	}
	if (v.getId() == R.id.imatgePregunta) {
		
			// Posem una progressbar mentres es descarrega.
			pbar.setVisibility(View.VISIBLE);
			pbar.invalidate();
			// The static handler is recreated on every image click so it delivers to this
			// activity's newHandler.
			mMainHandler = StaticHandlerFactory.create(newHandler);  
			final int num_pregunta = pregunta_actual;
			
			Thread downImg = new Thread () {
			 public void run(){
				 try{  
					  // Create a message and put a value in it.  
					  ImageManager im = new ImageManager(c);
 					String nomImg = t.getPregunta(num_pregunta).getImatge();
 					// Si la imatge no existeix en gran, provem a descarregar-la.
					Bitmap bmp = im.getBitmapFromFileGran(nomImg);
					Message toMain = new Message();
					toMain.arg1 = num_pregunta;
 					
					if (bmp==null) {
 						 // The large image is stored and fetched under the name with a "g" prefix.
 						 if (im.DownloadFromUrl("g"+nomImg, "g"+nomImg)) {
 							 toMain.obj = "3";
 						 } else {
 							 toMain.obj = "2";
 						 }
 					} else {
 						// Si està descarregada.
 						toMain.obj = "1";
 					}

					// Es necessari usar un handler, ja que ho declarem
					// Fora del thread principal, aixi que hem d'enviar un
					// missatge a un altre fil.		
					mMainHandler.sendMessage(toMain);
					running_thread=false;
				 } catch (Exception e) {
					 e.printStackTrace();
					 // A failed lookup still answers, so the bar hides and a later tap starts again.
					 mMainHandler.sendMessage(mMainHandler.obtainMessage(0, num_pregunta, 0, "2"));
					 running_thread=false;
				 }
				}
				};
				// Only one download thread runs at a time. A new Thread object is built on every
				// click but is started only when none is running. Changing question clears the
				// flag.
				if (!running_thread) {
					running_thread=true;
					downImg.start();
				}
	}
	return false;
	
}

public void mostraImatgeAmpliada(){

	Intent i = new Intent(this,AnimaImg_Activity.class);
	i.putExtra("nomImg",t.getPregunta(pregunta_actual).getImatge());
	startActivity(i);
}

	// **Mètodes del cicle de vida de l'aplicació
	@Override
	protected final void onStart() {
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		super.onStart();
	}
	
	@Override
	protected final void onRestart() {
		super.onRestart();
		// Si hi ha canvi de días ---> tornem a l'inici.
		SharedPreferences sharedPref = getSharedPreferences("com.LorlaVio.preferencies",Context.MODE_PRIVATE);
		int dia_any = sharedPref.getInt("execday",0);
		Calendar c = Calendar.getInstance();
		// Any day-of-year different from "execday" sends the user back to TipusPermis and clears
		// the stack above it. The default 0 never matches DAY_OF_YEAR (1–366), so a missing value
		// always triggers the return.
		if (dia_any != c.get(Calendar.DAY_OF_YEAR)) {
			Intent i = new Intent(this,TipusPermis.class);

			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}
	}
	
	@Override
	protected final void onStop() {
		// Esborrem les respostes si resulta que no s'ha marcat cap valor
		BaseDades.openDataBase();
		// Temporary answers are deleted on stop only when none of them holds a letter.
		if (BaseDades.esTmpRespostesVuit(test_id))
			BaseDades.borraPregsTmp(test_id);
		
		BaseDades.close();
		// Fi d'esborrat de les respostes si són nulles.
		
	    GoogleAnalytics.getInstance(this).reportActivityStop(this);
	    
	    super.onStop();
	}
	
	public final void noTitle() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	// No es permet gestionar un cursor nul.
	@Override
	public void startManagingCursor(Cursor c) {
		// A null cursor is rejected before it reaches the superclass.
		if(c == null) {
			throw new IllegalStateException("cannot manage cursor: cursor == null");
		}
		
		super.startManagingCursor(c);		
	}

}
