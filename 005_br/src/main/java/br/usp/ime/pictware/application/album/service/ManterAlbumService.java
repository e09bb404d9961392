package br.usp.ime.pictware.application.album.service;

import br.usp.ime.pictware.business.album.bo.Album;
import br.usp.ime.pictware.business.album.bo.Foto;
import br.usp.ime.pictware.business.album.dao.AlbumDAO;
import br.usp.ime.pictware.business.assinante.bo.Assinante;

public class ManterAlbumService {

	private static ManterAlbumService instance = new ManterAlbumService();

	private AlbumDAO albumDAO;
	
	/**
	 * Instancia unica, a mesma que o Spring configura (factory-method).
	 */
	public static ManterAlbumService getInstance() {
		return instance;
	}

	public AlbumDAO getAlbumDAO() {
		return albumDAO;
	}

	public void setAlbumDAO(AlbumDAO albumDAO) {
		this.albumDAO = albumDAO;
	}


	/**
	 * The album is added to the owner before it is persisted, because Album maps idOwner as
	 * non-nullable. It starts with zero accesses.
	 */
	public void incluirAlbum(Assinante owner, String tituloAlbum, String descricaoAlbum) {
		// Cria o album
		Album album = new Album();
		album.setTitulo(tituloAlbum);
		album.setDescricao(descricaoAlbum);
		album.setNumeroAcessos(0L);		// album comeca com zero acessos
		
		// Coloca o album na lista do assinante
		owner.addAlbum(album);
		
		// Persiste o album no banco de dados		
		getAlbumDAO().incluirAlbum(album);
	}

	/**
	 * album.addFoto sets the foto's album before incluirFoto runs. This is required because Foto
	 * maps idAlbum as non-nullable.
	 */
	public Foto incluirFoto(Long albumId, byte[] bytesArquivo, String nomeArquivo, 
			Long tamanhoArquivo, String tipoArquivo, String legendaFoto) {
		// Cria o objeto foto a ser incluida no album
		Foto foto = new Foto();
		foto.setBytesArquivo(bytesArquivo);
		foto.setNomeArquivo(nomeArquivo);
		foto.setTamanhoArquivo(tamanhoArquivo);
		foto.setTipoArquivo(tipoArquivo);
		foto.setLegenda(legendaFoto);
		foto.setNumeroAcessos(0L);
		
		// Recupera o album a partir do seu identificador
		Album album = getAlbumDAO().buscarAlbum(albumId);

		// Adiciona a foto ao album
		album.addFoto(foto);
		
		// Persiste a foto
		getAlbumDAO().incluirFoto(foto);
		
		return foto;
	}

	public Album buscarAlbum(Long albumId) {
		// Recupera o album a partir do seu identificador
		Album album = getAlbumDAO().buscarAlbum(albumId);
		
		return album;
	}

	/**
	 * Diz se o album pertence ao assinante de uid ownerId (null: ninguem logado).
	 */
	public boolean albumDoAssinante(Long ownerId, Long albumId) {
		return buscarAlbum(albumId).getOwner().getId().equals(ownerId);
	}

	/**
	 * Diz se a foto esta num album do assinante de uid ownerId.
	 */
	public boolean fotoDoAssinante(Long ownerId, Long fotoId) {
		return getAlbumDAO().buscarFoto(fotoId).getAlbum().getOwner().getId().equals(ownerId);
	}

	/**
	 * Every lookup counts as an access. The counter is incremented and saved, and the instance
	 * returned by atualizarFoto is the one given back.
	 */
	public Foto buscarFoto(Long fotoId) {
		// Recupera a foto a partir do seu identificador
		Foto foto = getAlbumDAO().buscarFoto(fotoId);
		// Todo: deve disparar excessao de foto nao existente
		
		// Incrementa-se o numero de acessos da foto
		foto.setNumeroAcessos(foto.getNumeroAcessos() + 1);
		
		// Persiste a atualizacao do numero de acessos
		foto = getAlbumDAO().atualizarFoto(foto);
		
		return foto;
	}
	
	public void visualizarFoto(Foto foto) {
		
	}

	/**
	 * Conta um acesso ao album, persiste o contador e acorda quem observa o numero de acessos.
	 */
	public void visualizarAlbum(Album album) {
		album.foiAcessado();
		getAlbumDAO().atualizarAlbum(album);
		ObservadorNumeroAcessoAlbum.getInstance().awake();
	}

	public Long obterNumAcessosAlbum(Long albumId) {
		return getAlbumDAO().buscarAlbum(albumId).getNumeroAcessos();
	}

	
	/**
	 * Only titulo and descricao change. The owner, photos, cover and access count are left as
	 * loaded.
	 */
	public void editarAlbum(Long albumId, String titulo, String descricao) {
		// Recupera o album
		Album album = getAlbumDAO().buscarAlbum(albumId);

		// Atualiza os atributos do album
		album.setTitulo(titulo);
		album.setDescricao(descricao);
		
		// Persiste a atualizacao
		getAlbumDAO().atualizarAlbum(album);
	}

	
	/**
	 * The album is taken out of the subscriber's list before being deleted, so the in-memory owner
	 * no longer refers to it.
	 */
	public void excluirAlbum(Assinante assinante, Long albumId) {
		// Recupera o album a partir do seu identificador
		Album album = buscarAlbum(albumId);
		
		// Remove o album da lista de albuns do assinante
		assinante.removeAlbum(album);
		
		// Exclui o album do banco de dados
		getAlbumDAO().excluirAlbum(album);
	}

	
	public void excluirFoto(Long fotoId) {
		// Recupera a foto a partir do seu identificador
		Foto foto = getAlbumDAO().buscarFoto(fotoId);

		// Exclui a foto do banco de dados
		getAlbumDAO().excluirFoto(foto);
		//todo: disparando excessao caso a foto n exista
	}

	
}
