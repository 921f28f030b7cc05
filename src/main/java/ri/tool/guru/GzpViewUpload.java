/*
 * Swing window that shows the contents of a .gzp zip archive in an attribute tree and uploads its
 * entries to a Guru server. The user picks the archive through the file chooser or the filename
 * combo, and each pick reloads the tree. Upload connects to the address in the second combo and
 * collects the base names of the .gat entries. For each name it sends the matching .GAT and .GOB
 * entry bytes as a two-element array through guruSave. Messages go to the Emit text area, which is
 * cleared at the start of each refresh and upload.
 */
package ri.tool.guru;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;
import javax.swing.filechooser.FileFilter;

import ri.core.guru.GuruAccess;
import ri.core.guru.GuruException;
import ri.core.guru.GuruHelper;
import ri.core.guru.GuruMgr;
import ri.core.guru.display.GuruAttributesJTree;
import ri.core.guru.sm.GuruSystemMessage;
import ri.core.panel.Emit;
import ri.core.panel.PComboBox2;
import ri.core.riri.RiriApp;
import ri.core.util.RiLookAndFeel;
import ri.core.util.ZipUtils;

public class GzpViewUpload extends JFrame implements RiriApp {
	/**
	 * The text of this combo is both the file chooser's starting directory and the archive path
	 * that refresh and upload open.
	 */
	private PComboBox2 _tfldFilename = new PComboBox2(getClass(),"gzgufil",20,"");
	/**
	 * Holds the Guru address; getGuru reads it and then writes back the address actually used.
	 */
	private PComboBox2 _pboxGuruAddr = new PComboBox2(getClass(),"gzguadr",20,"127.0.0.1:50010,192.168.1.143:50000,192.168.1.142:50000,192.168.1.141:50000");
	private JFileChooser _fileChooser = null;
	private GuruAttributesJTree _attributesTree = new GuruAttributesJTree("Gzp Files");

	public GzpViewUpload() {
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		_tfldFilename.setToolTipText("GZP File to upload");
		_fileChooser = new JFileChooser(_tfldFilename.getText());
		_fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		_fileChooser.setMultiSelectionEnabled(true);
		// Directories are accepted so the user can navigate. A file passes only when the text from
		// its last dot is .gzp in any case: 'a.GZP' passes, while a name with no dot fails.
		_fileChooser.setFileFilter(new FileFilter() {
			public boolean accept(File f) {
				if (f == null)
					return false;
				if (f.isDirectory())
					return true;
				String fname = f.getName();
				int p = fname.lastIndexOf('.');
				if (p < 0)
					return false;
				return fname.substring(p).equalsIgnoreCase(".gzp");
			}
			public String getDescription() {
				return "gzp files";
			}
		});
		guiInit();
		// Replaces the (100,60) location that guiInit sets.
		setLocation(100,100);
		setSize(700,300);
		validate();
		setVisible(true);
		// Registers with Guru before the first refresh. A null manager is tolerated and simply
		// leaves super-user mode unset.
		GuruMgr guru = GuruAccess.hookupAndRegister(this,"GZP View/Upload",false);
		if (guru != null)
			guru.setSuperUserMode(true);
		doRefresh();
	}
	
