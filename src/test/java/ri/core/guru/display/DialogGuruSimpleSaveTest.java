/*
 * Drives DialogGuruSimpleSave against an in-memory guru server that setUp opens on a free loopback
 * port for each test. Each test presses the dialog's buttons through the SwingTestUtil helpers. It
 * then checks both the keys the dialog hands back and what a query to the server returns. Save As,
 * rename through Save, the prompt before overwriting a match, the error paths and the permission
 * and system boxes are each covered.
 */
package ri.core.guru.display;

import static org.junit.Assert.*;
import static ri.SwingTestUtil.*;

import java.awt.event.WindowEvent;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import guru.GuruStandIn;
import ri.core.container.KeyValMap;
import ri.core.guru.GuruAccess;
import ri.core.guru.GuruHelper;
import ri.core.guru.KvqList;
import ri.core.guru.Query;
import ri.core.panel.GuruComboBox;

public class DialogGuruSimpleSaveTest {
	@Rule
	public TemporaryFolder _tmp = new TemporaryFolder();
	private GuruStandIn _guru;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, and GuruAccess.instance is pointed at it, so
		// every test starts with an empty store.
		_guru = new GuruStandIn(0);
		GuruAccess.instance("127.0.0.1:" + _guru.getPort(),false);
	}

	@After
	public void tearDown() throws Exception {
		_guru.close();
	}

	/**
	 * Expects alternating key and value arguments, so the count must be even.
	 */
	private static KeyValMap keys(String... keysAndVals) {
		KeyValMap map = new KeyValMap();
		for (int i=0; i<keysAndVals.length; i+=2)
			map.put(keysAndVals[i],keysAndVals[i+1]);
		return map;
	}

	/**
	 * Returns every stored object that matches all the '&'-joined key=value terms.
	 */
	private static KvqList stored(String query) throws Exception {
		return GuruAccess.instance().keyValuesQuery(new Query(query,-1),null);
	}

	/**
	 * Returns the keys the dialog reports after the click, which is null when nothing was saved.
	 */
	private static KeyValMap click(DialogGuruSimpleSave dlg, String button) {
		button(dlg,button).doClick();
		return dlg.getGuruKeys();
	}

	private static KeyValMap saveAs(KeyValMap keys) {
		return click(new DialogGuruSimpleSave(null,keys,"body".getBytes(),null),"SaveAs");
	}

	@Test
	public void saveAsStoresTheKeysFromBytesAndFromFile() throws Exception {
		KeyValMap saved = saveAs(keys("ri.sys.Name","Report","ri.sys.Version","2","ri.sys.Status","beta",
				"ri.sys.RiPermission","Eng","ri.sys.SystemID","S1"));
		// Title is copied from Name and Type defaults to manual. The server adds Cid and
		// CreationDate, and it sets RevisionOf to the new Cid because none was given.
		assertEquals(keys("ri.sys.Name","Report","ri.sys.Version","2","ri.sys.Status","beta","ri.sys.RiPermission","Eng",
				"ri.sys.SystemID","S1","ri.sys.Title","Report","ri.sys.Type","manual","ri.sys.Cid",saved.getValFor("ri.sys.Cid"),
				"ri.sys.CreationDate",saved.getValFor("ri.sys.CreationDate"),"ri.sys.RevisionOf",saved.getValFor("ri.sys.Cid")),saved);
		assertEquals(1,stored("ri.sys.Cid=" + saved.getValFor("ri.sys.Cid") + "&ri.sys.Title=Report").size());

		File file = _tmp.newFile("f.txt");
		Files.write(file.toPath(),"file body".getBytes());
		// The File constructor takes the body from the file rather than from a byte array.
		saved = click(new DialogGuruSimpleSave(null,keys("ri.sys.Name","FromFile"),file,null),"SaveAs");
		assertNotNull(saved.getValFor("ri.sys.Cid"));
		assertEquals(1,stored("ri.sys.Name=FromFile&ri.sys.Type=manual").size());
	}

	@Test
	public void saveAsAsksBeforeOverwritingAMatch() throws Exception {
		String firstCid = saveAs(keys("ri.sys.Name","Report","ri.sys.RiPermission","Eng")).getValFor("ri.sys.Cid");

		KeyValMap keys = keys("ri.sys.Name","Report","ri.sys.RevisionOf","R0");
		// The last argument names the key used to find an existing object, here Name, which
		// matches the Report saved above.
		DialogGuruSimpleSave dlg = new DialogGuruSimpleSave(null,keys,"v2".getBytes(),"ri.sys.Name");
		// The future yields the text of the prompt that the next click raises, answered with the
		// given option.
		CompletableFuture<String> question = answer(JOptionPane.CANCEL_OPTION);
		assertNull(click(dlg,"SaveAs"));
		assertTrue(question.get(),question.get().contains("Title = Report") && question.get().contains("Cid = " + firstCid));
		assertTrue(question.get(),question.get().contains("RiPermission = Eng"));
		// Cancelling leaves the caller's map untouched, so R0 is not replaced by the match's
		// revision.
		assertEquals("R0",keys.getValFor("ri.sys.RevisionOf"));

		dlg = new DialogGuruSimpleSave(null,keys("ri.sys.Name","Report"),"v3".getBytes(),"ri.sys.Name");
		question = answer(JOptionPane.OK_OPTION);
		String cid = click(dlg,"SaveAs").getValFor("ri.sys.Cid");
		assertNotNull(question.get());
		// Only one Report remains, and it has the new cid, so the match was replaced rather than
		// kept beside the new object.
		KvqList stored = stored("ri.sys.Name=Report");
		assertEquals(1,stored.size());
		assertEquals(cid,stored.getMap(0).getValFor("ri.sys.Cid"));
	}

	@Test
	public void renameKeepsTheRevisionAndReplacesTheObject() throws Exception {
		KeyValMap saved = saveAs(keys("ri.sys.Name","Old"));
		String rid = saved.getValFor("ri.sys.RevisionOf");
		saved.put("ri.sys.Title","New");
		// Keys that already carry a Cid open the dialog without a SaveAs button, as the next
		// assertion checks.
		DialogGuruSimpleSave dlg = new DialogGuruSimpleSave(null,saved,"body".getBytes());
		assertNull(button(dlg,"SaveAs"));
		// Save keeps RevisionOf, and the server drops every object stored under that revision, so
		// one object remains. Its Name follows the edited Title.
		assertEquals(rid,click(dlg,"Save").getValFor("ri.sys.RevisionOf"));
		KvqList stored = stored("ri.sys.RevisionOf=" + rid);
		assertEquals(1,stored.size());
		assertEquals("New",stored.getMap(0).getValFor("ri.sys.Name"));
	}

	@Test
	public void errorsEndOrKeepTheDialog() throws Exception {
		DialogGuruSimpleSave dlg = new DialogGuruSimpleSave(null,keys(),"body".getBytes(),null);
		// Shown through invokeLater so the test thread goes on, and the loop waits until the
		// dialog is on screen before clicking.
		SwingUtilities.invokeLater(() -> dlg.setVisible(true));
		while (!dlg.isShowing())
			Thread.sleep(20);
		CompletableFuture<String> said = answer(JOptionPane.OK_OPTION);
		SwingUtilities.invokeAndWait(() -> button(dlg,"SaveAs").doClick());
		assertTrue(said.get().contains("Nothing to Save"));
		// A "Nothing to Save" error keeps the dialog open, and only Cancel hides it.
		assertTrue(dlg.isShowing());
		SwingUtilities.invokeAndWait(() -> button(dlg,"Cancel").doClick());
		assertFalse(dlg.isShowing());

		// A null body ends the dialog as cancelled after the "no data" message.
		DialogGuruSimpleSave noData = new DialogGuruSimpleSave(null,keys("ri.sys.Name","X"),(byte[])null,null);
		said = answer(JOptionPane.OK_OPTION);
		assertNull(click(noData,"SaveAs"));
		assertTrue(said.get().contains("no data") && noData.cancelled());

		int deadPort;
		// Opening and closing a socket on port 0 yields a port with nothing listening, so
		// GuruAccess.instance gives null and the dialog cannot connect.
		try (ServerSocket s = new ServerSocket(0)) {
			deadPort = s.getLocalPort();
		}
		assertNull(GuruAccess.instance("127.0.0.1:" + deadPort,false));
		DialogGuruSimpleSave noGuru = new DialogGuruSimpleSave(null,keys("ri.sys.Name","X"),"body".getBytes(),null);
		said = answer(JOptionPane.OK_OPTION);
		assertNull(click(noGuru,"SaveAs"));
		assertTrue(said.get().contains("Unable To Connect") && noGuru.cancelled());

		DialogGuruSimpleSave closed = new DialogGuruSimpleSave(null,keys("ri.sys.Name","X"),"body".getBytes(),null);
		closed.dispatchEvent(new WindowEvent(closed,WindowEvent.WINDOW_CLOSING)); // the window's close control
		assertTrue(closed.cancelled());
		assertNull(closed.getGuruKeys());
	}

	@Test
	public void permissionAndSystemBoxesListTheGurusObjects() throws Exception {
		// Stores two RiPermission objects and one RiSystem object. The boxes list their Names and
		// SystemIDs after a -none- entry.
		GuruHelper.save_NoDialogs(keys("ri.sys.ObjClass","RiPermission","ri.sys.Name","Eng"),new byte[0],null);
		GuruHelper.save_NoDialogs(keys("ri.sys.ObjClass","RiPermission","ri.sys.Name","Ops"),new byte[0],null);
		GuruHelper.save_NoDialogs(keys("ri.sys.ObjClass","RiSystem","ri.sys.SystemID","S1"),new byte[0],null);
		DialogGuruSimpleSave dlg = new DialogGuruSimpleSave(null,keys(),"body".getBytes(),null);
		// Each box is told apart by its tooltip.
		GuruComboBox permission = find(dlg,GuruComboBox.class,b -> b.getToolTipText().contains("permission"));
		GuruComboBox system = find(dlg,GuruComboBox.class,b -> b.getToolTipText().contains("system"));
		assertEquals("[-none-, Eng, Ops]",items(permission));
		assertEquals("[-none-, S1]",items(system));
	}

	/**
	 * Renders the items as "[a, b]" so that a whole list is checked in one assertion.
	 */
	private static String items(GuruComboBox box) {
		StringBuilder sb = new StringBuilder("[");
		for (int i=0; i<box.getItemCount(); i++)
			sb.append((i == 0) ? "" : ", ").append(box.getItemAt(i));
		return sb.append(']').toString();
	}
}
