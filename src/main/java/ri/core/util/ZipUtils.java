/*
 * Reads one zip entry fully into memory, closing the entry's stream even when reading fails.
 */
package ri.core.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {

	public static byte[] getAsBytes(ZipFile zip, ZipEntry entry) throws IOException {
		InputStream in = zip.getInputStream(entry);
		try {
			return in.readAllBytes();
		}
		finally {
			in.close();
		}
	}
}
