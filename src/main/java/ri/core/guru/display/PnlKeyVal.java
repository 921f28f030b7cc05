package ri.core.guru.display;

import java.awt.Container;
import java.awt.Font;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ri.core.container.KeyValPair;
import ri.core.panel.ActionList;
import ri.core.panel.ActionListListener;

/**
 * Panel for one key/value pair. The key is shown as the border title and the value in an editable
 * field. A right click offers to remove the panel.
 */
public class PnlKeyVal extends JPanel {

    private static final Font _font = new Font("Arial", Font.PLAIN, 9);

    private String _key;

    private JTextField _tfldVal;

    /**
     * CTOR.
     * @param key of this key/val pair
     * @param val of this key/val pair
     */
    public PnlKeyVal(String key, String val) {

        guiInit(key, val);

    }

    /**
     * CTOR.
     * @param kvp key val pair
     */
    public PnlKeyVal(KeyValPair kvp) {

        // A null pair gives an empty key and value.
        if (kvp == null) {
            guiInit("", "");
        } else {
            guiInit(kvp.getKey(), kvp.getVal());
        }

    }

    /**
     * Removes thyself.
     */
    private void doRemove() {

        Container container = getParent();

        // A panel not yet added to a container has nothing to remove itself from.
        if (container == null) {
            return;
        }

        container.remove(this);

        // Relayout lets the siblings close the gap, and the repaint clears the vacated area.
        container.invalidate();

        container.validate();

        container.repaint();

    }

    /**
     * Pops up the actions menu.
     * @param e the mouse event
     */
    private void doRightClick(MouseEvent e) {

        ActionListListener actn = new ActionListListener() {

            // Array positions are action indexes, so "remove" must stay at index 0 to match
            // doAction.
            String[] _actions = {
                    "remove"
            };

            @Override
            public Object[] getActions() {
                return _actions;
            }

            @Override
            public void doAction(int index, MouseEvent e) {

                if (index == 0) {
                    doRemove();
                }

            }

        };

        new ActionList(this, e, actn).setVisible(true);

    }

    /**
     * @return rep as a keyvalpair
     */
    public KeyValPair getAsKeyValPair() {
        return new KeyValPair(_key, _tfldVal.getText());
    }

    /**
     * @return the key
     */
    public String getKey() {
        // Only this getter maps a null key to "". getAsKeyValPair and toString pass the key
        // through unchanged, so toString shows "null".
        return ((_key == null) ? "" : _key);
    }

    /**
     * @return the val
     */
    public String getVal() {
        return _tfldVal.getText();
    }

    /**
     * Builds the GUI.
     * @param key the key
     * @param val the value
     */
    private void guiInit(String key, String val) {

        setOpaque(true);

        _key = key;

        // A null value becomes an empty field. The key is not normalised, so the border title is
        // whatever key was given.
        if (val == null) {
            val = "";
        }

        /*
         * ---------------------------------------------------------------------
         * val
         * ---------------------------------------------------------------------
         */
        _tfldVal = new JTextField(val, 14);
        _tfldVal.setFont(_font);

        /*
         * ---------------------------------------------------------------------
         * this
         * ---------------------------------------------------------------------
         */
        TitledBorder border = new TitledBorder(_key);
        border.setTitleFont(_font);

        setBorder(border);

        add(_tfldVal);

        /*
         * ---------------------------------------------------------------------
         * mouse listener for actions
         * ---------------------------------------------------------------------
         */
        this.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {

                int mod = e.getModifiersEx();

                // The right button is detected through the extended modifier mask, or through
                // getButton, since the button is already up when a click is reported.
                if (((mod & InputEvent.BUTTON3_DOWN_MASK) != 0) || (e.getButton() == MouseEvent.BUTTON3)) {
                    // right mouse button
                    doRightClick(e);
                }

            }

        });

    }

    /**
     * Enables/disables this
     * @param b true=enable, false=disable
     */
    @Override
    public void setEnabled(boolean b) {

        // Disabling a Swing panel does not disable its children, so the field is switched
        // explicitly.
        super.setEnabled(b);

        _tfldVal.setEnabled(b);

    }

    /**
     * @return string rep
     */
    @Override
    public String toString() {

        return new StringBuilder(String.valueOf(_key)).append('=')
                .append(_tfldVal.getText())
                .toString();

    }

}
