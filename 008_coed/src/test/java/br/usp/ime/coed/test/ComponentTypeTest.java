/*
 * Points Main at conf/egene.cnf and then reads it through the ReadEgeneConfiguration singleton. It
 * checks three icon types, the report type's kind, abbreviation and icon widths, and the quality
 * parameters and defaults.
 */
package br.usp.ime.coed.test;

import br.usp.ime.coed.Main;
import br.usp.ime.coed.ReadEgeneConfiguration;
import br.usp.ime.coed.model.ComponentType;

import junit.framework.TestCase;

/**
 * The component types, parameters and images read from the shipped conf/egene.cnf and images/.
 */
public class ComponentTypeTest extends TestCase {

	public void testTypesFromShippedConfiguration() {
		Main.getInstance().setConfigurationFile("conf/egene.cnf");
		ReadEgeneConfiguration conf = ReadEgeneConfiguration.getInstance();
		assertEquals(3, conf.iconList().size());
		ComponentType report = conf.iconList("report");
		assertEquals(ComponentType.LOOK, report.type());
		assertEquals("report", report.abbreviature());
		assertEquals(48, report.getIcon().getIconWidth());
		assertEquals(24, report.getIconButton().getIconWidth());
		assertTrue(conf.getMandatoryParameters("quality").containsKey("input_dir"));
		assertEquals("20", conf.getOptionalParameters("quality").get("min_score"));
		// An empty string, not null, shows trim is listed but has no default value.
		assertEquals("", conf.getOptionalParameters("quality").get("trim"));
		// An unknown name yields the shared null type object rather than null.
		assertSame(conf.getNullType(), conf.iconList("unknown"));
	}
}
