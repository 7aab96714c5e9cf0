/*
 * Backs an Android list of library folders or playlists whose data lives in a native object
 * created at construction and freed by dispose. getCount and getView read the folder count and
 * names from native calls on each bind, so the rows always reflect the current native state.
 * Folder rows carry remove, enable-toggle and rescan controls, and a trailing footer row starts
 * adding a folder or a URL. Which controls appear depends on the playlists flag and the FTP flag
 * set by the factory methods, and the owning navigation item is held only weakly.
 */
package com.ixbera.foobar2000;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class PrefsLibraryAdapter extends BaseAdapter {
	/**
	 * Set only by newFoldersFTP. It hides the toggle, rescan and add-URL controls and makes the
	 * folder picker ask for a writable folder.
	 */
	private boolean m_foldersForFTP = false;
	/**
	 * Handle returned by initNative; dispose releases it and sets it back to zero.
	 */
	private long mNativeObj = 0;
	private final boolean mPlaylists;
	/**
	 * Weak, so the adapter does not keep its navigation item alive; a cleared reference makes
	 * beginAddURL do nothing.
	 */
	private WeakReference<NavStackItem> mOwner;
	
	long getNativeObj() {return mNativeObj;}
	
	boolean isPlaylists() { return mPlaylists; }
	
	/**
	 * Package-visible and true by default; when true, getCount adds one row past the folders for
	 * the footer.
	 */
	boolean m_showsFooter = true;
	
	public PrefsLibraryAdapter(NavStackItem owner, boolean bPlaylists) {
		mPlaylists = bPlaylists;
		mOwner = new WeakReference<NavStackItem>(owner);
		mNativeObj = initNative(bPlaylists);
	}

	/**
	 * Must be the last call on the adapter, since the handle is released and zeroed here.
	 */
	public void dispose() {
		Utility.release(mNativeObj);
		mNativeObj = 0;
	}
	
	public static PrefsLibraryAdapter newFolders(NavStackItem owner) {
		return new PrefsLibraryAdapter(owner, false);
	}
	public static PrefsLibraryAdapter newPlaylists(NavStackItem owner) {
		return new PrefsLibraryAdapter(owner, true);
	}
	/**
	 * Same as newFolders except for the FTP flag, which is set after construction and before any
	 * row is bound.
	 */
	public static PrefsLibraryAdapter newFoldersFTP(NavStackItem owner) {
		PrefsLibraryAdapter ret = new PrefsLibraryAdapter(owner, false);
		ret.m_foldersForFTP = true;
		return ret;
	}
	
	private native int numFolders();
	private native boolean folderEnabled(int idx);
	private native String folderName(int idx);
	private native boolean rescanFolder(int idx);
	private native boolean addFolderNative(String p_path, String p_name);
	private native void removeFolderNative(int idx);
	private native long initNative(boolean bPlaylists);
	private native void toggleFolderNative(int idx, boolean bActive);
	private native boolean canRemoveFolder(int idx);
    @Override
    public int getCount() {
            int l = numFolders();
            if (l == 0) l = 1;//for "empty list" record
            
            // With 0 folders and the footer shown this returns 2: the placeholder at position 0
            // and the footer at 1. With 3 folders it returns 4.
            return l + (m_showsFooter?1:0);
    }

    @Override
    public Object getItem(int position) {
            // Items are just their positions; callers map a position to a folder index through the
            // native calls.
            return position;
    }

    @Override
    public long getItemId(int position) {
            return position;
    }

	private void reloadData() {
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
            final Context context = parent.getContext();
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            
            View rowView;

            // Read once per bind so that all three branches below use the same count.
            final int nf = numFolders();
            
            // When nf is 0, position 1 fails both tests and falls through to the footer branch.
            if (nf == 0 && position == 0) {
                    final TextView tv = new TextView(context);
                    tv.setText("( empty list )");
                    rowView = tv;
            } else if (position < nf) {
                    rowView = inflater.inflate(R.layout.item_library_folder, parent, false);

                    final String label = folderName(position);
                    
                    TextView textView = (TextView) rowView.findViewById(R.id.textView);

                    textView.setText(label);

                    {
                    	View btnRemove = rowView.findViewById(R.id.remove);
                    
                        // Native code decides per folder whether removal is offered; when it is
                        // not, the button is collapsed rather than left inactive.
                        if (canRemoveFolder(position)) {
                                btnRemove.setVisibility(View.VISIBLE);
                                btnRemove.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                                // The listener keeps the position from bind time, so
                                                // removeFolderAt checks it again against the current
                                                // count.
                                                removeFolderAt(position);
                                        }
                                });
                        } else {
                                btnRemove.setVisibility(View.GONE);
                        }
                    }

                    {
                    	CompoundButton tb = (CompoundButton) rowView.findViewById(R.id.toggle);
                    	Button btnRescan  = (Button) rowView.findViewById(R.id.rescan);

                        // Enable-toggle and rescan apply only to plain local folders, not to
                        // playlists or the FTP variant.
                        if (!isPlaylists() && !m_foldersForFTP) {
                                tb.setVisibility(View.VISIBLE);

                                // The checked state is set before the listener is attached, so
                                // binding a recycled layout does not fire a toggle back into
                                // native code.
                                tb.setChecked(folderEnabled(position));
                                tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                                toggleFolderNative(position, b);
                                        }
                                });
                                
                                btnRescan.setVisibility(View.VISIBLE);
                                btnRescan.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                                rescanFolder(position);
                                        }
                                });
                        } else {
                                tb.setVisibility(View.GONE);
                                btnRescan.setVisibility(View.GONE);
                        }
                    }

            } else {
                    rowView = inflater.inflate(R.layout.item_library_footer, parent, false);
                    
                    {
                    	View addFolder = rowView.findViewById(R.id.addfolder);
                    	addFolder.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								beginAddFolder();
							}
                    	});
                    }
                    
                    {
                    	View addURL = rowView.findViewById(R.id.addurl);
                    	
                        // Adding a URL is offered under the same rule as toggle and rescan.
                        if (!isPlaylists() && !m_foldersForFTP) {
                            addURL.setVisibility(View.VISIBLE);
                            addURL.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                	beginAddURL();
                                }
                            });
                        } else {
                        	addURL.setVisibility(View.GONE);
                        }
                    }
            }
            
            Utility.applyColorsToRow(rowView);

            return rowView;
    }
    
    private void removeFolderAt(int idx) {
            // The list may have shrunk since the row was bound; a stale index past the end is
            // ignored.
            if (idx < numFolders()) removeFolderNative(idx);
    }
    
    void beginAddFolder() {
            final Utility.PickFolderArgs args = new Utility.PickFolderArgs();
            args.allowProfileFolder = false;
            args.title = "Add folder";
            args.context = new Fb2kMenuContext(mOwner.get());
            // Only the FTP variant asks the picker for a folder it can write to.
            args.forWriting = m_foldersForFTP;

            Utility.PickFolder(args, new Utility.PickFolderReply() {
                    @Override
                    public void onFolder(String path) {
                            // Picked folders are added with no display name, so native code gets
                            // null for the name.
                            addThisFolder(path, null);
                    }
            });
    }
    
    /**
     * Returns the native result, so callers such as the URL dialog can tell whether the entry was
     * added.
     */
    boolean addThisFolder(String p, String displayName) {
            return addFolderNative(p, displayName);
    }
    
    void beginAddURL() {
            final NavStackItem nsi = mOwner.get();
            // The dialog gets this adapter, so it can add its entry through addThisFolder.
            if (nsi != null) nsi.pushView(new AddURLDialog(this));
    }

}
