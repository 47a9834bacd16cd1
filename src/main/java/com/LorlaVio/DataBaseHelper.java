/*
 * Keeps the app's SQLite file in the app's databases folder and acts as the single data-access
 * object for tests, questions, saved answers and per-permis statistics. On first run, or when the
 * bundled version is newer than the stored one, createDataBase unpacks a zipped database from the
 * assets. During an update it carries the old history tables across and reports progress by
 * posting string messages to a caller-supplied Handler. The query methods all read the shared
 * myDataBase handle, so openDataBase (or openDataBaseToAttach) must be called after createDataBase
 * and before any of them. Several history columns hold comma-joined lists, built by atos and read
 * back with split.
 */
package com.LorlaVio;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The schema arrives prebuilt from the asset archive, so onCreate and onUpgrade are empty; the
 * SQLiteOpenHelper base is used for its close() and for getReadableDatabase, which creates the
 * target file.
 */
public class DataBaseHelper extends SQLiteOpenHelper{
 
	//The Android's default system path of your application database.
    private String DB_PATH = "";
    /**
     * Version this build ships with; isUpdatable compares it with the VersioBBDD value stored in
     * the installed file, and any stored value below it starts the update path.
     */
    private static final float myDataBaseVersion = 1.05f ;
    private static String DB_NAME = "TodoTest.sqlite";  //Base de dades principal, instalada amb l'aplicació
    private static String DB_NAME_OLD = "TodoTest_old.sqlite"; //Base de dades antiga per actualitzacions 
    private static boolean overwriteDB = false; //Si és cert, sempre es torna a copiar la base de dades de l'assets
   
    /**
     * Shared handle used by every query method; openDataBase and openDataBaseToAttach reassign it,
     * and close() and copyHistorialsToNewDataBase close it.
     */
    private SQLiteDatabase myDataBase;  
 
    private final Context myContext;
 
    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     * @param context
     */
    public DataBaseHelper(Context context) {
 
    	// Version 1 is passed to the helper and never changes; real versioning goes through
    	// myDataBaseVersion and the Parametres table instead of onUpgrade.
    	super(context, DB_NAME, null, 1);
        this.myContext = context;  
        DB_PATH = TodoTest_Application.getContext().getDatabasePath(DB_NAME).getPath();
        DB_PATH = DB_PATH.substring(0,DB_PATH.lastIndexOf("/")+1);
        
    }
    
    /**
     * Static, so callers can read the shipped version without an instance or an open database.
     */
    static float getMyVersion(){return myDataBaseVersion;}
    /**
     * Obté la versió de la base de dades en curs de la base de dades
     */
    float getMyVersionInDB(){
    	
    	// Reads the first Parametres row only; myDataBase must already be open, and an empty table
    	// makes the method return 0.
    	String query = "SELECT VersioBBDD FROM Parametres";	
 	    Cursor cur = myDataBase.rawQuery(query, new String[]{});
	    float versio_bbdd=0;
	    if (cur.moveToNext()){
	    	versio_bbdd = cur.getFloat(0);
	     }
	    
	    cur.close();
	    
	    return versio_bbdd;
    }
    
 
  /**
     * Creates a empty database on the system and rewrites it with your own database.
     * */
	public void createDataBase(Handler mMainHandler) throws IOException{
 
    	// Existence is tested by trying to open the file, not by File.exists, so a file that
    	// SQLite cannot open counts as absent.
    	boolean dbExist = checkDataBase();
 
    	if(dbExist && !overwriteDB){
    		
    		//Comprovo si hi ha versió actualitzada
    		if (this.isUpdatable()){
    			// Progress strings are posted in a fixed order; the receiving handler interprets
    			// them.
    			Message toMain = mMainHandler.obtainMessage();  
	   	        toMain.obj = "10";                          	       
	   	        mMainHandler.sendMessage(toMain);
    			
    			//Faig un backup de la base de dades anterior utilitzant un renaming
    			backupOldDataBase();
    			
    			toMain = mMainHandler.obtainMessage();  
	   	        toMain.obj = "9:20";                          	       
	   	        mMainHandler.sendMessage(toMain);
    			
	    		//Copio la nova base de dades 
	    		copyDataBase();
		    	
    			toMain = mMainHandler.obtainMessage();  
	   	        toMain.obj = "9:20";                          	       
	   	        mMainHandler.sendMessage(toMain);
		    	
	    		//Copio les dades que necessito conservar
	    		copyHistorialsToNewDataBase();
	    		
    			toMain = mMainHandler.obtainMessage();  
	   	        toMain.obj = "9:20";                          	       
	   	        mMainHandler.sendMessage(toMain);
	   	        
	    		//Borro la base d'antiga dades
	    		delOldDataBase();
	    		
    			toMain = mMainHandler.obtainMessage();  
	   	        toMain.obj = "9:40";                          	       
	   	        mMainHandler.sendMessage(toMain);
	   	        
    		}else{
	    		//La base de dades està actualitzada, no cal fer res
	    	}
 
    	}else{
    		//SI no existeix la base de dades
    		// actualizar ptd de la barra de progres
    		Message toMain = mMainHandler.obtainMessage();  
   	        toMain.obj = "10";                          	       
   	        mMainHandler.sendMessage(toMain);
    		
    		//Emplenarla amb la BBDD de l'assets
	    	this.getReadableDatabase().close();
        	 try {
        		copyDataBase();
        		
        		// Update the progres bar to 100%
        		Message toMain2 = mMainHandler.obtainMessage();  
       	        toMain2.obj = "9:100";                          	       
       	        mMainHandler.sendMessage(toMain2);
        		
    		} catch (IOException e) {
        		// On a first install the IOException becomes an Error, while on the update path it
        		// propagates as the declared IOException.
        		throw new Error("Error copying database");
        	}
    	}
    }
 
    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase(){
 
    	SQLiteDatabase checkDB = null;
    	try{
    		String myPath = DB_PATH + DB_NAME;
    		checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);		    	
    	}catch(SQLiteException e){
    		// A lock error means another connection holds the file, which counts as proof that it
    		// exists; any other SQLite error counts as absent.
    		if (e.toString().contains("database is locked"))
    			return true;
    		else
    			return false;
    		
    	}
 
    	if(checkDB != null){
 
    		checkDB.close();
 
    	}
 
