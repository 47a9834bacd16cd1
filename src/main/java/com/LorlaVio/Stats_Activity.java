/*
 * Builds a results screen for one permit category, given as the "permis" intent extra. It opens
 * the database helper, reads counts of tests done and passed for each test type code, fills a
 * table whose unused rows are removed, and closes the database again. From the overall totals it
 * builds a pie chart of passed versus failed shares. Only the final else branch also draws a
 * per-theme bar chart. Both charts are drawn off-screen into bitmaps and shown through ImageViews.
 * A confirmation dialog can delete the category's history, after which the activity relaunches
 * itself with the same intent so that onCreate recomputes everything.
 */
package com.LorlaVio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity whose whole screen is built once in onCreate. The bar chart is the one exception: it is
 * drawn again by a runnable that runs just before the first draw, once the container has been
 * measured.
 */
public class Stats_Activity extends Activity {

	/**
	 * Category code read from the intent extras. It picks the onCreate branch and the
	 * delete-dialog message, and it is the key for every database query and for the history
	 * deletion.
	 */
	private String permis;
	/**
	 * The title is set once in onCreate. The two percentage labels under the pie are filled with
	 * one decimal, or cleared when no test has been done.
	 */
	private TextView txtTitol, txtPercentApr, txtPercentSusp;
	
	//Dades del gràf de sectors
	List <PieDetailsItem> PieData = new ArrayList <PieDetailsItem> ( 0 );

	//Elements de la taula
	private TableRow filaTemes;
	/**
	 * Which table rows survive depends on the category. REP keeps all of them, ADR keeps filaTemes
	 * and ultimaFila, the final else branch keeps only filaTemes, and A, AM, C, D, BTP, EB and EC
	 * remove all six.
	 */
	private TableRow ultimaFila;
	private TableRow ultimaFila1;
	private TableRow ultimaFila2;
	private TableRow ultimaFila3;
	private TableRow ultimaFila4;
	
	//Base de dades
	private DataBaseHelper BaseDades = new DataBaseHelper(this);
	/**
	 * Stays true for every named category. Only the final else branch sets it to false, and that
	 * branch also catches any permis value not matched by the earlier tests.
	 */
	private boolean noBarChart = true;
	/**
	 * Totals across all test types of the category. They feed only the pie chart and its two
	 * percentage labels, never the table.
	 */
	private int totalFets = 0;
	private int totalAprovats = 0;
	/**
	 * Failed share rounded to a whole number, because it becomes an integer slice count. It is 100
	 * when no test has been done.
	 */
	private int totalSuspesosCent = 0;
	
	//Gràf de barres
	private LinearLayout TargetBarView;
	/**
	 * Per-theme question and error counts for the bar chart. They are assigned only in the final
	 * else branch of onCreate and keep their default of null in every other case.
	 */
	private Integer [] arrPregsXTema;
	private Integer [] arrErrsXTema;
	
	/**
	 * Size of the bar container as read inside redibuixaBarres. The values stay 0 until that
	 * runnable has run after layout.
	 */
	private int barViewHeight = 0;
	private int barViewWidth = 0;

	/**
	 * Kept as fields so that the anonymous runnable can reach them. The chart view is set to null
	 * once its pixels have been copied into a bitmap, and only the ImageView stays in the
	 * hierarchy.
	 */
	private View_BarChart newBarChartView;
	private ImageView newmImageViewBar;
	/**
	 * Registered through runJustBeforeBeingDrawn at the end of onCreate, so it runs once, on the
	 * first pre-draw pass of TargetBarView.
	 */
	private Runnable redibuixaBarres;

	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, so this step has to come
		// before the layout is inflated.
		noTitle();
		
		Bundle extras = getIntent().getExtras();
		// The category must be read before any branch below, because every query and label choice
		// depends on it.
		permis = extras.getString("permis");

		setContentView(R.layout.estadistiques);
		
		txtTitol=(TextView) findViewById(R.id.txtTitol);
		txtTitol.setText(getResources().getText(R.string.resultats));
		

		//Taula
		filaTemes = (TableRow) findViewById(R.id.filaTemas);
		ultimaFila = (TableRow) findViewById(R.id.ultimaFila);
		ultimaFila1 = (TableRow) findViewById(R.id.ultimaFila1);
		ultimaFila2 = (TableRow) findViewById(R.id.ultimaFila2);
		ultimaFila3 = (TableRow) findViewById(R.id.ultimaFila3);
		ultimaFila4 = (TableRow) findViewById(R.id.ultimaFila4);
		
		TextView resumDGT = (TextView) findViewById(R.id.resum_dgt);
		TextView resumExamen = (TextView) findViewById(R.id.resum_examen);

		resumDGT.setText(getString(R.string.test_dgt_resum_titol));
		resumExamen.setText(getString(R.string.test_exam_titol));
		
		int fetsDGT;
		int fetsTemes;
		int fetsUltim;
		int fetsUltim1;
		int fetsUltim2;
		int fetsUltim3;
		int fetsUltim4;
		int fetsExam;
		
		int aprDGT;
		int aprTemes;
		int aprUltim;
		int aprUltim1;
		int aprUltim2;
		int aprUltim3;
		int aprUltim4;
		int aprExam;
		
		float centAprDGT = 0;
		float centAprTemes=0;
		float centAprExam=0;
		float centUltim=0;
		float centUltim1=0;
		float centUltim2=0;
		float centUltim3=0;
		float centUltim4=0;
		
