/*
 * Checks that UrlEncoder turns each non-ASCII character into its percent-encoded UTF-8 bytes.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UrlEncoderTest {

	@Test
	public void nonAsciiLettersBecomeTheirUtf8Bytes() {
		assertEquals("stars/Jos%C3%A9%E5%BC%A0.jpg", UrlEncoder.encode("stars/Jos\u00e9\u5f20.jpg"));
	}
}
