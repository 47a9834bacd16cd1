/*
 * Holds one test question: its text, three options, the correct letter, an image, a topic and an
 * explanation, plus the letter the user chose. setResposta accepts only A, B, C or empty, and the
 * correctness check compares that choice with the stored correct answer.
 */
package com.LorlaVio;

public class Pregunta {
	private int idPreg;
	private String pregunta = "";
	private String respA = "";
	private String respB = "";
	private String respC = "";
	private String respCorr = ""; 
	private String resposta = "";
	private String imatge = "";
	/**
	 * -1 means no topic has been assigned.
	 */
	private int tema = -1;
	private String explicacio = "";

	public void setId(int id){
		this.idPreg = id;
	}
	
	public int getId(){
		return this.idPreg;
	}
	
	public void setTema(int ptema){
		this.tema = ptema;
	}
	
	public int getTema(){
		return this.tema;
	}
	
	public String getExplicacio(){
		return explicacio;
	}
	
	public void setExplicacio(String expli, String peu1, String peu2, String peu3, String ExplImg1, String ExplImg2, String ExplImg3){
		// Only the first argument is kept, with null stored as an empty string.
		this.explicacio = expli==null?"":expli;
	}
	
	public void setPregResps(String preg, String respa, String respb, String respc, String img, String rspcor) {
		// Values are stored as given, with no null replacement.
		this.pregunta = preg;
		this.respA = respa;
		this.respB = respb;
		this.respC = respc;
		this.respCorr = rspcor;
		this.imatge = img;
	}
	
	public String getPregunta(){
		return this.pregunta;
	}
	public String getRespA(){
		return this.respA;
	}
	public String getRespB(){
		return this.respB;
	}
	public String getRespC(){
		return this.respC;
	}
	
	public String getImatge(){
		return this.imatge;
	}
	
	public String getRespCorr(){
		return this.respCorr;
	}

	public String getResposta(){
		return this.resposta;
	}

	public boolean setResposta(String resp){
		boolean valid = false;
		// Null or any other text is rejected, leaving the old answer and returning false. An empty
		// string clears the answer.
		if(resp!=null)if(resp.equals("A")||resp.equals("B")||resp.equals("C")||resp.equals("")){
			this.resposta = resp;
			valid = true;
		}
		return valid;
	}
	
	/**
	 * Si esta ben contestada o no
	 * */
	public boolean respostaCorrecta(){
		// This is an exact string comparison. For example, resposta "B" with respCorr "B" gives
		// true, while an unanswered "" matches only an empty respCorr.
		return this.resposta.equals(this.respCorr);
	}
	/**
	 * Esta el valor de la respuesta o "" de forma general
	 * */
	public boolean isSetResposta(){
		return !this.resposta.equals("");
	}
}