		// Marquem els elements de la taula
		TextView dgtRealitzats = (TextView) findViewById(R.id.dgt_realitzats);
		TextView examenRealitzats = (TextView) findViewById(R.id.examen_realitzats);
		TextView dgt_percent_aprovats = (TextView) findViewById(R.id.dgt_percent_aprovats);
		TextView examen_percent_aprovats = (TextView) findViewById(R.id.examen_percent_aprovats);
		
		//Conectem a la base de dades
		BaseDades.openDataBase();

		//Numero total de test fets i d'aprovats
		totalFets=BaseDades.getTestFets(permis);
		// Both totals are queried with the category alone, without a type code, so they count
		// every test type of that category.
		totalAprovats=BaseDades.getTestAprovats(permis);
		
		//Comprovem el permís, per imprimir els resultats de forma apropiada
		Button btnIdx = (Button) findViewById(R.id.btnIndice);

		// Each branch below passes its own fixed pair of type codes, or a larger set of codes, to
		// getTestFets and getTestAprovats, removes the rows it does not use, and writes each count
		// and pass rate into the table.
		if (permis.equals("A")){
			btnIdx.setText("  "+getString(R.string.titol_permis_A1A2)+"  ");
			
			// Eliminem els que no son necessaris

			((TableLayout)filaTemes.getParent()).removeView(filaTemes);
			((TableLayout)ultimaFila.getParent()).removeView(ultimaFila);
			((TableLayout)ultimaFila1.getParent()).removeView(ultimaFila1);
			((TableLayout)ultimaFila2.getParent()).removeView(ultimaFila2);
			((TableLayout)ultimaFila3.getParent()).removeView(ultimaFila3);
			((TableLayout)ultimaFila4.getParent()).removeView(ultimaFila4);
			
			// Extraiem dades del histograma de Permis A
			
			fetsDGT = BaseDades.getTestFets(permis, 15);
			// The same type code must be used for the done count and for the passed count, or the
			// percentage below would mix two different test sets.
			fetsExam = BaseDades.getTestFets(permis, 6);

			aprDGT = BaseDades.getTestAprovats(permis, 15);
			aprExam = BaseDades.getTestAprovats(permis, 6);

			// Enviem la informació a la graella
			centAprDGT = fetsDGT == 0?0:100f*aprDGT/fetsDGT;
			// The zero check prevents 0/0, which in float arithmetic gives NaN rather than an
			// exception. As an example, 3 passed out of 7 done gives 100f*3/7 = 42.857..., which
			// is shown as "42.9 %".
			centAprExam = fetsExam == 0?0:100f*aprExam/fetsExam;
			
			dgtRealitzats.setText(Integer.toString(fetsDGT));
			examenRealitzats.setText(Integer.toString(fetsExam));
						
			// String.format uses the device's default locale, so the decimal separator may be a
			// comma rather than a point.
			dgt_percent_aprovats.setText(""+String.format("%.1f", centAprDGT) +" %");
			examen_percent_aprovats.setText(""+String.format("%.1f", centAprExam) +" %");
			
		}else if (permis.equals("AM")){
			// The A, AM, C, D, BTP, EB and EC branches share one layout: only the DGT row and the
			// exam row remain, and each uses a different pair of type codes.
			btnIdx.setText("  "+getString(R.string.titol_permis_AM)+"  ");

			// Eliminem els que no son necessaris

			((TableLayout)filaTemes.getParent()).removeView(filaTemes);
			((TableLayout)ultimaFila.getParent()).removeView(ultimaFila);
			((TableLayout)ultimaFila1.getParent()).removeView(ultimaFila1);
			((TableLayout)ultimaFila2.getParent()).removeView(ultimaFila2);
			((TableLayout)ultimaFila3.getParent()).removeView(ultimaFila3);
			((TableLayout)ultimaFila4.getParent()).removeView(ultimaFila4);
			
			// Extraiem dades del histograma de Permis AM

			fetsDGT = BaseDades.getTestFets(permis, 12);
			fetsExam = BaseDades.getTestFets(permis, 5);

			aprDGT = BaseDades.getTestAprovats(permis, 12);
			aprExam = BaseDades.getTestAprovats(permis, 5);

			// Enviem la informació a la graella
			centAprDGT = fetsDGT == 0?0:100f*aprDGT/fetsDGT;
			centAprExam = fetsExam == 0?0:100f*aprExam/fetsExam;

			dgtRealitzats.setText(Integer.toString(fetsDGT));
			examenRealitzats.setText(Integer.toString(fetsExam));

			dgt_percent_aprovats.setText(""+String.format("%.1f", centAprDGT) +" %");
			examen_percent_aprovats.setText(""+String.format("%.1f", centAprExam) +" %");
						
		}else if (permis.equals("C")){
			btnIdx.setText("  "+getString(R.string.titol_permis_C1C)+"  ");

			// Eliminem els que no son necessaris

			((TableLayout)filaTemes.getParent()).removeView(filaTemes);
			((TableLayout)ultimaFila.getParent()).removeView(ultimaFila);
			((TableLayout)ultimaFila1.getParent()).removeView(ultimaFila1);
			((TableLayout)ultimaFila2.getParent()).removeView(ultimaFila2);
			((TableLayout)ultimaFila3.getParent()).removeView(ultimaFila3);
			((TableLayout)ultimaFila4.getParent()).removeView(ultimaFila4);
			
			// Extraiem dades del histograma de Permis C

			fetsDGT = BaseDades.getTestFets(permis, 21);
			fetsExam = BaseDades.getTestFets(permis, 7);

			aprDGT = BaseDades.getTestAprovats(permis, 21);
			aprExam = BaseDades.getTestAprovats(permis, 7);

			// Enviem la informació a la graella
			centAprDGT = fetsDGT == 0?0:100f*aprDGT/fetsDGT;
			centAprExam = fetsExam == 0?0:100f*aprExam/fetsExam;

			dgtRealitzats.setText(Integer.toString(fetsDGT));
			examenRealitzats.setText(Integer.toString(fetsExam));

			dgt_percent_aprovats.setText(""+String.format("%.1f", centAprDGT) +" %");
			examen_percent_aprovats.setText(""+String.format("%.1f", centAprExam) +" %");

		}else if (permis.equals("D")){
			btnIdx.setText("  "+getString(R.string.titol_permis_D1D)+"  ");

			// Eliminem els que no son necessaris

			((TableLayout)filaTemes.getParent()).removeView(filaTemes);
			((TableLayout)ultimaFila.getParent()).removeView(ultimaFila);
			((TableLayout)ultimaFila1.getParent()).removeView(ultimaFila1);
			((TableLayout)ultimaFila2.getParent()).removeView(ultimaFila2);
			((TableLayout)ultimaFila3.getParent()).removeView(ultimaFila3);
			((TableLayout)ultimaFila4.getParent()).removeView(ultimaFila4);
			
			// Extraiem dades del histograma de Permis D

			fetsDGT = BaseDades.getTestFets(permis, 22);
			fetsExam = BaseDades.getTestFets(permis, 8);

			aprDGT = BaseDades.getTestAprovats(permis, 22);
			aprExam = BaseDades.getTestAprovats(permis, 8);

			// Enviem la informació a la graella
			centAprDGT = fetsDGT == 0?0:100f*aprDGT/fetsDGT;
			centAprExam = fetsExam == 0?0:100f*aprExam/fetsExam;

			dgtRealitzats.setText(Integer.toString(fetsDGT));
			examenRealitzats.setText(Integer.toString(fetsExam));

			dgt_percent_aprovats.setText(""+String.format("%.1f", centAprDGT) +" %");
			examen_percent_aprovats.setText(""+String.format("%.1f", centAprExam) +" %");

		}else if (permis.equals("BTP")){
			
			// Eliminem els que no son necessaris

			((TableLayout)filaTemes.getParent()).removeView(filaTemes);
			((TableLayout)ultimaFila.getParent()).removeView(ultimaFila);
			((TableLayout)ultimaFila1.getParent()).removeView(ultimaFila1);
			((TableLayout)ultimaFila2.getParent()).removeView(ultimaFila2);
			((TableLayout)ultimaFila3.getParent()).removeView(ultimaFila3);
			((TableLayout)ultimaFila4.getParent()).removeView(ultimaFila4);
			
			// Extraiem dades del histograma de Permis BTP

			fetsDGT = BaseDades.getTestFets(permis, 23);
			fetsExam = BaseDades.getTestFets(permis, 10);

			aprDGT = BaseDades.getTestAprovats(permis, 23);
			aprExam = BaseDades.getTestAprovats(permis, 10);

			// Enviem la informació a la graella
			centAprDGT = fetsDGT == 0?0:100f*aprDGT/fetsDGT;
			centAprExam = fetsExam == 0?0:100f*aprExam/fetsExam;

			dgtRealitzats.setText(Integer.toString(fetsDGT));
			examenRealitzats.setText(Integer.toString(fetsExam));

			dgt_percent_aprovats.setText(""+String.format("%.1f", centAprDGT) +" %");
			examen_percent_aprovats.setText(""+String.format("%.1f", centAprExam) +" %");
			
			// Unlike the other branches, BTP sets the button text from the resource id directly,
			// without the surrounding spaces, and only after the table has been filled.
			btnIdx.setText(R.string.titol_permis_BTP);
			
		}else if (permis.equals("REP")){
			// REP is the only branch that keeps all eight rows. It relabels every row title and
			// queries the eight type codes 27 to 34 in order, from the DGT row down to the exam
			// row.
			btnIdx.setText("  "+getString(R.string.titol_permis_REP_curt)+"  ");
			
			//Identifiquem les files específiques
			TextView temesRealitzats = (TextView) findViewById(R.id.temes_realitzats);
			TextView ultimRealitzats = (TextView) findViewById(R.id.ultima_fila_realitzats);
			TextView ultimRealitzats1 = (TextView) findViewById(R.id.ultima_fila_realitzats1);
			TextView ultimRealitzats2 = (TextView) findViewById(R.id.ultima_fila_realitzats2);
			TextView ultimRealitzats3 = (TextView) findViewById(R.id.ultima_fila_realitzats3);
			TextView ultimRealitzats4 = (TextView) findViewById(R.id.ultima_fila_realitzats4);
			TextView resumTemes = (TextView) findViewById(R.id.resum_temes);
			TextView resumUltima = (TextView) findViewById(R.id.resum_ultima_fila);
			TextView resumUltima1= (TextView) findViewById(R.id.resum_ultima_fila1);
			TextView resumUltima2 = (TextView) findViewById(R.id.resum_ultima_fila2);
			TextView resumUltima3 = (TextView) findViewById(R.id.resum_ultima_fila3);
			TextView resumUltima4 = (TextView) findViewById(R.id.resum_ultima_fila4);

			//Imprimim els títols
			resumDGT.setText(getString(R.string.titol_perfil_a));
			resumTemes.setText(getString(R.string.titol_perfil_b));
			resumUltima.setText(getString(R.string.titol_perfil_c));
			resumUltima1.setText(getString(R.string.titol_perfil_d));
			resumUltima2.setText(getString(R.string.titol_perfil_e));
			resumUltima3.setText(getString(R.string.titol_perfil_f));
			resumUltima4.setText(getString(R.string.titol_perfil_g));
			resumExamen.setText(getString(R.string.titol_perfil_h));

			// Extraiem dades del histograma de Permis REP

			fetsDGT = BaseDades.getTestFets(permis, 27);
			// The row fields and the type codes follow the same order, so code 27 fills the DGT
			// row and each later code fills the next row down.
			fetsTemes = BaseDades.getTestFets(permis, 28);
			fetsUltim = BaseDades.getTestFets(permis, 29);

			fetsUltim1 = BaseDades.getTestFets(permis, 30);
			fetsUltim2 = BaseDades.getTestFets(permis, 31);
			fetsUltim3 = BaseDades.getTestFets(permis, 32);
			fetsUltim4 = BaseDades.getTestFets(permis, 33);
			fetsExam = BaseDades.getTestFets(permis, 34);

			aprDGT = BaseDades.getTestAprovats(permis, 27);
			aprTemes = BaseDades.getTestAprovats(permis, 28);
			aprUltim = BaseDades.getTestAprovats(permis, 29);
			aprUltim1 = BaseDades.getTestAprovats(permis, 30);
			aprUltim2 = BaseDades.getTestAprovats(permis, 31);
			aprUltim3 = BaseDades.getTestAprovats(permis, 32);
			aprUltim4 = BaseDades.getTestAprovats(permis, 33);
			aprExam = BaseDades.getTestAprovats(permis, 34);

			// Enviem la informació a la graella
			centAprDGT = fetsDGT == 0?0:100f*aprDGT/fetsDGT;
			centAprTemes = fetsTemes == 0?0:100f*aprTemes/fetsTemes;
			centAprExam = fetsExam == 0?0:100f*aprExam/fetsExam;
			centUltim = fetsUltim == 0?0:100f*aprUltim/fetsUltim;
			centUltim1 = fetsUltim1 == 0?0:100f*aprUltim1/fetsUltim1;
			centUltim2 = fetsUltim2 == 0?0:100f*aprUltim2/fetsUltim2;
			centUltim3 = fetsUltim3 == 0?0:100f*aprUltim3/fetsUltim3;
			centUltim4 = fetsUltim4 == 0?0:100f*aprUltim4/fetsUltim4;
			

			dgtRealitzats.setText(Integer.toString(fetsDGT));
			temesRealitzats.setText(Integer.toString(fetsTemes));
			ultimRealitzats.setText(Integer.toString(fetsUltim));
			ultimRealitzats1.setText(Integer.toString(fetsUltim1));
			ultimRealitzats2.setText(Integer.toString(fetsUltim2));
			ultimRealitzats3.setText(Integer.toString(fetsUltim3));
			ultimRealitzats4.setText(Integer.toString(fetsUltim4));


			examenRealitzats.setText(Integer.toString(fetsExam));

			dgt_percent_aprovats.setText(""+String.format("%.1f", centAprDGT) +" %");
			// These TextViews exist only inside rows that this branch keeps, so they are looked up
			// here rather than with the shared fields above.
			TextView temes_percent_aprovats = (TextView) findViewById(R.id.temes_percent_aprovats);
			temes_percent_aprovats.setText(""+String.format("%.1f", centAprTemes) +" %");
			
			TextView ultim_percent_aprovats = (TextView) findViewById(R.id.ultima_fila_percent_aprovats);
			ultim_percent_aprovats.setText(""+String.format("%.1f", centUltim) +" %");
			
			TextView ultim_percent_aprovats1 = (TextView) findViewById(R.id.ultima_fila_percent_aprovats1);
			ultim_percent_aprovats1.setText(""+String.format("%.1f", centUltim1) +" %");
			
			TextView ultim_percent_aprovats2 = (TextView) findViewById(R.id.ultima_fila_percent_aprovats2);
			ultim_percent_aprovats2.setText(""+String.format("%.1f", centUltim2) +" %");
			
			TextView ultim_percent_aprovats3 = (TextView) findViewById(R.id.ultima_fila_percent_aprovats3);
			ultim_percent_aprovats3.setText(""+String.format("%.1f", centUltim3) +" %");
			
			TextView ultim_percent_aprovats4 = (TextView) findViewById(R.id.ultima_fila_percent_aprovats4);
			ultim_percent_aprovats4.setText(""+String.format("%.1f", centUltim4) +" %");
			
			
			examen_percent_aprovats.setText(""+String.format("%.1f", centAprExam) +" %");
			
		}else if (permis.equals("ADR")){

			// ADR keeps four rows: DGT, filaTemes, ultimaFila and the exam row. Each row is
			// relabelled with one of the ADR test titles.
			btnIdx.setText(R.string.titol_ADR);

			// TextViews
			TextView temesRealitzats = (TextView) findViewById(R.id.temes_realitzats);
			TextView ultimRealitzats = (TextView) findViewById(R.id.ultima_fila_realitzats);

			// Eliminem les files que no farem servir
			((TableLayout)ultimaFila1.getParent()).removeView(ultimaFila1);
			((TableLayout)ultimaFila2.getParent()).removeView(ultimaFila2);
			((TableLayout)ultimaFila3.getParent()).removeView(ultimaFila3);
			((TableLayout)ultimaFila4.getParent()).removeView(ultimaFila4);
			
			// Substituim els noms per defecte
			resumDGT.setText(getString(R.string.test_ADR_basic));
			TextView resumTemes = (TextView) findViewById(R.id.resum_temes);
			resumTemes.setText(getString(R.string.test_ADR_cisternes));
			TextView resumUltima = (TextView) findViewById(R.id.resum_ultima_fila);
			resumUltima.setText(getString(R.string.test_ADR_explosius));
			resumExamen.setText(getString(R.string.test_ADR_radioactius));
			
			// Extraiem dades del histograma ADR
			fetsDGT = BaseDades.getTestFets(permis, 17);
			fetsTemes = BaseDades.getTestFets(permis, 18);
			// The exam row takes code 20 and ultimaFila takes code 19, so each code goes to the
			// row that carries its title, not to the order in which the queries are written.
			fetsExam = BaseDades.getTestFets(permis, 20);
			fetsUltim = BaseDades.getTestFets(permis, 19);

			aprDGT = BaseDades.getTestAprovats(permis, 17);
			aprTemes = BaseDades.getTestAprovats(permis, 18);
			aprExam = BaseDades.getTestAprovats(permis, 20);
			aprUltim = BaseDades.getTestAprovats(permis, 19);


			// Enviem la informació a la graella
			centAprDGT = fetsDGT == 0?0:100f*aprDGT/fetsDGT;
			centAprTemes = fetsTemes == 0?0:100f*aprTemes/fetsTemes;
			centAprExam = fetsExam == 0?0:100f*aprExam/fetsExam;
			centUltim = fetsUltim == 0?0:100f*aprUltim/fetsUltim;

			temesRealitzats.setText(Integer.toString(fetsTemes));
			dgtRealitzats.setText(Integer.toString(fetsDGT));
			examenRealitzats.setText(Integer.toString(fetsExam));
			ultimRealitzats.setText(Integer.toString(fetsUltim));

						
			TextView temes_percent_aprovats = (TextView) findViewById(R.id.temes_percent_aprovats);
			temes_percent_aprovats.setText(""+String.format("%.1f", centAprTemes) +" %");
			
			dgt_percent_aprovats.setText(""+String.format("%.1f", centAprDGT) +" %");

			examen_percent_aprovats.setText(""+String.format("%.1f", centAprExam) +" %");
			
			TextView ultim_percent_aprovats = (TextView) findViewById(R.id.ultima_fila_percent_aprovats);
			ultim_percent_aprovats.setText(""+String.format("%.1f", centUltim) +" %");
			
		}else if (permis.equals("EB")){
			// EB and EC follow the same two-row pattern as A and C. For EC, the DGT row reads code
			// 26 and the exam row reads code 25.
			btnIdx.setText("  "+getString(R.string.titol_permis_EB)+"  ");
			
			// Eliminem els que no son necessaris

			((TableLayout)filaTemes.getParent()).removeView(filaTemes);
			((TableLayout)ultimaFila.getParent()).removeView(ultimaFila);
			((TableLayout)ultimaFila1.getParent()).removeView(ultimaFila1);
			((TableLayout)ultimaFila2.getParent()).removeView(ultimaFila2);
			((TableLayout)ultimaFila3.getParent()).removeView(ultimaFila3);
			((TableLayout)ultimaFila4.getParent()).removeView(ultimaFila4);
			
			// Extraiem dades del histograma de Permis EB

			fetsDGT = BaseDades.getTestFets(permis, 24);
			fetsExam = BaseDades.getTestFets(permis, 9);

			aprDGT = BaseDades.getTestAprovats(permis, 24);
			aprExam = BaseDades.getTestAprovats(permis, 9);

			// Enviem la informació a la graella
			centAprDGT = fetsDGT == 0?0:100f*aprDGT/fetsDGT;
			centAprExam = fetsExam == 0?0:100f*aprExam/fetsExam;

			dgtRealitzats.setText(Integer.toString(fetsDGT));
			examenRealitzats.setText(Integer.toString(fetsExam));

			dgt_percent_aprovats.setText(""+String.format("%.1f", centAprDGT) +" %");
			examen_percent_aprovats.setText(""+String.format("%.1f", centAprExam) +" %");

		}else if (permis.equals("EC")){
			btnIdx.setText("  "+getString(R.string.titol_permis_EC)+"  ");
			
			// Eliminem els que no son necessaris

			((TableLayout)filaTemes.getParent()).removeView(filaTemes);
			((TableLayout)ultimaFila.getParent()).removeView(ultimaFila);
			((TableLayout)ultimaFila1.getParent()).removeView(ultimaFila1);
			((TableLayout)ultimaFila2.getParent()).removeView(ultimaFila2);
			((TableLayout)ultimaFila3.getParent()).removeView(ultimaFila3);
			((TableLayout)ultimaFila4.getParent()).removeView(ultimaFila4);
			
			// Extraiem dades del histograma de Permis EC

			fetsDGT = BaseDades.getTestFets(permis, 26);
			fetsExam = BaseDades.getTestFets(permis, 25);

			aprDGT = BaseDades.getTestAprovats(permis, 26);
			aprExam = BaseDades.getTestAprovats(permis, 25);

			// Enviem la informació a la graella
			centAprDGT = fetsDGT == 0?0:100f*aprDGT/fetsDGT;
			centAprExam = fetsExam == 0?0:100f*aprExam/fetsExam;

			dgtRealitzats.setText(Integer.toString(fetsDGT));
			examenRealitzats.setText(Integer.toString(fetsExam));

			dgt_percent_aprovats.setText(""+String.format("%.1f", centAprDGT) +" %");
			examen_percent_aprovats.setText(""+String.format("%.1f", centAprExam) +" %");

		}else{ //Permis B
			// Default branch for B and for any unmatched category. It keeps filaTemes, enables the
			// bar chart and adds colour coding to the percentages.
			btnIdx.setText("  "+getString(R.string.titol_permis_B)+"  ");
			noBarChart = false;
			
			// These arrays of 13 entries are replaced by the arrays that the database returns
			// below, so their length here does not limit the chart.
			arrPregsXTema = new Integer[13];
			arrErrsXTema = new Integer[13];
			
			//Buidem les entrades que no es troben al grid de permis B
			((TableLayout)ultimaFila.getParent()).removeView(ultimaFila);
			((TableLayout)ultimaFila1.getParent()).removeView(ultimaFila1);
			((TableLayout)ultimaFila2.getParent()).removeView(ultimaFila2);
			((TableLayout)ultimaFila3.getParent()).removeView(ultimaFila3);
			((TableLayout)ultimaFila4.getParent()).removeView(ultimaFila4);
			
			TextView resumTemes = (TextView) findViewById(R.id.resum_temes);
			resumTemes.setText(getString(R.string.test_temas_titol));
			
			TextView temesRealitzats = (TextView) findViewById(R.id.temes_realitzats);
			
			// Extraiem les dades del histograma de temes. 
			//Torna 0 ó número total de test fets i número de test aprovats per a tots els temes, o el tipus indicat
			fetsDGT = BaseDades.getTestFets(permis, 3);
			// Three type codes fill the three rows: code 3 goes to the DGT row, 2 to the themes
			// row and 1 to the exam row.
			fetsTemes = BaseDades.getTestFets(permis, 2);
			fetsExam = BaseDades.getTestFets(permis, 1);

			aprDGT = BaseDades.getTestAprovats(permis, 3);
			aprTemes = BaseDades.getTestAprovats(permis, 2);
			aprExam = BaseDades.getTestAprovats(permis, 1);

			// Enviem la informació a la graella
			centAprDGT = fetsDGT == 0?0:100f*aprDGT/fetsDGT;
			centAprTemes = fetsTemes == 0?0:100f*aprTemes/fetsTemes;
			centAprExam = fetsExam == 0?0:100f*aprExam/fetsExam;

			temesRealitzats.setText(Integer.toString(fetsTemes));
			dgtRealitzats.setText(Integer.toString(fetsDGT));
			examenRealitzats.setText(Integer.toString(fetsExam));
			
			TextView temes_percent_aprovats = (TextView) findViewById(R.id.temes_percent_aprovats);

			// With no tests done, "--" is shown instead of "0.0 %". Otherwise a rate below 50 gets
			// the vermell colour; for example, 4 passed out of 9 gives 44.4 and is coloured.
			if (fetsDGT <= 0 ){
				dgt_percent_aprovats.setText ("--");
			} else {
				if (centAprDGT<50) dgt_percent_aprovats.setTextColor(getResources().getColor(R.color.vermell));
				dgt_percent_aprovats.setText(""+String.format("%.1f", centAprDGT) +" %");
			} 
			if (fetsTemes <= 0 ){
				temes_percent_aprovats.setText ("--");
			} else {
				if (centAprTemes<50) temes_percent_aprovats.setTextColor(getResources().getColor(R.color.vermell));
				temes_percent_aprovats.setText(""+String.format("%.1f", centAprTemes) +" %");
			}
			if (fetsExam <= 0 ){
				examen_percent_aprovats.setText ("--");
			} else {
				if (centAprExam<50) examen_percent_aprovats.setTextColor(getResources().getColor(R.color.vermell));
				examen_percent_aprovats.setText(""+String.format("%.1f", centAprExam) +" %");
			} 

			//Creem el gràfic de barres. 13 temes de Permis B
			arrPregsXTema=BaseDades.getHistTemesPregs("B");
			arrErrsXTema=BaseDades.getHistTemesErrs("B");
					
		}

