/*
 * Checks two support rules: KeyValMap reads key=value lines and writes them back, and PComboBox2
 * remembers typed text per key, newest entry first.
 */
package ri.core;

import static org.junit.Assert.*;

import org.junit.Test;

import ri.core.container.KeyValMap;
import ri.core.panel.PComboBox2;

public class SupportRulesTest {

	@Test
	public void gatLinesSplitAtTheFirstEqualsAndKeysAbbreviate() {
		// A line splits only at its first '=', a line with none is dropped, and the space before
		// '=' in the third key is trimmed.
		KeyValMap keys = new KeyValMap("ri.sys.Name=a=b\r\nno equals here\nri.test.Plan =P\n".getBytes());
		assertEquals(2,keys.size());
		assertEquals("a=b",keys.getValFor("ri.sys.Name"));
		assertEquals("P",keys.getValFor("ri.test.Plan"));
		assertEquals(keys,new KeyValMap(keys.toBytes()));
		// Only the ri.sys prefix is cut from the key, so ri.test.Plan stays whole.
		assertEquals("Name = a=b",KeyValMap.getAbbrevKeyValString("ri.sys.Name","a=b",true));
		assertEquals("ri.test.Plan = P",KeyValMap.getAbbrevKeyValString("ri.test.Plan","P",true));
	}

	@Test
	public void comboBoxRemembersTheNewestTextFirst() {
		// A fresh key for each run keeps text remembered by earlier runs out of the list.
		String key = "remember" + System.nanoTime();
		PComboBox2 box = new PComboBox2(SupportRulesTest.class,key,10,"a,b");
		assertEquals("a",box.getText());
		box.setText("c");
		box.setText("b");
		PComboBox2 again = new PComboBox2(SupportRulesTest.class,key,10,"a,b");
		assertEquals("b",again.getText());
		assertEquals("c",again.getItemAt(1));
	}
}
