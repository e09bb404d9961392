package br.usp.ime.klava.tfs.util;

/**
 * Exceção a ser lançada quando, ao carregar um imagem, descobre-se que ela é colorida.
 */
public class ImagemColoridaException extends Exception {
	/**
	 * An explicit value keeps the serialized form's identifier stable instead of one computed from
	 * the class structure.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Construtor padrão.
	 */
	public ImagemColoridaException() {
	  super();
	}

	/**
	 * @param mensagem   passada ao construtor de Exception
	 */
	public ImagemColoridaException(String mensagem) {
		super(mensagem);
	}

	/**
	* @param mensagem   passada ao construtor de Exception
	 * @param causa	 passada ao construtor de Exception
	 */
	public ImagemColoridaException(String mensagem, Throwable causa) {
		super(mensagem, causa);
	}

	/**
	 * @param causa   passada ao construtor de Exception
	 */
	public ImagemColoridaException(Throwable causa) {
		super(causa);
	}

}
