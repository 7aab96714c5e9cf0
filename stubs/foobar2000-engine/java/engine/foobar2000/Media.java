// Engine stand-in: reaching media by fb2k path: file:///abs/path, content tree URIs (through the app's
// FileSystem class) and http(s) URLs; reading WAV headers.
package engine.foobar2000;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;

import com.ixbera.foobar2000.ImageLoadArgs;
import com.ixbera.foobar2000.ImageTools;

import engine.AppFiles;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

class Media {
	static AppFiles files;

	/** A file found under a folder. */
	static class Found {
		String path, name, folder, parentFolder;
	}

	/** A WAV file's format. */
	static class Wav {
		int format, channels, rate, bits;
		long dataLength;

		long durationMs() {
			long bytesPerSecond = (long) rate * channels * (bits / 8);
			return bytesPerSecond == 0 ? 0 : dataLength * 1000 / bytesPerSecond;
		}
	}

	static boolean isURL(String path) {
		return path.startsWith("http://") || path.startsWith("https://");
	}

	static String extension(String name) {
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
	}

	static String localPath(String path) {
		return path.startsWith("file://") ? Uri.decode(path.substring("file://".length())) : path;
	}

	/** Every file under a folder, with the names of its folder and that folder's parent. */
	static List<Found> walk(String folder) throws IOException {
		List<Found> out = new ArrayList<Found>();
		if (folder.startsWith("content://")) {
			Object top = files.findItem(engine.StoragePaths.treeTop(folder));
			walkItem(top, files.getName(top), "", out);
		} else {
			File dir = new File(localPath(folder));
			if (!dir.isDirectory()) throw new FileNotFoundException(folder);
			walkFile(dir, out);
		}
		return out;
	}

	private static void walkFile(File dir, List<Found> out) {
		File[] children = dir.listFiles();
		if (children == null) return;
		java.util.Arrays.sort(children);
		for (File f : children) {
			if (f.isDirectory()) {
				walkFile(f, out);
			} else {
				Found found = new Found();
				found.path = "file://" + f.getPath();
				found.name = f.getName();
				found.folder = dir.getName();
				found.parentFolder = dir.getParentFile() == null ? "" : dir.getParentFile().getName();
				out.add(found);
			}
		}
	}

	private static void walkItem(Object dir, String name, String parentName, List<Found> out) throws IOException {
		List<Object> children = new ArrayList<Object>(java.util.Arrays.asList(files.listContents(dir, false)));
		children.sort((a, b) -> files.getName(a).compareTo(files.getName(b)));
		for (Object c : children) {
			if (files.isFolder(c)) {
				walkItem(c, files.getName(c), name, out);
			} else {
				Found found = new Found();
				found.path = files.getUri(c);
				found.name = files.getName(c);
				found.folder = name;
				found.parentFolder = parentName;
				out.add(found);
			}
		}
	}

	private static final String[] COVERS = { "cover.jpg", "folder.jpg", "cover.png", "folder.png" };

	/** The cover or folder image beside a track, or null. */
	static String coverFor(String trackPath) {
		if (trackPath == null || isURL(trackPath)) return null;
		if (trackPath.startsWith("content://")) {
			Uri track = Uri.parse(trackPath);
			String id = DocumentsContract.getDocumentId(track);
			String dir = id.substring(0, Math.max(id.lastIndexOf('/'), id.indexOf(':')) + 1);
			for (String name : COVERS) {
				String cover = DocumentsContract.buildDocumentUriUsingTree(track, dir + name).toString();
				try {
					if (files.findItem(cover) != null) return cover;
				} catch (IOException e) {
				}
			}
		} else {
			File dir = new File(localPath(trackPath)).getParentFile();
			for (String name : COVERS) {
				if (new File(dir, name).isFile()) return "file://" + new File(dir, name).getPath();
			}
		}
		return null;
	}

	/** A file's identity, whichever folder (tree) it is reached through. */
	static String key(String path) {
		return path.startsWith("content://") ? DocumentsContract.getDocumentId(Uri.parse(path)) : path;
	}

	/** The path of a file named relative to the folder of another file (a file path or a content document). */
	static String beside(String path, String name) {
		if (!path.startsWith("content://")) return path.substring(0, path.lastIndexOf('/') + 1) + name;
		Uri doc = Uri.parse(path);
		String id = DocumentsContract.getDocumentId(doc);
		return DocumentsContract.buildDocumentUriUsingTree(doc, id.substring(0, Math.max(id.lastIndexOf('/'), id.indexOf(':')) + 1) + name).toString();
	}

