/*
 * Map point whose coordinates are stored as strings and parsed only when they are read.
 */
package it.theapp.quizpatente.model;

public class POI {
	
	private String _titolo;
	private String _sottotitolo;
	private String _latitudine;
	private String _longitudine;

	/**
	 * POI()
	 * 
	 * Costruttore
	 */
	public POI(String titolo, 
				String sottotitolo, 
				String latitudine, 
				String longitudine) {
		
		_titolo 		= titolo;
		_sottotitolo 	= sottotitolo;
		_latitudine 	= latitudine;
		_longitudine 	= longitudine;
	}
	
	/**
	 * Parsed with float precision, then widened to double; null or non-numeric text throws.
	 */
	public double getLatitudine() {
		return Float.valueOf(_latitudine);
	}
	
	public double getLongitudine() {
		return Float.valueOf(_longitudine);
	}
	
	public String getTitolo() {
		return _titolo;
	}
	
	public String getSottotitolo() {
		return _sottotitolo;
	}

}
