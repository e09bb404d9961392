package br.usp.ime.pictware.infraestrutura.persistencia.assinante;

/**
 * Filtro de busca de assinante: os campos preenchidos (uid, login, senha) restringem a busca.
 */
public class FiltroBuscaAssinante {

	private Long uid;

	private String login;

	private String senha;

	public Long getUid() {
		return uid;
	}

	public void setUid(Long uid) {
		this.uid = uid;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getSenha() {
		return senha;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}
}
