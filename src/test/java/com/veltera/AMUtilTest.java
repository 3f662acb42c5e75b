/*
 * Checks AMUtil's static helpers against fixed inputs and known outputs.
 */
package com.veltera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** AMUtil's JSON, hex, AES, MD5 and query helpers. */
@RunWith(RobolectricTestRunner.class)
public class AMUtilTest {
	@Test
	public void stringArrayRoundTripAndBadJson() {
		String[] in = {"a", "b \"c\"", ""};
		String line = AMUtil.generateOneLineString(in);
		// Quotes inside an element are escaped with a backslash and the empty string stays an
		// element, so the line holds three entries.
		assertEquals("[\"a\",\"b \\\"c\\\"\",\"\"]", line);
		assertArrayEquals(in, AMUtil.parseJSONStringArray(line));
		assertArrayEquals(in, AMUtil.parseJSONStringArray(AMUtil.generateOneLineString((Object[]) in)));

		// Malformed JSON and null both give an empty array.
		assertEquals(0, AMUtil.parseJSONStringArray("{not json").length);
		assertEquals(0, AMUtil.parseJSONStringArray(null).length);
	}

	@Test
	public void hexAesMd5AndQueryParams() throws Exception {
		assertEquals("Hi", AMUtil.convertHexToString("4869"));
		// toByte accepts lowercase hex and toHex writes uppercase.
		assertEquals("0AFF", AMUtil.toHex(AMUtil.toByte("0aff")));

		byte[] iv = "0123456789abcdef".getBytes("UTF-8");
		byte[] key = "fedcba9876543210".getBytes("UTF-8");
		byte[] data = "seventeen bytes!!".getBytes("UTF-8");
		byte[] enc = AMUtil.EncryptAES(iv, key, data);
		// 17 bytes of data fill two 16-byte AES blocks, so the ciphertext is 32 bytes.
		assertEquals(32, enc.length);
		assertArrayEquals(data, AMUtil.DecryptAES(iv, key, enc));

		// The expected value is the standard MD5 digest of "abc", in uppercase hex.
		assertEquals("900150983CD24FB0D6963F7D28E17F72", AMUtil.getMD5EncryptedString("abc".getBytes("UTF-8")));

		Map params = AMUtil.getQueryParams("omggamebar://open?id=1&id=2&x&n=a%20b");
		// The host comes back under "_primary_url_name"; a repeated key keeps both values in
		// order, a key without "=" maps to "", and %20 is decoded to a space.
		assertEquals(Arrays.asList("open"), params.get("_primary_url_name"));
		assertEquals(Arrays.asList("1", "2"), params.get("id"));
		assertEquals(Arrays.asList(""), params.get("x"));
		assertEquals(Arrays.asList("a b"), params.get("n"));
	}
}
