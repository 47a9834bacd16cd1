/*
 * Runs a query for a driving-test result. The birth date, exam date, licence type and a
 * 9-character NIF are collected on screen, then a background thread calls
 * Conecta_DGT.consultaNota. Whatever number that call returns is posted as a string code to a
 * handler. The handler either fills the results panel or shows an error dialog. The worker thread
 * and the handler share the lElements and lValors fields and the running_thread flag. newHandler
 * must be assigned before the first tap on the query button, so that the handler built from it has
 * something to deliver to.
 */
package com.LorlaVio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

public class Nota_Activity extends  Activity{
	private String permis;
    private Button btnIdx;
    private Button btnConsulta;  
    private TextView tvDataNaix;
    private TextView tvDataExamen;  
    private EditText etNif; 
    
   
    private ProgressBar pbar;
    
    private int nYear, nMonth, nDay;
    private int eYear, eMonth, eDay;
    
    private Spinner spPermisos;
    private int num_permis = 0;
    
    private String nif;
    
    /**
     * Context used by mostrarDialegError to build its AlertDialog.
     */
    Context c = this;
    
    /**
     * Ids passed to showDialog and switched on in onCreateDialog.
     */
    static final int NAIXEMENT_DIALOG = 0;
    static final int EXAMEN_DIALOG = 1;
    
    Handler handler;
    
    /**
     * Filled by the worker thread just before it sends code "0"; read by the handler only after
     * that message arrives.
     */
    List<String> lElements;
    List<String> lValors;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The launching intent must carry a "permis" string. A missing bundle or value throws here
		// or at the first equals call below.
		Bundle b= this.getIntent().getExtras();
		permis = b.getString("permis");
		
		noTitle();
		setContentView(R.layout.nota_examen);
        
		btnIdx = (Button) findViewById(R.id.btnIndice);
        btnConsulta = (Button) findViewById(R.id.consultar);
        // Each known licence code swaps in its own title, and an unmatched code keeps the button
        // text from the layout. The A, AM, EB, EC and REP titles are padded with two spaces on
        // each side.
        if(permis.equals("B"))btnIdx.setText(R.string.titol_permis_B);
        if(permis.equals("A"))btnIdx.setText("  "+getString(R.string.titol_permis_A1A2)+"  ");
        if(permis.equals("BTP"))btnIdx.setText(R.string.titol_permis_BTP);
        if(permis.equals("ADR"))btnIdx.setText(R.string.titol_ADR);
        if(permis.equals("AM"))btnIdx.setText("  "+getString(R.string.titol_permis_AM)+"  ");
        if(permis.equals("EB"))btnIdx.setText("  "+getString(R.string.titol_permis_EB)+"  ");
        if(permis.equals("EC"))btnIdx.setText("  "+getString(R.string.titol_permis_EC)+"  ");
        if(permis.equals("REP"))btnIdx.setText("  "+getString(R.string.titol_permis_REP_curt)+"  ");
        if(permis.equals("C"))btnIdx.setText(R.string.titol_permis_C1C);
        if(permis.equals("D"))btnIdx.setText(R.string.titol_permis_D1D);
		
        
        
        tvDataNaix = (TextView) findViewById(R.id.data_naixement);
        tvDataExamen = (TextView) findViewById(R.id.data_examen);        
        spPermisos = (Spinner)findViewById(R.id.llistaPermisos);      
        etNif = (EditText) findViewById(R.id.nif);
       
        pbar = (ProgressBar) findViewById(R.id.ProgressBar);
        pbar.setVisibility(View.INVISIBLE);
        pbar.invalidate();
        
        // Both dates start at today, and the exam date keeps that default.
        final Calendar cal = Calendar.getInstance();
        nYear = cal.get(Calendar.YEAR);
        nMonth = cal.get(Calendar.MONTH);
        nDay = cal.get(Calendar.DAY_OF_MONTH);
        eYear = nYear;
        eMonth = nMonth;
        eDay = nDay;
        
        // The birth date defaults to today minus 16 years. For example, a start on 5 March 2024
        // shows 05/03/2008.
        nYear = nYear-16;
        
        updateDisplay();
      
