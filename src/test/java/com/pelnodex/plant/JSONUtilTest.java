/*
 * Checks that JSONUtil.parseList turns a JSON array into a list of the given element type and
 * returns null for truncated input.
 */
package com.pelnodex.plant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pelnodex.plant.utils.JSONUtil;

import org.junit.Test;

import java.util.Arrays;

public class JSONUtilTest {

	@Test
	public void aListParsesAndMalformedJsonGivesNullAsParseDoes() {
		assertEquals(Arrays.asList("a", "b"), JSONUtil.parseList("[\"a\",\"b\"]", String[].class));
		assertNull(JSONUtil.parseList("[\"a\"", String[].class));
	}
}
