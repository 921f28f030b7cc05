/*
 * Checks that JsonUtil.toJsonArray keeps lists and RipNode children as inner arrays in their
 * place, and turns the comma-joined "b,c" into an array of its own.
 */
package ri.core.web.json;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

import ri.core.riri.RipNode;

public class JsonUtilTest {

	@Test
	public void nestedElementsKeepTheirPlace() {
		assertEquals("[\"a\",[\"b\",\"c\"],[\"x\"],\"d\"]",JsonUtil.toJsonArray(Arrays.asList("a","b,c",Arrays.asList("x"),"d")).toString());

		RipNode child = new RipNode();
		child.addKid("k");
		RipNode node = new RipNode();
		node.addKid("s");
		node.addKid(Arrays.asList("x","y"));
		node.addKid(child);
		assertEquals("[\"s\",[\"x\",\"y\"],[\"k\"]]",JsonUtil.toJsonArray(node).toString());
	}
}
