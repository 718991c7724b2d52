/*
 * Wraps the array of quesiti in a Serializable object, so a whole quiz can be indexed by position
 * and passed in an intent extra.
 */
package it.theapp.quizpatente;

import java.io.Serializable;

public class Quiz implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public final Quesito[] quesiti;
	
	

	public Quiz(Quesito[] quesiti) {
		super();
		this.quesiti = quesiti;
	}

	public Quesito getQuesito(int i) {
		return quesiti[i];
	}
	
	public int getCount() {
		return quesiti.length;
	}

	public Quesito[] getQuesiti() {
		return quesiti;
	}
	
	
	

}