	/** Decoded album art by cover and size. */
	static final java.util.Map<String, Bitmap> imageCache = new java.util.concurrent.ConcurrentHashMap<String, Bitmap>();

	/** The album art beside a track, decoded with the app's ImageTools (and cached), or null. */
	static Bitmap art(String trackPath, int width, int height) {
		String cover = coverFor(trackPath);
		if (cover == null) return null;
		String key = cover + " " + width + "x" + height;
		Bitmap cached = imageCache.get(key);
		if (cached != null) return cached;
		try (InputStream in = open(cover)) {
			Bitmap b = ImageTools.bitmapFromData(in.readAllBytes(), ImageLoadArgs.createWithSize(width, height));
			if (b != null) imageCache.put(key, b);
			return b;
		} catch (IOException e) {
			return null;
		}
	}

	/** Opens a file, a document or a URL for reading. */
	static InputStream open(String path) throws IOException {
		if (isURL(path)) return new URL(path).openStream();
		if (path.startsWith("content://")) {
			return new ParcelFileDescriptor.AutoCloseInputStream((ParcelFileDescriptor) files.open(files.findItem(path), "r"));
		}
		return new FileInputStream(localPath(path));
	}

	/** Creates (or overwrites) a file at a relative path under a folder (file:// or a content tree) for writing. */
	static java.io.OutputStream create(String folder, String relPath) throws IOException {
		if (!folder.startsWith("content://")) {
			File f = new File(localPath(folder), relPath);
			f.getParentFile().mkdirs();
			return new java.io.FileOutputStream(f);
		}
		Object item = files.findItem(engine.StoragePaths.treeTop(folder));
		String[] names = relPath.split("/");
		for (int i = 0; i < names.length; ++i) {
			Object child = files.findChild(item, names[i]);
			String type = java.net.URLConnection.guessContentTypeFromName(names[i]);
			if (child == null) child = i + 1 < names.length ? files.createFolder(item, names[i]) : files.createFile(item, names[i], type != null ? type : "application/octet-stream");
			if (child == null) throw new IOException("cannot create " + relPath);
			item = child;
		}
		return new ParcelFileDescriptor.AutoCloseOutputStream((ParcelFileDescriptor) files.open(item, "w"));
	}

	/** Removes a file that create wrote at a relative path under a folder. */
	static void remove(String folder, String relPath) throws IOException {
		if (!folder.startsWith("content://")) {
			new File(localPath(folder), relPath).delete();
			return;
		}
		Object item = files.findItem(engine.StoragePaths.treeTop(folder));
		for (String name : relPath.split("/")) item = files.findChild(item, name);
		files.remove(item);
	}

	/** Reads a WAV header, leaving the stream at the start of the sample data. */
	static Wav readWav(InputStream stream) throws IOException {
		DataInputStream in = new DataInputStream(stream);
		try {
			byte[] id = new byte[4];
			in.readFully(id);
			if (!new String(id, "US-ASCII").equals("RIFF")) throw new IOException("not a RIFF file");
			readLE(in, 4);
			in.readFully(id);
			if (!new String(id, "US-ASCII").equals("WAVE")) throw new IOException("not a WAVE file");
			Wav wav = null;
			for (;;) {
				in.readFully(id);
				long size = readLE(in, 4);
				String chunk = new String(id, "US-ASCII");
				if (chunk.equals("fmt ")) {
					wav = new Wav();
					wav.format = (int) readLE(in, 2);
					wav.channels = (int) readLE(in, 2);
					wav.rate = (int) readLE(in, 4);
					readLE(in, 6);
					wav.bits = (int) readLE(in, 2);
					in.skipBytes((int) size - 16);
				} else if (chunk.equals("data")) {
					if (wav == null || wav.channels == 0 || wav.rate == 0) throw new IOException("no format chunk");
					wav.dataLength = size;
					return wav;
				} else {
					in.skipBytes((int) size);
				}
			}
		} catch (EOFException e) {
			throw new IOException("truncated WAV header");
		}
	}

	static long readLE(DataInputStream in, int bytes) throws IOException {
		long v = 0;
		for (int i = 0; i < bytes; ++i) v |= (long) in.readUnsignedByte() << (8 * i);
		return v;
	}
}