		//Tanquem la base de dades
		BaseDades.close();

		//Creem el gràfic de sectors, comú a tots els permisos
		LinearLayout TargetPieView= (LinearLayout)findViewById(R.id.pie_container);
		
		// Kept in a field because redibuixaBarres later reads this container's measured size and
		// replaces its children.
		TargetBarView= (LinearLayout)findViewById(R.id.bar_container);
		
		float suspCent;
		float aproCent;

		// With no tests at all, the pie gets a single slice with count 100. The first legend shows
		// the llegenda_no image and the no-test text, and the failed legend image and text are
		// cleared.
		if(totalFets==0){
			totalSuspesosCent=100;
			suspCent=100;
			aproCent=0;
			
			ImageView llegendaApr = (ImageView) findViewById(R.id.llegendaApr);
			llegendaApr.setImageResource(R.drawable.llegenda_no);
			
			TextView txtTestApr = (TextView) findViewById(R.id.txtTestApr);
			txtTestApr.setText(R.string.Cap_test_fet);
			
			ImageView llegendaSusp = (ImageView) findViewById(R.id.llegendaSusp);
			llegendaSusp.setImageBitmap(null);
			TextView txtTestSusp = (TextView) findViewById(R.id.txtTestSusp);
			txtTestSusp.setText(null);
			
			PieDetailsItem Item = new PieDetailsItem();
			Item.Count = totalSuspesosCent; 
			Item.Color = 0xFFD6D6D6; 
			PieData.add(Item);
		} else{
			//Apintem el gràf de sectors
			suspCent = 100-totalAprovats*100f/totalFets;
			// The slices take whole numbers, so the failed share is rounded.
			totalSuspesosCent=Math.round(suspCent);
			// aproCent comes from the unrounded share, so the labels show 62.5 % and 37.5 %. The
			// slices use 62 and 38, which still add up to 100.
			aproCent = 100-suspCent;		
			
			PieDetailsItem Item = new PieDetailsItem();
			// The passed slice is 100 minus the rounded failed count, so the two slices always add
			// up to exactly MaxCount.
			Item.Count = 100-totalSuspesosCent; 
			Item.Color = 0xFF3F7CD2; 
			PieData.add(Item);

			PieDetailsItem Item1 = new PieDetailsItem();
			Item1.Count = totalSuspesosCent; 
			Item1.Color = 0xFFCE2F12; 
			PieData.add(Item1);
		}
		