	private void guiInit() {
		setLocation(100,60);
		setTitle("GZP View/Upload");
		JButton butnFileChooser = new JButton("Select");
		JPanel pnlN = new JPanel(new BorderLayout());
		pnlN.add(new JLabel("GZP File"), BorderLayout.WEST);
		pnlN.add(_tfldFilename, BorderLayout.CENTER);
		pnlN.add(butnFileChooser, BorderLayout.EAST);
		JButton butnUpload = new JButton("Guru Upload");
		JButton butnRefresh = new JButton("Refresh");
		JButton butnClose = new JButton("Close");
		JPanel pnlSC2 = new JPanel();
		pnlSC2.add(butnUpload);
		pnlSC2.add(butnRefresh);
		pnlSC2.add(butnClose);
		pnlSC2.add(_pboxGuruAddr);
		JPanel pnlSC = new JPanel(new BorderLayout());
		pnlSC.add(pnlSC2, BorderLayout.NORTH);
		pnlSC.add(new JScrollPane(_attributesTree), BorderLayout.CENTER);
		JPanel pnlS = new JPanel(new BorderLayout());
		pnlS.setBorder(new EtchedBorder());
		pnlS.add(pnlSC, BorderLayout.CENTER);
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(pnlN, BorderLayout.NORTH);
		getContentPane().add(pnlS, BorderLayout.CENTER);
		// The shared message area is added at the bottom only when checkoutTextArea returns a
		// component.
		Component emit = Emit.checkoutTextArea(true);
		if (emit != null) {
			getContentPane().add(emit, BorderLayout.SOUTH);
			Emit.setTextAreaRows(2);
		}
		
		butnFileChooser.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doFileChooser();
			}
		});
		
		butnUpload.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doUpload();
			}
		});
		
		butnRefresh.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doRefresh();
			}
		});
		
		// Choosing or entering a name in the filename combo reloads the tree at once.
		_tfldFilename.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doRefresh();
			}
		});
		
		butnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Unregisters from Guru before the JVM exits.
				ririExitApplication();
				System.exit(0);
			}
		});
	}
	
	void doFileChooser() {
		_fileChooser.rescanCurrentDirectory();
		int ret = _fileChooser.showOpenDialog(this);
		// Any result other than cancel falls through. A null selection sets the path to the empty
		// string, which refresh then tries to open.
		if (ret == JFileChooser.CANCEL_OPTION)
			return;
		File f = _fileChooser.getSelectedFile();
		String pathname = (f == null) ? "" : f.getAbsolutePath();
		_tfldFilename.setText(pathname);
		doRefresh();
	}
	
	void doUpload() {
		Emit.clear();
		// Connecting first means an unreachable server stops the upload before the archive is
		// opened.
		GuruMgr guru = getGuru();
		if (guru == null) {
			Emit.out("Guru Not Found. No files uploaded");
			return;
		}
		File f = new File(_tfldFilename.getText());
		// The try-with-resources block closes the archive after every cid has been attempted. An
		// archive with no entries ends silently, and an open failure is reported through the
		// catch.
		try (ZipFile zip = new ZipFile(f)) {
			int size = (zip == null) ? 0 : zip.size();
			if (size > 0) {
				Enumeration zipEnum = zip.entries();
				ArrayList names = new ArrayList();
				while (zipEnum.hasMoreElements()) {
					ZipEntry ze = (ZipEntry) zipEnum.nextElement();
					String zeName = ze.getName();
					// Only the part before the last dot is kept, so 'ABC.gat' yields 'ABC'. All
					// names are gathered before any upload starts.
					if (zeName.toLowerCase().endsWith(".gat"))
						names.add(zeName.substring(0,zeName.lastIndexOf(".")));
				}
				Iterator iter = names.iterator();
				while (iter.hasNext())
					guruSaveIt(guru,zip,(String)iter.next());
				return;
			}
		}
		catch (Exception e) {
			Emit.out("Error Saving Gzp File: " + e.getMessage());
		}
	}
	
	/**
	 * Uploads one cid, and skips it with a message unless both its attribute and object entries
	 * exist. Failures inside the try are reported for that cid and not rethrown, so the upload
	 * loop goes on to the next name.
	 */
	private void guruSaveIt(GuruMgr guru, ZipFile gzp, String cidName) throws IOException {
		if (guru == null || gzp == null || cidName == null)
			return;
		ZipEntry gatEntry = gzp.getEntry(cidName + ".GAT");
		if (gatEntry == null) {
			Emit.out("No attributes file (.gat) found for : " + cidName + ".  Ignored.");
			return;
		}
		ZipEntry gobEntry = gzp.getEntry(cidName + ".GOB");
		if (gobEntry == null) {
			Emit.out("No object file (.gob) found for : " + cidName + ".  Ignored.");
			return;
		}
		try {
			// Index 0 holds the attribute bytes and index 1 the object bytes, and guruSave
			// receives them in that order.
			byte[][] keysAndObj = new byte[2][];
			keysAndObj[0] = ZipUtils.getAsBytes(gzp,gatEntry);
			keysAndObj[1] = ZipUtils.getAsBytes(gzp,gobEntry);
			guru.guruSave(keysAndObj);
			Emit.out("Saved file: cid=" + cidName);
		}
		catch (GuruException e) {
			int errCode = e.getGuruErrorCode();
			String msg;
			// Codes 104 and 109 get fixed messages. Any other code uses the exception's Guru
			// message, or toString when that message is null.
			switch (errCode) {
			case 104: // file already exists
				msg = cidName + " not uploaded because already exists in guru.";
				break;
			case 109: // hash check failed
				msg = cidName + " not uploaded because hash-check failed.";
				break;
			default:
				msg = e.getGuruErrorMsg();
				if (msg == null) {
					msg = e.toString();
				}
				msg = cidName + " not uploaded because " + msg;
				break;
			}
			if (msg != null)
				Emit.out(msg);
		}
		catch (Exception e) {
			String msg = e.getMessage();
			if (msg == null)
				msg = e.toString();
			Emit.out(cidName + " not uploaded because " + msg);
		}
	}
	
	public void doRefresh() {
		Emit.clear();
		// The tree is cleared before the open, so a failed open leaves it empty. Any IOException
		// is reported as 'File not found' whatever its cause, while tree-load errors are reported
		// with their own message.
		_attributesTree.clear();
		File f = new File(_tfldFilename.getText());
		ZipFile gzp = null;
		try {
			gzp = new ZipFile(f);
			try {
				_attributesTree.initFrom(gzp);
			}
			catch (Exception e) {
				Emit.out(e.getMessage());
			}
		}
		catch (IOException e) {
			Emit.out("File not found");
		}
		catch (Exception e) {
			Emit.out(e.getMessage());
		}
		// Relays out and repaints the window so the rebuilt tree is shown.
		validate();
		repaint();
	}

	private GuruMgr getGuru() {
		String s = _pboxGuruAddr.getText();
		// An empty address is passed as null to GuruAccess.instance. On failure the combo is then
		// set to that null; on success it shows the connected address.
		if (s == null || s.length() == 0)
			s = null;
		GuruMgr guru = GuruAccess.instance(s,false);
		if (guru != null)
			guru.setSuperUserMode(true);
		if (guru == null)
			Emit.out("Unable To connect to Guru at " + s);
		else
			s = guru.getIpAndPortAsString();
		_pboxGuruAddr.setText(s);
		return guru;
	}
	
	public void ririExitApplication() {
		try {
			// Any failure while unregistering is ignored so that closing still proceeds.
			GuruAccess.instance().unregisterRiriApp(this);
		}
		catch (Exception e) {
		}
	}
	
	public void ririUserChanged(String cid) {
		// do nothing
	}
	
	public void ririZorderTop() {
		GuruHelper.doZorderTopFor(this);
	}
	
	public void receiveGuruSystemMessage(GuruSystemMessage sm) {
		// do nothing
	}
	
	public static void main(String[] args) {
		RiLookAndFeel.init(args);
		new GzpViewUpload();
	}
}
