package ri.core.guru;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.List;

import ri.core.container.KeyValMap;
import ri.core.riri.RiriApp;

/**
 * One guru at one address. Each request is one connection: the request's name and its data go
 * out, and a code (0 for done) comes back, then the answer or the guru's error message.
 */
public class GuruMgr {
	private static final int TIMEOUT_MS = 5000;
	private String _host;
	private int _port;
	private boolean _superUser = false;
	private LinkedHashMap<RiriApp, String> _apps = new LinkedHashMap<RiriApp, String>();

	public GuruMgr(String host, int port) {
		_host = host;
		_port = port;
	}

	public String getIpAndPortAsString() {
		return _host + ":" + _port;
	}

	public void setSuperUserMode(boolean superUser) {
		_superUser = superUser;
	}

	public synchronized void registerRiriApp(RiriApp app, String name) {
		_apps.put(app,name);
	}

	public synchronized void unregisterRiriApp(RiriApp app) {
		_apps.remove(app);
	}

	/**
	 * Throws when nothing answers at the address.
	 */
	void checkAnswers() throws IOException {
		connect().close();
	}

	/**
	 * Stores the .GAT (slot 0) and .GOB (slot 1) bytes, and gives the keys that the guru stored.
	 */
	public KeyValMap guruSave(byte[][] gatAndGob) throws GuruException {
		try (Socket s = connect()) {
			DataOutputStream out = request(s,"save");
			out.writeBoolean(_superUser);
			writeBytes(out,gatAndGob[0]);
			writeBytes(out,gatAndGob[1]);
			out.flush();
			return new KeyValMap(readBytes(answer(s)));
		}
		catch (IOException e) {
			throw noAnswer(e);
		}
	}

	/**
	 * For each object that the query finds, those of the keys that it has (all its keys when keys
	 * is null).
	 */
	public KvqList keyValuesQuery(Query query, List keys) throws GuruException {
		try (Socket s = connect()) {
			DataOutputStream out = request(s,"query");
			out.writeUTF(query._text);
			out.writeInt(query._maxCount);
			out.writeInt((keys == null) ? -1 : keys.size());
			for (int i=0; (keys != null) && (i<keys.size()); i++)
				out.writeUTF(String.valueOf(keys.get(i)));
			out.flush();
			DataInputStream in = answer(s);
			KvqList list = new KvqList();
			for (int n=in.readInt(); n>0; n--)
				list.add(new KeyValMap(readBytes(in)));
			return list;
		}
		catch (IOException e) {
			throw noAnswer(e);
		}
	}

	private Socket connect() throws IOException {
		Socket s = new Socket();
		s.connect(new InetSocketAddress(_host,_port),TIMEOUT_MS);
		s.setSoTimeout(TIMEOUT_MS);
		return s;
	}

	private static DataOutputStream request(Socket s, String name) throws IOException {
		DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
		out.writeUTF(name);
		return out;
	}

	private GuruException noAnswer(IOException e) {
		return new GuruException(GuruException.NO_ANSWER,"No answer from guru at " + getIpAndPortAsString() + ": " + e);
	}

	private static DataInputStream answer(Socket s) throws IOException, GuruException {
		DataInputStream in = new DataInputStream(s.getInputStream());
		int code = in.readInt();
		if (code != 0)
			throw new GuruException(code,in.readUTF());
		return in;
	}

	private static void writeBytes(DataOutputStream out, byte[] ba) throws IOException {
		out.writeInt((ba == null) ? 0 : ba.length);
		if (ba != null)
			out.write(ba);
	}

	private static byte[] readBytes(DataInputStream in) throws IOException {
		byte[] ba = new byte[in.readInt()];
		in.readFully(ba);
		return ba;
	}
}
