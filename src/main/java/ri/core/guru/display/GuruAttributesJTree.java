/*
 * Shows guru object attributes from a zip archive in a tree with a hidden root and a right-click
 * "show contents" item. initFrom keeps the archive and passes it to the GuruAttributesTreeModel. A
 * right click stores its point, and the menu action turns that point back into a tree path. When
 * that node is a GuruAttribList, its Cid is used to read contents from the kept archive into one
 * reused ContentDisplay window.
 */
package ri.core.guru.display;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.zip.ZipFile;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.border.TitledBorder;
import javax.swing.tree.TreePath;

import ri.core.display.ContentDisplay;
import ri.core.panel.Emit;

public class GuruAttributesJTree extends JTree
{

  private GuruAttributesTreeModel _attribsTreeModel;
  /**
   * Closed here when initFrom replaces it with a different archive.
   */
  private ZipFile _gzp = null;
  private ContentDisplay _contentDisplay = null;

  private JPopupMenu _popupMenu = new JPopupMenu("Menu");
  /**
   * Set on each right click and read by the menu action, whose event does not carry the tree
   * location.
   */
  private Point _savedClickPoint = null;

  public GuruAttributesJTree(String borderTitle)
  {
    super(new GuruAttributesTreeModel());
    _attribsTreeModel = (GuruAttributesTreeModel)getModel();
    setRootVisible(false);
    setShowsRootHandles(true);
    if (borderTitle != null)
    {
      setBorder(new TitledBorder(borderTitle));
    }

    setupContextMenu();
  }

  public void setupContextMenu()
  {
    // Add footer popup menu - menu activated by right click in tree
    add(_popupMenu);
    addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        // The legacy META_MASK shares its bit with BUTTON3_MASK, so this also catches right clicks
        // reported only in the old-style modifiers.
        boolean rtClicked = ((e.getModifiersEx() & MouseEvent.BUTTON3_DOWN_MASK) != 0);
        if (!rtClicked)
          if ((e.getModifiers() & MouseEvent.META_MASK) != 0)
            rtClicked = true;
        if (rtClicked)
        {
          _savedClickPoint = e.getPoint();
          _popupMenu.show(e.getComponent(), e.getX(), e.getY());
        }
      }
    });
    JMenuItem menuItem = new JMenuItem("show contents");
    _popupMenu.add(menuItem);
    menuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        showContentFor(e);
      }
    });
  }
  private void showContentFor(ActionEvent e)
  {
    Point p = _savedClickPoint;
    if (p == null) return;

    // A click off any row gives no path and nothing is shown; nodes that are not GuruAttribList
    // are ignored.
    TreePath tp = this.getPathForLocation(p.x, p.y);
    if (tp == null) return;
    Object sel = tp.getLastPathComponent();
    if (sel instanceof GuruAttribList)
    {
      GuruAttribList gal = (GuruAttribList)sel;
      String cid = gal.guruKeys().getValFor("ri.sys.Cid");
      if (cid != null)
        cid = cid.trim();
      try
      {
        // The window is built once and reused for later clicks, each time getting the new title,
        // text and keys.
        if (_contentDisplay == null)
        {
          _contentDisplay = new ContentDisplay("", null, null);
          _contentDisplay.setLocationRelativeTo(this);
        }
        String title = gal.toString();
        String contents = _attribsTreeModel.showContentsOf(cid, _gzp);
        _contentDisplay.setTitle(title);
        _contentDisplay.setText(contents);
        _contentDisplay.setCursorPosition(0);
        _contentDisplay.setGuruKeys(gal.guruKeys());
        _contentDisplay.setVisible(true);
      }
      catch (IOException ex)
      {
        Emit.out("Error [" + ex + "] trying to show " + gal);
      }
    }

  }

  public void initFrom(ZipFile gzp) throws IOException
  {
    // The archive is kept so node contents can be read from it later; the one it replaces is closed.
    if ((_gzp != null) && (_gzp != gzp))
      _gzp.close();
    _gzp = gzp;
    _attribsTreeModel.initFrom(gzp);
  }

  public void clear()
  {
    try
    {
      // Passing null resets the model with no archive; any error is ignored and _gzp is left as it
      // was.
      _attribsTreeModel.initFrom(null);
    }
    catch (Exception ex)
    {
    }
  }
}
