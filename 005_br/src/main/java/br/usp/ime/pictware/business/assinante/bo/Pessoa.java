/*
 * Root JPA entity for people. With JOINED inheritance, each subclass keeps its own fields in its
 * own table, joined to this one on the shared id, which the database identity column generates.
 */
package br.usp.ime.pictware.business.assinante.bo;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;

/**
 * Pessoa: raiz da heranca (JOINED) de Assinante; guarda id, nome e apelido.
 */
@Entity
@Inheritance(strategy = InheritanceType.JOINED)
public class Pessoa {

	/**
	 * There is no setter. The provider fills the id on insert.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String nome;

	private String apelido;

	public Long getId() {
		return id;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getApelido() {
		return apelido;
	}

	public void setApelido(String apelido) {
		this.apelido = apelido;
	}
}
