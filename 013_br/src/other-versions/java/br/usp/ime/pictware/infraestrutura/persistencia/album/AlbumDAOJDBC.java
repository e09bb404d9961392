package br.usp.ime.pictware.infraestrutura.persistencia.album;

import br.usp.ime.pictware.business.album.bo.Album;
import br.usp.ime.pictware.business.album.bo.Foto;
import br.usp.ime.pictware.business.album.dao.AlbumDAO;
import br.usp.ime.pictware.business.assinante.bo.Assinante;

import java.io.ByteArrayInputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class AlbumDAOJDBC implements AlbumDAO {
	
	//Declarando as instruções SQL
	private String incluirAlbum = "INSERT INTO PICTWARE.ALBUM (TITULO, DESCRICAO, NUMEROACESSO, IDOWNER)" +
								" VALUES (?,?,?,?)";
	
	private String incluirFoto = "INSERT INTO PICTWARE.FOTO (LEGENDA, NUMEROACESSO, DADOS," +
								" IDALBUM, NOMEARQUIVO, TAMANHOARQUIVO, TIPOARQUIVO)" +
								" VALUES (?,?,?,?,?,?,?)";
	
	private String atualizarAlbum = "UPDATE PICTWARE.ALBUM SET TITULO = ?, DESCRICAO = ?" +
								" WHERE ID = ?";		
	
	private String carregarFotosAlbum = "SELECT * FROM PICTWARE.FOTO AS FOTO" +
										" WHERE FOTO.IDALBUM = ?";
	
	private String excluirAlbum = "DELETE FROM PICTWARE.ALBUM AS ALBUM" +
									" WHERE ALBUM.ID = ?";
	
	private String excluirFoto = "DELETE FROM PICTWARE.FOTO AS FOTO" +
									" WHERE FOTO.ID = ?";
	
	private String atualizarNumeroAcessoAlbum = "UPDATE PICTWARE.ALBUM SET NUMEROACESSO = ?" +
										" WHERE ID = ?";
	
	private String atualizarNumeroAcessoFoto = "UPDATE PICTWARE.FOTO SET NUMEROACESSO = ?" +
											" WHERE ID = ?";
	
	private Connection conn;

	/**
	 * Insere na base o álbum informado e atualiza o álbum com o id gerado
	 * 
	 */
	public void incluirAlbum(Assinante owner, Album album) {
		PreparedStatement st = null;
		try{
			//Recuperando a connexao do objeto DataSource da JAVA
			conn = openConnection();
			
			//Ja recuperando o id/codigo gerado na execução do insert
			st = conn.prepareStatement(incluirAlbum, Statement.RETURN_GENERATED_KEYS);
			
			//Incluindo as informações no PreparedStatement
			st.setString(1, album.getTitulo());
			st.setString(2, album.getDescricao());
			st.setLong(3, album.getNumeroAcessos());
			st.setLong(4, owner.getId());
			
			//Fazendo a inserção do álbum
			st.executeUpdate(); 
			
			//Recuperando o id gerado para o álbum
			ResultSet rs = st.getGeneratedKeys();
			rs.next();
			album.setId(rs.getLong(1));
			
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			//Fechando agora a conexao sendo jogada de volta para o pool JDBC 
			closeStatement(st);
			closeConnection();
		}

		
	}
	
	public void incluirFoto(Album album, Foto foto) {
		PreparedStatement st = null;
		try{
			//Recuperando a connexao do objeto DataSource da JAVA
			conn = openConnection();
		
			//Incluindo informações da foto
			st = conn.prepareStatement(incluirFoto, Statement.RETURN_GENERATED_KEYS);
			st.setString(1, foto.getLegenda());
			st.setLong(2, foto.getNumeroAcessos());
			st.setBinaryStream(3, new ByteArrayInputStream(foto.getBytesArquivo()), foto.getBytesArquivo().length);
			st.setLong(4, album.getId());
			st.setString(5, foto.getNomeArquivo());
			st.setLong(6, foto.getTamanhoArquivo());
			st.setString(7, foto.getTipoArquivo());
			
			//Inserindo foto
			st.executeUpdate();
			
			//Recuperando o ID da foto que acabou de ser inserida
			ResultSet rs = st.getGeneratedKeys();
			rs.next();
			foto.setId(rs.getLong(1));
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			closeStatement(st);
			closeConnection();
		}
			
	}
	
	/**
	 * Exclui o álbum informado
	 * 
	 * @param album
	 */
	public void excluirAlbum(Album album) {
		PreparedStatement st = null;
		try{
			//Recuperando a connexao do objeto DataSource da JAVA
			conn = openConnection();
	
			st = conn.prepareStatement(excluirAlbum);
			
			//Incluindo o ID do álbum
			st.setLong(1, album.getId());
			
			//Fazendo a exclusão do álbum
			st.execute(); 
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			//Fechando agora a conexao sendo jogada de volta para o pool JDBC 
			closeStatement(st);
			closeConnection();
		}
		
	}
	
	/**
	 * Exclui a foto informada de seu álbum
	 * 
	 * @param foto
	 */
	public void excluirFoto(Foto foto) { 
		PreparedStatement st = null;
		try{
			//Recuperando a connexao do objeto DataSource da JAVA
			conn = openConnection();
	
			st = conn.prepareStatement(excluirFoto);
			
			//Incluindo o ID da foto
			st.setLong(1, foto.getId());
			
			//Fazendo a exclusão da foto
			st.execute(); 
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			//Fechando agora a conexao sendo jogada de volta para o pool JDBC 
			closeStatement(st);
			closeConnection();
		}	
	}
	
	/**
	 * Atualiza as informações de um album
	 * 
	 * @param album
	 */
	public void atualizarAlbum(Album album) {
		PreparedStatement st = null;
		try{
			//Recuperando a connexao do objeto DataSource da JAVA
			conn = openConnection();
	
			st = conn.prepareStatement(atualizarAlbum);
			
			//Incluindo título, descrição e ID do álbum
			st.setString(1, album.getTitulo());
			st.setString(2, album.getDescricao());
			st.setLong(3, album.getId());
			
			st.executeUpdate(); 
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			//Fechando agora a conexao sendo jogada de volta para o pool JDBC 
			closeStatement(st);
			closeConnection();
		}		
	}
	
	
	/**
	 * Carrega as fotos existentes no álbum
	 * 
	 * @param album
	 */
	public void carregarFotos(Album album) {
		PreparedStatement st = null;
		try{
			//Recuperando a connexao do objeto DataSource da JAVA
			conn = openConnection();
			
			//Setando o id do album para recuperar as fotos da base de dados
			st = conn.prepareStatement(carregarFotosAlbum);
			st.setLong(1, album.getId());
			
			//Recuperando lista de fotos setadas 
			ResultSet rs = st.executeQuery();
			
			while (rs.next()) {
				Foto foto = new Foto();
				foto.setId(rs.getLong("ID"));
				foto.setLegenda(rs.getString("LEGENDA"));
				foto.setNumeroAcessos(rs.getLong("NUMEROACESSO"));
				foto.setNomeArquivo(rs.getString("NOMEARQUIVO"));
				foto.setTamanhoArquivo(rs.getLong("TAMANHOARQUIVO"));
				foto.setTipoArquivo(rs.getString("TIPOARQUIVO"));
								
				Blob blob = rs.getBlob("DADOS");
				byte[] bytes = blob.getBytes(1, (int) blob.length());
				
				foto.setBytesArquivo(bytes);
		
				//Carregando o objeto foto na lista de objetos do Album
				album.addFoto(foto);
			}
			
			conn.close();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			//Fechando agora a conexao sendo jogada de volta para o pool JDBC 
			closeStatement(st);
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

	private void closeStatement(Statement st) {
		try {
			if (st != null) {
				st.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Atualiza o número de acesso no álbum informado
	 * 
	 * @param album
	 */
	public void atualizarNumeroAcessoAlbum(Album album) {
		PreparedStatement st = null;
		try{
			//Recuperando a connexao do objeto DataSource da JAVA
			conn = openConnection();
	
			st = conn.prepareStatement(atualizarNumeroAcessoAlbum);
			
			//Incluindo o número de acessos e o ID do álbum
			st.setLong(1, album.getNumeroAcessos());
			st.setLong(2, album.getId());
			
			st.executeUpdate();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			//Fechando agora a conexao sendo jogada de volta para o pool JDBC 
			closeStatement(st);
			closeConnection();
		}
		
	}
	
	/**
	 * Atualiza o número de acesso na foto informada
	 * 
	 * @param foto
	 */
	public void atualizarNumeroAcessoFoto(Foto foto) {
		PreparedStatement st = null;
		try{
			//Recuperando a connexao do objeto DataSource da JAVA
			conn = openConnection();
	
			st = conn.prepareStatement(atualizarNumeroAcessoFoto);
			
			//Incluindo o número de acessos e o ID da foto
			st.setLong(1, foto.getNumeroAcessos());
			st.setLong(2, foto.getId());
			
			st.executeUpdate();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			//Fechando agora a conexao sendo jogada de volta para o pool JDBC 
			closeStatement(st);
			closeConnection();
		}	
	}
	
}
