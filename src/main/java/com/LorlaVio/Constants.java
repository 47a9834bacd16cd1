package com.LorlaVio;

public class Constants {

	// Permisos de la consulta de notes; el primer és l'avís per triar-ne un
	public static String[] permisos = {"Selecciona permiso", "AM", "A1", "A2", "A", "B", "B+E",
		"C1", "C1+E", "C", "C+E", "D1", "D1+E", "D", "D+E"};
	// Codi de cada permís de la llista anterior (0: cap)
	public static int[] permisos_id = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14};

	// Adreça del servei web, llegida a cada petició
	public static String urlWebService() {
		return System.getProperty("lorlavio.ws.url", "http://www.sampleservice.example/webservices");
	}

	// Adreça de la consulta de notes de la DGT
	public static String urlDgt() {
		return System.getProperty("lorlavio.dgt.url", "http://www.sampleservice.example/dgt/consultaNota");
	}
}
