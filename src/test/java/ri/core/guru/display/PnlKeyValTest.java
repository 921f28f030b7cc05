/*
 * Checks that a PnlKeyVal shown in a frame offers "remove" on a right click, and that choosing it
 * takes the panel out of its parent.
 */
package ri.core.guru.display;

import static org.junit.Assert.*;
import static ri.SwingTestUtil.*;

import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JMenuItem;

import org.junit.Test;

public class PnlKeyValTest {

	@Test
	public void rightClickRemoveTakesThePanelOut() {
		JFrame frame = new JFrame();
		PnlKeyVal pnl = new PnlKeyVal("ri.sys.Name","Report");
		frame.getContentPane().add(pnl);
		frame.pack();
		frame.setVisible(true);
		// As a real right click arrives: button 3, and the button already up.
		pnl.dispatchEvent(new MouseEvent(pnl,MouseEvent.MOUSE_CLICKED,System.currentTimeMillis(),0,5,5,1,false,MouseEvent.BUTTON3));
		// Only a showing item counts, so the match is the popup this click just opened.
		find(null,JMenuItem.class,m -> m.isShowing() && m.getText().equals("remove")).doClick();
		assertEquals(0,frame.getContentPane().getComponentCount());
		frame.dispose();
	}
}
