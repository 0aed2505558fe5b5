/*
 * Checks PhoneNumber's rules. Numbers starting with 09, with or without dashes, are MOBLIE; a
 * parenthesised area code makes PHONE; eight digits alone are WITHOUT_AREA_NUMBER; a short group
 * is NONE. isValidNumber accepts a dashed area number and rejects letters. getAreaNumberByAddress
 * maps address text to its area code and returns null for text it does not know.
 */
package libs.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import libs.common.utils.PhoneNumber.PhoneNumberType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneNumberTest {
	@Test
	public void numbersAreTypedByTheirRules() {
		assertEquals(PhoneNumberType.MOBLIE, PhoneNumber.getPhoneNumberType("0912-345-678"));
		assertEquals(PhoneNumberType.MOBLIE, PhoneNumber.getPhoneNumberType("0912345678"));
		assertEquals(PhoneNumberType.PHONE, PhoneNumber.getPhoneNumberType("(02)2345-6789"));
		assertEquals(PhoneNumberType.WITHOUT_AREA_NUMBER, PhoneNumber.getPhoneNumberType("2345-6789"));
		assertEquals(PhoneNumberType.NONE, PhoneNumber.getPhoneNumberType("12-34"));
		assertTrue(PhoneNumber.isValidNumber("049-2345678"));
		assertFalse(PhoneNumber.isValidNumber("phone"));
	}

	@Test
	public void areaNumberFollowsTheAddress() {
		assertEquals("02", PhoneNumber.getAreaNumberByAddress("台北市大安區"));
		// An address can be matched below county level, taking a code from the place named after
		// the county.
		assertEquals("02", PhoneNumber.getAreaNumberByAddress("桃園縣龜山鄉迴龍"));
		assertEquals("04", PhoneNumber.getAreaNumberByAddress("台中市西區"));
		assertEquals("049", PhoneNumber.getAreaNumberByAddress("彰化縣芬園鄉"));
		// Both the 台 and 臺 spellings of a place must be recognised.
		assertEquals("06", PhoneNumber.getAreaNumberByAddress("臺南市東區"));
		assertEquals("089", PhoneNumber.getAreaNumberByAddress("台東縣台東市"));
		// Two townships of the same county get different codes, 0826 and 082, so a township can
		// override its county's code.
		assertEquals("0826", PhoneNumber.getAreaNumberByAddress("金門縣烏坵鄉"));
		assertEquals("082", PhoneNumber.getAreaNumberByAddress("金門縣金城鎮"));
		assertNull(PhoneNumber.getAreaNumberByAddress("Tokyo"));
	}
}
