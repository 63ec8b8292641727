package json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class JsonParserTest {

	@Test
	public void parsesNestedValuesWithTheirJavaTypes() {
		Map map = (Map) new JsonParser().parse(" {\"a\" : [1, -2147483648, 2147483648, -2.5e1, 0.5, true, false, null],"
				+ "\"b\":{\"c\":\"q\\\"b\\\\s\\/n\\nt\\tu\\u00e9\"}, \"e\":{}, \"f\":[]} ");
		assertEquals(Arrays.asList(1, Integer.MIN_VALUE, 2147483648L, -25.0, 0.5, true, false, null), map.get("a"));
		assertEquals("q\"b\\s/n\nt\tu\u00e9", ((Map) map.get("b")).get("c"));
		assertEquals(new HashMap(), map.get("e"));
		assertEquals(new ArrayList(), map.get("f"));
	}

	@Test
	public void badTextGivesNoMapAndNoException() {
		String[] bad = { "", "   ", "{", "{\"a\":1", "{\"a\" 1}", "{a:1}", "{\"a\":1,}", "[1,]", "{\"a\":1} x",
				"<html>login</html>", "{\"a\":\"\\u12\"}", "{\"a\":\"open}" };
		for (String text : bad)
			assertFalse(text, new JsonParser().parse(text) instanceof Map);
	}
}
