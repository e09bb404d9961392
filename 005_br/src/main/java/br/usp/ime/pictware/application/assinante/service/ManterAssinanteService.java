package br.usp.ime.pictware.application.assinante.service;

import br.usp.ime.pictware.business.album.bo.Album;
import br.usp.ime.pictware.business.assinante.bo.Assinante;
import br.usp.ime.pictware.business.assinante.dao.AssinanteDAO;
import br.usp.ime.pictware.business.grupoacesso.bo.GrupoAcesso;
import br.usp.ime.pictware.business.grupoacesso.dao.GrupoAcessoDAO;
import br.usp.ime.pictware.infraestrutura.persistencia.assinante.FiltroBuscaAssinante;

import java.util.List;

/**
 * Servico do assinante
 * 
 * todo: fazer pico-wrapping das excessoes do servico
 */
public class ManterAssinanteService {

	private static ManterAssinanteService instance = new ManterAssinanteService();

	private AssinanteDAO assinanteDAO;

	private GrupoAcessoDAO grupoAcessoDAO;
	
	public AssinanteDAO getAssinanteDAO() {
		return assinanteDAO;
	}

	public void setAssinanteDAO(AssinanteDAO assinanteDAO) {
		this.assinanteDAO = assinanteDAO;
	}	
	
	/**
	 * Instancia unica, a mesma que o Spring configura (factory-method).
	 */
	public static ManterAssinanteService getInstance() {
		return instance;
	}

	public GrupoAcessoDAO getGrupoAcessoDAO() {
		return grupoAcessoDAO;
	}

	public void setGrupoAcessoDAO(GrupoAcessoDAO grupoAcessoDAO) {
		this.grupoAcessoDAO = grupoAcessoDAO;
	}
	
	public Assinante buscarAssinante(FiltroBuscaAssinante criterioBusca) {
		// Recupera o assinante com o criterio especificado
		Assinante assinante = getAssinanteDAO().buscarAssinante(criterioBusca);
		// Todo: validar aqui se de fato existe o assinante, 
		// caso n exista disparar excessao: assinante nao exitente
		
		return assinante;
	}

	public Assinante buscarAssinante(Long uid) {
		FiltroBuscaAssinante filtroBusca = new FiltroBuscaAssinante();
		filtroBusca.setUid(uid);
		return colocarCapasProvisorias(buscarAssinante(filtroBusca));
	}

	public Assinante buscarAssinante(String login) {
		return buscarAssinante(login, null);
	}

	public Assinante buscarAssinante(String login, String senha) {
		FiltroBuscaAssinante filtroBusca = new FiltroBuscaAssinante();
		filtroBusca.setLogin(login);
		filtroBusca.setSenha(senha);
		return colocarCapasProvisorias(buscarAssinante(filtroBusca));
	}

	// Albuns sem capa recebem uma capa provisória
	private Assinante colocarCapasProvisorias(Assinante assinante) {
		if (assinante != null) {
			for (Album album : assinante.getListaAlbuns()) {
				if (!album.hasCapa()) {
					album.colocarCapaProvisoria();
				}
			}
		}
		return assinante;
	}

	
	public List<Assinante> buscarAssinantes(){
		return getAssinanteDAO().buscarAssinantes();
	}
	
	/**
	 * All three fields are overwritten, including with null values. The caller gets the instance
	 * returned by atualizarAssinante, not the one loaded here.
	 */
	public Assinante atualizarInfoAssinante(Long uid, String senha, String nomeAssinante, String apelido) {
		// Recupera o assinante com o uid especificado
		FiltroBuscaAssinante filtroBusca = new FiltroBuscaAssinante();
		filtroBusca.setUid(uid);
		Assinante assinante = getAssinanteDAO().buscarAssinante(filtroBusca);
		
		// Atualiza infos do assinante
		assinante.setNome(nomeAssinante);
		assinante.setApelido(apelido);
		assinante.setSenha(senha);
		assinante = getAssinanteDAO().atualizarAssinante(assinante);
		
		return assinante;
	}

	
	/**
	 * Returns null when the login already exists. In that case nothing is inserted, and callers
	 * must check the result.
	 */
	public Assinante cadastrarAssinante(String login, String senha, String nomeAssinante, String apelido) {
		Assinante assinante = null;
		
		// Valida se existe ou nao um assinante com mesmo login
		if(!getAssinanteDAO().existeAssinante(login)) {
			assinante = new Assinante();
			assinante.setLogin(login);
			assinante.setSenha(senha);
			assinante.setNome(nomeAssinante);
			assinante.setApelido(apelido);			
			
			// Insere o assinante no banco de dados
			getAssinanteDAO().incluirAssinante(assinante);
		}
		
		return assinante;
	}
	
