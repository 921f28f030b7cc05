/*
 * Runs the GzpViewUpload window against an in-memory guru server. It feeds the window .gzp
 * archives that the gzp helper builds from pairs of entry name and content. Opening a file fills a
 * GuruAttributesJTree with one node per .GAT entry, and the node's popup shows the matching .GOB.
 * Guru Upload stores each .GAT and .GOB pair, and Refresh reads the file again. The window's
 * messages are checked through emitText.
 */
package ri.tool.guru;

import static org.junit.Assert.*;
import static ri.SwingTestUtil.*;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import guru.GuruStandIn;
import ri.core.display.ContentDisplay;
import ri.core.guru.GuruAccess;
import ri.core.guru.Query;
import ri.core.guru.display.GuruAttributesJTree;
import ri.core.panel.PComboBox2;
import ri.core.util.RiLookAndFeel;

public class GzpViewUploadTest {
	@Rule
	public TemporaryFolder _tmp = new TemporaryFolder();
	private GuruStandIn _guru;
	private GzpViewUpload _app;
	private File _gzp;

	@Before
	public void setUp() throws Exception {
		_guru = new GuruStandIn(0);
		System.setProperty("guru.address","127.0.0.1:" + _guru.getPort());
		_gzp = gzp(_tmp.newFile("two.gzp"),
				"A1.GAT","ri.sys.Cid=A1\nri.sys.Name=Alpha\nri.sys.ObjClass=Doc\n","A1.GOB","alpha body",
				"B2.GAT","ri.sys.Cid=B2\nri.sys.Name=Beta\nri.sys.ObjClass=Doc\n","B2.GOB","beta body");
		RiLookAndFeel.init(new String[0]);
		_app = new GzpViewUpload();
		// The box without the upload tooltip takes the guru address, so the window talks to this
		// test's server.
		box(false).setText("127.0.0.1:" + _guru.getPort());
	}

	@After
	public void tearDown() throws Exception {
		_app.dispose();
		_guru.close();
	}

	/**
	 * With true, returns the box whose tooltip is "GZP File to upload". With false, returns a
	 * PComboBox2 with any other tooltip.
	 */
	private PComboBox2 box(boolean filename) {
		return find(_app,PComboBox2.class,b -> filename == "GZP File to upload".equals(b.getToolTipText()));
	}

	private GuruAttributesJTree open(File gzp) {
		box(true).setText(gzp.getPath());
		((JTextField)box(true).getEditor().getEditorComponent()).postActionEvent(); // Enter
		return find(_app,GuruAttributesJTree.class,t -> true);
	}

	@Test
	public void showsOneNodePerGatWithItsSortedKeys() throws Exception {
		GuruAttributesJTree tree = open(_gzp);
		Object root = tree.getModel().getRoot();
		assertEquals(2,tree.getModel().getChildCount(root));
		Object node = tree.getModel().getChild(root,0);
		// Node text is "ObjClass: Name [Cid]", and the node is also a List of its abbreviated "key
		// = value" strings.
		assertEquals("Doc: Alpha [A1]",node.toString());
		assertEquals("[Cid = A1, Name = Alpha, ObjClass = Doc]",new ArrayList((List)node).toString());

		// A missing file is reported and leaves the tree with no children.
		tree = open(new File(_tmp.getRoot(),"missing.gzp"));
		assertTrue(emitText().contains("File not found"));
		assertEquals(0,tree.getModel().getChildCount(tree.getModel().getRoot()));
	}

	private static ContentDisplay showContents(GuruAttributesJTree tree, int row) {
		Rectangle r = tree.getRowBounds(row);
		// A button-3 click inside the row's bounds opens that node's popup menu.
		tree.dispatchEvent(new MouseEvent(tree,MouseEvent.MOUSE_CLICKED,System.currentTimeMillis(),0,r.x + 5,r.y + 5,1,false,MouseEvent.BUTTON3));
		find(null,JMenuItem.class,m -> m.isShowing() && m.getText().equals("show contents")).doClick();
		return find(null,ContentDisplay.class,w -> w.isShowing());
	}

	@Test
	public void showContentsShowsTheNodesGob() throws Exception {
		ContentDisplay cd = showContents(open(_gzp),1);
		assertEquals("Doc: Beta [B2]",cd.getTitle());
		assertEquals("beta body",find(cd,JTextArea.class,t -> true).getText());
		cd.dispose();

		// Without Cid or ObjClass the title is the Name alone, and no body is shown even though
		// N.GOB holds "n".
		cd = showContents(open(gzp(_tmp.newFile("nocid.gzp"),"N.GAT","ri.sys.Name=NoCid\n","N.GOB","n")),0);
		assertEquals("NoCid",cd.getTitle());
		assertEquals("",find(cd,JTextArea.class,t -> true).getText());
		cd.dispose();
	}

	@Test
	public void uploadStoresEachPairOnce() throws Exception {
		// C3 has a .GAT but no .GOB, so it is reported and not stored, which leaves two objects.
		box(true).setText(gzp(_tmp.newFile("three.gzp"),
				"A1.GAT","ri.sys.Cid=A1\nri.sys.Name=Alpha\n","A1.GOB","alpha",
				"B2.GAT","ri.sys.Cid=B2\nri.sys.Name=Beta\n","B2.GOB","beta",
				"C3.GAT","ri.sys.Cid=C3\n").getPath());
		button(_app,"Guru Upload").doClick();
		String said = emitText();
		assertTrue(said,said.contains("Saved file: cid=A1") && said.contains("Saved file: cid=B2"));
		assertTrue(said,said.contains("No object file (.gob) found for : C3"));
		// An empty query has no key=value term, so the server matches every object.
		assertEquals(2,GuruAccess.instance().keyValuesQuery(new Query("",-1),null).size());
		assertEquals("Beta",GuruAccess.instance().keyValuesQuery(new Query("ri.sys.Cid=B2",-1),null).getMap(0).getValFor("ri.sys.Name"));

		// Uploads keep the archive's cids, so a second run finds A1 already stored and skips it.
		button(_app,"Guru Upload").doClick();
		assertTrue(emitText().contains("A1 not uploaded because already exists in guru."));

		// With the server closed, the upload reports that the guru is not found and stores
		// nothing.
		_guru.close();
		button(_app,"Guru Upload").doClick();
		assertTrue(emitText().contains("Guru Not Found. No files uploaded"));
	}

	@Test
	public void refreshShowsTheChangedFile() throws Exception {
		GuruAttributesJTree tree = open(_gzp);
		// Rewrites the same file with a single Z9 entry. Refresh rereads it, so the old nodes go.
		gzp(_gzp,"Z9.GAT","ri.sys.Cid=Z9\nri.sys.Name=Zed\n","Z9.GOB","z");
		button(_app,"Refresh").doClick();
		Object root = tree.getModel().getRoot();
		assertEquals(1,tree.getModel().getChildCount(root));
		// Without ObjClass the node text drops the "ObjClass: " prefix.
		assertEquals("Zed [Z9]",tree.getModel().getChild(root,0).toString());
	}
}
