/*
 * Runs ItemSetMySql against a live MySQL database and checks what it loads. setUp reads the whole
 * User table before each test. One test checks column typing and values, and another feeds a join
 * query into a DecisionTree and renders GIFs before and after pruning. testTexto checks only the
 * tokenizing helper and never touches the database.
 */
package br.usp.ime.collective.decisiontree.util;

import br.usp.ime.collective.decisiontree.Attribute;
import br.usp.ime.collective.decisiontree.Item;
import br.usp.ime.collective.decisiontree.ItemSet;
import br.usp.ime.collective.decisiontree.model.DecisionTree;

import java.sql.SQLException;
import java.util.regex.Pattern;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * Classes de teste para objetos do tipos ItemSetMySql.
 */
public class ItemSetMySqlTest
{
	// Atributos:

	ItemSetMySql m_ItemSetMySql;

	ItemSet	m_ItemSet;

	// ações:

	@Before
	public void setUp() throws Exception
	{
		// The host comes from the mysql.host system property and defaults to localhost, so a
		// reachable server with this schema is required.
		String urlCon = "jdbc:mysql://" + System.getProperty( "mysql.host" , "localhost" ) + "/bookmarks?user=bookmarks&password=bookmarks";

		String tableName = "User";

		m_ItemSetMySql = new ItemSetMySql( urlCon , tableName );

		// read() with no SQL checks that the table exists first, so a missing User table makes
		// setUp throw SQLException.
		m_ItemSet = m_ItemSetMySql.read();
	}

	@Test
	public void testCustomizedQuery() throws Exception
	{
		String query = "SELECT u.email as email, c.name as name FROM User u,participant p,Community c Where u.id=p.idUser AND p.idCommunity=c.id";
		
		m_ItemSet = m_ItemSetMySql.read( query );

		// The query's last column, labelled name, becomes the objective attribute.
		DecisionTree dt = new DecisionTree( m_ItemSet , (Attribute) m_ItemSet.getAttributeSet().lastElement() );

		dt.toGIF( "target/teste.gif" );
		
		dt.prune( 0.5 );
		
		dt.toGIF( "target/testePrune.gif" );

		// Six participations; the columns take the query's labels.
		Assert.assertEquals( 6 , m_ItemSet.size() );
		Assert.assertEquals( "name" , m_ItemSet.getAttributeSet().lastElement().getName() );
		Assert.assertTrue( new java.io.File( "target/testePrune.gif" ).length() > 0 );

	}
	
	@Test
	public void testItemSetMySql() throws ClassNotFoundException, SQLException
	{
		m_ItemSet = m_ItemSetMySql.read();
		
		for ( int i = 0 ; i < m_ItemSet.size(); i++ )
		{
			Item item = m_ItemSet.item( i );
			
			for ( int j = 0; j < item.size(); j++ )
			{
				System.out.print( " - " + item.valueOf( j ) );
			}
			
			System.out.println( "" );

		}
		// Numeric columns become Double attributes, the others are read as strings.
		Assert.assertEquals( 5 , m_ItemSet.size() );
		// A numeric SQL column maps to a Double attribute and is read with getDouble, so the first
		// value compares equal to 1.0.
		Assert.assertEquals( Double.class , m_ItemSet.getAttributeSet().get( 0 ).getType() );
		Assert.assertEquals( 1.0 , m_ItemSet.item( 0 ).valueOf( 0 ) );
		Assert.assertEquals( "ana@example.org" , m_ItemSet.item( 0 ).valueOf( 1 ) );
	}

	private String filterTags( String[] tags )
	{
		String toReturn = "";
		
		for ( String tagName : tags )
		{
			tagName = tagName.replaceAll( " " , "" );
			// The contains test matches substrings, so once fsf is kept, a later fs is skipped as
			// a duplicate.
			if( !"".equals( tagName ) && !toReturn.contains( tagName ) )
			{
				toReturn = toReturn + "," + tagName;
			}
		}
		
		// Drops the leading comma; if no tag was kept, the string is empty and substring(1)
		// throws.
		return toReturn.substring( 1 );
	}
	
	@Test
	public void testTexto( )
	{
		String test = "sjflsaf jslk fjs fl safjsa fjsl fsf ls fsl sf s fs fsd fds fsd \n \n aslkfjsalkfj  saf                                       sdfdf  ";
		
		// Separators right next to each other, such as a space followed by a newline, produce
		// empty tokens, which filterTags then skips.
		Pattern p = Pattern.compile( ",+|\n+| +" );
		
		String[] tags = p.split( test );
		
		System.out.println( filterTags( tags ) );
		
	}
}
