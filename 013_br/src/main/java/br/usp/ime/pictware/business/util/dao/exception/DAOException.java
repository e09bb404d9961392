package br.usp.ime.pictware.business.util.dao.exception;

/**
 * Erro ao obter um objeto de acesso a dados.
 */
public class DAOException extends Exception {

	private static final long serialVersionUID = 1L;

	public DAOException(String message) {
		super(message);
	}

	public DAOException(Throwable cause) {
		super(cause);
	}
}
