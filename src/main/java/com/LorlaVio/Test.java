package com.LorlaVio;

/*
	Conté un conjunt de preguntes per formar un test.
 */
public class Test {

	private Pregunta preguntes[]	=	null;//Array de preguntes
	private short	index		=	-1;//index de preguntes
	private	int idTest		=	-1;//ID del test
	private int tipusTest		=	-1;//Tipus de test
	private int numTest			=	-1;//Número de test
	private String permis;//El tipus de permis
	private int max_errors;
	
	
	/**
	 * Matches the B branch of the other constructor. The test type, number and id stay -1 until
	 * they are set.
	 */
	public Test(){
		permis = "B";//Per defecte s'estableix el tipus B, el mes complert i "general".
		preguntes	=	new Pregunta[30];
		max_errors =	3;
	}
	
	public Test(String op_permis, int tipus_test){
		this.permis	=	op_permis;//Opcio permis
		this.tipusTest	=	tipus_test;//Tipus de test
		
		// Only B, REP and ADR type 17 get 30 questions and 3 allowed errors; every other
		// recognised licence gets 20 and 2. An unrecognised licence is turned into B.
		if (permis.equals("B"))
		{
			preguntes	=	new Pregunta[30];
			max_errors = 3;
		} else if (permis.equals("A")) {
			preguntes	=	new Pregunta[20];
			max_errors = 2;
		} else if (permis.equals("BTP")) {
			preguntes	=	new Pregunta[20];
			max_errors = 2;
		} else if (permis.equals("ADR")) {
			// ADR needs tipus_test from 17 to 20. Any other value leaves preguntes null and
			// max_errors 0.
			switch (tipus_test){
			case 17:
				preguntes	=	new Pregunta[30];
				max_errors = 3;
				break;
			case 18: case 19: case 20:
				preguntes	=	new Pregunta[20];
				max_errors = 2;
				break;
			}
		} else if (permis.equals("AM")) {
			preguntes	=	new Pregunta[20];
			max_errors = 2;
		} else if (permis.equals("C")) {
			preguntes	=	new Pregunta[20];
			max_errors = 2;
		} else if (permis.equals("D")) {
			preguntes	=	new Pregunta[20];
			max_errors = 2;
		} else if (permis.equals("EB")) {
			preguntes	=	new Pregunta[20];
			max_errors = 2;
		} else if (permis.equals("EC")) {
			preguntes	=	new Pregunta[20];
			max_errors = 2;
		} else if (permis.equals("REP")) {
			preguntes	=	new Pregunta[30];
			max_errors = 3;
		}else{
			permis = "B";//Per defecte s'estableix el tipus B, el mes complert i "general".
			preguntes	=	new Pregunta[30];
			max_errors = 3;
		} 
	}
	public String getPermis(){
		return permis;
	}
	
	public void loadTest(int num, short tipus){
	}
	
	public void setTipus(int tipus){
		tipusTest = tipus;
	}
		
	public void setNum(int num){
		numTest	=	num;
	}
	
	public void setId(int id){
		idTest = id;
	}
	
	public int getId(){
		return	idTest;
	}

	public int getTipusTestNum()
	{
		return tipusTest;
	}
	
	public int getNumTest(){
		return	numTest;
	}
	
	public boolean setPregunta(Pregunta p)
	{
		boolean ok	=	false;
		//Afegeix una pregunta al test
		if (index < 0)
			index	=	0;
		if (index < preguntes.length)
		{
			//Ok no hay problemas, todavía caben preguntas, agregamos la pregunta.
			preguntes[index++]	=	p;
			ok	=	true;
		}
		
		return	ok;
	}
	
	/**
	 * This is the array capacity, not the number of questions added so far.
	 */
	public int getNumPregs(){
		return preguntes.length;
	}
	
	public boolean setPregunta(Pregunta p, int i){
		boolean ok	=	false;
		
		if (i >= 0 && i < preguntes.length)
		{
			//Se añade en la posicion indicada.
			index = (short) i;
			preguntes[index]	=	p;
			ok	=	true;
		}
		
		return	ok;
	}
	
	//Obté la pregunta de la posició i-essima
	public	Pregunta getPregunta(int i){
		Pregunta	pregunta;
		
		// Positions here start at 1, so getPregunta(1) returns preguntes[0]. It also moves the
		// index, so getPregunta(3) followed by setPregunta(p) fills preguntes[3], the fourth
		// question.
		if(i > 0 && i <= preguntes.length){
			index	=	(short) i;
		pregunta	=	preguntes[i-1];
		}else if (i <= 0) {
			index = 0;
			pregunta = preguntes[0];
		} else if (i > preguntes.length)
		{
			index = (short) (preguntes.length - 1);
			pregunta = preguntes[preguntes.length-1];
		} else pregunta	=	null;
		
		return	pregunta;
	}

