package br.usp.ime.pictware.infraestrutura.persistencia.assinante;

import br.usp.ime.pictware.business.album.bo.Album;
import br.usp.ime.pictware.business.album.bo.Foto;
import br.usp.ime.pictware.business.assinante.bo.Assinante;
import br.usp.ime.pictware.business.assinante.dao.AssinanteDAO;
import br.usp.ime.pictware.business.grupoacesso.bo.GrupoAcesso;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class AssinanteDAOJDBC implements AssinanteDAO {
	
	//Clausula para buscar álbuns cuja Foto de Capa existe
	private String findAlbunsComCapaAssinante = "SELECT PICTWARE.ALBUM.ID AS IDALBUM, PICTWARE.ALBUM.TITULO AS TITULOALBUM, PICTWARE.ALBUM.DESCRICAO AS DESCRICAOALBUM, PICTWARE.ALBUM.NUMEROACESSO AS NUMEROACESSOALBUM," +
												" PICTWARE.FOTO.ID AS IDFOTO, PICTWARE.FOTO.LEGENDA AS LEGENDAFOTO, PICTWARE.FOTO.NUMEROACESSO AS NUMEROACESSOFOTO, PICTWARE.FOTO.DADOS AS DADOSFOTO" +
												" FROM PICTWARE.ALBUM, PICTWARE.FOTO" +
												" WHERE PICTWARE.ALBUM.IDOWNER = ? AND PICTWARE.FOTO.ID = PICTWARE.ALBUM.IDCAPA";
	
	//Clausula para buscar álbuns sem Foto de Capa (IDCAPA nulo)
	private String findAlbunsSemCapaAssinante = "SELECT * FROM PICTWARE.ALBUM" +
												" WHERE PICTWARE.ALBUM.IDCAPA IS NULL" +
												" AND PICTWARE.ALBUM.IDOWNER = ?";
 
	//Clausula para buscar os Grupos de Acesso do Assinante
	private String findGruposAcesso = "SELECT * FROM PICTWARE.GRUPOACESSO" +
									" WHERE IDOWNER = ?";
	
	//Clausula para atualizar senha Assinante (update)
	private String atualizarInfoAssinante = "UPDATE PICTWARE.ASSINANTE SET SENHA = ?" +
											" WHERE ID = ?";
	
	//Clausula para atualizar nome e/ou apelido Pessoa (Entidade Pessoa)
	private String atualizarInfoPessoa = "UPDATE PICTWARE.PESSOA SET NOME = ?, APELIDO = ?" +
										" WHERE ID IN (SELECT PICTWARE.ASSINANTE.IDPESSOA" +
										" FROM PICTWARE.ASSINANTE WHERE PICTWARE.ASSINANTE.ID = ?)";
	
	//Clausula para inserir info nova de pessoa
	private String inserirInfoPessoa = "INSERT INTO PICTWARE.PESSOA (NOME, APELIDO)" +
										" VALUES (?,?)";
	
	//Clausula para inserir info Assinante
	private String inserirInfoAssinante = "INSERT INTO PICTWARE.ASSINANTE (LOGIN, SENHA, IDPESSOA)" +
										" VALUES (?,?,?)";
		
	private Connection conn;
	
	/**
	 * Busca um assinante com um critério de busca. Caso exista, o retorno será um
	 * objeto Assinante preenchido com todas as suas informações, tais como 
	 * álbuns, fotos de capa e grupos de acesso; caso contrário, o objeto obtido 
	 * será null
	 * 
	 */
	public Assinante buscarAssinante(CriterioBuscaAssinante criterioBuscaAssinante) {
		Assinante assinante = null;
		//Recuperando a conexao do objeto DataSource da JAVA
		try{
			conn = openConnection();
			
			//Seta no objeto preparedStatement a query correspondente aos parametros do usuario (o próprio critério constroi)
			//ver classe CriterioBuscaAssinante
			PreparedStatement st = conn.prepareStatement(criterioBuscaAssinante.getQuery());
			List<String> parametros = criterioBuscaAssinante.getParametros();
			for (int i = 0; i < parametros.size(); i++) {
				st.setString(i + 1, parametros.get(i));
			}
			//Recupera o resultSet baseado na query recuperada do objeto
			ResultSet rs = st.executeQuery();
			
			//Caso retorne pelo menos uma linha, o assinante foi encontrado
			if(rs.next()){
				//Inicializa um novo assinante para começar a preencher
				assinante = new Assinante();
				//Seta o atributo ID conforme retorno do ID Assinante denominado como AS IDASSINANTE na query
				assinante.setId(rs.getLong("IDASSINANTE"));
				assinante.setNome(rs.getString("NOME"));
				assinante.setApelido(rs.getString("APELIDO"));
				assinante.setLogin(rs.getString("LOGIN"));
				
				//Fecho o objeto rs pra o proximo rs poder ser usado também!
				rs.close();
					
				/*Parte da consulta para recuperar os álbuns que possuem capas setadas pra eles*/
				st = conn.prepareStatement(findAlbunsComCapaAssinante);
				st.setLong(1, assinante.getId().longValue());
							
				rs = st.executeQuery();
				
				while(rs.next()){
					Album album = new Album();
					album.setId(rs.getLong("IDALBUM"));
					album.setTitulo(rs.getString("TITULOALBUM"));
					album.setDescricao(rs.getString("DESCRICAOALBUM"));
					album.setNumeroAcessos(rs.getLong("NUMEROACESSOALBUM"));
					album.setIdOwner(assinante.getId());
					
					Foto capa = new Foto();
					capa.setId(rs.getLong("IDFOTO"));
					capa.setLegenda(rs.getString("LEGENDAFOTO"));
					capa.setNumeroAcessos(rs.getLong("NUMEROACESSOFOTO"));
					
					// Recuperando os bytes do arquivo
					Blob blob = rs.getBlob("DADOSFOTO");
					byte[] bytes = blob.getBytes(1, (int) blob.length());
					
					capa.setBytesArquivo(bytes);
					album.setCapa(capa);
					
					//Carrego o objeto album na lista de album no assinante
					assinante.addAlbum(album);
					
				}
				//Fecho o objeto rs pra o proximo rs poder ser usado também!
				rs.close();
				
				/*Parte da consulta para recuperar os álbuns que NÃO possuem capas setadas pra eles*/
				st = conn.prepareStatement(findAlbunsSemCapaAssinante);
				st.setLong(1, assinante.getId().longValue());
							
				rs = st.executeQuery();
				
				while(rs.next()){
					Album album = new Album();
					album.setId(rs.getLong("ID"));
					album.setTitulo(rs.getString("TITULO"));
					album.setDescricao(rs.getString("DESCRICAO"));
					album.setNumeroAcessos(rs.getLong("NUMEROACESSO"));
					album.setIdOwner(assinante.getId());
					
					//Carrego o objeto album na lista de album no assinante
					assinante.addAlbum(album);
		
				}
				
				/*Parte da consulta para recuperar os Grupos de Acesso do Assinante*/				
				st = conn.prepareStatement(findGruposAcesso);
				st.setLong(1, assinante.getId().longValue());
				
				rs = st.executeQuery();
				
				//Carrego o GrupoAcesso na lista de objetos de Assinante
				while(rs.next()){
					GrupoAcesso grupoAcesso = new GrupoAcesso();
					grupoAcesso.setId(rs.getLong("ID"));
					grupoAcesso.setNome(rs.getString("NOME"));
					
					//Carrego o objeto grupo de acesso na lista de grupos de acesso no assinante
					assinante.addGrupoAcesso(grupoAcesso);	
				}
			
				//Fecho o objeto rs
				rs.close();
			}
			
		}catch(Exception e){
			//Erro ao buscar o assinante
			System.out.println("Não foi possível autenticar usuario");
			e.printStackTrace();
			throw new RuntimeException(e);
		}finally{
			//Fechando agora a conexao sendo jogada de volta para o pool JDBC 
			closeConnection();
		}
		
		return assinante;
	}
	
	/**
	 * Atualiza a senha, o nome e o apelido de um assinante existente
	 * 
	 */
	public void atualizarAssinante(Assinante assinante, String senha) {
		try{
			//Recuperando a conexao do objeto DataSource da JAVA
			conn = openConnection();
					
			conn.setAutoCommit(false);
			//Ja preparando as atualizações do assinante
			PreparedStatement st = conn.prepareStatement(atualizarInfoAssinante);
					
			//Incluindo as informações de Assinante depois de atualizado
			st.setString(1, senha);
			st.setLong(2, assinante.getId());
			
			st.executeUpdate();
			
			//Atualiza as informações de Pessoa com os objetos NOME e APELIDO dos assinantes
			st = conn.prepareStatement(atualizarInfoPessoa);
			
			st.setString(1, assinante.getNome());
			st.setString(2, assinante.getApelido());
			st.setLong(3, assinante.getId());
			
			st.executeUpdate();
			conn.commit();
			conn.setAutoCommit(true);
		}catch(Exception e){
			e.printStackTrace();
			desfazerTransacao();
			throw new RuntimeException(e);
		}finally{
			//Fechando agora a conexao sendo jogada de volta para o pool JDBC 
			closeConnection();
		}
	}
	
	/**
	 * Inclui um novo Assinante
	 * 
	 */
	public void incluirAssinante(Assinante assinante, String senha) {
		try{
			//Recuperando a conexao do objeto DataSource da JAVA
			conn = openConnection();
			
			conn.setAutoCommit(false);
			//Inserindo dados da pessoa primeiro depois no assinante, pois a PK de pessoa é a FK de assinante
			PreparedStatement st = conn.prepareStatement(inserirInfoPessoa, Statement.RETURN_GENERATED_KEYS);
			
			st.setString(1, assinante.getNome());
			st.setString(2, assinante.getApelido());
			
			st.executeUpdate();
			
			//Capturando o ID gerado para criar o registro Assinante
			ResultSet rs = st.getGeneratedKeys();
			//Jogando o ID gerado em uma variavel interna para ser inserido no nosso prepared statement
			rs.next();
			Long idPessoa = rs.getLong(1);
			
			//Recupero a segunda query para inserir os dados do assinante
			st = conn.prepareStatement(inserirInfoAssinante);
			
			st.setString(1, assinante.getLogin());
			st.setString(2, senha);
			st.setLong(3, idPessoa.longValue());
			
			//Executo a inserção do assinante
			st.executeUpdate();
			conn.commit();
			conn.setAutoCommit(true);
			
		}catch(Exception e){
			e.printStackTrace();
			desfazerTransacao();
			throw new RuntimeException(e);
		}finally{
			//Fechando agora a conexao sendo jogada de volta para o pool JDBC 
			closeConnection();
		}
	}
	
	private Connection openConnection() {
		try {	
			Context initCtx = new InitialContext();
			Context envCtx = (Context) initCtx.lookup("java:comp/env");
			DataSource ds = (DataSource) envCtx.lookup("jdbc/PICTWAREDB");
			return ds.getConnection();
		} catch (NamingException e) {
			throw new RuntimeException(e);
		} catch (SQLException e){
			throw new RuntimeException(e);
		}
	}

	private void desfazerTransacao() {
		try {
			if(conn != null && !conn.isClosed()){
				conn.rollback();
				conn.setAutoCommit(true);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void closeConnection() {
		try {
			//Fecho a conexão se ela estiver aberta, caso de erro, executa o catch
			//Essa conexão está sendo jogada de volta pro pool
			if(conn != null && !conn.isClosed()){
				conn.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
			System.out.println("Não foi possível fechar conexão");
		}
	}
	

}
