package ri.core.guru;

import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import ri.core.container.KeyValMap;
import ri.core.container.QuickList;
import ri.core.util.Csv;

public class GuruHelper {

	/**
	 * The ri.sys.RevisionOf of an object on the guru whose matchOnKeys (a CSV of key names) have
	 * the values that keys has; null when matchOnKeys is null or empty, there is no guru, or
	 * nothing matches. A key that keys lacks is left out of the match when skipMissingKeys, else
	 * nothing matches.
	 */
	public static String existsInGuru(GuruMgr guru, KeyValMap keys, String matchOnKeys, boolean skipMissingKeys) throws GuruException {
		if ((guru == null) || (keys == null) || (matchOnKeys == null))
			return null;
		StringBuilder sb = new StringBuilder();
		String[] sa = Csv.toArray(matchOnKeys);
		for (int i=0; i<sa.length; i++) {
			String key = sa[i].trim();
			String val = keys.getValFor(key);
			if ((key.length() == 0) || ((val == null) && skipMissingKeys))
				continue;
			if (val == null)
				return null;
			sb.append((sb.length() == 0) ? "" : "&").append(key).append('=').append(val);
		}
		if (sb.length() == 0)
			return null;
		KvqList list = guru.keyValuesQuery(new Query(sb.toString(),1),new QuickList("ri.sys.RevisionOf"));
		return list.isEmpty() ? null : list.getMap(0).getValFor("ri.sys.RevisionOf");
	}

	/**
	 * Saves the keys with the bytes on the guru (the current one when null), and gives the keys
	 * that the guru stored.
	 */
	public static KeyValMap save_NoDialogs(KeyValMap keys, byte[] bytes, GuruMgr guru) throws GuruException {
		if (guru == null)
			guru = GuruAccess.instance();
		if (guru == null)
			throw new GuruException(GuruException.NO_ANSWER,"No guru hooked up");
		return guru.guruSave(new byte[][] {keys.toBytes(), bytes});
	}

	public static KeyValMap save_NoDialogs(KeyValMap keys, File file, GuruMgr guru) throws GuruException, IOException {
		return save_NoDialogs(keys,Files.readAllBytes(file.toPath()),guru);
	}

	public static void doZorderTopFor(Window window) {
		if (window instanceof Frame)
			((Frame)window).setState(Frame.NORMAL);
		if (window != null)
			window.toFront();
	}
}
