package ri.core.util;

import javax.swing.UIManager;

public class RiLookAndFeel {

	/**
	 * Sets the look and feel named after "-laf" in args, else the system's.
	 */
	public static void init(String[] args) {
		String laf = UIManager.getSystemLookAndFeelClassName();
		for (int i=0; (args != null) && (i<args.length-1); i++)
			if (args[i].equals("-laf"))
				laf = args[i+1];
		try {
			UIManager.setLookAndFeel(laf);
		}
		catch (Exception e) {
			System.err.println("Look and feel not set: " + e);
		}
	}
}
