package ri.core.guru;

import ri.core.panel.Emit;
import ri.core.riri.RiriApp;

/**
 * Keeps the current guru: the one last hooked up to.
 */
public class GuruAccess {
	public static final String DEFAULT_ADDRESS = "127.0.0.1:50010";
	private static GuruMgr _current = null;

	/**
	 * The current guru; null before any hookup, or after one that nothing answered.
	 */
	public static synchronized GuruMgr instance() {
		return _current;
	}

	/**
	 * Hooks up to the guru at "host:port" (null or empty: the default address, from the system
	 * property guru.address) and makes it current; null when nothing answers there, said on Emit
	 * when reportErrors.
	 */
	public static synchronized GuruMgr instance(String hostAndPort, boolean reportErrors) {
		if ((hostAndPort == null) || (hostAndPort.trim().length() == 0))
			hostAndPort = System.getProperty("guru.address",DEFAULT_ADDRESS);
		try {
			int p = hostAndPort.lastIndexOf(':');
			_current = new GuruMgr(hostAndPort.substring(0,p).trim(),Integer.parseInt(hostAndPort.substring(p+1).trim()));
			_current.checkAnswers();
		}
		catch (Exception e) {
			_current = null;
			if (reportErrors)
				Emit.out("No guru answers at " + hostAndPort + ": " + e);
		}
		return _current;
	}

	public static GuruMgr localHookup(boolean reportErrors) {
		return instance(null,reportErrors);
	}

	public static GuruMgr hookupAndRegister(RiriApp app, String name, boolean reportErrors) {
		GuruMgr guru = localHookup(reportErrors);
		if (guru != null)
			guru.registerRiriApp(app,name);
		return guru;
	}
}
