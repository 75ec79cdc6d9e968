/*
 * Checks Parser.parse on its key:'value' format. Nested objects and lists stay under their own key
 * without taking in later keys, and quoted values keep colons and commas and decode XML entities.
 * Quoted digits become an Integer only when they fit an int, and text with no object gives null.
 */
package ucs.lm.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ParserTest {
	@Test
	public void keysAfterANestedObjectStayInTheParent() {
		Map<String, Object> m = Parser.parse("{a:{b:'1'},c:'2',l:[{x:'y'}],d:'3'}");
		assertEquals("{b=1}", m.get("a").toString());
		assertEquals(2, m.get("c"));
		assertEquals(3, m.get("d"));
		assertEquals("y", ((List<?>) m.get("l")).size() == 1 ? ((Map<?, ?>) ((List<?>) m.get("l")).get(0)).get("x") : null);
	}

	@Test
	public void quotedValuesKeepColonsCommasAndEntities() {
		Map<String, Object> m = Parser.parse("{a:'x:y, z',b:'O&apos;Brien &lt;b&gt; &quot;1&quot;',c:''}");
		assertEquals("x:y, z", m.get("a"));
		assertEquals("O'Brien <b> \"1\"", m.get("b"));
		assertEquals("", m.get("c"));
	}

	@Test
	public void integersAreParsedOnlyWithinIntRange() {
		// '007' parses to 7, while '2147483648' is one more than Integer.MAX_VALUE and '2024-0-15'
		// is not a number, so both stay strings.
		Map<String, Object> m = Parser.parse("{a:'007',b:'-3',c:'2147483648',d:'2024-0-15'}");
		assertEquals(7, m.get("a"));
		assertEquals(-3, m.get("b"));
		assertEquals("2147483648", m.get("c"));
		assertEquals("2024-0-15", m.get("d"));
	}

	@Test
	public void textWithoutAnObjectIsNotAMap() {
		assertNull(Parser.parse("ok"));
	}
}
