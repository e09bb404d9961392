package br.usp.ime.pictware.infraestrutura.persistencia.assinante;

import java.util.ArrayList;
import java.util.List;

public class CriterioBuscaAssinante {

	private String query = "SELECT PICTWARE.ASSINANTE.ID AS IDASSINANTE, PICTWARE.ASSINANTE.LOGIN AS LOGIN, PICTWARE.PESSOA.NOME AS NOME, PICTWARE.PESSOA.APELIDO AS APELIDO"
			+ " FROM PICTWARE.ASSINANTE, PICTWARE.PESSOA" 
			+ " WHERE PICTWARE.ASSINANTE.IDPESSOA = PICTWARE.PESSOA.ID";

	//Valores dos parametros da consulta, na ordem em que aparecem
	private List<String> parametros = new ArrayList<String>();

	public CriterioBuscaAssinante(String login, String senha) {
		query = query + " AND LOGIN = ?" + " AND PICTWARE.ASSINANTE.SENHA = ?";
		parametros.add(login);
		parametros.add(senha);
	}

	public CriterioBuscaAssinante(String login) {
		query = query + " AND LOGIN = ?";
		parametros.add(login);
	}

	/**
	 * Retorna a consulta montada a partir dos critérios informados
	 * 
	 * @return
	 */
	String getQuery() {
		return query;
	}

	List<String> getParametros() {
		return parametros;
	}
}
