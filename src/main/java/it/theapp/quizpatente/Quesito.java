/*
 * Holds one true/false item: a base statement, the option statement whose value QuizActivity
 * scores against, and the user's answer, which starts empty and becomes VERO or FALSO.
 */
package it.theapp.quizpatente;

import java.io.Serializable;

public class Quesito implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private final Domanda base;
	private final Domanda opzione;
	private String risposta;
	private final String vero = "VERO";
	private final String falso = "FALSO";
	
	
	public Quesito(Domanda base, Domanda opzione){
		this.base = base;
		this.opzione = opzione;
		risposta = "";
	}

	
	
	public Domanda getBase() {
		return base;
	}



	public Domanda getOpzione() {
		return opzione;
	}



	public void setVero() {
		risposta = vero;
	}
	
	public void setFalso() {
		risposta = falso;
	}

	public String getRisposta() {
		return risposta;
	}
	
	
	

}