        // Spinner rows show Constants.permisos. A selected position is mapped through
        // Constants.permisos_id to the licence number sent in the query.
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.fila_llista_permisos, R.id.titolPermis, Constants.permisos);
        
        spPermisos.setAdapter(spinnerArrayAdapter);
        
        spPermisos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
		    	num_permis = Constants.permisos_id[position];
		    }
		
		    public void onNothingSelected(AdapterView<?> parentView) {}

        });
        
        tvDataNaix.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {				
				showDialog(NAIXEMENT_DIALOG);
			}	
		});
        
        tvDataExamen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				showDialog(EXAMEN_DIALOG);
			}
		});
        
        // The title button closes this screen and goes back.
        btnIdx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
        
        
		btnConsulta.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				nif = etNif.getText().toString();
				
				// The NIF is checked only for length 9, not for content. A licence number outside
				// 1 to permisos.length-1 is refused, which includes the initial 0 from before any
				// selection.
				if(nif.length()!=9){
					mostrarDialegError(Nota_Activity.this.getString(R.string.format_nif));					
				}else if(num_permis<1||num_permis>= Constants.permisos.length){
					mostrarDialegError(Nota_Activity.this.getString(R.string.selecciona_permis));
				}else{
					
					// The progress bar stays visible until the handler gets a message.
					pbar.setVisibility(View.VISIBLE);
					pbar.invalidate();

					// A new handler is built from newHandler on each accepted tap. The worker
					// thread reads this field when it sends its result.
					handler = StaticHandlerFactory.create(newHandler);
					
					Thread connToDGT = new Thread() {
						public void run(){
							try {							
								// The dates go out as the dd/mm/yyyy text shown on screen. trim
								// removes the trailing space that updateDisplay appends.
								Conecta_DGT conn = new Conecta_DGT(nif, tvDataExamen.getText().toString().trim(),tvDataNaix.getText().toString().trim(),num_permis);
								int ret = conn.consultaNota();
								if(ret ==0){
									// Both lists are stored before the message is sent, so the
									// handler never reads them before they are set.
									lElements = conn.getElements();
									lValors = conn.getValors();
									Message toMain=new Message();			
									toMain.obj = "0";
									handler.sendMessage(toMain);
								}else if(ret ==1){
									Message toMain=new Message();			
									toMain.obj = "1";
									handler.sendMessage(toMain);
								}else if(ret ==2){
									Message toMain=new Message();			
									toMain.obj = "2";
									handler.sendMessage(toMain);
								}
							}catch(Exception e){
								e.printStackTrace();
								// A failed lookup still answers, so the bar stops and the error shows.
								Message toMain=new Message();
								toMain.obj = "2";
								handler.sendMessage(toMain);
							}finally{
								// The flag is cleared on every path, including the exception path,
								// so a later tap can start a new query.
								running_thread = false;	
							}
						}
			        }; 
				  // The thread object is built on every accepted tap but started only when no
				  // query is in progress. A second tap while one is running starts nothing.
				  if(!running_thread){
				      running_thread = true;
				      connToDGT.start();
				   }
				}
			}
		});
		// Assigned at the end of onCreate. It is set before any click can reach
		// StaticHandlerFactory.create.
		newHandler = new IStaticHandler(){
			@Override
			public void handleMessage(Message msg) {
				// Code "0" means results were returned and "1" means no record was found. Any
				// other code shows the generic request error.
				String missatge = (String)msg.obj;
				
				if(missatge.equals("0")){				
					// pintaResults reads indices 0 to 6, so a list of 6 or fewer values is treated
					// as a failed request.
					if(lValors.size()<=6){
						mostrarDialegError(Nota_Activity.this.getString(R.string.error_solicitud));
					}else{
						pintaResults();
					}
				}else if(missatge.equals("1")){
					mostrarDialegError(Nota_Activity.this.getString(R.string.cap_registre)+"\n"+Nota_Activity.this.getString(R.string.recorda_notes_quinze));
				}else {
					mostrarDialegError(Nota_Activity.this.getString(R.string.error_solicitud));
				}	
				// The bar is hidden after every message, whichever branch ran.
				pbar.setVisibility(View.INVISIBLE);
				pbar.invalidate();	
			}
		};
	}
	
	private void pintaResults(){
		
		// The form is hidden and the results panel shown in its place.
		LinearLayout ln = (LinearLayout)findViewById(R.id.results);
		ln.setVisibility(View.VISIBLE);
		ln.invalidate();
		
		LinearLayout ln1 = (LinearLayout)findViewById(R.id.form);
		ln1.setVisibility(View.GONE);
		ln1.invalidate();
		
		// lValors is read by position: 0 name, 1 NIF, 2 licence, 3 exam date, 4 test type, 5
		// result, 6 error count.
		TextView tvtm = (TextView)findViewById(R.id.nom);
		tvtm.setText(lValors.get(0).toString());     
	
		TextView tvtm1 = (TextView)findViewById(R.id.nifr);
		tvtm1.setText(lValors.get(1).toString());  
		
		TextView tvtm2 = (TextView)findViewById(R.id.permis);
		tvtm2.setText(lValors.get(2).toString());   
		
		TextView tvtm3 = (TextView)findViewById(R.id.data_ex);
		tvtm3.setText(lValors.get(3).toString());   
	
		TextView tvtm4 = (TextView)findViewById(R.id.tipo_prova);
		tvtm4.setText(lValors.get(4).toString()); 
		
		TextView tvtm5 = (TextView)findViewById(R.id.apte_no);
		// Exactly "APTO" is shown in green. Any other text, including a different letter case, is
		// shown in red.
		if("APTO".equals(lValors.get(5).toString())){
			tvtm5.setTextColor(getResources().getColor(R.color.verd));
		}else{
			tvtm5.setTextColor(getResources().getColor(R.color.vermell));
		}
		tvtm5.setText(lValors.get(5).toString()); 
	
		TextView tvtm6 = (TextView)findViewById(R.id.err_num);
		tvtm6.setText(lValors.get(6).toString()); 
		
		// More than 7 values reveals the second test block. It reads type, result and error count
		// from indices 7, 8 and 9.
		if(lValors.size()>7){
			TextView tvtm7 = (TextView)findViewById(R.id.blanc1);
			tvtm7.setVisibility(View.VISIBLE); 
			
			TextView tvtm8 = (TextView)findViewById(R.id.blanc2);
			tvtm8.setVisibility(View.VISIBLE); 
			
			TextView tvtm9 = (TextView)findViewById(R.id.tipo_prova2);
			tvtm9.setVisibility(View.VISIBLE);
			tvtm9.setText(lValors.get(7).toString());
			
			TextView tvtm10 = (TextView)findViewById(R.id.txt_tipo_prova2);
			tvtm10.setVisibility(View.VISIBLE); 
			
			// tvtm5 is reused for the second test's result, with the same green and red rule.
			tvtm5 = (TextView)findViewById(R.id.apte_no2);
			tvtm5.setVisibility(View.VISIBLE); 
			if("APTO".equals(lValors.get(8).toString())){
				tvtm5.setTextColor(getResources().getColor(R.color.verd));
			}else{
				tvtm5.setTextColor(getResources().getColor(R.color.vermell));
			}
			
			tvtm5.setText(lValors.get(8).toString());
			
			TextView tvtm11 = (TextView)findViewById(R.id.txt_apte_no2);
			tvtm11.setVisibility(View.VISIBLE); 
			
			TextView tvtm12 = (TextView)findViewById(R.id.err_num2);
			tvtm12.setVisibility(View.VISIBLE);
			tvtm12.setText(lValors.get(9).toString()); 
			
			tvtm5 = (TextView)findViewById(R.id.txt_err_num2);
			tvtm5.setVisibility(View.VISIBLE); 
		}
	}
	
	private void mostrarDialegError(String missatge){
		// Shows a modal message whose single "Ok" button only dismisses it.
		AlertDialog.Builder alertbox = new AlertDialog.Builder(c);
		alertbox.setTitle(getString(R.string.titol_alert_atencion));
		alertbox.setMessage(missatge);	
		alertbox.setNeutralButton("Ok",	new DialogInterface.OnClickListener() {	
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				
			}	
		});	
		alertbox.show();	
	}
	
	/**
	 * Formats both dates as dd/mm/yyyy followed by a space. Calendar months are 0-based, so one is
	 * added before display.
	 */
	private void updateDisplay() {
		String snDay,snMonth,seDay,seMonth;
		if(nDay < 10) snDay= "0"+Integer.toString(nDay);
		else snDay = Integer.toString(nDay);
		if(eDay < 10) seDay= "0"+Integer.toString(eDay);
		else seDay = Integer.toString(eDay);
		
		// Checking nMonth < 9 pads the displayed month below 10. For example, nMonth 8 shows "09"
		// and nMonth 9 shows "10".
		if(nMonth < 9) snMonth = "0"+Integer.toString(nMonth+1);
		else snMonth = Integer.toString(nMonth+1);
		if(eMonth < 9) seMonth = "0"+Integer.toString(eMonth+1);
		else seMonth = Integer.toString(eMonth+1);
		tvDataNaix.setText(snDay+"/"+snMonth+"/"+nYear+" ");
		tvDataExamen.setText(seDay+"/"+seMonth+"/"+eYear+" ");     
	}
	
	/**
	 * Stores the picked birth date and then redraws both labels.
	 */
	private DatePickerDialog.OnDateSetListener nDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
			nYear = year;
            nMonth = monthOfYear;
            nDay = dayOfMonth;
            updateDisplay();
        }
	};	
	
	/**
	 * Stores the picked exam date and then redraws both labels.
	 */
	private DatePickerDialog.OnDateSetListener eDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
			eYear = year;
            eMonth = monthOfYear;
            eDay = dayOfMonth;
            updateDisplay();
        }
	};
	
    /**
     * Creates the date picker for the requested id, opened at the date currently stored for it. An
     * unknown id returns null.
     */
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case NAIXEMENT_DIALOG:
                return new DatePickerDialog(this, nDateSetListener, nYear, nMonth, nDay);
        case EXAMEN_DIALOG:
            return new DatePickerDialog(this, eDateSetListener, eYear, eMonth, eDay);
        }
		return null;	
    }	
    
	/**
	 * Set by the click handler when a query starts and cleared in the thread's finally block.
	 */
	private boolean running_thread = false;
	IStaticHandler newHandler;
	
	/**
	 * Must run before setContentView, because window features can only be requested before content
	 * is added.
	 */
	public final void noTitle() {
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
    }
}
