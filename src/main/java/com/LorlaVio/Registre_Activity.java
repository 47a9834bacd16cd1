/*
 * Shows, one at a time, the questions saved in the error registry for the licence type given in
 * the "permis" extra, lets the user answer each again and deletes a question from the registry
 * once it is answered right. A ViewFlipper switches between the question screen and the answer
 * screen, and an empty-registry view is added when nothing is left. estat_activity, primera and
 * pregs_reg_fetes record which screen is shown and which registry offset comes next. Most database
 * work opens BaseDades, runs one query and closes it again. Tapping the picture fetches the large
 * image on a worker thread that reports back through a handler, and a banner ad is requested only
 * after two finished tests, with a connection and without the purchase flag.
 */
package com.LorlaVio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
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

/**
 * Implements OnTouchListener so a single handler can tell a tap from a scroll on the answer texts
 * and buttons.
 */
public class Registre_Activity extends Activity implements View.OnTouchListener{
	
	/**
	 * Built with the activity as context when the object is created; callers open it before a
	 * query and close it after, so no connection stays open between user actions.
	 */
	private	DataBaseHelper			BaseDades = new DataBaseHelper(this);  //Instancia per poder accedir a la base de dades
	/**
	 * The current registry question, replaced by carregaPreguntaRegistre and read by the display,
	 * answer and image code, so it must be loaded before mostraPregunta or disparaSobre run.
	 */
	private Pregunta 				p;
	private ViewFlipper				flipper; 
	private ImageButton 			botBorrar,botExplicaPart,botBorrarPart,fletxaDre;
	private ImageView				imatge,imatgec,imgA,imgB,imgC;
	private TextView				txtPregunta,txtPreguntac,txtA,txtB,txtC,txtAc,txtBc,txtCc,txtTitol,txtTitolPasti,txtSubtitolPasti,txtRegNPregs;
	private ScrollView				sv,svc;
	private RelativeLayout			botonsJunts,rl;
	private ViewGroup				pareBotonsJunts;
	private ImageButton				fleTest;
	private	ProgressBar				pb,pbc;
	private int						pb_height;
    /**
     * Set to 1 by disparaSobre once the answer screen shows and back to 0 by the next-question
     * arrow; onClick uses it to pick which progress bar to show and puts it in the download
     * message.
     */
    private	int						estat_activity; /* 0 = preguntes */
	/**
	 * pregs_reg holds the registry size from setRegistrades; pregs_reg_fetes is the offset of the
	 * question on screen, lowered by one when a right answer deletes its row.
	 */
	private	int						pregs_reg,pregs_reg_fetes = 0;
	private ImageButton 			botA, botB, botC; //Botons on cliclarien
	/**
	 * Scaled density from preparaPantalla, used to turn dp values into pixels for paddings and
	 * bitmap scaling; it stays 0 until preparaPantalla has run.
	 */
	private float					densitat;
	/**
	 * True on the question screen and false after disparaSobre moves to the answer screen;
	 * carregaRegistreVuit uses it to choose showPrevious or showNext.
	 */
	private boolean					primera=true;
	    
	private String					tipus_permis;
	
	private boolean 				publicitatOn = false;  //si hi ha publicitat o no
	/**
	 * Stays 0 until the first resize reads the banner height, and a non-zero value keeps that
	 * resize from running again.
	 */
	private int						adHeight = 0;            //height de la publicitat
	private boolean					doAds = false; //indica si pots fer anuncis si o no en aquest test
	private boolean					online = false;
	private int 					publi_comprada;
	private AdView 					adView;
	private AdRequest 				adRequest;
	
	/**
	 * Activity context kept for the anonymous classes and the download thread, where this would
	 * name the inner object.
	 */
	private Context c = this;
    
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //Obre la base de dades
    	int numfets,num_fets_necessaris;
		BaseDades.openDataBase(); //Obrim/Creem la base de dades
		//Obtenim el nombre de tests fets
		numfets=BaseDades.getNumTestsFets();
		BaseDades.close();
		
		// doAds only needs two finished tests; the ad request also needs a connection and no
		// purchase flag, so doAds can be true while no ad is ever requested.
		num_fets_necessaris = 2;
		
		if (numfets >= num_fets_necessaris) doAds=true;
		
		AppStatus as = AppStatus.getInstance(this);
		if (as.isOnline(this)) online=true;
    	
		// Mode 0 is private; a missing "cmp" key reads as 0, which leaves ads allowed.
		SharedPreferences sharedPref = getSharedPreferences("com.LorlaVio.preferencies", 0);  // MODE_PRIVATE
        publi_comprada=sharedPref.getInt("cmp", 0);
    	
    	//Agafa el tipus de permis
        Bundle extras = getIntent().getExtras(); 
        // getExtras returns null when the intent carries no extras, so this activity must be
        // started with a "permis" string; preparaPantalla and the registry queries all depend on
        // it.
        tipus_permis = extras.getString("permis");
        
    	// requestWindowFeature has to come before setContentView, so this order is required.
    	noTitle();
        setContentView(R.layout.registre_fallos);
        
        
        adView = (AdView) findViewById(R.id.adView);
        