    	// True only when the read-only open succeeded; the handle is closed before returning.
    	return checkDB != null;
    }
	
 
    /**
     * Copies your database full from your assets-folder to the just created empty database in the system folder, from where it can be accessed and handled.
     * This is done by transferring bytestream.
     * */
    private void copyDataBase() throws IOException{
 
    	// Create ZipInputStream to read the file
        try {
			// Reads the zipped asset and writes each entry under DB_PATH with its name inside the
			// archive; directory entries become folders.
			ZipInputStream zis = new ZipInputStream(myContext.getAssets().open("TodoTest.zip"));
		
	     // now iterate through each item in the stream
	     ZipEntry ze;
	     int count;
	     while ((ze = zis.getNextEntry()) != null)
	     {
	         String innerFileName = DB_PATH + File.separator + ze.getName();
	         File innerFile = new File(innerFileName);
	         // Any earlier file of the same name is removed before the entry is written.
	         if (innerFile.exists()) {
	             innerFile.delete();
	         }
	
	         //extract a file, or create a directory
	         if (!ze.isDirectory()) {
	             FileOutputStream fout = new FileOutputStream(innerFileName);
	             BufferedOutputStream bufout = new BufferedOutputStream(fout, 2048);
	
	             byte[] buffer = new byte[2048];
	             // read returns -1 at the end of the current entry, not of the whole archive, so
	             // each pass of this loop copies exactly one entry in 2048-byte chunks.
	             while ((count = zis.read(buffer, 0, 2048)) != -1) 
	             {
	                 bufout.write(buffer, 0, count);
	             }
	             bufout.flush();
	             bufout.close();
	         } else {
	             innerFile.mkdirs();
	         }
	         // Moves the stream to the next entry boundary before getNextEntry is called again.
	         zis.closeEntry();        
	
	     }
	
	     zis.close();
	     
		} catch (IOException e) {
			 // A missing or broken archive, or a failed write, reaches the caller, so an update
			 // stops before the old database is deleted.
			 e.printStackTrace();
			 throw e;
		}
        
    }
    
    
 
	
    /**
     * Returns UltimaSync from the first Parametres row, an empty string if the table has no rows,
     * and whatever getString gives for a NULL column.
     */
    public String getLastSync(){
	  String query = "SELECT UltimaSync FROM Parametres";	
      Cursor cur = myDataBase.rawQuery(query, new String[]{});
      String ultima_sync = "";
      if (cur.moveToNext()){
        ultima_sync = cur.getString(0);    
      }
      cur.close();
	  return ultima_sync;
   }
   
    /**
     * Left-pads 0 to 9 with one zero, so 7 becomes "07" and 12 stays "12"; every date string in
     * this class that is built with it has fixed-width fields.
     */
    String getTwoDigitsNum(int num){
  	   
  	   if (num<10)
  	      return "0"+Integer.toString(num);
  	   else 
  	      return Integer.toString(num);	   
     }
   
     /**
      * Stores the current local time as year-MM-dd HH:mm:ss, the format that getDiesFromIniciBBDD
      * later splits on space, dash and colon.
      */
     public void setAvuiUltimaSync(){
       Calendar cal = Calendar.getInstance();
       int day = cal.get(Calendar.DAY_OF_MONTH);
       // Calendar months are zero-based, hence the +1 to store 1 to 12.
       int month = cal.get(Calendar.MONTH)+1;
       int year = cal.get(Calendar.YEAR);
       int hour = cal.get(Calendar.HOUR_OF_DAY);
       int minute = cal.get(Calendar.MINUTE);
       int second = cal.get(Calendar.SECOND);

       String ultimaSync = Integer.toString(year) + "-" + getTwoDigitsNum(month) + "-" + getTwoDigitsNum(day) + " " + getTwoDigitsNum(hour) + ":" + getTwoDigitsNum(minute) + ":" +getTwoDigitsNum(second);
       ContentValues args = new ContentValues();
       args.put("UltimaSync", ultimaSync); 
       // Only the Parametres row with Id 0 is written.
       myDataBase.update("Parametres", args, "Id=0", new String[]{});
     }
   
     /**
      * Returns whole days, taking the smaller of the counts since IniciBBDD and since UltimaSync;
      * when no start date is stored it saves the current time as the start and returns 0.
      */
     public int getDiesFromIniciBBDD(){
    	   
    	  String query = "SELECT IniciBBDD, UltimaSync FROM Parametres";	
          Cursor cur = myDataBase.rawQuery(query, new String[]{});
          String data = "";
          String data_ultima_sync = "";
          if (cur.moveToNext()){
            data = cur.getString(0);
            data_ultima_sync = cur.getString(1);
          }
    	   
          cur.close();
          int dies=0;
          
          // With an empty or NULL start date, the current time is recorded and dies stays 0.
          if (data==null || data.equals("")){
        	//La BBDD no tenia data de inici, es posa la de l'instant actual
        	 Calendar cal = Calendar.getInstance();
             int day = cal.get(Calendar.DAY_OF_MONTH);
             int month = cal.get(Calendar.MONTH)+1;
             int year = cal.get(Calendar.YEAR);
             int hour = cal.get(Calendar.HOUR_OF_DAY);
             int minute = cal.get(Calendar.MINUTE);
             int second = cal.get(Calendar.SECOND);

             String data_ini_bbdd = Integer.toString(year) + "-" + getTwoDigitsNum(month) + "-" + getTwoDigitsNum(day) + " " + getTwoDigitsNum(hour) + ":" + getTwoDigitsNum(minute) + ":" +getTwoDigitsNum(second);
             ContentValues args = new ContentValues();
             args.put("IniciBBDD", data_ini_bbdd); 
             myDataBase.update("Parametres", args, "Id=0", new String[]{});
          }else{
        	 	// Dies des de l'inici de la BBDD i des de l'última sync; es retorna el mínim
        
        	 	if (data.split(" ").length<=1)
        	 	      data+=" 00:00:00";
        	 	
             	String[] horaminutsegon  = data.split(" ")[1].split(":");
                String[] anymesdia = data.split(" ")[0].split("-");
       
              
        	 	Calendar calendar1 = Calendar.getInstance();
        	 	Calendar calendar2 = Calendar.getInstance();
        	 	 
        	 	// The stored month is 1-based, hence the -1 for Calendar; calendar2 still holds
        	 	// the current time from getInstance.
        	 	calendar1.set(Integer.parseInt(anymesdia[0]), Integer.parseInt(anymesdia[1]) - 1, Integer.parseInt(anymesdia[2]), Integer.parseInt(horaminutsegon[0]), Integer.parseInt(horaminutsegon[1]), Integer.parseInt(horaminutsegon[2]));
        	 	long milliseconds1 = calendar1.getTimeInMillis();
        	 	long milliseconds2 = calendar2.getTimeInMillis();
        	 	long diff = milliseconds2 - milliseconds1;
        	 	// diff / 86400000 is long division, so partial days are dropped before Math.round
        	 	// sees the value; for example 36 hours gives 1.
        	 	long diffDays = Math.round(diff / (24 * 60 * 60 * 1000));
        
        	 	// abs makes a date in the future count the same as one the same distance in the
        	 	// past.
        	 	dies=Math.abs((int)diffDays);
        	 	
        	 	// With no sync yet, the days since the start are returned.
        	 	if (data_ultima_sync!=null && !data_ultima_sync.equals("")){
	        	 	// Unlike the start date, the sync value gets no midnight fallback, so it has
	        	 	// to carry both a date and a time part.
	        	 	horaminutsegon  = data_ultima_sync.split(" ")[1].split(":");
	        	 	anymesdia = data_ultima_sync.split(" ")[0].split("-");
        	 	
	        	 	// calendar1 is reused; set overwrites all six fields, and calendar2 still
	        	 	// holds the same current moment.
	        	 	calendar1.set(Integer.parseInt(anymesdia[0]), Integer.parseInt(anymesdia[1]) - 1, Integer.parseInt(anymesdia[2]), Integer.parseInt(horaminutsegon[0]), Integer.parseInt(horaminutsegon[1]), Integer.parseInt(horaminutsegon[2]));
	       	 	    milliseconds1 = calendar1.getTimeInMillis();
	       	 	    diff = milliseconds2 - milliseconds1;
	       	 	    diffDays = Math.round(diff / (24 * 60 * 60 * 1000));
       	 		
	       	 	    // For example, a start 40 days ago and a last sync 3 days ago give 3.
	       	 	    dies =  Math.min(dies,Math.abs((int)diffDays));
        	 	}
          }
    	     
          return dies;
      }
   
   
   
    /**
     * Obre amb accés
     */
    public void openDataBase() throws SQLException{
    	 // Opens read-write and assigns myDataBase; every query method needs this or
    	 // openDataBaseToAttach first.
    	 String myPath = DB_PATH + DB_NAME;
   		 myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
    }
 
    /**
     * Comença la transacció
     */
    public void beginTransaction(){
    	myDataBase.beginTransaction();
    }
    
    /**
     * Tanca la transacció
     */
    public void endTransaction(){
    	// Commits if setTransactionSuccessful was called since beginTransaction, otherwise rolls
    	// the changes back.
    	myDataBase.endTransaction();
    }
    
    
    /**
     * Tanca la transacció amb èxit
     */
    public void setTransactionSuccessful(){
    	myDataBase.setTransactionSuccessful();
    }
    	
    
    
    /**
     * Obre amb permisos d'escriptura per ATTACH
     */
    public void openDataBaseToAttach() throws SQLException{
    	
    	// close() first shuts myDataBase and the helper's own connection, so only the new handle
    	// stays open on the file.
    	close();
	  	String myPath = DB_PATH + DB_NAME;
	  	// NO_LOCALIZED_COLLATORS has no read-only bit set, so the file opens read-write, which
	  	// ATTACH and the INSERTs need, and without the localized collator setup.
	  	myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }
 
	
    /**
     * Aquest mètode fa una copia de la bbdd anterior
     */
    public void backupOldDataBase(){
    	  	
    	File f = new File(DB_PATH+DB_NAME);    	
    
    	// A rename inside the same directory, so no bytes are copied.
    	f.renameTo(new File(DB_PATH+DB_NAME_OLD));
    	
    }
    
    /**
     * Aquest mètode borra de l'emplaçament original l'antiga base de dades
     */
    public void delOldDataBase(){
    	
    	File f = new File(DB_PATH+DB_NAME_OLD);
    	
    	// Removes the renamed copy once its history has been moved into the new file.
    	f.delete();
    	
    }
    
    
    
	 /**
	     * Verifica si hi ha una versió nova per actualitzar
	     */
	public boolean isUpdatable(){
		
		// Opens its own connection and closes it through close() before returning, so the caller
		// is left with no open handle.
		openDataBase();
    	 
	    boolean actualitzable = false; 
	    String query = "SELECT VersioBBDD FROM Parametres";	
	 	Cursor cur = myDataBase.rawQuery(query, new String[]{});
		    
	 	if (cur.moveToNext()){
	    	// Strictly older: a stored 1.04 against 1.05 is updatable and a stored 1.05 is not; an
	    	// empty Parametres table leaves the result false.
	    	if ( cur.getFloat(0) < myDataBaseVersion)
	    		actualitzable = true; 	
	     }
	    
	    cur.close();
	    close();
	 
	    return actualitzable;
	    
	}
    
    
    public void copyHistorialsToNewDataBase(){
    	
	   // Needs the writable handle; the new file is the main schema and the old one is attached as
	   // OldDB.
	   openDataBaseToAttach();
	  
	   myDataBase.execSQL("ATTACH DATABASE '"+DB_PATH+DB_NAME_OLD+"' AS OldDB");
	   
	   // Copies the named columns of the four history tables; rows are appended to whatever the
	   // new file already holds in those tables.
	   myDataBase.execSQL("INSERT INTO Historial_Tests (IdTest, TotalFets, TotalAprovats, TotalErrors, ErrsUltimFet, DataUltimFet) SELECT IdTest, TotalFets, TotalAprovats, TotalErrors, ErrsUltimFet, DataUltimFet FROM OldDB.Historial_Tests");
	    
	   myDataBase.execSQL("INSERT INTO Historial_Errors (IdPregunta, Permis) SELECT IdPregunta, Permis FROM OldDB.Historial_Errors");
	   
	   myDataBase.execSQL("INSERT INTO Historial_Temes (Permis, PregsXTema, FallosXTema) SELECT Permis, PregsXTema, FallosXTema FROM OldDB.Historial_Temes");
	   
	   myDataBase.execSQL("INSERT INTO Tmp_Respostes (IdTest, Respostes) SELECT IdTest, Respostes FROM OldDB.Tmp_Respostes");
	   
	   myDataBase.execSQL("DETACH DATABASE OldDB");
	   
	   // The handle is closed here, so callers must reopen with openDataBase before running
	   // further queries.
	   myDataBase.close();
	   
   }
   
 
    
    /**
     * Collects every .jpg name referenced by a question or by its three explanation images.
     */
    public ArrayList<String> getTotesImatges (){
          
          
           // UNION removes duplicates across all four columns, so each name appears once; SQLite's
           // LIKE ignores ASCII case by default, so names ending in .JPG also match.
           String query_txt = "SELECT DISTINCT Imatge FROM Preguntes WHERE Imatge LIKE '%.jpg' " +
      		        "UNION " +
      		           "SELECT DISTINCT ImgExpl1 AS Imatge FROM Preguntes WHERE ImgExpl1 LIKE '%.jpg' " +              		  
                      "UNION " +
                         "SELECT DISTINCT ImgExpl2 AS Imatge FROM Preguntes WHERE ImgExpl2 LIKE '%.jpg' " +           		  
                      "UNION " +
                         "SELECT DISTINCT ImgExpl3 AS Imatge FROM Preguntes WHERE ImgExpl3 LIKE '%.jpg'";
         
           Cursor cur=myDataBase.rawQuery(query_txt, new String[]{});
           ArrayList<String> imgs = new ArrayList<String>();
           
           while (cur.moveToNext()){
        	   
        	   imgs.add(cur.getString(0));
           }
           
           cur.close();
           return imgs;
    }
    
    
    /**
     * Returns an empty string for an unknown IdTest, which getTestNumPregs and getMaxFallos then
     * treat like any unlisted code.
     */
    public String getPermis(int idTest){
    
	String query = "SELECT Permis FROM Tests WHERE IdTest=?";	
	Cursor cur = myDataBase.rawQuery(query, new String[]{Integer.toString(idTest)});
	String permis="";
	if (cur.moveToNext()){	    
			permis = cur.getString(0);
	}
	cur.close();	 
	return permis;
    }
     
    /**
     * Returns 0 when no test has this IdTest.
     */
    public int getTipusTest(int idTest){
        
    	String query = "SELECT TipusTest FROM Tests WHERE IdTest=?";	
    	Cursor cur = myDataBase.rawQuery(query, new String[]{Integer.toString(idTest)});
    	int tipus_test=0;
    	if (cur.moveToNext()){	    
    			tipus_test = cur.getInt(0);
    	}
    	cur.close();	 
    	return tipus_test;
        }

    /**
     * Question count per test: 30 for B, REP and any unlisted code, 20 for the other listed codes;
     * ADR gets 20 only for types 18, 19 and 20, and other ADR types keep 30.
     */
    public int getTestNumPregs(int idTest){
      
    	String permis=getPermis(idTest);
    	int tipus_test=getTipusTest(idTest);
    	 
    	int num_pregs=30;
    	
    	if (permis.equals("B")){
    		num_pregs=30;
    	}else if (permis.equals("A")){
    		num_pregs=20;
    	}else if (permis.equals("BTP")){
    		num_pregs=20;
    	}else if (permis.equals("ADR")){
    		switch (tipus_test){
    		case 18:
    			num_pregs=20;
    			break;
    		case 19:
    			num_pregs=20;
    			break;
    		case 20:
    			num_pregs=20;
    			break;    			
    		}
    	}else if (permis.equals("AM")){
    		num_pregs=20;
    	}else if (permis.equals("C")){
    		num_pregs=20;
    	}else if (permis.equals("D")){
    		num_pregs=20;
    	}else if (permis.equals("EB")){
    		num_pregs=20;
    	}else if (permis.equals("EC")){
    		num_pregs=20;
    	}else if (permis.equals("REP")){
    		num_pregs=30;
    	}  	
    	
    	return num_pregs;
    }
    
    
    public String[] getTmpRespostes(int idTest){

   	// Defaults to an array the length of the test with all slots null; a stored row replaces it
   	// with the split of its column 1, and the length then comes from the stored text.
   	String[] respostes = new String[getTestNumPregs(idTest)];  
   	String query = "SELECT * FROM Tmp_Respostes WHERE IdTest=?";	
	Cursor cur = myDataBase.rawQuery(query, new String[]{Integer.toString(idTest)});
	if (cur.moveToNext()){	    
			// split drops only trailing empty strings, and the blanks setTmpRespostes writes are
			// single spaces, so " , ,A" still yields three slots.
			respostes = cur.getString(1).split(",");
	}
	cur.close();	 

	return respostes;
    }
    	
    /**
     * Mètode que retorna si hi ha alguna preguna contestada per aquest test.
     */
    public boolean isTmpRespostes(int idTest){
 	
    	// True exactly when a saved-answers row exists for the test; the cursor is closed on both
    	// branches.
    	boolean resultat=true;
    	String query = "SELECT * FROM Tmp_Respostes WHERE IdTest=?";	
 	    Cursor cur = myDataBase.rawQuery(query, new String[]{Integer.toString(idTest)});
 	    
 	    if (cur.moveToNext()){	   
 	    	cur.close();
 	    } else {
 	    	resultat=false; 
 	    	cur.close();
 	    }
 				
 		
 	   
 	   return resultat;
    }    
     
    public void borraPregsTmp(int testNum){
    	           
         // Deletes the saved answers of one test, so isTmpRespostes returns false for it
         // afterwards.
         myDataBase.delete("Tmp_Respostes", "IdTest=?", new String[]{Integer.toString(testNum)});          
     } 
     
     /**
      * True when a saved row exists whose text contains no A, B or C in any case, that is, no
      * option has been picked yet; with no row the result is false.
      */
     public boolean esTmpRespostesVuit(int testNum){
      
         boolean resultat = false;

      
         String query = "SELECT * FROM Tmp_Respostes WHERE IdTest=? AND (Respostes NOT LIKE '%A%') AND (Respostes NOT LIKE '%B%') AND (Respostes NOT LIKE '%C%')";	
         Cursor cur = myDataBase.rawQuery(query, new String[]{Integer.toString(testNum)});
      
         if (cur.moveToNext()){
      	 cur.close();
      	 resultat = true;
         }
      
         cur.close();

         return resultat;
     }

    
     /**
      * Runs any caller-supplied query and reports whether it returned at least one row.
      */
     public boolean miraSiTenimFila(String str_query, String valors_where){
  		
  		boolean resultat=false;
  		// Bind arguments come from splitting on single spaces, so "B 12" binds "B" and "12"; the
  		// token count must match the ? placeholders, and no argument can contain a space.
  		String[] valors =valors_where.split(" ");
  		Cursor cur = myDataBase.rawQuery(str_query, valors);	
  	   
  		
  	    if (cur.moveToNext()){
  	      resultat = true;
  	    }
  	   
  	    cur.close();

  	    return resultat;
     }        
     
     public boolean existsColumnOrTable(String tableName, String fieldName) {
    	 
         String query = "PRAGMA table_info("+tableName+")";
         Cursor cur = myDataBase.rawQuery(query, new String[]{});
         
         if (!fieldName.equals("")){
        	 while (cur.moveToNext()) {
             
	             // la columna 1 del PRAGMA és el nom del camp
	             if (cur.getString(1).equals(fieldName)){
	                 cur.close();
	                 return true;
	             }             
        	 }
         }else{
        	 //comprova si hi ha almenys un registre...
        	 if (cur.moveToNext()){        	 
        		 cur.close();
        		 return true;
        	 }
        	 else{
        		 cur.close();
        		 return false;
        	 }
         }
         
         
         cur.close();
         return false;
    }
     
  
     /**
      * Records a failed question once per permis: the insert runs only when no row with that
      * permis and IdPregunta exists, so repeated failures add no duplicates.
      */
     public void setHistorialErrors(String permis, int id_pregunta){
             
    	String query = "SELECT * FROM Historial_Errors WHERE Permis=? AND IdPregunta=?";	
        Cursor cur = myDataBase.rawQuery(query, new String[]{permis, Integer.toString(id_pregunta)});
       
        if (!cur.moveToNext()){                 
         
            myDataBase.execSQL("INSERT INTO Historial_Errors(permis, IdPregunta) VALUES(?,"+id_pregunta+")",new String[]{permis});
        }
        
        cur.close();
        
     }
     
     
     
     /**
      * Retorna el numero de tests fets
      */
     public int getTestFets(String permis, int tipusTest){
 	    
 		int total_fets=0;
 		
 		String query = "SELECT SUM(TotalFets) FROM Historial_Tests AS ht, Tests AS t WHERE t.Permis=? AND t.TipusTest=? AND ht.IdTest = t.IdTest";	
 		Cursor cur = myDataBase.rawQuery(query, new String[]{permis, Integer.toString(tipusTest)});
 		// An aggregate always yields one row, so moveToNext succeeds even when nothing matches and
 		// SUM is NULL.
 		if (cur.moveToNext()){	    		
 		     total_fets = cur.getInt(0);		
 		}				
 		cur.close();
 		
 			
 		return total_fets;
     }
     
     
    /**
      * Retorna el numero de tests fets
      */
     public int getTestFets(String permis){
 	    
 		int total_fets=0;
 		
 		String query = "SELECT SUM(TotalFets) FROM Historial_Tests AS ht, Tests AS t WHERE t.Permis=? AND ht.IdTest = t.IdTest";
 		Cursor cur = myDataBase.rawQuery(query, new String[]{permis});
 		if (cur.moveToNext()){	    		
 		     total_fets = cur.getInt(0);		
 		}				
 		cur.close();
 		
 			
 		return total_fets;
     }
     
     
     /**
      * Retorna el numero de tests aprovats
      */
     public int getTestAprovats(String permis, int tipusTest){
 	    
 		int total_aprovats=0;
 		String query = "SELECT SUM(TotalAprovats) FROM Historial_Tests AS ht, Tests AS t WHERE t.Permis=? AND t.TipusTest=? AND ht.IdTest = t.IdTest ";
 		Cursor cur = myDataBase.rawQuery(query, new String[]{permis, Integer.toString(tipusTest)});
 		if (cur.moveToNext()){	    		
 		      total_aprovats = cur.getInt(0);		
 		}				
 		cur.close();
 		return total_aprovats;
     }
     
     
     /**
      * Retorna el numero de tests aprovats
      */
     public int getTestAprovats(String permis){
 	    
 		int total_aprovats=0;
 		String query = "SELECT SUM(TotalAprovats) FROM Historial_Tests AS ht, Tests AS t WHERE t.Permis=? AND ht.IdTest = t.IdTest ";
 		Cursor cur = myDataBase.rawQuery(query, new String[]{permis});
 		if (cur.moveToNext()){	    		
 		      total_aprovats = cur.getInt(0);		
 		}				
 		cur.close();
 		return total_aprovats;
     }
     
     
     
     /**
      * Adds one attempt to a test's history. Columns 1 to 3 of SELECT * are read as TotalFets,
      * TotalAprovats and TotalErrors; for example a row of 5, 3, 12 with aprovat false and 4
      * errors becomes 6, 3, 16 with ErrsUltimFet 4.
      */
     public void setHistorialTests(int id_test, boolean aprovat, int errors){
             
             
    	String query = "SELECT * FROM Historial_Tests WHERE IdTest=?";	
        Cursor cur = myDataBase.rawQuery(query, new String[]{Integer.toString(id_test)});
       
        int total_fets = 0;
        int total_aprovats = 0;
        int total_errors = 0;
        int errs_ultim_fet = 0; 
       
        Calendar cal = Calendar.getInstance();
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int month = cal.get(Calendar.MONTH)+1;
        int year = cal.get(Calendar.YEAR);
        String data_ultim_fet="";
       
       
        if (cur.moveToNext()){                 

            total_fets = cur.getInt(1) + 1;       
            total_aprovats = cur.getInt(2);
           
            if (aprovat){        
                total_aprovats++;
            }
           
            total_errors = cur.getInt(3) + errors;
            errs_ultim_fet = errors;
           
            // The date is built without zero padding, so month 3 and day 7 give year-3-7, a
            // different layout from the Parametres dates.
            data_ultim_fet = Integer.toString(year) + "-" + Integer.toString(month) + "-" + Integer.toString(day);
           
            ContentValues args = new ContentValues();
            args.put("TotalFets", total_fets);
            args.put("TotalAprovats", total_aprovats);
            args.put("TotalErrors", total_errors); 
            args.put("ErrsUltimFet", errs_ultim_fet); 
            args.put("DataUltimFet", data_ultim_fet);
                   
            myDataBase.update("Historial_Tests", args, "IdTest=?", new String[]{Integer.toString(id_test)});
           
           
        }else{
           
            // With no row, the counters start from zero: 1 attempt, 1 or 0 passes, and the errors
            // of this attempt.
            total_fets += 1;
            if (aprovat){        
                total_aprovats++;
            }
            total_errors = errors;
            errs_ultim_fet = errors;
            data_ultim_fet = Integer.toString(year) + "-" + Integer.toString(month) + "-" + Integer.toString(day);
           
            myDataBase.execSQL("INSERT INTO Historial_Tests(IdTest, TotalFets, TotalAprovats, TotalErrors, ErrsUltimFet, DataUltimFet) VALUES("+id_test+","+total_fets+","+total_aprovats+","+total_errors+","+errs_ultim_fet+",'"+data_ultim_fet+"')",new String[]{});
        }
        cur.close();
     }
   
     /**
      * Thin pass-through, so other classes can update through the shared handle.
      */
     public void updata(String tableName, ContentValues args, String str_where, String[] selectionArgs){
    	 myDataBase.update(tableName, args, str_where, selectionArgs);
     }
     
     /**
      * Thin pass-through for inserts on the shared handle.
      */
     public void inserta(String tableName, ContentValues insertRow){
    	 myDataBase.insert(tableName, null, insertRow);
     }
     
     

     /**
      * Saves one answer at 1-based position preg for a test in progress; preg has to lie between 1
      * and the slot count, or the array index throws.
      */
     public void setTmpRespostes(int testNum, int preg, String resposta){

        	  String query = "SELECT * FROM Tmp_Respostes WHERE IdTest=?";	
        	  Cursor cur = myDataBase.rawQuery(query, new String[]{Integer.toString(testNum)});
	          int num_pregs=getTestNumPregs(testNum);
	          String respostes[] = new String[num_pregs];
	          String respostesTXT = "";
	          int i;
	          
	          // A new row starts as num_pregs single spaces; with 20 questions and "A" for preg 3
	          // the text is " , ,A" followed by 17 more blank slots.
	          if (!cur.moveToNext()){                 

		            // not entry exists           
		            for (i=0;i<num_pregs;i++)
		                    respostes[i]=" ";

		            respostes[preg-1] = resposta;
		            respostesTXT = atos(respostes);
		            myDataBase.execSQL("INSERT INTO Tmp_Respostes(IdTest,Respostes) VALUES("+testNum+",?)",new String[]{respostesTXT});
		
		        }else{
		            // For an existing row the stored text is split, one slot is replaced and the
		            // text is rejoined, so the slot count stays that of the stored text.
		            respostes = cur.getString(1).split(",");
		            respostes[preg-1] = resposta;
		            respostesTXT = atos(respostes);
		            ContentValues args = new ContentValues();
		            args.put("Respostes", respostesTXT);                   
		            myDataBase.update("Tmp_Respostes", args, "IdTest=?", new String[]{Integer.toString(testNum)});
		        }
	          
	          cur.close();
	      }

     
     /**
      * Joins with commas and trims the trailing one: {"A"," ","B"} gives "A, ,B" and an empty
      * array gives ""; a null element is written as the text null.
      */
     public String atos(String[] cadena){
        String result="";
          int i;
         
          for (i =0; i<cadena.length; i++){
              result += cadena[i] +",";
          }
          
          if (result.length()>0)
        	    result = result.substring(0, result.length()-1);
          return result;
      }
      
 

     /**
      * Only permis B returns true; the other branches are empty and fall through to false, as does
      * any unlisted code.
      */
     public boolean hiPotHaverExplicacio(String permis){
  	   
  	    boolean ret = false;
  	   
  	    if (permis.equals("B")){
  	       ret = true;
  	    }
  	 		
  		else if (permis.equals("A")){
  		}
  		else if (permis.equals("BTP")){
  		}
  		else if (permis.equals("ADR")){
  		}
  	   
  	    return ret;
  	}
     
     
     

     /**
      * Only B consults the database; any other code gives false without running a query.
      */
     public boolean hihaExplicacio(int id_pregunta, int id_idioma, String permis){
  	   
  	    boolean ret = false;
  	   
  	    if (permis.equals("B")){
  	       ret = hihaExplicacio(id_pregunta, id_idioma);
  	    }
  		
  		else if (permis.equals("A")){
  	    	
  	    }
  		else if (permis.equals("BTP")){
  	    	
  	    }
  		else if (permis.equals("ADR")){
  	    
  		}
  	   
  	    return ret;
  	}
     

     /**
      * True when the description row for this question and language has non-empty text in column
      * 6; a missing row, NULL or an empty string gives false.
      */
     public boolean hihaExplicacio(int id_pregunta, int id_idioma){
 	   
 		boolean resultat=true;
 		
 		String query = "SELECT * FROM Preguntes_Desc WHERE IdPregunta=? AND IdIdioma=?";	
 		Cursor cur = myDataBase.rawQuery(query, new String[]{Integer.toString(id_pregunta),Integer.toString(id_idioma)});	    
 		if (cur.moveToNext()){			
 			String explicacio = cur.getString(6);
 			
 			if (explicacio!=null && explicacio.length()!=0){
 				cur.close();
 				return resultat;
 			}
 		}	 
 		cur.close();
 		return false;
 }
 
     
     
     /*
     * Retorna l'explicació i els peus de les imatges de l'explicació
     */
     public String[] getTxtExplicacio(int id_pregunta, int id_idioma){
                  
    	   // Slots start as empty strings, so a missing row still yields four non-null values; a
    	   // row that is found copies columns 6 to 9, where a NULL column comes back as null.
    	   String[] explicacio = new String[4];
    	   String query = "SELECT * FROM Preguntes_Desc WHERE IdPregunta=? AND IdIdioma=?";	
           Cursor cur = myDataBase.rawQuery(query, new String[]{Integer.toString(id_pregunta),Integer.toString(id_idioma)});
                   
           int i;
           
           for (i = 0; i<explicacio.length; i++)
  	        	 explicacio[i]="";
           
           if (cur.moveToNext()) {
       	
               explicacio[0] = cur.getString(6);
               explicacio[1] = cur.getString(7);
               explicacio[2] = cur.getString(8);
               explicacio[3] = cur.getString(9);
           }   
           cur.close();   
           return explicacio;
    }


     /**
      * Reads Preguntes by column position: index 1 goes into slot 3 and indexes 4 to 6 into slots
      * 0 to 2; with no row all four slots stay empty.
      */
     public String[] getCadenesExplicacio (int id_pregunta){
          
          String[] explicacio = new String[4];
    	   String query = "SELECT * FROM Preguntes WHERE IdPregunta=?";	
           Cursor cur = myDataBase.rawQuery(query, new String[]{Integer.toString(id_pregunta)});
                   
           int i;
           
           for (i = 0; i<explicacio.length; i++)
  	        	 explicacio[i]="";
           
           if (cur.moveToNext()) {
  
               explicacio[3] = cur.getString(1);
               explicacio[0] = cur.getString(4);
               explicacio[1] = cur.getString(5);
               explicacio[2] = cur.getString(6);
           }   
           cur.close();   
           return explicacio;

   }  


     
     /**
      * Count of tests for the permis and type; COUNT always returns a row, so 0 means none.
      */
     public int getTestsNum(String permis, int tipusTest){
 	    
 		int numTests = 0;
 		String query = "SELECT Count(*) AS NumTests FROM TESTS WHERE Permis=? AND TipusTest=?";	
 		Cursor cur = myDataBase.rawQuery(query, new String[]{permis, Integer.toString(tipusTest)});
 		if (cur.moveToNext()){	    					
 			numTests = cur.getInt(0);	 			
 		}
 		
 		cur.close();
 			     
 		return numTests;
     } 