		// Margins passed to both charts' setGeometry calls. The same literal 2 values are repeated
		// inside redibuixaBarres.
		int MarginLeft = 2;
		int MarginRight = 2;
		int MarginTop = 2;
		int MarginBottom = 2;
        // Scale total for the pie. It matches the slice counts built above, which add up to 100 in
        // both cases.
        int MaxCount = 100;
        
        txtPercentApr = (TextView) findViewById(R.id.percentApr);
        txtPercentSusp = (TextView) findViewById(R.id.percentSusp);
        
        // The percentage labels are cleared when nothing has been done, because aproCent and
        // suspCent then hold placeholder values rather than real rates.
        if(totalFets==0){
        	txtPercentApr.setText(null);
            txtPercentSusp.setText(null);
        }else{
        	txtPercentApr.setText(""+String.format("%.1f", aproCent) +" %");
            txtPercentSusp.setText(""+String.format("%.1f", suspCent) +" %");
        }
        
        int OverlayBarId;
        
        
         

		// Drawable passed to the pie chart as its overlay resource. The bar chart gets the
		// separate trans drawable.
		int OverlayId = R.drawable.ombra_orig; // Overlay Resource Id
		
		

        OverlayBarId = R.drawable.trans;
 
        Display display = getWindowManager().getDefaultDisplay(); 
        DisplayMetrics metrics = new DisplayMetrics(); 
        display.getMetrics(metrics); 
        // Chart size is 68 % of the display width in pixels, using integer arithmetic. A
        // 720-pixel-wide display gives 720*68/100 = 489, so the pie bitmap is 499x499 and the bar
        // bitmap is 599x599.
        int Size = display.getWidth() * 68 / 100; // Sizes (with,height)
        int BgColor = Color.WHITE; // Background color
        
