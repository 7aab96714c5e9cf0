// Engine stand-in: the FTP server behind both apps' FTP* natives. Apache FtpServer on loopback, one
// user (or anonymous), whose file system is the shared folder reached only through the app's FileSystem.
package engine;

import android.os.ParcelFileDescriptor;

import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FileSystemView;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpFile;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class FtpStandIn {
	private static final String HOST = "127.0.0.1";
	private FtpServer mServer;
	private int mPort;

	public synchronized boolean isRunning() {
		return mServer != null && !mServer.isStopped();
	}

	public String address() {
		return "ftp://" + HOST + ":" + mPort;
	}

	/** Starts serving rootUri; false when the server cannot start (such as a port already taken). */
	public boolean start(int port, String user, String password, boolean canWrite, AppFiles files, String rootUri) {
		return start(port, user, password, canWrite, files, rootUri, null);
	}

	/** Starts serving a top folder that lists each of folders (name to document URI) as a sub-folder. */
	public boolean start(int port, String user, String password, boolean canWrite, AppFiles files, Map<String, String> folders) {
		return start(port, user, password, canWrite, files, null, folders);
	}

	private synchronized boolean start(int port, String user, String password, boolean canWrite, AppFiles files, String rootUri, Map<String, String> folders) {
		stop();
		if (port < 1 || port > 65535) return false;
		try {
			FtpServerFactory sf = new FtpServerFactory();
			ListenerFactory lf = new ListenerFactory();
			lf.setServerAddress(HOST);
			lf.setPort(port);
			sf.addListener("default", lf.createListener());
			ConnectionConfigFactory cc = new ConnectionConfigFactory();
			cc.setAnonymousLoginEnabled("anonymous".equals(user));
			sf.setConnectionConfig(cc.createConnectionConfig());
			PropertiesUserManagerFactory uf = new PropertiesUserManagerFactory();
			uf.setPasswordEncryptor(new ClearTextPasswordEncryptor());
			BaseUser u = new BaseUser();
			u.setName(user);
			u.setPassword(password);
			u.setHomeDirectory("/");
			List<Authority> auth = new ArrayList<Authority>();
			if (canWrite) auth.add(new WritePermission());
			u.setAuthorities(auth);
			sf.setUserManager(uf.createUserManager());
			sf.getUserManager().save(u);
			sf.setFileSystem(x -> new View(files, rootUri, folders, canWrite));
			FtpServer server = sf.createServer();
			server.start();
			mServer = server;
			mPort = port;
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public synchronized void stop() {
		if (mServer != null) {
			mServer.stop();
			mServer = null;
		}
	}

	static class View implements FileSystemView {
		/** The top of a served folder list, which holds only those folders. */
		static final Object TOP = new Object();
		final AppFiles mFiles;
		final String mRootUri;
		final Map<String, String> mFolders;
		final boolean mCanWrite;
		String mCwd = "/";

		View(AppFiles files, String rootUri, Map<String, String> folders, boolean canWrite) {
			mFiles = files;
			mRootUri = rootUri;
			mFolders = folders;
			mCanWrite = canWrite;
		}

		Object child(Object parent, String name) throws IOException {
			if (parent != TOP) return mFiles.findChild(parent, name);
			return mFolders.containsKey(name) ? mFiles.findItem(mFolders.get(name)) : null;
		}

		private String absolute(String path) {
			String p = path.startsWith("/") ? path : mCwd + "/" + path;
			List<String> parts = new ArrayList<String>();
			for (String s : p.split("/")) {
				if (s.isEmpty() || s.equals(".")) continue;
				if (s.equals("..")) {
					if (!parts.isEmpty()) parts.remove(parts.size() - 1);
				} else {
					parts.add(s);
				}
			}
			return "/" + String.join("/", parts);
		}

		@Override
		public FtpFile getHomeDirectory() throws FtpException {
			return getFile("/");
		}

		@Override
		public FtpFile getWorkingDirectory() throws FtpException {
			return getFile(mCwd);
		}

		@Override
		public boolean changeWorkingDirectory(String dir) throws FtpException {
			FtpFile f = getFile(dir);
			if (!f.isDirectory()) return false;
			mCwd = f.getAbsolutePath();
			return true;
		}

		@Override
		public FtpFile getFile(String path) throws FtpException {
			String abs = absolute(path);
			try {
				Object item = mFolders != null ? TOP : mFiles.findItem(mRootUri), parent = null;
				String name = "/";
				for (String s : abs.substring(1).split("/")) {
					if (s.isEmpty()) continue;
					parent = item;
					name = s;
					item = parent == null ? null : child(parent, s);
				}
				return new AppFtpFile(this, abs, name, item, parent);
			} catch (IOException e) {
				throw new FtpException(e.getMessage(), e);
			}
		}

		@Override
		public boolean isRandomAccessible() {
			return false;
		}

		@Override
		public void dispose() {
		}
	}

	static class AppFtpFile implements FtpFile {
		private final View mView;
		private final String mPath, mName;
		private Object mItem;
		private final Object mParent;

		AppFtpFile(View view, String path, String name, Object item, Object parent) {
			mView = view;
			mPath = path;
			mName = name;
			mItem = item;
			mParent = parent;
		}

		private AppFiles files() { return mView.mFiles; }

		@Override public String getAbsolutePath() { return mPath; }
		@Override public String getName() { return mName; }
		@Override public boolean isHidden() { return false; }
		@Override public boolean isDirectory() { return mItem == View.TOP || mItem != null && files().isFolder(mItem); }
		@Override public boolean isFile() { return mItem != null && !isDirectory(); }
		@Override public boolean doesExist() { return mItem != null; }
		@Override public boolean isReadable() { return mItem != null; }
		@Override public boolean isWritable() { return mView.mCanWrite && mParent != View.TOP && (mItem != null || mParent != null); }
		@Override public boolean isRemovable() { return isWritable() && mItem != null && mParent != null; }
		@Override public String getOwnerName() { return "user"; }
		@Override public String getGroupName() { return "user"; }
		@Override public int getLinkCount() { return 1; }
		@Override public boolean setLastModified(long time) { return false; }
		@Override public Object getPhysicalFile() { return mItem; }

		@Override
		public long getLastModified() {
			try {
				return files().getLastModified(mItem);
			} catch (IOException e) {
				return 0;
			}
		}

		@Override
		public long getSize() {
			try {
				return isFile() ? files().getSize(mItem) : 0;
			} catch (IOException e) {
				return 0;
			}
		}

		@Override
		public boolean mkdir() {
			try {
				return isWritable() && mItem == null && (mItem = files().createFolder(mParent, mName)) != null;
			} catch (IOException e) {
				return false;
			}
		}

		@Override
		public boolean delete() {
			try {
				return isRemovable() && files().remove(mItem);
			} catch (IOException e) {
				return false;
			}
		}

		@Override
		public boolean move(FtpFile destination) {
			AppFtpFile to = (AppFtpFile) destination;
			String from = mPath.substring(0, mPath.lastIndexOf('/'));
			String dest = to.mPath.substring(0, to.mPath.lastIndexOf('/'));
			try {
				return isRemovable() && from.equals(dest) && !to.doesExist() && files().rename(mItem, to.mName);
			} catch (IOException e) {
				return false;
			}
		}

		@Override
		public List<? extends FtpFile> listFiles() {
			if (!isDirectory()) return null;
			try {
				List<FtpFile> out = new ArrayList<FtpFile>();
				String base = mPath.endsWith("/") ? mPath : mPath + "/";
				if (mItem == View.TOP) {
					for (String name : mView.mFolders.keySet()) out.add(new AppFtpFile(mView, base + name, name, mView.child(mItem, name), mItem));
				} else {
					for (Object child : files().listContents(mItem, false)) {
						String name = files().getName(child);
						out.add(new AppFtpFile(mView, base + name, name, child, mItem));
					}
				}
				return Collections.unmodifiableList(out);
			} catch (IOException e) {
				return null;
			}
		}

		@Override
		public OutputStream createOutputStream(long offset) throws IOException {
			if (!isWritable() || isDirectory()) throw new IOException("not writable: " + mPath);
			if (mItem == null) {
				String type = URLConnection.guessContentTypeFromName(mName);
				mItem = files().createFile(mParent, mName, type != null ? type : "application/octet-stream");
				if (mItem == null) throw new IOException("cannot create " + mPath);
			}
			// FtpServer closes the stream twice; the descriptor is closed once
			return new FilterOutputStream(new ParcelFileDescriptor.AutoCloseOutputStream((ParcelFileDescriptor) files().open(mItem, "w"))) {
				private boolean mClosed = false;

				@Override
				public void write(byte[] b, int off, int len) throws IOException {
					out.write(b, off, len);
				}

				@Override
				public void close() throws IOException {
					if (!mClosed) {
						mClosed = true;
						super.close();
					}
				}
			};
		}

		@Override
		public InputStream createInputStream(long offset) throws IOException {
			if (!isFile()) throw new IOException("not a file: " + mPath);
			InputStream in = new ParcelFileDescriptor.AutoCloseInputStream((ParcelFileDescriptor) files().open(mItem, "r"));
			in.skip(offset);
			return in;
		}
	}
}
