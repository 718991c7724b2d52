/*
 * Holds one row of the DOMANDE table as an immutable value: getQuiz_Questions builds one for a
 * drawn option row and one for its base row, then pairs them in a Quesito.
 */
package it.theapp.quizpatente;

import java.io.Serializable;

public class Domanda implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private final int id;
	private final int cod;
	private final int prog;
	private final String asserzione;
	private final String valore;
	private final String img;
	
	public Domanda(int id, int cod, int prog, String asserzione,
			String valore, String img) {
		
		this.id         = id;
		this.cod        = cod;
		this.prog       = prog;
		this.asserzione = asserzione;
		this.valore     = valore;
		this.img        = img;
	}
	
	public int getId(){
		return this.id;
	}

	public int getCod(){
		return this.cod;
	}

	/**
	 * In getQuiz_Questions, zero marks the base row and any other value marks an option.
	 */
	public int getProg(){
		return this.prog;
	}

	public String getAsserzione(){
		return this.asserzione;
	}
	
	public String getValore(){
		return this.valore;
	}
	public String getImg(){
		return this.img;
	}
}