        Bitmap mBackgroundImage = Bitmap.createBitmap(Size+10, Size+10, Config.ARGB_8888); 
        // The bar bitmap is allocated for every category, but it is only drawn on and shown when
        // the bar chart is enabled.
        Bitmap mBackgroundImageBar = Bitmap.createBitmap(Size+100+10, Size+100+10, Config.ARGB_8888);
        ImageView mImageView;
        ImageView mImageViewBar;
        
        // The first bar image uses the bitmap size based on Size. redibuixaBarres replaces it with
        // one that matches the container once layout has run.
        if (!noBarChart){
        	//Apintem el gràf de barres. Només si és necessari
            View_BarChart BarChartView = new View_BarChart(this);
            BarChartView.setLayoutParams(new LayoutParams(Size, Size));
            // The geometry given here is 100 pixels larger than the view's layout params, to match
            // the larger bitmap allocated above.
            BarChartView.setGeometry(Size+100, Size+100, MarginLeft, MarginRight, MarginTop, MarginBottom, OverlayBarId);
            BarChartView.setSkinParams(BgColor);
            BarChartView.setData(arrPregsXTema, arrErrsXTema);
            BarChartView.invalidate();

            // draw renders the view straight into the bitmap without attaching the view to the
            // window. The ImageView then shows these static pixels, and the chart view itself is
            // never added.
            BarChartView.draw(new Canvas(mBackgroundImageBar));
            mImageViewBar = new ImageView(this);
            mImageViewBar.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            mImageViewBar.setBackgroundColor(BgColor); 
            mImageViewBar.setImageBitmap(mBackgroundImageBar);
            TargetBarView.addView(mImageViewBar);   	
        	  	
        }else{
        	// GONE takes the whole bar section out of the layout, not just the chart inside it.
        	LinearLayout linBarres= (LinearLayout)findViewById(R.id.linearBarres);
        	// GONE removes the bar section from layout as well as hiding it.
        	linBarres.setVisibility(View.GONE);
        }
        
