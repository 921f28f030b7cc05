/*
 * Work runs top to bottom in main. It hooks up to the default guru, names the object after the
 * file, and saves through the dialog, matching on ri.sys.Name. It then builds the message from the
 * stored keys and prints it four ways.
 */
package ri.example;

import java.awt.GridLayout;
import java.io.File;
import java.nio.file.Files;
import java.util.Iterator;

import javax.swing.JFrame;

import ri.core.container.KeyValMap;
import ri.core.guru.GuruAccess;
import ri.core.guru.display.DialogGuruSimpleSave;
import ri.core.guru.display.PnlKeyVal;
import ri.core.guru.sm.GuruSystemMessage;
import ri.core.guru.sm.SmContent;

/**
 * Example of a calling program: saves a file to the guru through DialogGuruSimpleSave, shows the
 * saved keys as PnlKeyVal panels and prints a system message that tells of the save. With a
 * second argument "rename", it then renames the saved object.
 */
public class GuruSaveExample {

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: GuruSaveExample FILE [rename]");
			System.exit(2);
		}
		File file = new File(args[0]);
		// The result is dropped. The call makes this guru current, and a failure is only reported
		// on Emit, which goes to standard output while no window holds the message area.
		GuruAccess.localHookup(true);
		KeyValMap keys = new KeyValMap();
		keys.put("ri.sys.Name",file.getName());
		DialogGuruSimpleSave dlg = new DialogGuruSimpleSave(null,keys,file,"ri.sys.Name");
		dlg.setVisible(true);
		KeyValMap saved = dlg.getGuruKeys();
		// Null keys from the dialog mean nothing was saved, and the program stops with status 0.
		if (saved == null) {
			System.out.println("cancelled");
			System.exit(0);
		}
		System.out.println("saved: " + saved);

		JFrame frame = new JFrame("Saved keys");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().setLayout(new GridLayout(0,2));
		Iterator<String> iter = saved.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			frame.getContentPane().add(new PnlKeyVal(key,saved.getValFor(key)));
		}
		frame.pack();
		frame.setVisible(true);

		// The stored keys must hold ri.sys.Cid and ri.sys.Name, since both are turned into bytes
		// below.
		String cid = saved.getValFor("ri.sys.Cid");
		SmContent content = new SmContent();
		content.newMsg();
		content.addSubMsg(saved.getValFor("ri.sys.Name").getBytes(),false);
		content.addSubMsg(cid.getBytes(),false);
		GuruSystemMessage sm = new GuruSystemMessage(GuruSystemMessage.BROADCAST,cid,"guru.save",content);
		System.out.println(sm);
		// Printing the message rebuilt from its own riri bytes, next to the original, shows
		// whether the encoding reads back the same.
		System.out.println(new GuruSystemMessage(sm.getAsRiriBytes()));
		System.out.println(sm.toXml());
		System.out.println(sm.toJson());

		if ((args.length > 1) && args[1].equals("rename")) {
			// The second dialog gets the stored keys and the file's bytes, read again from disk.
			DialogGuruSimpleSave rename = new DialogGuruSimpleSave(frame,saved,Files.readAllBytes(file.toPath()));
			rename.setVisible(true);
			KeyValMap renamed = rename.getGuruKeys();
			System.out.println((renamed == null) ? "rename cancelled" : "renamed: " + renamed);
		}
	}
}
