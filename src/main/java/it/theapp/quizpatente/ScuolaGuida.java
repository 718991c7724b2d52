/*
 * Plain data holder for one driving school, filled field by field by HandleXml's parser. Every
 * field stays null until its setter is called.
 */
package it.theapp.quizpatente;

/**
 * One driving school of the school list, as the XML lists it. toString gives the name, which is
 * what a plain list shows.
 */
public class ScuolaGuida {

	private String idname;
	private String nome;
	private String comune;
	private String provincia;
	private String cap;
	private String tel;

	public String getIdname() {
		return idname;
	}

	public void setIdname(String idname) {
		this.idname = idname;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getComune() {
		return comune;
	}

	public void setComune(String comune) {
		this.comune = comune;
	}

	public String getProvincia() {
		return provincia;
	}

	public void setProvincia(String provincia) {
		this.provincia = provincia;
	}

	public String getCap() {
		return cap;
	}

	public void setCap(String cap) {
		this.cap = cap;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	@Override
	public String toString() {
		return nome;
	}
}