        View_PieChart PieChartView = new View_PieChart(this);
        PieChartView.setLayoutParams(new LayoutParams(Size, Size));
        PieChartView.setGeometry(Size, Size, MarginLeft, MarginRight, MarginTop, MarginBottom, OverlayId);
        PieChartView.setSkinParams(BgColor);
        PieChartView.setData(PieData, MaxCount);
        PieChartView.invalidate();
        
        
        // Same off-screen technique as the bar chart. The pie is drawn once into a bitmap of
        // Size+10 and is never redrawn.
        PieChartView.draw(new Canvas(mBackgroundImage));
        mImageView = new ImageView(this);
        mImageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mImageView.setBackgroundColor(BgColor); 
        mImageView.setImageBitmap(mBackgroundImage); 
        TargetPieView.addView(mImageView);
                	     

		// Deletion goes through a confirmation dialog; nothing is deleted until its positive
		// button is pressed.
		Button btnBorrar = (Button) findViewById(R.id.btnBorrar);

        btnBorrar.setOnClickListener(new View.OnClickListener() {
             public void onClick(View v) {
                 // Mostrem la finestre de dialeg confirmació borrat informe
                 mostrarDialegBorrarHistorial();
             }
         });

        btnIdx.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // finish closes this screen and returns to whatever activity started it.
                finish();
            }
        });
        
        // These two objects are created here and configured only inside redibuixaBarres, once the
        // container has been measured.
        newBarChartView = new View_BarChart(this);
        newmImageViewBar = new ImageView(this);
       
		redibuixaBarres=new Runnable(){
        	/**
        	 * The purpose here is to take all the view sizes before any drawing object is active
        	 */
        	public void run() {
        		// Run from the pre-draw pass, so layout has already happened and these sizes
        		// reflect the container's real on-screen size.
        		barViewHeight = TargetBarView.getHeight();
        		barViewWidth = TargetBarView.getWidth();
        		// If either dimension is zero, nothing is drawn and the image added during
        		// onCreate, if any, stays in place.
        		if ((barViewWidth>0) && (barViewHeight>0)){
		        	newBarChartView.setLayoutParams(new LayoutParams(barViewWidth,barViewHeight));
		        	newBarChartView.setGeometry(barViewWidth, barViewHeight, 2, 2, 2, 2, R.drawable.trans);
		        	newBarChartView.setSkinParams(Color.WHITE);
		        	newBarChartView.setData(arrPregsXTema, arrErrsXTema);
		        	newBarChartView.invalidate();
		        	// This bitmap is sized exactly to the container, unlike the bitmap built from
		        	// Size in onCreate.
		        	Bitmap mBackgroundImageBar = Bitmap.createBitmap(barViewWidth, barViewHeight, Config.ARGB_8888);
		        	newBarChartView.draw(new Canvas(mBackgroundImageBar));
		        	newBarChartView = null;
		        	
		        	newmImageViewBar.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		        	newmImageViewBar.setBackgroundColor(Color.WHITE);
		        	newmImageViewBar.setImageBitmap(mBackgroundImageBar);
		        	// Removing all children first drops the image added in onCreate, so the
		        	// container ends up holding only this image.
		        	TargetBarView.removeAllViews();
		        	TargetBarView.addView(newmImageViewBar);
        		}

        	}
        };
        // Called last, after every view has been added, so the single run sees the finished
        // hierarchy.
        runJustBeforeBeingDrawn(TargetBarView, redibuixaBarres);
             
    }   // Fi mètode onCreate
	
	/*Executa el runnable una sola vegada, just abans del primer dibuixat de la vista*/
	private static void runJustBeforeBeingDrawn(final View view, final Runnable runnable) {
		// The listener removes itself after its first call, so the runnable runs once per
		// registration even though pre-draw fires before every frame.
		final OnPreDrawListener preDrawListener = new OnPreDrawListener() {
		  @Override
		  public boolean onPreDraw() {
		        runnable.run();
		        // The observer is fetched again here instead of reusing the one from registration,
		        // because a ViewTreeObserver obtained earlier may no longer be alive.
		        final ViewTreeObserver vto = view.getViewTreeObserver();
		        vto.removeOnPreDrawListener(this);
		        // Returning true lets the current frame go ahead. Returning false would cancel
		        // this draw pass.
		        return true; 
		    }

		};
		view.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
	}
	
	/*Mostrar finestra de dialeg per confirmar que es vol esborrar l'historial*/

     private void mostrarDialegBorrarHistorial(){

         // The message depends on the category. The final else uses the B message, mirroring how
         // onCreate treats unmatched values as B.
         AlertDialog.Builder alertbox = new AlertDialog.Builder(this);

         //S'adapta segons el permis
         if (permis.equals("B")){
             alertbox.setMessage(getString(R.string.alert_borrar_historial_b));
         }else if (permis.equals("A")){
        	 alertbox.setMessage(getString(R.string.alert_borrar_historial_a));
         }else if (permis.equals("AM")){
        	 alertbox.setMessage(getString(R.string.alert_borrar_historial_am));
         }else if (permis.equals("C")){
        	 alertbox.setMessage(getString(R.string.alert_borrar_historial_c));
         }else if (permis.equals("D")){
        	 alertbox.setMessage(getString(R.string.alert_borrar_historial_d));
         }else if (permis.equals("EB")){
        	 alertbox.setMessage(getString(R.string.alert_borrar_historial_eb));
         }else if (permis.equals("EC")){
        	 alertbox.setMessage(getString(R.string.alert_borrar_historial_ec));
         }else if (permis.equals("REP")){
        	 alertbox.setMessage(getString(R.string.alert_borrar_historial_rep));
         }else if (permis.equals("BTP")){
        	 alertbox.setMessage(getString(R.string.alert_borrar_historial_btp));
         }else if (permis.equals("ADR")){
        	 alertbox.setMessage(getString(R.string.alert_borrar_historial_adr));
         }else{
        	 alertbox.setMessage(getString(R.string.alert_borrar_historial_b));
         }


         // Being cancelable lets the back key dismiss the dialog, with the same effect as the
         // neutral button.
         alertbox.setCancelable(true);
         alertbox.setTitle(getString(R.string.titol_alert_borrar_historial));
         alertbox.setNeutralButton(getString(R.string.Cancelar),new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int id) {
                     // Cancel·la la finestra
                     dialog.cancel();
                 }
         });

         // Esborra l'historial
         alertbox.setPositiveButton(getString(R.string.Acceptar),new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialog, int id) {
            	 // The database is opened only for the delete and closed straight after. restart
            	 // then rebuilds the screen so that it reads the now empty history.
            	 BaseDades.openDataBase();
            	 BaseDades.borraHistTest(permis);
                 BaseDades.close();
                 restart();
             }
         });

         alertbox.show();

     }

	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);
	}
    /**
     * Relaunches with the same intent, so the "permis" extra is kept. Clearing the transitions and
     * setting FLAG_ACTIVITY_NO_ANIMATION make the finish and the new start show no transition
     * animation.
     */
    public void restart(){
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();

        overridePendingTransition(0, 0);
        startActivity(intent);
    }
	/**
	 * Removes the window title bar. It has to run before setContentView, which is why onCreate
	 * calls it first.
	 */
	public final void noTitle(){
      requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
}

// -------------------------------------------------------
// Fi de l'activitat de resultats
// -------------------------------------------------------
