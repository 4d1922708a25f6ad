package com.zallevan.officehelper.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UtilTest {

	@Test
	public void isNewVersionComparesDottedNumbers() {
		assertTrue(Util.isNewVersion("1.0.0", "1.0.1"));
		assertTrue(Util.isNewVersion("1.9", "1.10"));
		assertTrue(Util.isNewVersion("1.2", "1.2.1"));
		assertTrue(Util.isNewVersion("", "0.1"));

		assertFalse(Util.isNewVersion("1.0.1", "1.0.0"));
		assertFalse(Util.isNewVersion("1.10", "1.9"));
		assertFalse(Util.isNewVersion("2.0.0", "2.0.0"));
		assertFalse(Util.isNewVersion("1.2.0", "1.2"));
		assertFalse(Util.isNewVersion("1.0.0", "beta"));
	}
}
