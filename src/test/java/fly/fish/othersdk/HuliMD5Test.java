/*
 * Checks HuliMD5's text, stream and file digests against the expected digest of "abc" and against
 * each other.
 */
package fly.fish.othersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class HuliMD5Test {
	private static final String ABC = "900150983cd24fb0d6963f7d28e17f72";

	@Test
	public void md5OfText() {
		assertEquals(ABC, HuliMD5.md5("abc"));
		// Empty text gives null rather than a digest.
		assertNull(HuliMD5.md5(""));
	}

	@Test
	public void md5OfStreamAndFileAgreesWithText() throws Exception {
		byte[] big = new byte[3000];
		// 3000 zero bytes read as a stream must give the same digest as those bytes turned into
		// text.
		assertEquals(HuliMD5.md5(new String(big)), HuliMD5.md5(new ByteArrayInputStream(big)));
		File file = File.createTempFile("md5", ".txt");
		Files.write(file.toPath(), "abc".getBytes());
		assertEquals(ABC, HuliMD5.md5(file));
		// A missing file gives null.
		assertNull(HuliMD5.md5(new File(file.getPath() + ".missing")));
	}

	@Test
	public void md5sumIsUppercaseAndNullForAMissingFile() throws Exception {
		File file = File.createTempFile("md5", ".txt");
		Files.write(file.toPath(), "abc".getBytes());
		assertEquals(ABC.toUpperCase(), HuliMD5.md5sum(file.getPath()));
		assertNull(HuliMD5.md5sum(file.getPath() + ".missing"));
		// Hex output is uppercase with two digits per byte, keeping the leading zero of 0x0A.
		assertEquals("A70A", HuliMD5.toHexString(new byte[] {(byte) 0xA7, 0x0A}));
	}
}
