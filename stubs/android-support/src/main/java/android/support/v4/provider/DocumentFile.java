// Stand-in for the support library's DocumentFile: a document (or a document inside a tree)
// reached through DocumentsContract and the ContentResolver.
package android.support.v4.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.util.ArrayList;
import java.util.List;

public class DocumentFile {
	private final DocumentFile mParent;
	private final Context mContext;
	private final boolean mTree;
	private Uri mUri;

	private DocumentFile(DocumentFile parent, Context context, Uri uri, boolean tree) {
		mParent = parent;
		mContext = context;
		mUri = uri;
		mTree = tree;
	}

	public static DocumentFile fromSingleUri(Context context, Uri singleUri) {
		return new DocumentFile(null, context, singleUri, false);
	}

	public static DocumentFile fromTreeUri(Context context, Uri treeUri) {
		String id = DocumentsContract.getTreeDocumentId(treeUri);
		return new DocumentFile(null, context, DocumentsContract.buildDocumentUriUsingTree(treeUri, id), true);
	}

	public Uri getUri() { return mUri; }

	public DocumentFile getParentFile() { return mParent; }

	public String getName() { return queryString(Document.COLUMN_DISPLAY_NAME); }

	private String rawType() { return queryString(Document.COLUMN_MIME_TYPE); }

	public String getType() {
		String t = rawType();
		return Document.MIME_TYPE_DIR.equals(t) ? null : t;
	}

	public boolean isDirectory() { return Document.MIME_TYPE_DIR.equals(rawType()); }

	public boolean isFile() {
		String t = rawType();
		return t != null && !Document.MIME_TYPE_DIR.equals(t);
	}

	public long length() { return queryLong(Document.COLUMN_SIZE); }

	public long lastModified() { return queryLong(Document.COLUMN_LAST_MODIFIED); }

	public boolean exists() { return rawType() != null; }

	/**
	 * The support library also returns false without a granted write URI permission or a MIME
	 * type, and counts a deletable directory as writable; this stub checks neither and tests only
	 * the create flag for directories.
	 */
	public boolean canWrite() {
		int flags = (int) queryLong(Document.COLUMN_FLAGS);
		if (isDirectory()) return (flags & Document.FLAG_DIR_SUPPORTS_CREATE) != 0;
		return (flags & (Document.FLAG_SUPPORTS_WRITE | Document.FLAG_SUPPORTS_DELETE)) != 0;
	}

	public boolean delete() {
		try {
			return DocumentsContract.deleteDocument(mContext.getContentResolver(), mUri);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The support library throws UnsupportedOperationException when renaming a single-URI
	 * document, while this stub attempts the rename for any document.
	 */
	public boolean renameTo(String displayName) {
		try {
			Uri result = DocumentsContract.renameDocument(mContext.getContentResolver(), mUri, displayName);
			if (result == null) return false;
			mUri = result;
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public DocumentFile createFile(String mimeType, String displayName) {
		requireTree();
		try {
			Uri result = DocumentsContract.createDocument(mContext.getContentResolver(), mUri, mimeType, displayName);
			return result == null ? null : new DocumentFile(this, mContext, result, true);
		} catch (Exception e) {
			return null;
		}
	}

	public DocumentFile createDirectory(String displayName) {
		return createFile(Document.MIME_TYPE_DIR, displayName);
	}

	public DocumentFile[] listFiles() {
		requireTree();
		List<DocumentFile> out = new ArrayList<DocumentFile>();
		Uri children = DocumentsContract.buildChildDocumentsUriUsingTree(mUri, DocumentsContract.getDocumentId(mUri));
		try (Cursor c = mContext.getContentResolver().query(children, new String[] { Document.COLUMN_DOCUMENT_ID }, (Bundle) null, null)) {
			while (c != null && c.moveToNext()) {
				out.add(new DocumentFile(this, mContext, DocumentsContract.buildDocumentUriUsingTree(mUri, c.getString(0)), true));
			}
		} catch (Exception e) {
		}
		return out.toArray(new DocumentFile[out.size()]);
	}

	public DocumentFile findFile(String displayName) {
		for (DocumentFile f : listFiles()) {
			if (displayName.equals(f.getName())) return f;
		}
		return null;
	}

	private void requireTree() {
		if (!mTree) throw new UnsupportedOperationException();
	}

	private String queryString(String column) {
		try (Cursor c = mContext.getContentResolver().query(mUri, new String[] { column }, (Bundle) null, null)) {
			if (c != null && c.moveToFirst() && !c.isNull(0)) return c.getString(0);
		} catch (Exception e) {
		}
		return null;
	}

	private long queryLong(String column) {
		try (Cursor c = mContext.getContentResolver().query(mUri, new String[] { column }, (Bundle) null, null)) {
			if (c != null && c.moveToFirst() && !c.isNull(0)) return c.getLong(0);
		} catch (Exception e) {
		}
		return 0;
	}
}
