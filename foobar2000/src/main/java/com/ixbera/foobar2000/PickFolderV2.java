package com.ixbera.foobar2000;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

//! Folder picker implementation.
public class PickFolderV2 extends NavStackItemList implements View.OnClickListener {
    @Override
    public void onDisposed() {
        super.onDisposed();
        // A handle of 0 means the icon was never loaded; resetting it to 0 keeps a second dispose
        // from releasing it again.
        if (mIconFolder != 0) {
            Utility.release(mIconFolder);
            mIconFolder = 0;
        }
        if (mIconUtils != 0) {
            Utility.release(mIconUtils);
            mIconUtils = 0;
        }
    }

    private String folderName(File f) {
        // A null folder stands for the top level, which lists every storage root.
        if (f == null) return "All Storage Devices";
        return DetectStorage.autoFolderName(f.getPath(), mStorageDevices);
    }

    /**
     * With allowProfileMusicFolder set, the profile music path is placed first, so 2 detected
     * devices give 3 entries with the profile folder at index 0.
     */
    static private DetectStorage.Entry[] roots(Context ctx, boolean allowProfileMusicFolder) {
        DetectStorage.Entry[] temp = DetectStorage.getStorageFolders(ctx);
        if (allowProfileMusicFolder) {
            final DetectStorage.Entry priv = new DetectStorage.Entry("foobar2000 music folder", Utility.profileMusicPath());
            DetectStorage.Entry[] out = new DetectStorage.Entry[temp.length + 1];
            out[0] = priv;
            for (int i = 0; i < temp.length; ++i) out[i + 1] = temp[i];
            temp = out;
        }
        return temp;
    }

    private Utility.PickFolderReply mCallback = null;
    private DetectStorage.Entry[] mStorageDevices = null;
    /**
     * The fields must be set before navigateTo, because it reads mStorageDevices and
     * refreshFolderInfo reads m_canWrite. Calling it before pushView is possible because
     * refreshFolderInfo does nothing while mRootView is null.
     */
    static public void start(Utility.PickFolderArgs args, Utility.PickFolderReply reply) {
        PickFolderV2 obj = new PickFolderV2();
        obj.m_canWrite = args.forWriting;
        obj.mStorageDevices = roots( args.context.context(), args.allowProfileFolder );
        obj.mCallback = reply;
        obj.mTitle = args.title;
        File f = null;
        String startInFolder = args.initialPath;
        if (startInFolder != null && startInFolder.length() > 0) {
            final String prefix = "file://";
            if (startInFolder.startsWith(prefix)) startInFolder = startInFolder.substring(prefix.length());
            f = new File(startInFolder);
        }
        obj.navigateTo(f);
        args.context.pushView(obj);
    }

