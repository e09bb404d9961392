/*
 * Checks three rules apart from the drawn-animal database. The first is how ScoreEval ranks the
 * entries of one individual in a scored list. The second is that MetaDataXML writes and reads back
 * a database's metadata, including names with XML special characters. The third is how
 * MetaDataCompareList filters a fingerprint's metadata by a wanted value.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/** Rules the jobs rest on: ranking of an evaluation, the database's metadata.xml and metadata search. */
public class RulesTest {
	@Test
	public void evaluationCountsTheRanksOfTheSameIndividual() {
		// The four files score 5, 1, 9 and 0.5, and the folder name b marks the individual. The
		// asserted values fit ranks by ascending score (0.5, 1, 5, 9). That puts b's files at
		// ranks 3 and 4 (sum 7), makes the best possible sum for two matches 1 + 2, and gives a
		// best rank of 3, so top3 is true and top2 is false. The unknown individual x gives no
		// matches and not even top20.
		ScoreEval se = new ScoreEval(4);
		se.add("db/b/1.fgp", 0, 5.0);
		se.add("db/a/2.fgp", 1, 1.0);
		se.add("db/b/3.fgp", 2, 9.0);
		se.add("db/c/4.fgp", 3, 0.5);
		se.sort();
		se.calcScores("b");
		assertEquals(2, se.getCnt());
		assertEquals(3 + 4, se.getRealScore());
		assertEquals(1 + 2, se.getMinScore());
		assertFalse(se.top2);
		assertTrue(se.top3 && se.top20);
		se.calcScores("x");
		assertEquals(0, se.getCnt());
		assertFalse(se.top20);
	}

	@Test
	public void metadataFileAndSearchFilter() {
		MetaDataList m = new MetaDataList();
		m.databaseName = "pond";
		m.nrRefs = 2;
		m.add(new MetaDataElement("sex", MetaDataElement.ENUM, 0, new ArrayList<String>(Arrays.asList("male", "female"))));
		m.add(new MetaDataElement("length", MetaDataElement.NUMBER, 0.0, null));
		String path = new File("target/metadata.xml").getPath();
		assertTrue(new MetaDataXML(path).write(m));
		MetaDataList r = new MetaDataXML(path).read();
		assertEquals("pond", r.getDatabaseName());
		assertEquals(2, r.getNrRefs());
		assertEquals(35, r.getNrElements());
		assertEquals(2, r.getCnt());
		assertEquals(Arrays.asList("male", "female"), r.get(0).getEnumStrings());
		assertEquals(MetaDataElement.NUMBER, r.getType(1));
		// A missing file reads as null, not as an empty list.
		assertNull(new MetaDataXML("target/none.xml").read());

		MetaDataCompareList wanted = new MetaDataCompareList();
		// Value 2 is wanted. A fingerprint without the member fails, one with value 1 fails, and
		// one with value 2 passes.
		wanted.add(new MetaDataElement("sex", MetaDataElement.ENUM, 2, r.get(0).getEnumStrings()));
		MetaDataList fp = new MetaDataList();
		assertFalse(wanted.match(fp));
		fp.setMember("sex", MetaDataElement.ENUM, 1);
		assertFalse(wanted.match(fp));
		fp.setMember("sex", MetaDataElement.ENUM, 2);
		assertTrue(wanted.match(fp));
	}

	@Test
	public void metadataFileKeepsNamesWithAmpersands() {
		MetaDataList m = new MetaDataList();
		m.databaseName = "ponds & lakes";
		m.refs[0] = "eye <left>";
		String path = new File("target/metadata-amp.xml").getPath();
		assertTrue(new MetaDataXML(path).write(m));
		MetaDataList r = new MetaDataXML(path).read();
		assertEquals("ponds & lakes", r.getDatabaseName());
		assertEquals("eye <left>", r.refs[0]);
	}
}
