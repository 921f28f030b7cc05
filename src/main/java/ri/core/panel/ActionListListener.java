package ri.core.panel;

import java.awt.event.MouseEvent;

/**
 * The actions that an ActionList offers, and what choosing one does.
 */
public interface ActionListListener {

	public Object[] getActions();

	public void doAction(int index, MouseEvent e);
}
