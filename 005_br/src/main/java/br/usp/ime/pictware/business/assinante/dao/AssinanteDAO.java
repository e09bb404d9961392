/*
 * Declares the persistence operations for subscribers. These are lookup by a filter object,
 * listing all, a merge-style update that returns the resulting instance, insert, delete, and a
 * check of whether a login is already taken.
 */
package br.usp.ime.pictware.business.assinante.dao;

import br.usp.ime.pictware.business.assinante.bo.Assinante;
import br.usp.ime.pictware.infraestrutura.persistencia.assinante.FiltroBuscaAssinante;

import java.util.List;

public interface AssinanteDAO {

	public abstract Assinante buscarAssinante(FiltroBuscaAssinante filtro);

	public abstract List<Assinante> buscarAssinantes();

	public abstract Assinante atualizarAssinante(Assinante assinante);

	public abstract void incluirAssinante(Assinante assinante);

	public abstract void excluirAssinante(Assinante assinante);

	public abstract boolean existeAssinante(String login);

}
