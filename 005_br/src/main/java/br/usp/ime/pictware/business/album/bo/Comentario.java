/*
 * Maps a photo comment to a JPA entity whose only data is its text. The id stays null until the
 * provider takes it from the database identity column on insert.
 */
package br.usp.ime.pictware.business.album.bo;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * Comentario feito sobre uma foto.
 */
@Entity
public class Comentario {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String texto;

	public Long getId() {
		return id;
	}

	public String getTexto() {
		return texto;
	}

	public void setTexto(String texto) {
		this.texto = texto;
	}
}
