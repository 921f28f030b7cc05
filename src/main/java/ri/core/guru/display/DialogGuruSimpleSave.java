/*
 * Collects name, version, status, type, permission and system id in a modal dialog, writes them
 * into a guru key map, and saves either a byte array or a file through GuruHelper. Each
 * constructor fills the fields from the given keys in guiInit, sizes and places the dialog, then
 * loads the two guru combo boxes. The single save button runs doSave, which checks the data and
 * connection, copies the edited fields into _guruKeys and hands off to finishSaving. finishSaving
 * picks the revision id, may ask before overwriting, saves and closes the dialog. Callers read
 * cancelled() and getGuruKeys() once the modal dialog has closed.
 */
package ri.core.guru.display;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ri.core.container.KeyValMap;
import ri.core.container.KeyValPair;
import ri.core.container.QuickList;
import ri.core.guru.GuruAccess;
import ri.core.guru.GuruException;
import ri.core.guru.GuruHelper;
import ri.core.guru.GuruMgr;
import ri.core.guru.KvqList;
import ri.core.guru.Query;
import ri.core.panel.GuruComboBox;
import ri.core.panel.RiComboBoxModel;

// Displays a dialog for specifying a name, version, status, type, permission
// and system id for a file saved to guru.  The name entered is stored both as
// the name (key:ri.sys.Name) and the title (key:ri.sys.Title).
// Unlike a full save dialog, no browsing for a file to save is offered.
public class DialogGuruSimpleSave extends JDialog
{
  /**
   * The byte constructors set only _theFileBytes and the File constructor sets only _theFile;
   * finishSaving uses the bytes first when present.
   */
  protected byte[] _theFileBytes = null;
  protected File _theFile = null;
  protected KeyValMap _guruKeys = null;

  /**
   * Passed to GuruHelper.existsInGuru to find an existing object when the keys hold no RevisionOf;
   * null in rename mode.
   */
  protected String _matchOnKeys = null;
  // Stays true until a save succeeds, so closing the window counts as a cancel.
  protected boolean _cancelled = true;

  protected JPanel _pnlC = new JPanel();
  protected JPanel _pnlW = new JPanel();
  protected JPanel _pnlButns = new JPanel();

  private JTextField _tfldName = new JTextField(20);
  private JTextField _tfldVer = new JTextField(5);
  /**
   * The blank first entry lets the user pick no status, which doSave turns into a removed Status
   * key.
   */
  private RiComboBoxModel _modelStatus = new RiComboBoxModel(" ,alpha,beta,released");
  private JComboBox _cboxStatus;
  private JTextField _tfldType = new JTextField(20);
  private GuruComboBox _cboxPermission;
  private GuruComboBox _cboxSystemId;
  /**
   * Picks which one save button guiInit shows: Save when true, SaveAs otherwise.
   */
  private boolean _rename = false;

  /**
   * Save(KeyValMap keys, byte[] theFile, matchonKeys)
   */
  public DialogGuruSimpleSave(Frame owner, KeyValMap guruKeys, byte[] theFileBytes, String matchOnKeys)
  {
    super(owner, "Save", true);
    _theFileBytes = theFileBytes;
    _matchOnKeys = matchOnKeys;
    _rename = false;
    _guruKeys = guruKeys;
    // A null map is replaced by an empty one so guiInit and doSave can read and write it without
    // null checks.
    if (_guruKeys == null)
    {
      _guruKeys = new KeyValMap();
    }
    // initBase must run first so the panels are in the content pane; pack after guiInit replaces
    // the 500x300 size with one that fits the fields.
    initBase();
    guiInit();
    pack();
    setToAppropLocation(owner);

    // The combo boxes are only created in guiInit, so these calls must come after it.
    _cboxPermission.doUpdate(true);
    _cboxSystemId.doUpdate(true);
  }
  public DialogGuruSimpleSave(Frame owner, KeyValMap guruKeys, File theFile, String matchOnKeys)
  {
    super(owner, "Save", true);
    _guruKeys = guruKeys;
    _theFile = theFile;
    _matchOnKeys = matchOnKeys;
    _rename = false;
    if (_guruKeys == null)
    {
      _guruKeys = new KeyValMap();
    }
    initBase();
    guiInit();
    pack();
    setToAppropLocation(owner);

    _cboxPermission.doUpdate(true);
    _cboxSystemId.doUpdate(true);
  }