    private File mCurrentFolder = null;
    private File [] mCurrentView = null;
    private String mTitle = null;
    private long mIconFolder = 0, mIconUtils = 0;
    private boolean m_canWrite = false;
    /**
     * Every navigation rebuilds mCurrentView from scratch; the list and the buttons are then
     * refreshed from the new state.
     */
    private void navigateTo(File folder) {
            mCurrentFolder = folder;
            try {
                if (folder == null) {
                    mCurrentView = new File[mStorageDevices.length];
                    for(int i=0;i<mCurrentView.length;++i) {
                        mCurrentView[i] = new File(mStorageDevices[i].path);
                    }
                } else {
                    // The setting is read on each navigation, so a change applies the next time a
                    // folder is opened.
                    final boolean hideDotFiles = Utility.getConfigBool("core.hideDotFiles", true);
                    // Only directories are listed, and names starting with "." are dropped unless
                    // hideDotFiles is false. listFiles returns null for a folder it cannot read;
                    // sorting null then throws, and the catch turns that into an empty listing.
                    mCurrentView = mCurrentFolder.listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File pathname) {
                            return pathname.isDirectory() && ( !hideDotFiles || !pathname.getName().startsWith(".") );
                        }
                    });
                    // File ordering compares path strings, so the order is case-sensitive on Unix
                    // file systems.
                    Arrays.sort(mCurrentView);
                }
            } catch (Exception e) {
                mCurrentView = new File[0];
            }
            list_reloadData();
            refreshFolderInfo();
        }

        /**
         * Runs again from onViewCreated once the view exists. Select, up and new folder are
         * disabled at the root list because it is not a real folder.
         */
        private void refreshFolderInfo() {
            if (mRootView != null) {
            TextView tv = (TextView) mRootView.findViewById(R.id.currentFolder);
            if (tv != null) tv.setText(folderName(mCurrentFolder));
            Button b = (Button) mRootView.findViewById(R.id.select);
            if (b != null) b.setEnabled(mCurrentFolder != null);
            b = (Button) mRootView.findViewById(R.id.upOneLevel);
            if (b != null) b.setEnabled(mCurrentFolder != null);
                if (m_canWrite) {
            b = (Button) mRootView.findViewById(R.id.new_folder);
            if (b != null) b.setEnabled(mCurrentFolder != null);
            }
        }
    }

    @Override
    protected int list_initialScrollPosition() {
        return 0;
    }

    @Override
    protected int getViewResource() {
        return R.layout.pick_folder;
    }

    private void upOneLevel() {
        if (mCurrentFolder != null) {
            // A storage root goes back to the device list, not to its file-system parent;
            // "/storage/emulated/0" returns to the roots, not to "/storage/emulated".
            if (DetectStorage.isRootFolder(mCurrentFolder.getPath(), mStorageDevices) ) {
                navigateTo(null);
            } else {
                navigateTo(mCurrentFolder.getParentFile());
            }
        }
    }

    private void dismiss() {
        returnToParent();
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.new_folder:
                onNewFolder();
                break;
            case R.id.select:
                onSelect();
                break;
            case R.id.upOneLevel:
                upOneLevel();
                break;
        }
    }

    private void onSelect() {
        // mCurrentFolder is not null here, because refreshFolderInfo disables Select at the root
        // list.
        mCallback.onFolder("file://" + mCurrentFolder.getPath());
        dismiss();
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        Utility.applyColorsToDialog(mRootView);
        if (mTitle != null) {
            ((TextView)mRootView.findViewById(R.id.labelTop)).setText( mTitle );
        }
        mRootView.findViewById(R.id.select).setOnClickListener(this);
        mRootView.findViewById(R.id.upOneLevel).setOnClickListener(this);
        View vCreateNew = mRootView.findViewById(R.id.new_folder);
        if ( vCreateNew != null ) {
            // For read-only picks the button is hidden entirely.
            if (m_canWrite) {
                vCreateNew.setOnClickListener(this);
            } else {
                vCreateNew.setVisibility(View.GONE);
            }
        }
        refreshFolderInfo();
    }
    private void onNewFolder() {
        if (mCurrentFolder == null || !m_canWrite) return;
        pushView(new PickFolderNewFolder(new PickFolderNewFolder.Callback() {
            @Override
            public void newFolderName(String strName) {
                onNewFolderName(strName);
            }
        }));
    }
    private void onNewFolderName(String strName) {
        if (mCurrentFolder == null) return;
        try {
            // The name is resolved relative to the current folder.
            File fNew = new File(mCurrentFolder, strName);
            // Both failures are shown as a toast with the exception message. On success the picker
            // opens the new folder.
            if (fNew.exists()) throw new Exception("\"" + strName + "\" already exists");
            if (!fNew.mkdir()) throw new Exception("\"" + strName + "\" could not be created");
            navigateTo(fNew);
        } catch (Exception e) {
            Utility.toastMessage(e.getMessage(), false);
        }
    }
    private int folderCount() {
        return mCurrentView != null ? mCurrentView.length : 0;
    }
    @Override
    protected int list_getCount() {
        int i = folderCount();
        if (i == 0) i = 1;
        if (mCurrentFolder == null) ++i;
        return i;
    }

    @Override
    protected void list_trimVisibility(int firstVisible, int visibleCount) {

    }

    @Override
    protected void list_saveScrollPosition() {

    }

    /**
     * Must agree with list_getCount. At the root it is the last row, index 3 for 3 devices and
     * index 1 for none. Elsewhere it is -1, so no position matches.
     */
    private int indexEnterManually() {
        if (mCurrentFolder == null) {
            int cnt = folderCount();
            if (cnt == 0) return 1;
            return cnt;
        } else return -1;
    }
    /**
     * Taken from the first inflated row's icon layout, before any image is loaded, and used as the
     * size requested from loadStockImage.
     */
    private int mImageX = 0, mImageY = 0;
    private long loadImage(String name) { return Utility.loadStockImage(name, mImageX, mImageY);}
    private long iconFolder() {
        if (mIconFolder == 0) mIconFolder = loadImage("folder");
        return mIconFolder;
    }
    private long iconUtils() {
        if (mIconUtils == 0) mIconUtils = loadImage("menu");
        return mIconUtils;
    }
    @Override
    protected View list_getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.pick_folder_item, parent, false);
        }
        TextView tv = (TextView)v.findViewById(R.id.textView);
        ImageView iv = (ImageView)v.findViewById(R.id.icon);
        if (mImageX == 0 || mImageY == 0) {
            final ViewGroup.LayoutParams lp = iv.getLayoutParams();
            mImageX = lp.width; mImageY = lp.height;
        }
        String name;
        boolean enabled = true;
        long icon = 0;
        // The manual row is checked first, because with no folders its index 1 would otherwise
        // fall into the placeholder branch.
        if (position == indexEnterManually()) {
            name = "Specify path manually...";
            icon = iconUtils();
        } else {
            // Position 0 becomes the disabled placeholder when there is nothing to list.
            if (folderCount() == 0) {
                name = "<no sub-folders found>";
                enabled = false;
            } else if (mCurrentFolder == null){
                // At the root the friendly storage names are shown instead of raw paths.
                name = folderName(mCurrentView[position]); icon = iconFolder();
            } else {
                name = mCurrentView[position].getName(); icon = iconFolder();
            }
        }
        tv.setText(name);
        tv.setEnabled(enabled);
        // A row without an icon has its image cleared too, so a recycled view does not keep the
        // previous row's folder icon.
        if (icon != 0) {
            iv.setImageBitmap(Utility.getBitmap(icon));
            iv.setVisibility(View.VISIBLE);
        } else {
            iv.setVisibility(View.GONE); iv.setImageBitmap(null);
        }
        return v;
    }

    @Override
    protected void list_itemClicked(int position, View view) {
        if (position == indexEnterManually()) {
            // replaceItem puts the manual entry screen in this picker's place.
            navStack().replaceItem(this, new SpecifyManually());
        } else if (position < folderCount()) {
            navigateTo(mCurrentView[position]);
        }
    }

    //! Allows user to enter a path manually.
    private class SpecifyManually extends NavStackItemLite {

        /**
         * Kept on the item rather than read from the view, so onViewCreated can put it back into
         * the EditText when the view is rebuilt.
         */
        private String mPath = "";
        @Override
        protected int getViewResource() {
            return R.layout.pick_folder_custom;
        }

        @Override
        protected void onViewCreated() {
            Utility.applyColorsToDialog(mRootView);
            final Button btnOK = (Button)mRootView.findViewById(R.id.OK);
            final Button btnCancel = (Button)mRootView.findViewById(R.id.Cancel);
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Done();
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Cancel();
                }
            });
            // At first mPath is empty, so OK starts disabled.
            updateButton();
            final EditText edit = (EditText)mRootView.findViewById(R.id.editPath);
            edit.setText(mPath);
            edit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Every edit updates mPath and re-checks whether OK may be enabled.
                    mPath = editable.toString();
                    updateButton();
                }
            });
        }
        void updateButton() {
            if (mRootView != null) {
                Button btnOK = (Button) mRootView.findViewById(R.id.OK);
                if (btnOK != null) {
                    // Only absolute paths are accepted: "/sdcard" enables OK, "sdcard" does not.
                    btnOK.setEnabled( mPath.startsWith("/") );
                }
            }
        }
        void Cancel() {
            // Leaves without calling mCallback.
            getActivity().hideSoftKeyboard();
            returnToParent();
        }
        void Done() {
            if (mPath.length() > 0) {
                getActivity().hideSoftKeyboard();
                String path = mPath;
                if (!path.contains("://")) {
                    path = "file://" + path;
                }
                mCallback.onFolder(path);
                returnToParent();}
        }
    }
}
