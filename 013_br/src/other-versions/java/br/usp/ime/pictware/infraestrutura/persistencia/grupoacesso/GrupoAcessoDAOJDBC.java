/*
 * Writes and checks access groups and their members in the PICTWARE.GRUPOACESSO table with plain
 * JDBC. Each method opens a pooled connection looked up through JNDI, runs one prepared statement
 * and closes the connection in finally. The open connection sits in the conn field between
 * openConnection and closeConnection, state that every method of an instance shares. Errors are
 * printed; incluirGrupoAcesso rethrows them wrapped, excluirGrupoAcesso and incluirParticipante
 * return as if done, and existeGrupo answers false.
 */
package br.usp.ime.pictware.infraestrutura.persistencia.grupoacesso;

import br.usp.ime.pictware.business.assinante.bo.Assinante;
import br.usp.ime.pictware.business.grupoacesso.bo.GrupoAcesso;
import br.usp.ime.pictware.business.grupoacesso.dao.GrupoAcessoDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class GrupoAcessoDAOJDBC implements GrupoAcessoDAO {

	private Connection conn;
	private String incluirGrupoAcesso = "INSERT INTO PICTWARE.GRUPOACESSO " +
						   			 "(NOME, IDOWNER) " +
						   			 "VALUES (?,?)";
	private String incluirParticipante = "INSERT INTO PICTWARE.GRUPOACESSO " +
						   			 	"(IDGRUPO, IDASSINANTE) " +
						   			 	"VALUES (?,?)";
	private String existeGrupoAcesso = "SELECT COUNT(*) FROM PICTWARE.GRUPOACESSO " +
									   "WHERE IDOWNER = ? AND NOME = ?";
	private String removerGrupoAcesso = "DELETE FROM PICTWARE.GRUPOACESSO WHERE ID = ?";
	
	@Override
	public void incluirGrupoAcesso(Assinante owner, GrupoAcesso grupoAcesso) {
		try {
			conn = openConnection();
		
			// The 1 is Statement.RETURN_GENERATED_KEYS, which lets getGeneratedKeys return the id
			// the database gave the new row; that id is written back into grupoAcesso.
			PreparedStatement st = conn.prepareStatement(incluirGrupoAcesso, 1);
						
			st.setString(1, grupoAcesso.getNome());
			st.setLong(2, owner.getId());
			
			st.executeUpdate();
			
			ResultSet rs = st.getGeneratedKeys();
			rs.next();
			
			grupoAcesso.setId(rs.getLong(1));
			
		} catch (Exception e) {
			// TODO Tratar exceção da melhor maneira
			System.out.println("Não foi possível incluir grupo de acesso");
			e.printStackTrace();
			// This also catches the RuntimeException of openConnection, so the caller gets this
			// message in every failure, with the cause kept.
			throw new RuntimeException("Não foi possível incluir grupo de acesso", e);
		}
		finally {
			closeConnection();
		}
	}
	
	@Override
	public void excluirGrupoAcesso(GrupoAcesso grupoAcesso) {
		try {
			conn = openConnection();
		
			PreparedStatement st = conn.prepareStatement(removerGrupoAcesso);

			st.setLong(1, grupoAcesso.getId());

			// An id with no row deletes nothing and reports nothing.
			st.executeUpdate();
			
		} catch (Exception e) {
			// TODO Tratar exceção da melhor maneira
			System.out.println("Não foi possível remover grupo de acesso");
			e.printStackTrace();
		}
		finally {
			closeConnection();
		}
	}

	@Override
	public void incluirParticipante(GrupoAcesso grupoAcesso, Assinante participante) {
		try {
			conn = openConnection();
			
			PreparedStatement st = conn.prepareStatement(incluirParticipante);
			
			st.setLong(1, grupoAcesso.getId());
			st.setLong(2, participante.getId());
			
			st.executeUpdate();
						
		} catch (Exception e) {
			// TODO Tratar exceção da melhor maneira
			System.out.println("Não foi possível incluir grupo de acesso");
			e.printStackTrace();
		}
		finally {
			closeConnection();
		}
	}

	@Override
	public boolean existeGrupo(Assinante owner, GrupoAcesso grupoAcesso) {
		try {
			conn = openConnection();
			
			PreparedStatement st = conn.prepareStatement(existeGrupoAcesso);
			
			st.setLong(1, owner.getId());
			st.setString(2, grupoAcesso.getNome());
			
			ResultSet rs = st.executeQuery();
			// COUNT(*) without GROUP BY returns exactly one row, so next() lands on it; a count
			// above zero means the owner already has a group of that name.
			rs.next();
			Long count = rs.getLong(1);
			
			return count > 0;			
		} catch (Exception e) {
			// TODO Tratar exceção da melhor maneira
			System.out.println("Não foi possível verificar existencia de grupo de acesso");
			e.printStackTrace();
			// Any failure therefore reads as "no such group".
			return false;
		}
		finally {
			closeConnection();
		}
	}
	
	/**
	 * Naming and pool failures are wrapped in RuntimeExceptions with different messages.
	 */
	private Connection openConnection() {
		Context initCtx;

		try {
			initCtx = new InitialContext();
			Context envCtx = (Context) initCtx.lookup("java:comp/env");
			
			// Look up our data source
			DataSource ds = (DataSource) envCtx.lookup("jdbc/PICTWAREDB");
	
			// Allocate and use a connection from the pool
			return ds.getConnection();
	
		} catch (NamingException e) {
			throw new RuntimeException("Não foi possível localizar o data source", e);
		} catch (SQLException e) {
			throw new RuntimeException("Não foi possível obter conexão", e);
		}
	}
	
	private void closeConnection() {
		try {
			// When openConnection failed, conn still holds null or an earlier connection already
			// closed, which this check skips; a failing close is only printed, so it never
			// replaces the method's result or exception.
			if (conn != null && !conn.isClosed())
				conn.close();
		} catch (SQLException e) {
			e.printStackTrace();
			System.out.println("Não foi possível fechar conexão");
		}
	}
	
}