  /**
   * For renaming: only the header changes (no file data changes), so no
   * 'matchOnKeys' is used and only the "Save" button is offered.
   */
  public DialogGuruSimpleSave(Frame owner, KeyValMap guruKeys, byte[] theFile)
  {
    super(owner, "Save", true);
    _theFileBytes = theFile;
    _matchOnKeys = null;
    _rename = true;
    _guruKeys = guruKeys;
    if (_guruKeys == null)
    {
      _guruKeys = new KeyValMap();
    }
    initBase();
    guiInit();
    pack();
    setToAppropLocation(owner);

    _cboxPermission.doUpdate(true);
    _cboxSystemId.doUpdate(true);
  }

  /**
   * Labels go west, fields in the centre and buttons south.
   */
  private void initBase()
  {
    setSize(500,300);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(_pnlC, BorderLayout.CENTER);
    getContentPane().add(_pnlW, BorderLayout.WEST);
    getContentPane().add(_pnlButns, BorderLayout.SOUTH);
  }
  protected void guiInit()
  {
    _cboxStatus = new JComboBox(_modelStatus);
      _cboxStatus.setEditable(true);
    // -none- is the no-choice entry that doSave maps back to a removed key.
    _cboxPermission = new GuruComboBox(null, null, "-none-", "ri.sys.ObjClass=RiPermission", "ri.sys.Name", false);
    _cboxSystemId = new GuruComboBox(null, null, "-none-", "ri.sys.ObjClass=RiSystem", "ri.sys.SystemID", false);

    // Both panels are one-column grids, so the Nth label lines up with the Nth field; adding or
    // reordering a row needs the same change in both panels.
    _pnlW.setLayout(new GridLayout(0, 1));
    _pnlW.add(new JLabel("Name:"));
    _pnlW.add(new JLabel("Version:"));
    _pnlW.add(new JLabel("Status:"));
    _pnlW.add(new JLabel("Type:"));
    _pnlW.add(new JLabel("Category:"));
    _pnlW.add(new JLabel("System ID:"));

    _pnlC.setLayout(new GridLayout(0, 1));
    _pnlC.add(_tfldName);
    _pnlC.add(_tfldVer);
    _pnlC.add(_cboxStatus);
    _pnlC.add(_tfldType);
    _pnlC.add(_cboxPermission);
    _pnlC.add(_cboxSystemId);

    _tfldName.setToolTipText("Name for this file");
    _tfldVer.setToolTipText("Version number");
    _cboxStatus.setToolTipText("e.g. <blank>, alpha, beta, released, inprogress, obsolete");
    _tfldType.setToolTipText("Functionality tag.");
    _cboxPermission.setToolTipText("Group visibility, i.e. permission");
    _cboxSystemId.setToolTipText("Optional: system the agent is targeted to run on. If 'none' is selected then agent runs according to its 'owner' (i.e. where it was saved)");

    // Title wins over Name, and an empty title falls back to the name: Title="" and Name="log"
    // shows log.
    String nam = _guruKeys.getValFor("ri.sys.Title");
    if ((nam == null) || (nam.length() == 0))
      nam = _guruKeys.getValFor("ri.sys.Name");
    if (nam == null) nam = "";
    _tfldName.setText(nam);
    String ver = _guruKeys.getValFor("ri.sys.Version");
    // A missing version defaults to 1, a missing status and type to empty, and a missing
    // permission or system id to -none-.
    if (ver == null) ver = "1";
    _tfldVer.setText(ver);
    String sta = _guruKeys.getValFor("ri.sys.Status");
    if (sta == null) sta = "";
    _modelStatus.addItem(sta, true, false);
    String typ = _guruKeys.getValFor("ri.sys.Type");
    if (typ == null) typ = "";
    _tfldType.setText(typ);
    String per = _guruKeys.getValFor("ri.sys.RiPermission");
    if (per == null) per = "-none-";
    _cboxPermission.getGuruModel().addItem(per, true, true);
    _cboxPermission.getGuruModel().setSelectedItem(per);
    String sid = _guruKeys.getValFor("ri.sys.SystemID");
    if (sid == null) sid = "-none-";
    _cboxSystemId.getGuruModel().addItem(sid, true, true);
    _cboxSystemId.getGuruModel().setSelectedItem(sid);

    JButton butnSave = new JButton("Save");
    JButton butnSaveAs = new JButton("SaveAs");
    JButton butnCancel = new JButton("Cancel");
    butnSave.setToolTipText("Save (overwrite previous version).");
    butnSaveAs.setToolTipText("Save as new, leave previous intact.");
    butnCancel.setToolTipText("Cancel this Operation");
    // butnSave gets a listener below even when it is not added, but it can only be clicked in
    // rename mode.
    if (_rename)
      _pnlButns.add(butnSave);
    else
      _pnlButns.add(butnSaveAs);
    _pnlButns.add(butnCancel);

    butnSave.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        doSave(false);
      }
    });
    butnSaveAs.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        doSave(true);
      }
    });
    butnCancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        doCancel();
      }
    });
  }

  protected void doCancel()
  {
    // Cancel only closes; the keys the caller passed are left unchanged and getGuruKeys returns
    // null.
    _cancelled = true;
    dispose();
  }
  /**
   * Also true after a failed save, a declined overwrite or closing the window, not only after Cancel.
   */
  public boolean cancelled() { return _cancelled; }
  /**
   * Null unless a save went through; after a save this is the map returned by
   * GuruHelper.save_NoDialogs, not the one passed in.
   */
  public KeyValMap getGuruKeys()
  {
    if (_cancelled) return null;
    return _guruKeys;
  }

  private void doSave(boolean saveAs)
  {
    // Cleared at the start; each failing path below and in finishSaving sets it back to true.
    _cancelled = false;

    // A File whose path does not exist counts the same as no data, and the dialog closes as
    // cancelled.
    if (((_theFileBytes == null) && (_theFile == null)) ||
        ((_theFile != null) && (!_theFile.exists()) ))
    {
      JOptionPane.showMessageDialog(DialogGuruSimpleSave.this,
        "Error Attempted to save a file containing no data. Ignoring",
        "Guru Save Error", JOptionPane.ERROR_MESSAGE);
      _cancelled = true;
      dispose();
      return;
    }

    // The connection is checked before _guruKeys is touched, so this failure leaves the keys as
    // passed in.
    GuruMgr guru = GuruAccess.instance();
    if (guru == null)
    {
      JOptionPane.showMessageDialog(DialogGuruSimpleSave.this,
        "Error Unable To Connect To Guru\nFile Not Saved",
          "Guru Save Error", JOptionPane.ERROR_MESSAGE);
      _cancelled = true;
      dispose();
      return;
    }

    // The creation id and date are removed so the values of an earlier stored copy are not sent
    // with this save.
    _guruKeys.remove("ri.sys.Cid");
    _guruKeys.remove("ri.sys.CreationDate");
    // The removed value is kept so finishSaving can put it back if the save does not happen.
    Object removedRid = null;
    if (saveAs)
      removedRid = _guruKeys.remove("ri.sys.RevisionOf");
      // remove the "ri.sys.RevisionOf" so this one won't match the one pointed to
      // by this "RevisionOf"

    String nam = _tfldName.getText();
    // A blank version or status becomes null and its key is removed, a blank type becomes manual,
    // and -none- in either guru combo becomes null.
    String ver = _tfldVer.getText(); if ((ver != null) && (ver.trim().length() == 0)) ver = null;
    String sta = (String)_cboxStatus.getSelectedItem(); if ((sta != null) && (sta.trim().length() == 0)) sta = null;
    String typ = _tfldType.getText(); if ((typ == null) || (typ.trim().length() == 0)) typ = "manual";
    String per = (String)_cboxPermission.getSelectedItem(); if ((per != null) && per.equals("-none-")) per = null;
    String sid = (String)_cboxSystemId.getSelectedItem(); if ((sid != null) && sid.equals("-none-")) sid = null;

    // The one name field is written as both Name and Title, trimmed like every other value.
    if (nam != null) _guruKeys.put("ri.sys.Name", nam.trim());  else _guruKeys.remove("ri.sys.Name");
    if (nam != null) _guruKeys.put("ri.sys.Title", nam.trim()); else _guruKeys.remove("ri.sys.Title");
    if (ver != null) _guruKeys.put("ri.sys.Version", ver.trim()); else _guruKeys.remove("ri.sys.Version");
    if (sta != null) _guruKeys.put("ri.sys.Status", sta.trim()); else _guruKeys.remove("ri.sys.Status");
    if (typ != null) _guruKeys.put("ri.sys.Type", typ.trim());  else _guruKeys.remove("ri.sys.Type");
    if (per != null) _guruKeys.put("ri.sys.RiPermission", per.trim()); else _guruKeys.remove("ri.sys.RiPermission");
    if (sid != null) _guruKeys.put("ri.sys.SystemID", sid.trim()); else _guruKeys.remove("ri.sys.SystemID");
    _guruKeys.remove("ri.sys.RiSystemID");  // older form of the system id key
    finishSaving(removedRid);
  }

  /**
   * Only a missing name keeps the dialog open so the user can type one; every other path disposes
   * it.
   */
  protected void finishSaving(Object removedRid)
  {
    boolean doDispose = true;
    if (_guruKeys == null)
    {
      JOptionPane.showMessageDialog(DialogGuruSimpleSave.this,
        "Error Unable To Save To Guru.",
          "Guru Save Error", JOptionPane.ERROR_MESSAGE);
      _cancelled = true;
    }
    else
    {
      // Same fallback as guiInit: an empty Title uses Name.
      String nam = _guruKeys.getValFor("ri.sys.Title");
      if ((nam == null) || (nam.length() == 0))
        nam = _guruKeys.getValFor("ri.sys.Name");

      if ((nam == null) || (nam.length() == 0))
      {
        JOptionPane.showMessageDialog(DialogGuruSimpleSave.this,
          "Nothing to Save (need at least a name)\n",
            "Guru Save Error", JOptionPane.ERROR_MESSAGE);
        doDispose = false;
        _cancelled = true;
      }
      else
      {
        try
        {
          boolean okToSave = true;
          String rid = null;
          // An existing RevisionOf (kept by Save, removed by SaveAs) is used with no prompt;
          // otherwise a match on _matchOnKeys is looked up and fileOverwriteCheck asks before
          // reusing its id.
          String currentRid = _guruKeys.getValFor("ri.sys.RevisionOf");
          if (currentRid == null)
          {
            GuruMgr guru = GuruAccess.instance();
            if (guru == null)
              GuruAccess.localHookup(false);
            rid = GuruHelper.existsInGuru(guru, _guruKeys, _matchOnKeys, true);
            // A false result, including the one returned when there is no manager, marks the
            // dialog cancelled below.
            okToSave = fileOverwriteCheck(guru, rid);
          }
          else
            rid = currentRid;

          if (okToSave)
          {
            // A null rid means no match was found, so no RevisionOf is written.
            if (rid != null)
              _guruKeys.put("ri.sys.RevisionOf", rid);
            // The returned map replaces _guruKeys, which is what getGuruKeys later hands to the
            // caller.
            if (_theFileBytes != null)
              _guruKeys = GuruHelper.save_NoDialogs(_guruKeys, _theFileBytes, null);
            else if (_theFile != null)
              _guruKeys = GuruHelper.save_NoDialogs(_guruKeys, _theFile, null);
          }
          else
            _cancelled = true;
        }
        catch (Exception e)
        {
          // Any failure in the lookup or save is shown with the exception text and counts as a
          // cancel.
          JOptionPane.showMessageDialog(DialogGuruSimpleSave.this,
            "Error Unable To Save To Guru because:\n" + e,
              "Guru Save Error", JOptionPane.ERROR_MESSAGE);
          _cancelled = true;
        }
      }
    }
    // On any cancel the RevisionOf removed for SaveAs is restored, so the map keeps its link to
    // the earlier object.
    if (_cancelled)
    {
      if (removedRid != null)
        _guruKeys.put("ri.sys.RevisionOf", removedRid.toString());
    }
    if (doDispose)
      dispose();
  }

  /**
   * Returns false with no manager and true when rid is null or no object has RevisionOf equal to
   * rid; otherwise it shows the first match's listed keys and returns true only on OK.
   */
  private boolean fileOverwriteCheck(GuruMgr guru, String rid) throws GuruException
  {
    if (guru == null) return false;
    if (rid == null) return true;
    List list = new QuickList("ri.sys.Title,ri.sys.Name,ri.sys.CreationDate," +
      "ri.sys.Version,ri.sys.SystemID,ri.Test.Device,ri.test.Fixture,ri.test.TestPlan," +
      "ri.sys.SourceApp,ri.sys.ObjClass,ri.sys.ObjFormat,ri.sys.Cid,ri.sys.Owner," +
      "ri.sys.User,ri.sys.RiPermission");
    KvqList kvqList = guru.keyValuesQuery(new Query("ri.sys.RevisionOf=" + rid, -1), list);
    if ((kvqList == null) || (kvqList.size() == 0)) return true;
    KeyValMap kvm = kvqList.getMap(0);
    if ((kvm == null) || (kvm.size() == 0)) return true;

    String title = kvm.getValFor("ri.sys.Title");
    String nm = kvm.getValFor("ri.sys.Name");
    // Name is dropped when it equals Title so the prompt does not list the same value twice.
    if ((title != null) && (nm != null) && title.equals(nm))
        kvm.remove("ri.sys.Name");

    String msg = stringIt(kvm);
    int response = JOptionPane.showConfirmDialog(this,
        "Warning: OK to overwrite pre-existing object?\n" + msg,
                "Overwrite", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
    if (response == JOptionPane.OK_OPTION)
      return true;
    return false;
  }

  /**
   * Each entry with a non-blank key and value becomes an indented "abbreviated key = value" line,
   * joined by newlines with none after the last; values held as KeyValPair are read through
   * getVal.
   */
  public String stringIt(KeyValMap map)
  {
    StringBuffer sb = new StringBuffer();
    boolean firstOne = true;
    Iterator iter = map.keySet().iterator();
    while (iter.hasNext())
    {
      Object ob = iter.next();
      if (ob == null) continue;
      String key = ob.toString().trim();
      ob = map.get(key);
      if (ob == null) continue;
      String val = null;
      if (ob instanceof KeyValPair)
      {
        val = ((KeyValPair)ob).getVal();
      }
      else
        val = ob.toString();
      if (val == null) continue;
      val = val.trim();
      if ((key.length() > 0) && (val.length() > 0))
      {
        String s = "          " +
                   KeyValMap.getGuruKeyAbbreviation(key) +
                   " = " + val;
        if (!firstOne)
          sb.append("\n");
        else
          firstOne = false;
        sb.append(s);
      }
    }
    return sb.toString();
  }

  /**
   * With no parent the dialog sits a quarter of the free space from the top-left, at least 5
   * pixels in: a 1920x1080 screen and a 400x200 dialog give (380, 220). With a parent it is 30
   * pixels right and down from it, pulled back to keep 10 pixels from the right edge and 30 from
   * the bottom.
   */
  private void setToAppropLocation(Window parent)
  {
    Dimension scnSz = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension frmSz = getSize();

    if (parent == null)
    {
      Point p = new Point((scnSz.width - frmSz.width) / 4,
                          (scnSz.height - frmSz.height) / 4);
      if (p.x < 5) p.x = 5;
      if (p.y < 5) p.y = 5;
      setLocation(p);
      return;
    }

    Point parentLoc = parent.getLocation();
    Point p = new Point(parentLoc.x + 30, parentLoc.y + 30);

    int maxX = (scnSz.width - frmSz.width - 10);
    int maxY = (scnSz.height - frmSz.height - 30);
    if (p.x > maxX) p.x = maxX;
    if (p.y > maxY) p.y = maxY;
    setLocation(p);
  }
}
