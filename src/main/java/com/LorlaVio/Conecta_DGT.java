/*
 * Queries the exam-result web service for one candidate and flattens the JSON answer into two
 * parallel lists of labels and values. consultaNota builds a GET URL from the URL-encoded fields
 * and returns a code that says whether the lists were filled. getElements and getValors are meant
 * to be read after it returns 0. Index i of both lists belongs together, because every entry is
 * added as a pair.
 */
package com.LorlaVio;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Consulta la nota d'un examen al servei de la DGT (Constants.urlDgt()). Les etiquetes i els valors
 * queden en l'ordre que llegeix Nota_Activity: nom, NIF, permís, data de l'examen, i per cada prova
 * tipus, qualificació i errors.
 */
public class Conecta_DGT {

	private String nif;
	private String dataExamen;
	private String dataNaixement;
	private int numPermis;

	/**
	 * Filled only through afegeix, which keeps both lists the same length.
	 */
	private List<String> lElements = new ArrayList<String>();
	private List<String> lValors = new ArrayList<String>();

	public Conecta_DGT(String nif, String dataExamen, String dataNaixement, int numPermis){
		this.nif = nif;
		this.dataExamen = dataExamen;
		this.dataNaixement = dataNaixement;
		this.numPermis = numPermis;
	}

	// 0: hi ha resultat, 1: no hi ha registre, 2: error en la consulta
	public int consultaNota(){
		try {
			String url = Constants.urlDgt();
			url += "?nif=" + URLEncoder.encode(nif, "UTF-8");
			url += "&dataExamen=" + URLEncoder.encode(dataExamen, "UTF-8");
			url += "&dataNaixement=" + URLEncoder.encode(dataNaixement, "UTF-8");
			// The licence code goes in as a number, so it needs no encoding.
			url += "&permis=" + numPermis;

			HttpParams httpParameters = new BasicHttpParams();
			// Ten seconds to connect and thirty without data before giving up; a timeout ends in
			// the catch and returns 2.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
			HttpConnectionParams.setSoTimeout(httpParameters, 30000);
			HttpClient client = new DefaultHttpClient(httpParameters);
			HttpResponse response = client.execute(new HttpGet(url));
			if (response.getStatusLine().getStatusCode() != 200)
				return 2;

			JSONObject resposta = new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
			if (!resposta.getBoolean("trobat"))
				return 1;

			afegeix("Nombre", resposta.getString("nom"));
			afegeix("NIF", resposta.getString("nif"));
			afegeix("Permiso", resposta.getString("permis"));
			afegeix("Fecha de examen", resposta.getString("dataExamen"));
			JSONArray proves = resposta.getJSONArray("proves");
			// Each test adds three pairs, so an answer with two tests yields 4 + 6 = 10 entries.
			for (int i=0; i<proves.length(); i++){
				JSONObject prova = proves.getJSONObject(i);
				afegeix("Tipo de prueba", prova.getString("tipus"));
				afegeix("Calificación", prova.getString("qualificacio"));
				afegeix("Errores", prova.getString("errors"));
			}
			return 0;
		} catch (Exception e) {
			// Any failure, including a missing JSON key, returns 2; entries already added stay in
			// the lists.
			e.printStackTrace();
			return 2;
		}
	}

	private void afegeix(String element, String valor){
		lElements.add(element);
		lValors.add(valor);
	}

	public List<String> getElements(){
		return lElements;
	}

	public List<String> getValors(){
		return lValors;
	}
}
