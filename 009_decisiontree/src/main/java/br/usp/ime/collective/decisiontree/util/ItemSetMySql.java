package br.usp.ime.collective.decisiontree.util;

import br.usp.ime.collective.decisiontree.Attribute;
import br.usp.ime.collective.decisiontree.Item;
import br.usp.ime.collective.decisiontree.ItemSet;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;

/**
 * ItemSetMySql é responsavel por ler dados em mysql para objetos ItemSet. Para 
 * definicação da árvore de decisão, Objetive, use tools do ItemSet.
 */
public class ItemSetMySql
{
	// Atributos:
	
	/** Url de conexão com mysql em string. Formato: jdbc:mysql://host/dbName?user=xxxxxx&password=xxxxxx. */
	private String		urlCon	= "";

	/** Cria as conexões com o mysql. */
	private Database	database	= null;

	/** Nome da tabela lida no mysql. */
	private String		tableName;

	// construtor:
	/**
	 * Contrutor padrão. Informando a URL para conexão com o MySql informando o nome
	 * da tabela para leitura.
	 * 
	 * @param urlCon  url para conexão com o MySql.
	 * @param tableName nome tabela lida no MySql.
	 */
	public ItemSetMySql(String urlCon, String tableName) 
	{
		this.urlCon = urlCon;
		this.database = new Database("MySQL", "com.mysql.jdbc.Driver", this.urlCon);
		this.tableName = tableName;
	}

	// métodos: 
	/**
	 * Lê dados do mysql de acordo com o nome de tabela fornecido. 
	 * 
	 * @throws ClassNotFoundException caso o driver não exista.
	 * @throws SQLException caso exista alguma exceção na execução do sql.
	 * @return um objeto ItemSet populado com os dados lidos da tabela
	 */
	public ItemSet read() throws ClassNotFoundException, SQLException
	{
		// An empty query means the whole table named in the constructor is read.
		return read("");
	}

	/**
	 * Lê dados do mysql de acordo com um SQL fornecido.
	 * 
	 * @throws ClassNotFoundException caso o driver não exista.
	 * @throws SQLException caso exista alguma exceção na execução do sql.
	 * @return um objeto ItemSet populado com os dados lidos da tabela
	 */
	public ItemSet read(String selectSQL) throws ClassNotFoundException, SQLException
	{
		// Inicializacao:
		
		ItemSet toReturn = null;
		
		Vector<Attribute> attributeSet = new Vector<Attribute>();
		
		// This connection is used only to read the column metadata. The same query runs again on a
		// new connection in read(attributeSet, selectSQL).
		Connection dbCon = this.database.createConnection();
		
		try
		{
		// Testa se a tabela do mysql é válida:
		
		if( ( selectSQL == null || "".equals( selectSQL ) ) && !testIfTableExist ( dbCon , this.tableName ) )
		{
			throw new SQLException ("The " + this.tableName + " does no exists");
		}
		
		// criacao e execução de sql.
		Statement aStmt = dbCon.createStatement();
		
		String str = "SELECT * FROM " + this.tableName;
		
		if( selectSQL != null && !"".equals( selectSQL ) )
		{
			str = selectSQL;
		}
		
		ResultSet aRs = aStmt.executeQuery( str );
		
		ResultSetMetaData metaData = aRs.getMetaData ( );
		
		// obtendo metadados da tabela para montagem do conjuto de atributos do ItemSet:
		
		int cols = metaData.getColumnCount ( );
		
		// JDBC column indices start at 1.
		for ( int i = 1 ; i <= cols ; i++ )
		{
			String columnName = metaData.getColumnName( i );
			
			Class type = null;
			
			// verificando se é classe Double para criação do Attributo double. A idealizacao é que
			// se não for double, será string.
			
			switch ( metaData.getColumnType ( i ) )
			{
			// Integer, decimal and floating SQL types become Double attributes. Any other type,
			// NUMERIC included, becomes a plain attribute read as a string.
			case Types.TINYINT :
			case Types.BIGINT :
			case Types.DECIMAL :
			case Types.INTEGER :
			case Types.SMALLINT :
			case Types.FLOAT :
			case Types.REAL :
			case Types.DOUBLE :
				type = Double.class;
				break;
			
			default:
				type = null;
				break;
			}
			if( type!= null )
			{
				attributeSet.add( new Attribute ( columnName, type ) );
			}
			else
			{	
				attributeSet.add( new Attribute ( columnName ) );
			}

		}
		
		}
		finally
		{
			// fechando conexao:
			dbCon.close();
		}
		
		// realizando a leitura dos atributos.
		
		toReturn = read( attributeSet , selectSQL );
		
		return toReturn;
	}	
	
	/**
	 * Lê dados do MySql de acordo com um conjunto de atributos fornecido no parâmetro,
	 * e um SQL fornecido.
	 * 
	 * @param attributeSet conjunto de objetos do tipo Attribute existentes no MysSql.
	 * @throws ClassNotFoundException
	 * @throws SQLException
	 * @return um objeto ItemSet populado com os dados lidos do MySql.
	 */
	public ItemSet read( Vector<Attribute> attributeSet , String selectSQL ) throws SQLException, ClassNotFoundException
	{
		// Inicializacao:
		ItemSet toReturn = new ItemSet ( attributeSet );
		
		Connection dbCon = this.database.createConnection();
		
		try
		{
		
		if( ( selectSQL == null || "".equals( selectSQL ) ) && !testIfTableExist ( dbCon , this.tableName ) )
		{
			throw new SQLException ("The " + this.tableName + " does no exists");
		}
		
		Statement aStmt = dbCon.createStatement();

		String str = "SELECT * FROM " + this.tableName;
		
		if( selectSQL != null && !"".equals( selectSQL ) )
		{
			str = selectSQL;
		}
		
		ResultSet aRs = aStmt.executeQuery( str );
		
		while ( aRs.next ( ) )
		{
			// Values are stored in the same order as attributeSet.
			Object[] objectSet = new Object[ attributeSet.size() ];
			
			int i =0;
			
			for ( Attribute attribute : attributeSet )
			{
				if( attribute.getType() == Double.class )
				{
					// Columns are looked up by name. If several columns share a name, JDBC returns
					// the first match. A SQL NULL reads as 0.0 here.
					objectSet[i] = aRs.getDouble( attribute.getName() );
				}
				else
				{
					// getString returns null for a SQL NULL.
					objectSet[i] = aRs.getString( attribute.getName() );
				}
				
				i++;
			}

			Item item = new Item( objectSet );
			
			toReturn.add( item );
			
		}
		
		}
		finally
		{
			dbCon.close();
		}
		
		return toReturn;

	}
	private static boolean testIfTableExist( Connection dbCon , String tableName ) throws SQLException 
	{
		// Inicializacao:
		
		DatabaseMetaData meta = dbCon.getMetaData ( );

		String[] types = 
		{
			"TABLE"
		};
		
		// tableName is used as a JDBC name pattern, so "_" and "%" can also match other table
		// names.
		ResultSet aRs = meta.getTables ( null, null, tableName, types );
		
		// existe se houver ao menos uma tabela com o nome:
		
		if ( aRs.next ( ) )
		{
			return true;
		}
		
		return false;
		
	}
}
