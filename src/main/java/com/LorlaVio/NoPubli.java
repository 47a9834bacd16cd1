package com.LorlaVio;

/**
 * Clase con el SKU del producto que elimina la publicidad.
 */
public class NoPubli {
	// Identificador del producto.
	public static final String SKU="tt_elimina_publi";
}
