/*
 * Syncs a local database with a web service and checks the server for a newer app version. Both
 * network calls build a token by hashing secretPasswd followed by the last-sync timestamp read
 * from DataBaseHelper, so the database must open and close around that read. parcialSync fetches
 * each table in turn as JSON and upserts its rows inside one transaction per table. downloadImages
 * fetches any image not already stored. Progress goes to the caller's Handler as string messages,
 * where "9:n" adds n percentage points.
 */
package com.LorlaVio;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateAppManager{
	
	/**
	 * Prefixed to the compacted last-sync string and SHA1-hashed into the token parameter of both
	 * web-service URLs.
	 */
	private String secretPasswd = "YOUR_SECRET_PASSWORD";
	
	private DataBaseHelper BaseDades;
	private Context ctx;
	/**
	 * Tables are requested by index from 0 up to this count, and the 100-point progress bar is
	 * split evenly across them.
	 */
	private int numTables;
	private String device;
	
	/**
	 * confirm and alertCancel are filled from the checkPlay response; they keep their earlier
	 * values if that response cannot be parsed.
	 */
	public String confirm="";
	public String alertCancel="";
	/**
	 * Overwritten for each table in parcialSync, so it ends up holding the message from the last
	 * table that was processed.
	 */
	public String alertMsg="";
	
	
	public UpdateAppManager(Context c){
		
		numTables = 6;
		device = "3";
		
		ctx = c;
		BaseDades = new DataBaseHelper(ctx);
		
	}
	
	//Carregar de la web amb localsync
	public void parcialSync(Handler mMainHandler) {
    	int idObject;
    	int part_barra_taula;
    	Message msg;
    	
    	msg = mMainHandler.obtainMessage();
    	msg.obj = "8";
    	mMainHandler.sendMessage(msg);
    	
    	// Integer division: 100/6 gives 16, so the table shares add up to 96 and never quite reach
    	// 100.
    	part_barra_taula = 100/numTables;
    	
    	BaseDades.openDataBase();
    	String str_last_sync=BaseDades.getLastSync();
    	BaseDades.close();
    	
    	str_last_sync = date2string(str_last_sync);
    	String passwd=(secretPasswd+str_last_sync);
		String token="";
		try {
			token = AeSimpleSHA1.SHA1(passwd);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
    	
		try{
	    	for(idObject=0; idObject < numTables; idObject++){
	    		
		    	String url= Constants.urlWebService();
	    		url += "/syncParcial.asp?lastSync=";
	    		url += str_last_sync;
	    		url += "&idObject=";
	    		url += idObject;
	    		url += "&token=";
	    		url += token;
	    		url += "&lang=es";
	    		
		    	// An HTTP error or network failure returns an empty string, which makes the JSON
		    	// parse throw and aborts the whole sync.
		    	String play_wservice = readWebService(url, 10000, 300000);

		    	
			    JSONObject jsonObject = new JSONObject(play_wservice);
			    String table_str = jsonObject.getString("table");
			    JSONObject jsonObject_table = new JSONObject(table_str);
			    String tableName = jsonObject_table.getString("name");
	    		alertMsg = jsonObject_table.getString("alertMsg");
			    
			    JSONArray JArray_primaryKey = jsonObject_table.getJSONArray("primaryKey");
			    JSONArray JArray_fields = jsonObject_table.getJSONArray("fields");
			    JSONArray JArray_rows = jsonObject_table.getJSONArray("rows");
			    
		        String str_query;
		        float part_barra_fila = 0;

		    	int files = JArray_rows.length();
		        if (files == 0){
		        	msg = mMainHandler.obtainMessage();
		        	msg.obj = "9:"+Integer.toString(part_barra_taula);	// sumam tot el resultat de la taula
		        	mMainHandler.sendMessage(msg);
		        }else{
		        	// With 16 points and 32 rows, each row adds 0.5, so a "9:1" message goes out
		        	// on every second row.
		        	part_barra_fila = (float)part_barra_taula/JArray_rows.length();
		        }
	            float progressTotal=0;

	        	msg = mMainHandler.obtainMessage();
	        	msg.obj = "21";
	        	mMainHandler.sendMessage(msg);

	        	BaseDades.openDataBase();
	        	BaseDades.beginTransaction();
	        	// A row that fails rolls the table back and still closes the database.
	        	try {
				    for (int row_idx=0; row_idx<JArray_rows.length(); row_idx++) {

			        	progressTotal += part_barra_fila;
			        	if (progressTotal>= 1){
				        	msg = mMainHandler.obtainMessage();
				        	msg.obj = "9:"+Integer.toString((int)progressTotal);
				        	mMainHandler.sendMessage(msg);
				        	// Only whole points are sent and the fraction carries over. For
				        	// example, 5.333 sends 5 and keeps 0.333; whatever fraction is left
				        	// after the last row is dropped.
				        	progressTotal = progressTotal - (int)progressTotal;
			        	}

				    	str_query = "SELECT * FROM "+quoteIdentifier(tableName)+" WHERE 1";
					    String str_where = "";
					    String valors_where = "";
					    for (int pk_idx=0; pk_idx<JArray_primaryKey.length(); pk_idx++) {
					    	String str_pk_name = JArray_primaryKey.getString(pk_idx);
				        
					        // Each key becomes a placeholder, and its value is appended
					        // space-separated. This works because the key values are read as
					        // integers and contain no spaces.
					        str_where += " AND "+quoteIdentifier(str_pk_name)+" =?";
					        String str_id = JArray_rows.getJSONObject(row_idx).getInt(str_pk_name)+"";
					        valors_where += " "+str_id;	
					    }
					    valors_where = valors_where.trim();
					    // For keys id=7 and lang=2, the query ends in "WHERE 1 AND \"id\" =? AND
					    // \"lang\" =?" with the values "7 2".
					    boolean existeix_reg = BaseDades.miraSiTenimFila(str_query+str_where,valors_where);
				    
					    if (existeix_reg) {
				    	
					        ContentValues args = new ContentValues();
		
							for (int idx=0; idx<JArray_fields.length(); idx++) {
								String str_field_name=JArray_fields.getString(idx);
								// Response fields with no matching local column are skipped, so
								// extra server fields do not break the update.
								if (BaseDades.existsColumnOrTable(tableName,str_field_name)){
								
									String str_column= JArray_rows.getJSONObject(row_idx).getString(str_field_name);
									args.put(str_field_name, str_column);
								}
							}
						
							// substring(5) removes the leading " AND " so the where clause starts
							// at the first key. split(" ") rebuilds the list, for example
							// ["7","2"].
							BaseDades.updata(tableName, args, str_where.substring(5), valors_where.split(" "));
					    } else {
					    	// New rows are inserted only when the table itself exists locally. An
					    	// empty column name asks about the table rather than a column.
					    	if(BaseDades.existsColumnOrTable(tableName,""))
					    	{
						    	ContentValues ce = new ContentValues();
					    	
								for (int idx=0; idx<JArray_fields.length(); idx++) {
									String str_field_name=JArray_fields.getString(idx);
									if (BaseDades.existsColumnOrTable(tableName,str_field_name)){
										String str_column= JArray_rows.getJSONObject(row_idx).getString(str_field_name);
										ce.put(str_field_name, str_column);
									}
								}
								BaseDades.inserta(tableName, ce);
					    	}
					    }
		        	
			        	if(Intro.killingnow)
			        		break;

				    }
		        	BaseDades.setTransactionSuccessful();
	        	} finally {
		        	BaseDades.endTransaction();
				    BaseDades.close();
	        	}
			    msg = mMainHandler.obtainMessage();
	        	msg.obj = "22";
	        	mMainHandler.sendMessage(msg);
	    	}
		}catch( Exception e ) {
			e.printStackTrace();
			// The caller must not store the sync as done when a table was left out.
			throw new RuntimeException(e);
		}
    }


	public void downloadImages(Handler mMainHandler){

    	BaseDades.openDataBase();
    	ArrayList<String> imatges = BaseDades.getTotesImatges();
    	BaseDades.close();
    	
    	ImageManager im = new ImageManager(this.ctx); 
    	
	    // Each image gets an equal share of 100 points, and the same carry-over of whole points is
	    // used as in parcialSync.
	    float bar_per_imatge = 100/(float)imatges.size();
	    float progressTotal = 0;
	    Message msg;
	    
    	msg = mMainHandler.obtainMessage();
    	msg.obj = "12";
    	mMainHandler.sendMessage(msg);

	    for (String imatge : imatges) {
	        progressTotal += bar_per_imatge;
	    	if (progressTotal>=1){
		    	msg = mMainHandler.obtainMessage();
		    	msg.obj = "9:"+(int)progressTotal;
		    	mMainHandler.sendMessage(msg);
		    	progressTotal = progressTotal - (int)progressTotal;
		    }
	    	
    		// Only images missing from local storage are downloaded, so running this again fetches
    		// just the gaps.
    		if (!im.imagePetitaExists(imatge,this.ctx)){
    			im.DownloadPetitaFromUrl(imatge, imatge);
	    	}
	    }
	}


	public boolean hihaNovaVersioAlPlay(){
    	BaseDades.openDataBase();
    	String str_last_sync=BaseDades.getLastSync();
    	BaseDades.close();
    	
    	str_last_sync = date2string(str_last_sync);
    	String passwd=(secretPasswd+str_last_sync);
		String token="";
		String udid="";

		//Token
		try {
			token = AeSimpleSHA1.SHA1(passwd);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		//UDID
	    PackageManager manager = ctx.getPackageManager();
	    PackageInfo info = null;
		try {
			info = manager.getPackageInfo(ctx.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// The package name and version name, prefixed with the Wi-Fi MAC address, are hashed into
		// the udid, so the value changes whenever the app version changes.
		String fullPackageAndVersion = info.packageName+info.versionName;
		WifiManager wifiMan = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);

		WifiInfo wifiInf = wifiMan.getConnectionInfo();
		String macAddr = wifiInf.getMacAddress();

		fullPackageAndVersion = macAddr+fullPackageAndVersion;
		
		try {
			udid = AeSimpleSHA1.SHA1(fullPackageAndVersion);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		
		
    	String url= Constants.urlWebService();
		url += "/checkPlay.asp?lastSync=";
		url += str_last_sync;
		url += "&token=";
		url += token;
		url += "&udid=";
		url += udid;
		url += "&dbVersion=";
		url += DataBaseHelper.getMyVersion();
		url += "&device=";
		url += device;
		
    	// Uses shorter timeouts than the table sync, with 3 s to connect and 10 s to read.
    	String play_wservice = readWebService(url,3000, 10000);
		

		
		try {
			JSONObject jsonObject = new JSONObject(play_wservice);
			confirm = jsonObject.getString("confirm");
			alertCancel = jsonObject.getString("alertCancel");
		} catch (Exception e){
			e.printStackTrace();
		}
		
		// True when the server sent a non-empty confirm or alertCancel. An empty or unparseable
		// response leaves both as they were and usually yields false.
		return (!confirm.equals("") || !alertCancel.equals(""));
		
	}

    
	private static String quoteIdentifier(String name){
		// Wraps the name in double quotes and doubles any inner quotes, so a server-supplied table
		// or key name stays a single SQL identifier.
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	/**
	 * Removes spaces, dashes and colons, so "2011-10-27 00:00:00" becomes "20111027000000". When
	 * there was no previous sync it falls back to a fixed default timestamp.
	 */
	public String date2string(String dat){
		String datr=dat;
		if(!datr.equals("")){
			datr = datr.replace(" ","");
			datr = datr.replace("-","");
			datr = datr.replace(":","");
		}else{
			//sense sincronitzacio previa: data per defecte
			datr="20111027000000";
		}
		return datr;
	}
	
	
	
	/**
	 * Returns the body only for status 200. Lines are joined with their line breaks removed, and
	 * any other status or I/O error yields an empty string.
	 */
	private String readWebService(String URL, int conn_timeout, int so_timeout) {
	    StringBuilder builder = new StringBuilder();
	    HttpGet httpGet = new HttpGet(URL);
	    HttpParams httpParameters = new BasicHttpParams();
	    HttpConnectionParams.setConnectionTimeout(httpParameters, conn_timeout);
	    HttpConnectionParams.setSoTimeout(httpParameters, so_timeout);
	    HttpClient client = new DefaultHttpClient(httpParameters);
	    try {
	      HttpResponse response = client.execute(httpGet);
	      StatusLine statusLine = response.getStatusLine();
	      int statusCode = statusLine.getStatusCode();
	      if (statusCode == 200) {
	        HttpEntity entity = response.getEntity();
	        InputStream content = entity.getContent();
	        BufferedReader reader = new BufferedReader(new InputStreamReader(content));
	        String line;
	        while ((line = reader.readLine()) != null) {
	          builder.append(line);
	        }
	      }
	    } catch (ClientProtocolException e) {
	      e.printStackTrace();
	    } catch (IOException e) {
	      e.printStackTrace();
	    }
	    		
	    return builder.toString();
	  }

	
	
	
}
