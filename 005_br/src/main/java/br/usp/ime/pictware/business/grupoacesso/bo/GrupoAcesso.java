package br.usp.ime.pictware.business.grupoacesso.bo;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;

/**
 * Grupo de acesso de um assinante: um nome e a lista de membros (e-mails).
 * Dois grupos sao iguais quando tem o mesmo id, para que List.remove funcione
 * com instancias carregadas por EntityManagers diferentes.
 */
@Entity
public class GrupoAcesso {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String nome;

	@OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
	@JoinColumn(name = "idGrupo")
	private List<MembroGrupo> listaMembros = new ArrayList<MembroGrupo>();

	public Long getId() {
		return id;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public List<MembroGrupo> getListaMembros() {
		return listaMembros;
	}

	public void addMembro(MembroGrupo membro) {
		listaMembros.add(membro);
	}

	public void removeMembro(MembroGrupo membro) {
		listaMembros.remove(membro);
	}

	@Override
	public boolean equals(Object obj) {
		return this == obj || (obj instanceof GrupoAcesso && getId() != null && getId().equals(((GrupoAcesso) obj).getId()));
	}

	@Override
	public int hashCode() {
		return getId() == null ? 0 : getId().hashCode();
	}
}