	public GrupoAcesso buscarGrupo(Long grupoId) {
		// Recupera o grupo de acesso a partir do seu identificador
		GrupoAcesso grupoAcesso = getGrupoAcessoDAO().buscarGrupoAcesso(grupoId);
		
		return grupoAcesso;
	}

	/**
	 * Diz se o grupo de acesso esta na lista do assinante de uid ownerId (null: ninguem logado).
	 */
	public boolean grupoDoAssinante(Long ownerId, Long grupoId) {
		return ownerId != null && buscarAssinante(ownerId).getListaGrupoAcesso().contains(buscarGrupo(grupoId));
	}
	

	/**
	 * The group is never saved directly. It is attached to the owner and saved by updating the
	 * owner. Names are unique per owner: on a duplicate, only a message is printed and the owner
	 * is returned unchanged.
	 */
	public Assinante cadastrarGrupoAcesso( Long ownerId, String nomeGrupo) {
		
		GrupoAcesso grupoAcesso = new GrupoAcesso();
		
		grupoAcesso.setNome(nomeGrupo);
		
		// Recupera o proprietario do grupo
		FiltroBuscaAssinante filtroBusca = new FiltroBuscaAssinante();
		filtroBusca.setUid(ownerId);
		Assinante owner = getAssinanteDAO().buscarAssinante(filtroBusca);
		
		// Valida se ja existe um grupo do proprietario com o mesmo nome informado
		GrupoAcessoDAO grupoAcessoDAO = getGrupoAcessoDAO();
		boolean existeGrupoMesmoNome = grupoAcessoDAO.existeGrupoAcesso(ownerId, nomeGrupo);
		
		if(!existeGrupoMesmoNome) {
			// Adiciona o grupo de acesso a lista de grupos do assinante
			owner.addGrupoAcesso(grupoAcesso);
			// Persiste os atributos atualizados do assinante; o assinante devolvido traz o id do grupo
			owner = getAssinanteDAO().atualizarAssinante(owner);
			
			// Todo: validar aqui se de fato existe o assinante, 
			// caso n exista disparar excessao: assinante nao exitente
		} else
			System.out.println("Grupo de acesso duplicado");
		//todo : lancar uma excessao de cadastro duplicado
		
		return owner;
	}
	
	/**
	 * Does nothing when no subscriber matches the filter.
	 */
	public void excluirCadastroAssinante(FiltroBuscaAssinante filtroBusca) {
		// Recupera o assinante com o criterio especificado
		Assinante assinante = getAssinanteDAO().buscarAssinante(filtroBusca);
		
		if(assinante != null)
			// Exclui o assinante do banco de dados
			getAssinanteDAO().excluirAssinante(assinante);
	}

	public void excluirCadastroAssinante(Long uid) {
		FiltroBuscaAssinante filtroBusca = new FiltroBuscaAssinante();
		filtroBusca.setUid(uid);
		excluirCadastroAssinante(filtroBusca);
	}

	/**
	 * List.remove matches by equals, so the group loaded here must be equal to the one in the
	 * owner's list for the removal to take effect. The change is persisted by updating the owner.
	 */
	public Assinante excluirGrupoAcesso(Long ownerId, Long grupoId) {
		// Recupera o proprietario do grupo
		FiltroBuscaAssinante filtroBusca = new FiltroBuscaAssinante();
		filtroBusca.setUid(ownerId);
		Assinante owner = getAssinanteDAO().buscarAssinante(filtroBusca);
		
		// Recupera o grupo de acesso a partir do seu identificador
		GrupoAcesso grupoAcesso = getGrupoAcessoDAO().buscarGrupoAcesso(grupoId);

		// Exclui o grupo de acesso em questao da lista do assinante
		owner.getListaGrupoAcesso().remove(grupoAcesso);
		
		// Persiste as modificacoes
		getAssinanteDAO().atualizarAssinante(owner);
		
		return owner;
	}

	
}
