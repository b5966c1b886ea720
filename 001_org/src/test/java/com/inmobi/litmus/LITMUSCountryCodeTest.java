/*
 * Checks LITMUSCountryCode.validate against code and name pairs: three matching pairs must pass,
 * and the lowercase code "de" paired with Germany must be rejected.
 */
package com.inmobi.litmus;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LITMUSCountryCodeTest {

	@Test
	public void validatesCodesThroughTheCountryUDF() throws Exception {
		assertTrue(LITMUSCountryCode.validate("US", "USA"));
		assertTrue(LITMUSCountryCode.validate("CI", "Cote D'Ivoire"));
		assertTrue(LITMUSCountryCode.validate("GB", "United Kingdom"));
		assertFalse(LITMUSCountryCode.validate("de", "Germany"));
	}
}
