/*
 * STAND-IN for the guru, the server that stores objects (a .GAT key map plus a .GOB body) for other
 * programs. The real guru is no part of this project and can't be had here. This one keeps its
 * objects in memory while it runs and answers the project's client, ri.core.guru.GuruMgr, on
 * 127.0.0.1: one request a connection, "save" or "query".
 * Start it with: java stubs/guru/GuruStandIn.java 50010
 */
package guru;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GuruStandIn {
	private ServerSocket _server;
	/** cid to { keys, .GOB bytes } */
	private LinkedHashMap<String, Object[]> _objects = new LinkedHashMap<String, Object[]>();
	private int _lastCid = 0;

	public GuruStandIn(int port) throws IOException {
		_server = new ServerSocket(port,50,InetAddress.getLoopbackAddress());
		Thread t = new Thread(this::serve,"guru stand-in");
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return _server.getLocalPort();
	}

	public void close() throws IOException {
		_server.close();
	}

	private void serve() {
		while (!_server.isClosed()) {
			try (Socket s = _server.accept()) {
				DataInputStream in = new DataInputStream(s.getInputStream());
				DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
				String request;
				try {
					request = in.readUTF();
				}
				catch (EOFException e) {
					continue; // a client that only checked that the guru answers
				}
				if (request.equals("save"))
					save(in,out);
				else if (request.equals("query"))
					query(in,out);
				else
					error(out,100,"unknown request " + request);
				out.flush();
			}
			catch (IOException e) {
				if (!_server.isClosed())
					System.err.println("guru stand-in: " + e);
			}
		}
	}

	/**
	 * In super-user mode, keys that carry ri.sys.Cid keep it. Otherwise the object gets a new cid
	 * and creation date, and replaces the object stored under its ri.sys.RevisionOf, if it has one.
	 */
	private void save(DataInputStream in, DataOutputStream out) throws IOException {
		boolean superUser = in.readBoolean();
		Map<String, String> keys = parse(readBytes(in));
		byte[] gob = readBytes(in);
		String cid = keys.get("ri.sys.Cid");
		if (superUser && (cid != null)) {
			cid = cid.trim();
			if (_objects.containsKey(cid)) {
				error(out,104,"file already exists");
				return;
			}
		}
		else {
			do {
				cid = String.format("C%06d",++_lastCid);
			} while (_objects.containsKey(cid));
			keys.put("ri.sys.Cid",cid);
			keys.put("ri.sys.CreationDate",new Date().toString());
			String rid = keys.get("ri.sys.RevisionOf");
			if (rid == null)
				keys.put("ri.sys.RevisionOf",cid);
			else
				_objects.values().removeIf(o -> rid.equals(((Map)o[0]).get("ri.sys.RevisionOf")));
		}
		_objects.put(cid,new Object[] {keys, gob});
		out.writeInt(0);
		writeBytes(out,toBytes(keys));
	}

	/**
	 * Each object whose keys match all the key=value terms (joined by '&'), up to maxCount (-1: no
	 * limit), with just the keys asked for (all when none are named).
	 */
	private void query(DataInputStream in, DataOutputStream out) throws IOException {
		String text = in.readUTF();
		int maxCount = in.readInt();
		int n = in.readInt();
		List<String> wanted = (n < 0) ? null : new ArrayList<String>();
		for (int i=0; i<n; i++)
			wanted.add(in.readUTF());
		ArrayList<byte[]> found = new ArrayList<byte[]>();
		for (Object[] o : _objects.values()) {
			Map<String, String> keys = (Map<String, String>)o[0];
			if (((maxCount >= 0) && (found.size() >= maxCount)) || !matches(keys,text))
				continue;
			Map<String, String> answer = new LinkedHashMap<String, String>();
			for (String key : (wanted == null) ? keys.keySet() : wanted)
				if (keys.containsKey(key))
					answer.put(key,keys.get(key));
			found.add(toBytes(answer));
		}
		out.writeInt(0);
		out.writeInt(found.size());
		for (byte[] ba : found)
			writeBytes(out,ba);
	}

	private static boolean matches(Map<String, String> keys, String text) {
		for (String term : text.split("&")) {
			int p = term.indexOf('=');
			if (p < 0)
				continue;
			String val = keys.get(term.substring(0,p).trim());
			if ((val == null) || !val.trim().equals(term.substring(p+1).trim()))
				return false;
		}
		return true;
	}

	private static Map<String, String> parse(byte[] gat) {
		Map<String, String> keys = new LinkedHashMap<String, String>();
		for (String line : new String(gat).split("\r?\n")) {
			int p = line.indexOf('=');
			if (p > 0)
				keys.put(line.substring(0,p).trim(),line.substring(p+1));
		}
		return keys;
	}

	private static byte[] toBytes(Map<String, String> keys) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : keys.entrySet())
			sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
		return sb.toString().getBytes();
	}

	private static void error(DataOutputStream out, int code, String msg) throws IOException {
		out.writeInt(code);
		out.writeUTF(msg);
	}

	private static void writeBytes(DataOutputStream out, byte[] ba) throws IOException {
		out.writeInt(ba.length);
		out.write(ba);
	}

	private static byte[] readBytes(DataInputStream in) throws IOException {
		byte[] ba = new byte[in.readInt()];
		in.readFully(ba);
		return ba;
	}

	public static void main(String[] args) throws Exception {
		GuruStandIn guru = new GuruStandIn(Integer.parseInt(args[0]));
		System.out.println("guru stand-in at 127.0.0.1:" + guru.getPort());
		Thread.currentThread().join();
	}
}