/**
 * Top-level themes (IdPare 0) of a permis in language 1, ordered by NumTema and formatted as
 * number, dot, space, title, for example theme 3 gives "3. " plus its title.
 */
public String[] getLlistaTemes(String permis){
	    
	    String query = "SELECT td.Titol, t.NumTema FROM NTemes AS t, NTemes_Desc As td WHERE t.Permis=? AND t.IdPare=0 AND td.IdTema=t.IdTema AND td.IdIdioma=1 ORDER BY t.NumTema ASC";		 	
	    Cursor cur = myDataBase.rawQuery(query, new String[]{permis});
		// The array is sized from getCount, so the loop reads exactly that many rows and never
		// moves past the end.
		int numFiles = cur.getCount();
		String[] llista = new String[numFiles];				
		int i=0;
		while (i<numFiles){
		     cur.moveToNext();
		     llista[i] = Integer.toString(cur.getInt(1)) +". "+ cur.getString(0);		    
		     i++;
		 }
		 cur.close();
	   return llista;
}

     //nombre de preguntes errònies
     public int getNumPregsReg(String permis){
    
    	 // Number of questions in the error history for the permis.
    	 String query = "SELECT Count(*) FROM Historial_Errors WHERE Permis=?";	 	
   	     Cursor cur = myDataBase.rawQuery(query, new String[]{permis});
         int ret = 0;
         
         if (cur.moveToNext()){     	     	 
        	 ret = cur.getInt(0);
        	 
         }    
         
  	    cur.close();
  	    return ret;
     }
     
      
     /**
      * The DELETE runs through rawQuery, whose cursor only executes the statement when it is first
      * stepped, hence moveToNext; the method returns true on every path.
      */
     public boolean borraHistErrs(String permis){
   
   
    	String query = "DELETE FROM Historial_Errors WHERE Permis=? ";	
 		Cursor cur = null; 
        
        try{ 
        	cur = myDataBase.rawQuery(query, new String[]{permis});
            cur.moveToNext();     
      
        }catch (Exception e){ //Si no existe
    	   return true;
        }finally{
    	   cur.close();
        }
   
        return true;
        }
        
     /**
      * Removes a single question from the error history, stepped the same way.
      */
     public boolean borraHistErrs(String permis, int idpreg){
    	   
       	String query = "DELETE FROM Historial_Errors WHERE Permis=? AND IdPregunta=? ";	
     	Cursor cur = null; 
            
            try{ 
            	cur = myDataBase.rawQuery(query, new String[]{permis,Integer.toString(idpreg)});
                cur.moveToNext();     
          
            }catch (Exception e){ //Si no existe
        	   return true;
            }finally{
        	   cur.close();
            }
       
            return true;
            }
     
       
            
     /**
      * Clears test history for every test of the permis, then its per-theme row; each DELETE runs
      * when moveToNext steps its cursor.
      */
     public boolean borraHistTest(String permis){
   
   
    	String query = "DELETE FROM Historial_Tests WHERE Historial_Tests.IdTest IN (SELECT Tests.IdTest from Tests where Tests.Permis=?) ";	
 		Cursor cur = myDataBase.rawQuery(query, new String[]{permis}); 
        cur.moveToNext();
           
        cur.close();
        
        query = "DELETE FROM Historial_Temes WHERE Permis=?";	
 		 cur = myDataBase.rawQuery(query, new String[]{permis}); 
        cur.moveToNext();
           
        cur.close();
        return true;
        }
     
     /**
      * Returns 13 per-theme totals parsed from PregsXTema, column 1; with no row all are 0, a
      * shorter stored list leaves the tail null, and more than 13 entries throw
      * ArrayIndexOutOfBoundsException.
      */
     public Integer[] getHistTemesPregs(String permis){
 		
 		String query = "SELECT * FROM Historial_Temes WHERE Permis=?";	
 		Cursor cur = myDataBase.rawQuery(query, new String[]{permis});
 		Integer[] arrPregsXTema = new Integer[13];
 		String[] arrTemesPregs;
 		if (cur.moveToNext()){	    		
 			    arrTemesPregs = cur.getString(1).split(",");
 			    
 			    for (int i =0; i< arrTemesPregs.length; i++)
 			    	arrPregsXTema[i] = Integer.parseInt(arrTemesPregs[i]);
 			   
 		} else{
 			
 			for (int i =0; i< arrPregsXTema.length; i++)
 		    	arrPregsXTema[i] = 0;
 		}
 		
 		cur.close();
 		return arrPregsXTema;
     }
     
     
     /**
      * Adds registre element by element to the stored PregsXTema, so "1,0,2" plus {1,1,0} gives
      * "2,1,2"; registre needs at least as many entries as the stored list.
      */
     public void setHistTemesPregs(String permis, int[] registre){
     	           
         String query = "SELECT * FROM Historial_Temes WHERE Permis=?";		
         Cursor cur = myDataBase.rawQuery(query, new String[]{permis});
                               
         String[] arrTemesPregs;
         if (cur.moveToNext()){  
         	
               arrTemesPregs = cur.getString(1).split(","); 	
         	  
         	  
         	  for (int i =0; i< arrTemesPregs.length; i++){      	  
         		 
        		 arrTemesPregs[i] = Integer.toString(Integer.parseInt(arrTemesPregs[i]) + registre[i]);
         	  }
            	  
         	  ContentValues args = new ContentValues();
         	  
         	  args.put("PregsXTema", atos(arrTemesPregs));
         	  myDataBase.update("Historial_Temes", args, "Permis=?", new String[]{permis});
         
         }
         else{
        	 // With no row yet, registre itself becomes the list, and FallosXTema starts as 13
        	 // zeros so the error getters can parse it.
        	 arrTemesPregs = new String[registre.length];  	  
        	  
     	  
         	  for (int i =0; i< arrTemesPregs.length; i++)      	  
         		 arrTemesPregs[i] = Integer.toString(registre[i]);
         	
         	 
             myDataBase.execSQL("INSERT INTO Historial_Temes(permis, PregsXTema, FallosXTema) VALUES(?,?,'0,0,0,0,0,0,0,0,0,0,0,0,0')",new String[]{permis, atos(arrTemesPregs)});
         }
         
         cur.close();
     }
   
     /**
      * Same as getHistTemesPregs, but for FallosXTema in column 2, with the same 13-slot limits.
      */
     public Integer[] getHistTemesErrs(String permis){
 		
 		String query = "SELECT * FROM Historial_Temes WHERE Permis=?";	
 		Cursor cur = myDataBase.rawQuery(query, new String[]{permis});
 		String[] arrTemesErrs;
 		Integer[] arrErrsXTema = new Integer[13];
 		if (cur.moveToNext()){	    		
 			    arrTemesErrs = cur.getString(2).split(",");
 			    
 			    for (int i =0; i< arrTemesErrs.length; i++)
 			    	arrErrsXTema[i] = Integer.parseInt(arrTemesErrs[i]);
 			     			   
 		}else{
 			
 			for (int i =0; i< arrErrsXTema.length; i++)
 		    	arrErrsXTema[i] = 0;
 		}	
 		cur.close();
 		
 		return arrErrsXTema;
     }
    
     
     /**
      * Adds registre to FallosXTema the same way; a new row gets 13 zeros for PregsXTema.
      */
     public void setHistTemesErrs(String permis, int[] registre){
     	           
         String query = "SELECT * FROM Historial_Temes WHERE Permis=?";		
         Cursor cur = myDataBase.rawQuery(query, new String[]{permis});
         
         String[] arrTemesErrs;
                                       
         if (cur.moveToNext()){  
         	
            arrTemesErrs = cur.getString(2).split(",");           	  
              	  
         	  for (int i =0; i< arrTemesErrs.length; i++){      	  
         		 
        		 arrTemesErrs[i] = Integer.toString(Integer.parseInt(arrTemesErrs[i]) + registre[i]);
         	  }
         	              	        
         	  ContentValues args = new ContentValues();
         	  
         	  args.put("FallosXTema", atos(arrTemesErrs));
         	  myDataBase.update("Historial_Temes", args, "Permis=?", new String[]{permis});
         
         }
         else{
        	 arrTemesErrs = new String[registre.length];   
        	 
         	  for (int i =0; i< arrTemesErrs.length; i++)      	  
         		 arrTemesErrs[i] = Integer.toString(registre[i]);     
         	        
             myDataBase.execSQL("INSERT INTO Historial_Temes(permis, FallosXTema, PregsXTema) VALUES(?,?,'0,0,0,0,0,0,0,0,0,0,0,0,0')",new String[]{permis, atos(arrTemesErrs)});
         }
         
         cur.close();
     }
   
     
     /**
      * Returns the first matching IdTest, or 0 when none matches.
      */
     public int getId(String permis, int tipus_test, int num_test, int tema){
 	   
 		int ret_id=0;			
 		String query = "SELECT IdTest FROM TESTS WHERE Permis=? AND TipusTest=? AND NumTest=? AND IdTema=?";	
 		Cursor cur = myDataBase.rawQuery(query, new String[]{permis, Integer.toString(tipus_test), Integer.toString(num_test), Integer.toString(tema)});
 		
 			    
 		if (cur.moveToNext()){	    	
 			    ret_id = cur.getInt(0);
 			    cur.close();
 		} else{
 			    cur.close();
 			    
 		}	
 			
 		return ret_id;	

     }
     
     /**
      * Counts history rows, which equals the tests taken at least once as long as
      * setHistorialTests keeps one row per IdTest.
      */
     public int getNumTestsFets(){
 	   
 		int num_fets=0;	
 		
 		String query = "SELECT COUNT(*) AS num_fets FROM Historial_Tests";		
 		Cursor cur = myDataBase.rawQuery(query, new String[]{});
 		
 			    
 		if (cur.moveToNext()){	    					
 			    num_fets = cur.getInt(0);	
 			    cur.close();
 		} else{
 			    cur.close();
 		}	
 			
 		return num_fets;	

     }
     
     /**
      * Same lookup without the theme, returning 0 on no match.
      */
     public int getId(String permis, int tipus_test, int num_test){
 	   
 		int ret_id=0;			
 		String query = "SELECT IdTest FROM TESTS WHERE Permis=? AND TipusTest=? AND NumTest=?";	
 		Cursor cur = myDataBase.rawQuery(query, new String[]{permis, Integer.toString(tipus_test), Integer.toString(num_test)});
 		
 			    
 		if (cur.moveToNext()){	    					
 			    ret_id = cur.getInt(0);
 			    cur.close();
 		} else{
 			    cur.close();
 		}	
 			
 		return ret_id;	

     }
     
     
     /**
      * Fetches the error-history question at zero-based position ofset for a permis and language,
      * or null when ofset is past the last row.
      */
     public Pregunta getSegPreguntaRegistre(int ofset, int id_idioma, String permis){
 	    
 		Pregunta p = null;
 				
 		// LIMIT ofset,1 skips ofset rows and returns one, so a caller steps through the list by
 		// raising ofset from 0.
 		String query = "SELECT pd.IdPregunta, pd.Pregunta, pd.RespA, pd.RespB, pd.RespC, p.Imatge, p.RespCorrecta, p.IdTema, pd.Explicacio, pd.PeuImgExpl1, pd.PeuImgExpl2, pd.PeuImgExpl3, p.ImgExpl1, p.ImgExpl2, p.ImgExpl3 FROM Preguntes_Desc AS pd, Preguntes AS p, Historial_Errors AS he WHERE he.Permis =? AND p.IdPregunta = he.IdPregunta AND pd.IdPregunta = p.IdPregunta AND pd.IdIdioma =? LIMIT "+ofset+",1";	
 		Cursor cur = myDataBase.rawQuery(query, new String[]{permis, Integer.toString(id_idioma)});
 		
 		if (cur.moveToNext()){	    	
 			    p = new Pregunta();				
 					        
 			    p.setId(cur.getInt(0));
 			    // The image (index 5) is passed before the correct answer (index 6), the same
 			    // argument order getTest uses.
 			    p.setPregResps(cur.getString(1), cur.getString(2), cur.getString(3), cur.getString(4), cur.getString(5), cur.getString(6));
 			    p.setTema(cur.getInt(7));	
 			    p.setExplicacio(cur.getString(8), cur.getString(9), cur.getString(10), cur.getString(11), cur.getString(12), cur.getString(13), cur.getString(14));
 				        	        
 		}
 		
 		cur.close();
 		
 		return p;
     }
     
     /**
      * Builds a Test: finds its IdTest, using the theme only for type 2, loads its questions in
      * NumPregunta order in language 1, and when recuperahist is set restores saved answers by
      * position.
      */
     public Test getTest(String permis, int tipus, int num, int tema, boolean recuperahist){
 	    
 	    Test t = new Test(permis, tipus);
 	    
 				
 		int i=0;
 		String query;
 		Cursor cur = null;
 		if (tipus==2){
 	    	query = "SELECT IdTest FROM TESTS WHERE Permis=? AND TipusTest=? AND NumTest=? AND IdTema=?";
 	    	cur = myDataBase.rawQuery(query, new String[]{permis, Integer.toString(tipus), Integer.toString(num), Integer.toString(tema)});
 		}else{
 		    query = "SELECT IdTest FROM TESTS WHERE Permis=? AND TipusTest=? AND NumTest=?";
 		    cur = myDataBase.rawQuery(query, new String[]{permis, Integer.toString(tipus), Integer.toString(num)});
 		}
 		
 		// If no test matches, setId is not called and the later queries use whatever getId returns
 		// at that point.
 		if (cur.moveToNext()){
 		    t.setId(cur.getInt(0));
 		    t.setTipus(tipus);
 		    t.setNum(num);				    					      	        
 		}
 		
 		cur.close();
 		
 		// Read before the question loop; with no saved row the array has getTestNumPregs entries,
 		// all null.
 		String[] respostes_tmp = getTmpRespostes(t.getId());
 		
 		query = "SELECT Preguntes_Desc.Pregunta, Preguntes_Desc.RespA, Preguntes_Desc.RespB, Preguntes_Desc.RespC, Preguntes.RespCorrecta, Preguntes.Imatge, Preguntes.IdPregunta, Preguntes.IdTema, Tests_Detall.NumPregunta FROM Preguntes_Desc,Preguntes, Tests_Detall, Tests WHERE Tests.IdTest=? AND Tests_Detall.IdTest = Tests.IdTest AND Preguntes.IdPregunta = Tests_Detall.IdPregunta AND Preguntes_Desc.IdPregunta = Preguntes.IdPregunta AND Preguntes_Desc.IdIdioma = 1 ORDER BY NumPregunta";
 		cur = myDataBase.rawQuery(query, new String[]{Integer.toString(t.getId())});
 		i=0;
 		while (cur.moveToNext()){
 	    	Pregunta p = new Pregunta();
 	    	p.setPregResps(cur.getString(0), cur.getString(1),cur.getString(2),cur.getString(3), cur.getString(5), cur.getString(4));
 			p.setId(cur.getInt(6));
 			p.setTema(cur.getInt(7));
 			// Answers are matched by position i, so the saved list has to follow NumPregunta
 			// order, as it does when setTmpRespostes writes it with the question number.
 			if (recuperahist && i<respostes_tmp.length && respostes_tmp != null){
 				p.setResposta(respostes_tmp[i]);
 			}
 			t.setPregunta(p);	   
 			
 			i++;
 		}
 		
 		cur.close();
 		
 		return t;
     }
     
     
     /**
      * One map per test of the permis, type and theme, for display in a list. The LEFT JOIN keeps
      * tests never taken, whose NULL TotalFets and ErrsUltimFet are read through getInt.
      */
     public ArrayList<HashMap<String, String>> getLlistaTests(String permis, int tipusTest, int tema){
 	    
 		ArrayList<HashMap<String, String>> llistaTests = new ArrayList<HashMap<String, String>>();	
 		
 		String query = "SELECT NumTest, TotalFets, ErrsUltimFet FROM Tests AS t LEFT JOIN Historial_Tests AS ht ON ht.IdTest=t.IdTest WHERE t.Permis=? AND t.TipusTest=? AND t.IdTema=? ORDER BY NumTest";				
 		Cursor cur = myDataBase.rawQuery(query, new String[]{permis, Integer.toString(tipusTest), Integer.toString(tema)});
 		int NumTest;
 	    int TotalFets;
        int ErrsUltimFet;
       
 	    String strNumTest;
 		
        while (cur.moveToNext()){		    	
 		     NumTest = cur.getInt(0);
 			 TotalFets = cur.getInt(1);
 			 ErrsUltimFet = cur.getInt(2);
 		        	       
 		     // Two-digit padding: 7 gives "Test 07" and 12 gives "Test 12".
 		     if (NumTest < 10)
 		    	 strNumTest = "Test 0"+Integer.toString(NumTest);
 		     else
 		         strNumTest = "Test "+Integer.toString(NumTest);
 		       
 		     HashMap<String, String> temp = new HashMap<String, String>();
 		     temp.put("NumTestStr",strNumTest);
 		     	    	
 		     String strTotalFets = "";
 		    	
 		     // The label is empty for a test never taken, singular for one attempt and shows the
 		     // count for more.
 		     if (TotalFets > 0){
 		   		if (TotalFets > 1)
 		   			strTotalFets = "Hecho "+Integer.toString(TotalFets)+" veces";
 		   		else 
 		   			strTotalFets = "Hecho 1 vez";
 		     }
 		    	
 		     temp.put("TotalFetsStr",strTotalFets);
 		     temp.put("ErrsUltimFetStr",Integer.toString(ErrsUltimFet));
 		    	
 		     // Three states: empty for a test never taken, no when the last errors exceed
 		     // getMaxFallos, si otherwise; with permis B (limit 3), 4 errors give no and 3 give
 		     // si.
 		     if (ErrsUltimFet==0 && TotalFets==0)
 		   	     temp.put("Aprovat", "");
 		   	 else if (ErrsUltimFet > getMaxFallos(permis, tipusTest))
 		   		temp.put("Aprovat", "no");
 				else
 				 temp.put("Aprovat", "si");
 	        	        	
 		     llistaTests.add(temp);
 	        }
 		    cur.close();
 			
 		
 		return llistaTests;
 
 }
 
 	/**
 	 * Same list as the themed overload, covering every theme of the permis and type.
 	 */
 	public ArrayList<HashMap<String, String>> getLlistaTests(String permis, int tipusTest){
 	    
 		ArrayList<HashMap<String, String>> llistaTests = new ArrayList<HashMap<String, String>>();	
 		
 		String query = "SELECT NumTest, TotalFets, ErrsUltimFet FROM Tests AS t LEFT JOIN Historial_Tests AS ht ON ht.IdTest=t.IdTest WHERE t.Permis=? AND t.TipusTest=? ORDER BY NumTest";				
 		Cursor cur = myDataBase.rawQuery(query, new String[]{permis, Integer.toString(tipusTest)});
 		int NumTest;
 	    int TotalFets;
 	    int ErrsUltimFet;
 	    
 	    String strNumTest;
 		
 	    while (cur.moveToNext()){		    	
 		     
 		    NumTest = cur.getInt(0);
 		 	TotalFets = cur.getInt(1);
 			ErrsUltimFet = cur.getInt(2);
 		        	       
 		   	if (NumTest < 10)
 		   		strNumTest = "Test 0"+Integer.toString(NumTest);
 		    else
 		   	    strNumTest = "Test "+Integer.toString(NumTest);
 		        	   
 		    HashMap<String, String> temp = new HashMap<String, String>();
 		    temp.put("NumTestStr",strNumTest);
 		        	    	
 		    String strTotalFets = "";
 		    	
 		    if (TotalFets > 0){
 		    	if (TotalFets > 1)
 		    		strTotalFets = "Hecho "+Integer.toString(TotalFets)+" veces";
 		   		else 
 		   			strTotalFets = "Hecho 1 vez";
 		    }
 		        	    	
 		    temp.put("TotalFetsStr",strTotalFets);
 		    temp.put("ErrsUltimFetStr",Integer.toString(ErrsUltimFet));
 		        	          	        	    
 		    if (ErrsUltimFet==0 && TotalFets==0)
 		        temp.put("Aprovat", "");
 		    else if (ErrsUltimFet > getMaxFallos(permis, tipusTest))
 		        temp.put("Aprovat", "no");
 		    else
 		     temp.put("Aprovat", "si");
 		        	        	
 		    llistaTests.add(temp);
 		        	       	        
 	    }
 		 
 		 	cur.close();
 			
 		
 		return llistaTests;
 
 	}

 	/**
 	 * Errors still allowed for a pass: 3 for B, REP, any unlisted code and ADR types other than 18
 	 * to 20, and 2 for the rest.
 	 */
 	int getMaxFallos(String permis, int tipus_test){
    	 
    	 int i= 3;
    	 if (permis.equals("B")){
    		return i;
    	 }else if (permis.equals("A")){
    		i= 2;
    	 }else if (permis.equals("BTP")){
    		i= 2;
    	 }else if (permis.equals("ADR")){
    		switch (tipus_test){
    		case 18:
    			i=2;
    			break;
    		case 19:
    			i=2;
    			break;
    		case 20:
    			i=2;
    			break;    			
    		}
    	 }else if (permis.equals("AM")){
     		i=2;
    	 }else if (permis.equals("C")){
     		i=2;
    	 }else if (permis.equals("D")){
     		i=2;
    	 }else if (permis.equals("EB")){
     		i=2;
    	 }else if (permis.equals("EC")){
     		i=2;
    	 }else if (permis.equals("REP")){
    		return i;
    	 } 	
    	 return i;
     }
     
 	
 	/**
 	 * Closes the handle from openDataBase as well as any connection the helper itself opened; it
 	 * is synchronized like the parent method.
 	 */
 	@Override
    public synchronized void close() {
 
    	    if(myDataBase != null)
    		    myDataBase.close();
 
    	    super.close();
 
	}
 
    /**
     * Left empty: the first getReadableDatabase call in createDataBase may run this on a blank
     * file, which copyDataBase then overwrites.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }
 
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	//No s'utilitza
    }
	
 
}
