package ri.core.panel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * A popup at a mouse click offering the listener's actions; choosing one calls doAction with its
 * index and the click.
 */
public class ActionList extends JPopupMenu {

	public ActionList(Component invoker, final MouseEvent e, final ActionListListener listener) {
		Object[] actions = listener.getActions();
		for (int i=0; (actions != null) && (i<actions.length); i++) {
			final int index = i;
			JMenuItem item = new JMenuItem(String.valueOf(actions[i]));
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					listener.doAction(index,e);
				}
			});
			add(item);
		}
		setInvoker(invoker);
		setLocation(e.getXOnScreen(),e.getYOnScreen());
	}
}