	//Estableix una array de respostes al test
	public void setRespostes(String []resps)
	{
		//Estableix la resposta seleccionada pel alumne
		for (int j=0; j<resps.length; j++)
		{
			if (!resps[j].equals(" "))
				preguntes[j].setResposta(resps[j]);
		}
	
	}
	
	public boolean setResposta( String resp, int i){
		//Estableix la resposta seleccionada pel alumne (posició començant per 1)
		boolean ok	=	false;
		
		if (i > 0 && i <= preguntes.length)
		{
			//Asignamos la resposta a l'alumne
			ok	=	preguntes[i-1].setResposta(resp);
		}
		return ok;
	}
	
	public String getResposta (int i){
		
		//Obté la resposta seleccionada pel alumne
		String r	=	"";
		
		if (i < 0)
		{
			r	=	"";
		} else if (i >= preguntes.length)
		{
			r	=	"";
		} else{
			// Unlike getPregunta and setResposta, this position starts at 0. Any i outside the
			// array returns "".
			r	=	preguntes[i].getResposta();
			}
		
		return	r;
	}
	
	public int length(){
		return preguntes.length;
	}
	
	//Obté un string de les preguntes que han de respondre l'alumne
	public String faltaRespondre(){
		String 	falta	=	"";
		int		i		=	0;
		
		for(Pregunta p : preguntes){
			if(p.getResposta().equals("")){
				// Each unanswered position is appended as ", n" counting from 1, and only the
				// leading comma is removed afterwards. Unanswered questions 2 and 5 give " 2, 5",
				// with a leading space.
				falta	=	falta	+	", "	+	Integer.toString(i+1);
			}
			i++;
		}
		//Treiem la coma que sobra al principi
		if(falta.length() > 0)
			falta	=	falta.substring(1);
		
		return	falta;
	}
	
	//Si es aprovat, retorna certs
	public boolean aprovat(){
		//Recorre les preguntes proposades per calcular si el test és aprovat o no
		boolean ok	= false;
		int 	errors	=	0;
		
		for(Pregunta p : preguntes){
			if(!p.getResposta().equals(p.getRespCorr()))
				//Tenim un error
				errors++;
		}
		
		// Reaching max_errors still passes: for B, 3 errors pass and 4 fail.
		if(errors <= max_errors)
			ok	=	true;
		
		return ok;
	}

	//Obté l'historial de les preguntes del test
	public int[] getHistTemesPregs(){
		//Recorre les preguntes proposades per comptar-les per tema (només permis B)

		int []ret	=	null;
		
		if (this.permis.equals("B"))
		{
			// Only licence B gets a histogram; every other licence returns null.
			ret	=	new int[13];
			
			for (int j=0; j <ret.length; j++)
			{//Inicialitzem totes les posicions de l'array a 0
				ret[j]	=	0;
			}
			for(Pregunta p : preguntes){
				//Incrementem la quantitat de preguntes de la posició del tema	
				int tema = p.getTema();
				// Themes are numbered 1 to 13, so theme 1 is counted in ret[0].
				ret[tema-1]++;
			}
		}
		return ret;
	}

	public int[] getHistTemesErrs(){
		//Recorre les preguntes proposades per comptar els errors per tema

		int	[] ret;
		
		if (this.permis.equals("B"))
		{
			ret = new int [13];
		} else if (this.permis.equals("A"))
		{
			ret = new int [13];
		} else {
			ret = new int [13];
		}
		
		
		for (int j=0; j <ret.length; j++)
		{//Inicialitzem totes les posicions de l'array a 0
			ret[j]	=	0;
		}
			
		for(Pregunta p : preguntes){
			if(!p.getResposta().equals(p.getRespCorr()))
				//Incrementem la quantitat d'errors de la posició del tema	
				ret[p.getTema()-1]++;
		}
		
		return	ret;
	}
	
	//Obté l'array de preguntes errades
	public String []getPregsErrs(){
		String 	strRet	=	"";
		
		//Recorre les preguntes proposades per recopilar els errors
		
		for(Pregunta p : preguntes){
			if(!p.getResposta().equals(p.getRespCorr()))
				strRet	=	strRet+","+Integer.toString(p.getId());
		}
		
		if(strRet.startsWith(",")){
			strRet	=	strRet.substring(1);
		}
		
		// When there are no errors, "".split(",") returns a one-element array holding "", not an
		// empty array.
		return strRet.split(",");
	}
	//Obté el número d'errors del test
	public int getErrors(){
		int		errors	=	0;
		//Recorre les preguntes proposades per calcular el número d'errors
		for(Pregunta p : preguntes){
			if(!p.getResposta().equals(p.getRespCorr()))
				//Incrementem el número d'errors
				errors++;
		}
		
		return errors;
	}
	
}
