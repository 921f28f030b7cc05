package ri;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import ri.core.panel.Emit;

/**
 * Finds components in windows, answers option panes, writes .gzp files.
 */
public class SwingTestUtil {

	/** The first component of that class under root (under every window when null) that passes. */
	public static <T> T find(Container root, Class<T> cls, Predicate<T> test) {
		Component[] kids = (root == null) ? Window.getWindows() : root.getComponents();
		for (Component c : kids) {
			if (cls.isInstance(c) && test.test(cls.cast(c)))
				return cls.cast(c);
			T found = (c instanceof Container) ? find((Container)c,cls,test) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	public static AbstractButton button(Container root, String text) {
		return find(root,AbstractButton.class,b -> text.equals(b.getText()));
	}

	/** Answers the next option pane shown with the option, and gives its message. */
	public static CompletableFuture<String> answer(Object option) {
		return CompletableFuture.supplyAsync(() -> {
			for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
				JOptionPane pane = find(null,JOptionPane.class,p -> p.isShowing());
				try {
					if (pane != null) {
						SwingUtilities.invokeAndWait(() -> pane.setValue(option));
						return String.valueOf(pane.getMessage());
					}
					Thread.sleep(50);
				}
				catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
			return null;
		});
	}

	public static String emitText() {
		return ((JTextArea)((JScrollPane)Emit.checkoutTextArea(true)).getViewport().getView()).getText();
	}

	/** A zip of the names and contents given in turn. */
	public static File gzp(File file, String... namesAndContents) throws IOException {
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			for (int i=0; i<namesAndContents.length; i+=2) {
				zip.putNextEntry(new ZipEntry(namesAndContents[i]));
				zip.write(namesAndContents[i+1].getBytes());
			}
		}
		return file;
	}
}