        // Configurem les publicitats
        
    	if (doAds && online && publi_comprada == 0) {
    	    // Create an ad request.
    	    adRequest = new AdRequest.Builder()
    	    	.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)  //test emulador
    	        .build();
    	} else {
            // GONE rather than INVISIBLE, so the banner takes no space at all.
            adView.setVisibility(View.GONE);
            adView.invalidate();
        }
        
        rl = (RelativeLayout) findViewById(R.id.adViewRelative);

        fleTest = (ImageButton) findViewById(R.id.btnIndice);

        botonsJunts = (RelativeLayout) findViewById(R.id.botonsjunts);
        // The parent is saved now because botonsJunts is later removed from and re-added to it,
        // and a detached view returns null from getParent.
        pareBotonsJunts = (ViewGroup) botonsJunts.getParent();
        
        sv = (ScrollView) findViewById(R.id.scrollPreguntaTest);
        svc = (ScrollView) findViewById(R.id.scrollPreguntaTestc);

        pb = (ProgressBar) findViewById(R.id.ProgressBar);
        pbc = (ProgressBar) findViewById(R.id.ProgressBarc);

        imatge = (ImageView) findViewById (R.id.imatgePregunta);
        imatgec = (ImageView) findViewById (R.id.imatgePreguntac);

        txtPregunta = (TextView) findViewById(R.id.Pregunta);
        txtPreguntac = (TextView) findViewById(R.id.Preguntac);

        txtA = (TextView) findViewById(R.id.respA);
        txtAc = (TextView) findViewById(R.id.respAc);
        txtB = (TextView) findViewById(R.id.respB);
        txtBc = (TextView) findViewById(R.id.respBc);
        txtC = (TextView) findViewById(R.id.respC);
        txtCc = (TextView) findViewById(R.id.respCc);

        txtTitol = (TextView) findViewById(R.id.txtTitol);

        botA = (ImageButton) findViewById (R.id.botA);
        botB = (ImageButton) findViewById (R.id.botB);
        botC = (ImageButton) findViewById (R.id.botC);
        
        fletxaDre = (ImageButton) findViewById (R.id.fletxaDre);

        imgA = (ImageView) findViewById(R.id.imatgeA);
        imgB = (ImageView) findViewById(R.id.imatgeB);
        imgC = (ImageView) findViewById(R.id.imatgeC);

        botBorrar = (ImageButton) findViewById (R.id.btnBorrar);
        botBorrarPart = (ImageButton) findViewById (R.id.btnBorrarPart);
        botExplicaPart = (ImageButton) findViewById (R.id.btnExplicaPart);
        
        txtTitolPasti = (TextView) findViewById(R.id.tito_resp_cor_incorr);
        txtSubtitolPasti = (TextView) findViewById(R.id.expli_registre_subtitol);
        
        txtRegNPregs = (TextView) findViewById(R.id.RegistradesNPreguntes);
        
        flipper = (ViewFlipper) findViewById(R.id.flipper); 
        
        // Needs sv, svc and tipus_permis, all set above; it also sets densitat, which
        // mostraPregunta reads below.
        preparaPantalla();
        
        // Saved before any collapse, because the image code sets the bars to height 0 when a
        // question has no picture and restores this value otherwise.
        pb_height = pb.getLayoutParams().height;
        pb.setVisibility(View.INVISIBLE);
        pbc.setVisibility(View.INVISIBLE);
        
        fletxaDre.setVisibility(View.INVISIBLE);
        
        setRegistrades();
		// Offset 0 is the first registered question; it is loaded even for an empty registry, but
		// shown only when pregs_reg is above zero.
		carregaPreguntaRegistre(0);
        if (pregs_reg <= 0) {
        	carregaRegistreVuit(primera);
        } else {
            mostraPregunta(); 
        }
        
        if (doAds) {
            //Redimensiona el scroll quan la publicitat ja te alçada
	        redimensionaScroll = new Runnable() {
	            @Override
	            public void run() {
	                if (publicitatOn && adHeight == 0) {
	                	    adHeight = adView.getHeight();
	                    sv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,sv.getHeight()-adHeight));
	            		sv.fullScroll(ScrollView.FOCUS_UP);
	                    sv.invalidate();
	            		svc.fullScroll(ScrollView.FOCUS_UP);
	                    sv.invalidate();
	                }
	            }
	        };
            // Set an AdListener.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                	//Record the event
                	Tracker myTracker = ((TodoTest_Application) getApplication()).getTracker(TodoTest_Application.TrackerName.APP_TRACKER);
                	myTracker.send(new HitBuilders.EventBuilder()
                	        .setCategory("Publicidad")
                	        .setAction("Carga")
                	        .setLabel("Banner")
                	        .build());

                    publicitatOn=true;
                    // The ad row gets wrap-content height, then the resize waits for the next
                    // pre-draw so adView.getHeight returns the measured banner height instead of
                    // 0.
                    rl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    runJustBeforeBeingDrawn(adView, redimensionaScroll);
                }});
        }
        
        // Handles the codes from the download thread in onClick. "1" shows the large image and "2"
        // shows the failure dialog. "3" re-reads the downloaded file, then shows it or, if it is
        // still missing, the failure dialog. msg.obj must be a String; arg1 is the screen and arg2
        // the question of the tap, and the answer for a question no longer shown is dropped.
        newHandler = new IStaticHandler(){public void handleMessage(Message msg){
            String missatge = (String)msg.obj;
            if (msg.arg2 != p.getId()) missatge = "";
            if (missatge.equals("1")) {
            	ampliaImg();
            } else if (missatge.equals("2")) {
            	mostrarDialegProblemesDescarrega();
            } else if (missatge.equals("3")) {
            	ImageManager im = new ImageManager(c);
            	String nomImg = p.getImatge();
        		Bitmap bmp = im.getBitmapFromFileGran(nomImg);  //Agafa la imatge gran
            	if (bmp == null) {
            		mostrarDialegProblemesDescarrega(); 
            	} else {
                	ampliaImg();
            	}
            }
            // Hides whichever progress bar onClick showed, chosen by the screen of the tap, even if
            // the user has answered since: 0 is the question screen and 1 is the answer screen.
            if (msg.arg1 == 0) {
		    	pb.setVisibility(View.INVISIBLE);
		    	pb.invalidate();
            } else {
		    	pbc.setVisibility(View.INVISIBLE);
		    	pbc.invalidate();
            }
        }};

        // The touch listeners only colour the touched answer; onTouch returns false, so the click
        // listeners below still fire on the buttons.
        txtA.setOnTouchListener(this); //S'executa al tocar el text
        txtB.setOnTouchListener(this); 
        txtC.setOnTouchListener(this); 
        botA.setOnTouchListener(this); //S'executa al tocar el boto
        botB.setOnTouchListener(this); 
        botC.setOnTouchListener(this); 
                
        //Boto A
        botA.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
                // The buttons pass 1, 2 or 3 for answers A, B and C.
                disparaSobre(1);

        }
        });
        
        //Boto B
        botB.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
        		disparaSobre(2);
        }
        });
        
        //Boto C
        botC.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
                disparaSobre(3);
        }
        });
        
        //Fletxa Test (INDICE)
        fleTest.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
        		
        		finish();

        }});
        
        //Borrar Registre(surt vermell)
        botBorrar.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
        	
        		// Both delete buttons ask before clearing the whole registry for this licence
        		// type, not only the current question.
        		mostrarDialegEliminarRegistre();
        		
        }});
        
        //Borrar Registre pregunta completa
        botBorrarPart.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
        	
        		mostrarDialegEliminarRegistre();
        		
        }});
        
        //Explica Part
        botExplicaPart.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
        		Intent i = new Intent(Registre_Activity.this,Ajuda_Activity.class);
        		// The help screen gets the question id; num_pregunta is always 0 from here.
        		i.putExtra("id_pregunta", p.getId());
        		i.putExtra("num_pregunta", 0);
        		startActivity(i);
        	
        }});
        
        
        //Fletxa dreta (seguent pregunta)
        fletxaDre.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
        		
				// Back to question-screen state; the count is read again because the last answer
				// may have deleted a row.
				estat_activity = 0;				
				setRegistrades();
				
				if (pregs_reg != 0) { //Si hi ha preguntes registrades les mostra
			        // The new question slides in from the right while the answer screen slides out
			        // to the left.
			        flipper.setInAnimation(inFromRightAnimation());
			        flipper.setOutAnimation(outToLeftAnimation());
				    flipper.showNext();
					// The offset wraps with %, so after the last registered question the first
					// comes back. Example: 3 registered and a wrong answer leave pregs_reg_fetes
					// at 0; +1 gives 1, and 1 % 3 = 1, the second question. A right answer deletes
					// a row and drops the counter to -1; +1 then gives 0, and 0 % 2 = 0, the
					// question that moved into the freed place. The counter itself is kept
					// wrapped, so this still holds after a full round.
					carregaPreguntaRegistre(pregs_reg_fetes = (pregs_reg_fetes+1)%pregs_reg);
		            mostraPregunta(); 
		            // The arrow stays hidden until the next answer is given, and primera marks the
		            // question screen again.
		            fletxaDre.setVisibility(View.INVISIBLE);
		            primera=true;
				} else { //Si no hi ha de cap manera mostra un registre vuit
					carregaRegistreVuit(primera);
				}

        }});

	}
	
    /**
     * Registers a one-shot pre-draw listener: the runnable runs once just before the view's next
     * draw, when its size is known, and the listener then removes itself. The observer is fetched
     * again inside because the one captured at registration may no longer be alive by then.
     * Returning true lets that draw go ahead.
     */
    private static void runJustBeforeBeingDrawn(final View view, final Runnable runnable) {
        final ViewTreeObserver vto = view.getViewTreeObserver();
        ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                runnable.run();
                final ViewTreeObserver vto = view.getViewTreeObserver();
                vto.removeOnPreDrawListener(this);
                return true;
            }

        };
        vto.addOnPreDrawListener(preDrawListener);
    }
    
    /**
     * Adds the empty-registry view as the flipper's last child and moves to it. svc is pointed at
     * the new view's scroll before preparaPantalla runs, so the height is set on the scroll now
     * shown. ViewFlipper wraps around, so showPrevious from the first child lands on the last one,
     * the view just added; with primera false it steps forward with showNext instead.
     */
    private void carregaRegistreVuit(boolean primera_execucio) {
    	// infla la vista del registre buit
    	LayoutInflater inflater = LayoutInflater.from(getBaseContext());
    	View v =  inflater.inflate(R.layout.registre_vuit, this.flipper, false);
    	svc =  (ScrollView) v.findViewById(R.id.scrollPreguntaTestc);
        preparaPantalla();
        this.flipper.addView(v);
        // Removed only while attached to its saved parent; mostraResposta re-adds it when its
        // parent is null.
        if (botonsJunts.getParent() == pareBotonsJunts) {
        	pareBotonsJunts.removeView(botonsJunts);
        }
        if (primera_execucio) {flipper.showPrevious();} else {flipper.showNext();}
        botBorrar.setVisibility(View.INVISIBLE);
        fletxaDre.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Fills the answer screen from p before the flipper shows it. When the licence type allows
     * explanations and the question has one, the explanation button group is attached and the red
     * delete button hidden; otherwise only the delete button shows. The picture follows the same
     * three-way choice as mostraPregunta, on imatgec and pbc.
     */
    private void mostraResposta() {
        String explica = p.getExplicacio();
    	// A missing or empty explanation counts the same as a licence type that has none.
    	if (!BaseDades.hiPotHaverExplicacio(tipus_permis) || explica == null || explica.length()==0) {
    		botBorrar.setVisibility(View.VISIBLE);
    	} else {
    	    // Re-added only when detached, because addView throws for a view that already has a
    	    // parent, as after a second answer on the same question.
    	    if (botonsJunts.getParent() == null) {
    	        pareBotonsJunts.addView(botonsJunts); //El boto de vermell
    	        botBorrar.setVisibility(View.INVISIBLE);
    	        txtTitol.setText("");
    	    }
    	}
    	txtPreguntac.setText(p.getPregunta());
    	txtAc.setText("a) "+p.getRespA());
    	txtBc.setText("b) "+p.getRespB());
    	// A question with two answers keeps an empty third answer text.
    	if (p.getRespC().length() != 0) {
    		txtCc.setText("c) "+p.getRespC());
    	} else {
    		txtCc.setText("");
    	}
        String img = p.getImatge();
        ImageManager im = new ImageManager(c);
		// The file lookup gets the name as stored, before the extension is stripped below.
		Bitmap b = im.getImagePetitaBitmapFromFile(img);  //Agafa la imatge petita
        //Elimina l'extensió del nom de la imatge
        if (img != null && !img.equals("")){
            img=img.replace(".png","");
            img=img.replace(".jpg","");
            img=img.replace(".gif","");
		}
        // A drawable named "i" plus the bare name wins over the file bitmap, and getIdentifier
        // returns 0 when none exists. Example: "s12.png" becomes "s12" and is looked up as
        // drawable "is12".
        int resIDc= getResources().getIdentifier("i"+img, "drawable", getPackageName());
		if (resIDc != 0) {
    		imatgec.setImageResource(resIDc); //Assigna imatge
    		imatgec.setBackgroundResource(R.drawable.mpax);
    		// 14 and 12 dp at density 2.0 give 28 px left and top and 24 px right; the top padding
    		// is dropped when there is no picture.
    		txtPreguntac.setPadding((int)(14*densitat), (int)(14*densitat), (int)(12*densitat), 0);
    		// Gets back the saved height, because a previous question without a picture collapsed
    		// the bar to 0.
    		pbc.getLayoutParams().height = pb_height;
    		pbc.invalidate();
    	} else if (b != null){
    		// Scaled by density, so a 120 by 90 file image becomes 240 by 180 px at density 2.0.
    		Bitmap resizedbitmap=Bitmap.createScaledBitmap(b, (int)(b.getWidth()*densitat), (int)(b.getHeight()*densitat), true);
    	    imatgec.setImageBitmap(resizedbitmap); //Assigna imatge
    	    imatgec.setBackgroundResource(R.drawable.mpax);
    		txtPreguntac.setPadding((int)(14*densitat), (int)(14*densitat), (int)(12*densitat), 0);
    		pbc.getLayoutParams().height = pb_height;
    		pbc.invalidate();
    	} else {
    		imatgec.setBackgroundDrawable(null);
    		imatgec.setImageDrawable(null);
    		imatgec.setPadding(0, 0, 0, 0);
    		// Height 0 removes the space the bar would leave above the question.
    		pbc.getLayoutParams().height = 0;
    		pbc.invalidate();
    		txtPreguntac.setPadding((int)(14*densitat), 0, (int)(12*densitat), 0);
    	}
    }
    
    /**
     * Fills the question screen from p, resets answer colours and scroll positions, and requests a
     * new banner for each question when ads are allowed. The explanation group is detached and the
     * red delete button shown, so only the answer screen can offer explanations.
     */
    private void mostraPregunta() {
    	
    	//Cargamos el Ad si kieren cargar se
    	
		if (doAds && online && publi_comprada == 0) {
    			adView.loadAd(adRequest);
            	Tracker myTracker = ((TodoTest_Application) getApplication()).getTracker(TodoTest_Application.TrackerName.APP_TRACKER);
            	myTracker.send(new HitBuilders.EventBuilder()
            	        .setCategory("Publicidad")
            	        .setAction("Petición")
            	        .setLabel("Banner")
            	        .build());
    	} else {
        	((TodoTest_Application) getApplication()).getTracker(TodoTest_Application.TrackerName.APP_TRACKER);
    	}
    	
    	if (botonsJunts.getParent() == pareBotonsJunts) {
    		pareBotonsJunts.removeView(botonsJunts);
    	}

    	//Pinta de negre les lletres de les respostes
    	txtA.setTextColor(getResources().getColor(R.color.negre));
    	txtB.setTextColor(getResources().getColor(R.color.negre));
    	txtC.setTextColor(getResources().getColor(R.color.negre));
    	
    	txtPregunta.setText(p.getPregunta());
        txtA.setText("a) "+p.getRespA());
    	txtB.setText("b) "+p.getRespB());
		txtTitol.setText(getResources().getText(R.string.preg_fallos_resum_titol));
		// Both scrolls go back to the top so a new question never opens part way down.
		sv.fullScroll(ScrollView.FOCUS_UP);
		svc.fullScroll(ScrollView.FOCUS_UP);
    	if (p.getRespC().length() != 0) {
    		txtC.setText("c) "+p.getRespC());
    		botC.setVisibility(View.VISIBLE);
    	} else {
    		txtC.setText("");
    		// INVISIBLE rather than GONE keeps the layout of the first two answers unchanged.
    		botC.setVisibility(View.INVISIBLE);
    	}
    	
        String img = p.getImatge();
        ImageManager im = new ImageManager(c);
		Bitmap b = im.getImagePetitaBitmapFromFile(img);  //Agafa la imatge petita
        //Elimina l'extensió del nom de la imatge
        if (img != null){
            img=img.replace(".png","");
            img=img.replace(".jpg","");
            img=img.replace(".gif","");
		}
    	//Busca el id de la imatge a la clase R
    	int resID= getResources().getIdentifier("i"+img, "drawable", getPackageName());
		if (resID != 0) {
    		imatge.setImageResource(resID); //Assigna imatge
    		imatge.setBackgroundResource(R.drawable.mpax);
    		txtPregunta.setPadding((int)(14*densitat), (int)(14*densitat), (int)(12*densitat), 0);
    		pb.getLayoutParams().height = pb_height;
    		pb.invalidate();    		
    	} else if (b != null){
    		Bitmap resizedbitmap=Bitmap.createScaledBitmap(b, (int)(b.getWidth()*densitat), (int)(b.getHeight()*densitat), true);
            imatge.setImageBitmap(resizedbitmap); //Assigna imatge
    		imatge.setBackgroundResource(R.drawable.mpax);
    		txtPregunta.setPadding((int)(14*densitat), (int)(14*densitat), (int)(12*densitat), 0);
    		pb.getLayoutParams().height = pb_height;
    		pb.invalidate();
    	} else {
    		imatge.setBackgroundDrawable(null);
    		imatge.setImageDrawable(null);
    		imatge.setPadding(0, 0, 0, 0);
    		pb.getLayoutParams().height = 0;
    		pb.invalidate();
    		txtPregunta.setPadding((int)(14*densitat), 0, (int)(12*densitat), 0);
    	}
		
		botBorrar.setVisibility(View.VISIBLE);
    }
    /**
     * Handles the answer texts and the two pictures by view id. An answer text stores the chosen
     * letter in p and reveals the answer as the buttons do. A picture tap shows the current
     * screen's progress bar and starts a background thread that looks for the large image,
     * downloads it when missing and posts a code to the main-thread handler. Returns false in
     * every case.
     */
    public boolean onClick(View v) {
    	//Respostes
    	if (v.getId() == R.id.respA) {
    		p.setResposta("A");
    		disparaSobre(1);
    	}
    	if (v.getId() == R.id.respB) {
    		p.setResposta("B");
    		disparaSobre(2);		
    	}
    	if (v.getId() == R.id.respC) {
    		p.setResposta("C");
    		disparaSobre(3);		
    	}
    	
    	//Al apretar la imatge (en preguntes)
    	if (v.getId() == R.id.imatgePregunta || v.getId() == R.id.imatgePreguntac) {//si apreta la imatge
					if (estat_activity == 0) {
				    	pb.setVisibility(View.VISIBLE);
				    	pb.invalidate();
					} else {
				    	pbc.setVisibility(View.VISIBLE);
				    	pbc.invalidate();
					}
					
					// Created on the main thread, so the worker's messages are handled there; the
					// static handler is rebuilt on each picture tap.
					mMainHandler = StaticHandlerFactory.create(newHandler);
					// Screen and question are copied into finals so the message reports the state
					// at the tap, not what the fields hold when the thread ends; the handler uses
					// them to drop a stale result and hide the right bar.
					final int estat = estat_activity;
					final Pregunta pregunta = p;
					
					Thread downImg = new Thread(){
					public void run() {
		        	try {
		        		//1.Comprova si la imatge ja es troba guardada
		        		ImageManager im = new ImageManager(c);
		        		String nomImg = pregunta.getImatge();
		        		Bitmap bmp = im.getBitmapFromFileGran(nomImg);  //Agafa la imatge gran
		        		Message toMain = new Message(); 
		        		toMain.arg1 = estat;
		        		toMain.arg2 = pregunta.getId();
		        		if (bmp == null) {
		        			//2.si no la troba la descarrega
		        			if (im.DownloadFromUrl("g"+nomImg, "g"+nomImg)) {
				        		toMain.obj = "3";
				        	}else {
					        	toMain.obj = "2";
				        	}
		        		} else {
		        			//3.si la troba la mostra
		        			toMain.obj = "1";
					    }
	                    mMainHandler.sendMessage(toMain);
			            // Cleared after sending, so a later tap can start a new thread.
			            running_thread=false;
	                } catch (Exception e) {
	                	e.printStackTrace();
	                	// A failed lookup still answers, so the bar hides and a later tap starts again.
	                	mMainHandler.sendMessage(mMainHandler.obtainMessage(0, estat, pregunta.getId(), "2"));
	                	running_thread=false;
	                }
				}};
				// Only one fetch runs at a time; a tap while one is running starts nothing new.
				if (running_thread==false) { 
					running_thread=true; 
					downImg.start(); 
			    }
    	}
        return false;
    }

    /**
     * Opens the large-image screen with the current question's picture name; the handler calls it
     * once the large file exists.
     */
    public void ampliaImg() {
    	Intent i = new Intent(this,AnimaImg_Activity.class);
		i.putExtra("nomImg", p.getImatge());
		startActivity(i);
	}
    
	/**
	 * Marks the chosen answer, 1 for A, 2 for B and 3 for C, against p's correct letter, updates
	 * the registry through setPastillaRegistre and fades the flipper forward to the answer screen.
	 * mostraResposta runs first so the answer screen is filled before it appears, and all three
	 * marks are cleared first so none stays from the previous question.
	 */
	private void disparaSobre(int i) {
		String resp_corr = p.getRespCorr();
		mostraResposta();
	    imgA.setImageResource(R.drawable.trans);
	    imgB.setImageResource(R.drawable.trans);
	    imgC.setImageResource(R.drawable.trans);
	    switch (i) {
	      case 1: 
	    	  if (resp_corr.equals("A")) {
	    		  imgA.setImageResource(R.drawable.cor);
	    		  setPastillaRegistre(false);
	    	  }
	    	  else {
	    		  setPastillaRegistre(true);
	    		  imgA.setImageResource(R.drawable.inc);
	    		  // On a wrong choice the tick goes on the correct answer, and any letter other
	    		  // than B here counts as C. Example: choosing A when the correct letter is "B"
	    		  // puts a cross on A and a tick on B.
	    		  if (resp_corr.equals("B")) {
	    			  imgB.setImageResource(R.drawable.cor);
	    		  }
	    		  else {
	    			  imgC.setImageResource(R.drawable.cor);
		    	  }
	    	  }
	          break;
	      case 2: 
	    	  if (resp_corr.equals("B")) {
	    		  imgB.setImageResource(R.drawable.cor);
	    		  setPastillaRegistre(false);
	    	  }
	    	  else {
	    		  setPastillaRegistre(true);
	    		  imgB.setImageResource(R.drawable.inc);
	    		  if (resp_corr.equals("A")) {
	    			  imgA.setImageResource(R.drawable.cor);
	    		  }
	    		  else {
	    			  imgC.setImageResource(R.drawable.cor);
		    	  }
	    	  }
	          break;
	      case 3: 
	    	  if (resp_corr.equals("C")) {
	    		  imgC.setImageResource(R.drawable.cor);
	    		  setPastillaRegistre(false);
	    	  }
	    	  else {
	    		  setPastillaRegistre(true);
	    		  imgC.setImageResource(R.drawable.inc);
	    		  if (resp_corr.equals("A")) {
	    			  imgA.setImageResource(R.drawable.cor);
	    		  }
	    		  else {
	    			  imgB.setImageResource(R.drawable.cor);
		    	  }
	    	  }
	          break;
	    }
		// Counted again because a right answer has just deleted a row.
		setRegistrades();
		estat_activity = 1; //Activitat = mostrant resposta
		//fadein
	    Animation animationFadeIn =
	        AnimationUtils.loadAnimation(this, R.anim.fadein);
	    flipper.setInAnimation(animationFadeIn);
		// Only the answer screen fades in; the question screen leaves without animation.
		flipper.setOutAnimation(null);
        primera = false;
		flipper.showNext();
        fletxaDre.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Starts one parent width to the right and ends in place over 500 ms, speeding up as it goes.
	 */
	private Animation inFromRightAnimation() {
		Animation inFromRight = new TranslateAnimation(
			Animation.RELATIVE_TO_PARENT,  +1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
			Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
		);
		inFromRight.setDuration(500);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}
	/**
	 * Moves from its place to one parent width to the left over 500 ms, speeding up as it goes.
	 */
	private Animation outToLeftAnimation() {
		Animation outtoLeft = new TranslateAnimation(
			Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  -1.0f,
			Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
		);
		outtoLeft.setDuration(500);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}

 
	
	/**
	 * Sets the result label on the answer screen. true means a wrong answer, shown in red, and the
	 * question stays saved; false means a right one, shown in green, and its row is deleted from
	 * the registry for this licence type. The offset drops by one after a deletion because the
	 * following rows move up one place.
	 */
	private void setPastillaRegistre(boolean cagada) {
		if (cagada) {
    		txtTitolPasti.setTextColor(getResources().getColor(R.color.vermell));
    		txtTitolPasti.setText(getResources().getText(R.string.resposta_incorrecta_majuscules));
    		txtSubtitolPasti.setText(getResources().getText(R.string.seguira_guardada));
		} else {
    		txtTitolPasti.setTextColor(getResources().getColor(R.color.verd));
    		txtTitolPasti.setText(getResources().getText(R.string.resposta_correcta_majuscules));
    		txtSubtitolPasti.setText(getResources().getText(R.string.no_seguira_guardada));
    		//Ara borrem aquesta pregunta del registre
    		BaseDades.openDataBase();
    		BaseDades.borraHistErrs(tipus_permis,p.getId());
    		BaseDades.close();
    		pregs_reg_fetes--;
		}
	}
	
	/**
	 * Built on the activity context c so the handler can call it; the Ok button only closes the
	 * dialog.
	 */
	private void mostrarDialegProblemesDescarrega() {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(c);
		alertbox.setTitle(getString(R.string.titol_alert_error));
		alertbox.setMessage(getString(R.string.alert_impossible_get_imatge));
		alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		alertbox.show();
	}
	
    /**
     * Asks before deleting every registry row for the current licence type; yes refreshes the
     * count and shows the empty-registry view, Cancel only closes.
     */
    private void mostrarDialegEliminarRegistre() {
    		// No vols guardar el registre?
    		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
    		alertbox.setTitle(getString(R.string.titol_alert_borrar_registre));
    		alertbox.setMessage(getString(R.string.alert_borrar_registre)+"\n"+getString(R.string.estas_segur));
    		alertbox.setPositiveButton(getString(R.string.si_accent_maj), new DialogInterface.OnClickListener()
    		{
    			public void onClick(DialogInterface arg0, int arg1) {
    					//borra-ho
    	        		BaseDades.openDataBase();
    	        		BaseDades.borraHistErrs(tipus_permis);
    	        		BaseDades.close();
    					setRegistrades();
    					carregaRegistreVuit(primera);  				
    			}
    		});
    		alertbox.setNeutralButton(getString(R.string.Cancelar), new DialogInterface.OnClickListener()
    		{
    			public void onClick(DialogInterface arg0, int arg1) {
    			}
    		});
    		alertbox.show(); 	
}
    
	/**
	 * Loads into p the registered question at the given offset for the current licence type,
	 * opening and closing the database around that query; the next-question arrow keeps the offset
	 * below pregs_reg with %.
	 */
	private void carregaPreguntaRegistre(int offset) {
		BaseDades.openDataBase();
		p = BaseDades.getSegPreguntaRegistre(offset,1,tipus_permis);
		BaseDades.close();
	}
	
    /**
     * Reads the registry size into pregs_reg and writes the label with the singular word for
     * exactly 1 and the plural for 0 and above 1; a negative count leaves the label as it was.
     */
    private void setRegistrades() {
		//Mostra el nombre de preguntes registrades
		BaseDades.openDataBase();
		pregs_reg = BaseDades.getNumPregsReg(tipus_permis);
		if (pregs_reg > 1) {
        	txtRegNPregs.setText(getResources().getText(R.string.registrades_dospunts)+" "+Integer.toString(pregs_reg)+" "+getResources().getText(R.string.preguntes));        	
        } else if (pregs_reg == 1) {
        	txtRegNPregs.setText(getResources().getText(R.string.registrades_dospunts)+" "+Integer.toString(pregs_reg)+" "+getResources().getText(R.string.pregunta));        	
        } else if (pregs_reg == 0) {
        	txtRegNPregs.setText(getResources().getText(R.string.registrades_dospunts)+" "+Integer.toString(pregs_reg)+" "+getResources().getText(R.string.preguntes));        	
        }
		BaseDades.close();
	}
    
    /**
     * Must run before setContentView, since Android throws when a window feature is requested
     * after content is set.
     */
    public final void noTitle() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
	
    /**
     * Sizes both scrolls from the display height and sets the arrow image for the licence type.
     * The question scroll gets the height less 172 dp and the answer scroll less 141 dp: a 1280 px
     * display at density 2.0 gives 1280 - 344 = 936 px and 1280 - 282 = 998 px. It stores densitat
     * for the layout code and runs again for the empty-registry view.
     */
    public final void preparaPantalla() {
    	
    	Display display = getWindowManager().getDefaultDisplay();   
		int height = display.getHeight();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);
        
        float dp = 172 * outMetrics.scaledDensity;
        float dpc = 141 * outMetrics.scaledDensity;
        densitat = outMetrics.scaledDensity;

		//Ajusta l'alçada del scroll
		sv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int) (height-dp)));
		svc.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int) (height-dpc)));

		//  Coloca la fleta respectiva
		
		if (tipus_permis.equals("B")) {
			fleTest.setImageResource(R.drawable.fle_test_b);		
		}
		else if (tipus_permis.equals("A")){
			fleTest.setImageResource(R.drawable.fle_test_a);				
		}
		else if (tipus_permis.equals("AM")){
			fleTest.setImageResource(R.drawable.fle_test);				
		}
		else if (tipus_permis.equals("C")){
			fleTest.setImageResource(R.drawable.fle_test);				
		}
		else if (tipus_permis.equals("D")){
			fleTest.setImageResource(R.drawable.fle_test);				
		}
		else if (tipus_permis.equals("REP")){
			fleTest.setImageResource(R.drawable.fle_test);				
		}
		else if (tipus_permis.equals("EB")){
			fleTest.setImageResource(R.drawable.fle_test);				
		}
		else if (tipus_permis.equals("EC")){
			fleTest.setImageResource(R.drawable.fle_test);				
		}
		else if (tipus_permis.equals("ADR")){
			fleTest.setImageResource(R.drawable.fle_test_adr);				
		}
		else {
			fleTest.setImageResource(R.drawable.fle_test_b);		
		}
		
	}
    
    /**
     * Main-thread message logic built in onCreate and wrapped into mMainHandler on each picture
     * tap.
     */
    private IStaticHandler newHandler;
    
    /**
     * Static, so it is shared by every instance of this activity; the download thread posts its
     * result here.
     */
    private static Handler mMainHandler;
    
    private Runnable redimensionaScroll;
    
    /**
     * Keeps a second download thread from starting; the worker writes it and the main thread reads
     * it.
     */
    private boolean running_thread = false;

    /**
     * Tells a tap from a scroll: the finger must lift within 20 px vertically of where it went
     * down. Example: down at y 300 and up at 315 is a tap (15 <= 20), while up at 330 is a scroll
     * and changes nothing. A tap on an answer text or its button colours that answer orange and
     * the others black; a tap on any other view calls performClick. Returning false leaves the
     * event to the view, so click listeners still run.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
    	boolean NoScroll = false;
    	
        final int eventaction = event.getAction(); 

        switch (eventaction) {

        case MotionEvent.ACTION_DOWN: 
            initY = (int) event.getY();
          break;

        // Move events leave NoScroll false, so only the lift decides; getY is measured from the
        // touched view's own top.
        case MotionEvent.ACTION_UP:
        	endY = (int) event.getY();
        	if (Math.abs(endY-initY) <= 20) {
        		NoScroll=true;
        	}
          break;
        }
        
        if (NoScroll) {  //Si no s'ha fet scroll es un toc sobre la resposta
        
	    	if (v.getId() == R.id.respA) {
				txtA.setTextColor(getResources().getColor(R.color.tronja));
			  	txtB.setTextColor(getResources().getColor(R.color.negre));
			  	txtC.setTextColor(getResources().getColor(R.color.negre));
	    	} else if (v.getId() == R.id.respB) {
				txtB.setTextColor(getResources().getColor(R.color.tronja));
			  	txtA.setTextColor(getResources().getColor(R.color.negre));
			  	txtC.setTextColor(getResources().getColor(R.color.negre));
		  } else if (v.getId() == R.id.respC) {
				txtC.setTextColor(getResources().getColor(R.color.tronja));
		  		txtB.setTextColor(getResources().getColor(R.color.negre));
	    		txtA.setTextColor(getResources().getColor(R.color.negre));
	    	} else if (v.getId() == R.id.botA) {
				txtA.setTextColor(getResources().getColor(R.color.tronja));
			  	txtB.setTextColor(getResources().getColor(R.color.negre));
			  	txtC.setTextColor(getResources().getColor(R.color.negre));
	    	} else if (v.getId() == R.id.botB) {
				txtB.setTextColor(getResources().getColor(R.color.tronja));
				txtC.setTextColor(getResources().getColor(R.color.negre));
			  	txtA.setTextColor(getResources().getColor(R.color.negre));
		  } else if (v.getId() == R.id.botC) {
				txtC.setTextColor(getResources().getColor(R.color.tronja));
		  		txtB.setTextColor(getResources().getColor(R.color.negre));
	    		txtA.setTextColor(getResources().getColor(R.color.negre));
	    	} else {
		    	v.performClick(); //crida el OnClick de la vista
	    	}
	    	txtA.invalidate();
	    	txtB.invalidate();
	    	txtC.invalidate();
        }

	    return false;
    }
    
	//initY es la coordenada de pulsar, endY es on s'ha deixat anar
	private	int initY;
	/**
	 * Used only in onTouch; initY keeps the last press position until the next ACTION_DOWN.
	 */
	private int endY;
	
    /**
     * Reports the activity start and stop to Google Analytics alongside the lifecycle calls.
     */
    @Override
    protected final void onStart() {
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();
    }

    @Override
    protected final void onStop() {
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }
    
}
