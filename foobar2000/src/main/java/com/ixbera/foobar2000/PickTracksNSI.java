/*
 * Wizard step that lists the tracks of a native track list with a check mark on each, all checked
 * at the start. It holds a reference on the list from construction until onDisposed. List taps and
 * the Select all and Select none buttons change mState, then refresh both the rows and the Proceed
 * button. Proceed passes a menu context built from the stack, along with the list handle, to
 * native proceedN.
 */
package com.ixbera.foobar2000;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

//!  Allows user to choose tracks from a track list; on proceeding, calls back into native code.
public class PickTracksNSI extends NavStackItemLite implements View.OnClickListener {
    //! @param trackListObj foobar2000 track list object.
    public PickTracksNSI(long trackListObj) {
        // addRef here is balanced by release in onDisposed, which also zeroes the handle.
        mTrackListObj = trackListObj; Utility.addRef(mTrackListObj);
        // There is one flag per track, and the length is fixed here, so position n in the list,
        // mState[n] and track n of the native list all refer to the same item.
        mState = new boolean[Utility.trackCount(mTrackListObj)];
        for(int walk = 0; walk < mState.length; ++walk) mState[walk] = true;
    }

    @Override
    protected void onDetach() {
        super.onDetach();
        // Dropping the adapter on detach means makeAdapter builds a new one when the view is
        // created again; notifyDataSetChanged skips a null adapter.
        mAdapter = null;
    }

    @Override
    public void onDisposed() {
        super.onDisposed();
        Utility.release(mTrackListObj); mTrackListObj = 0;
    }

    /**
     * The index is not checked, so a position outside 0..itemCount()-1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public boolean itemChecked(int item) {return mState[item];}
    public void toggleItem(int item) { mState[item] = !mState[item]; }
    public int itemCount() { return mState.length; }
    //! Returns whether the click on "Proceed" button should take you to the next wizard item.
    public boolean canProceed() {
        // Returns true at the first checked track; with three tracks all unchecked, or an empty
        // list, it returns false and Proceed is disabled.
        for(int walk = 0; walk < mState.length; ++walk) if (mState[walk]) return true;
        return false;
    }
    public String itemTitle(int item) { return Utility.formatTrackTitle(mTrackListObj, item); }
    public void selectNone() {
        for(int walk = 0; walk < mState.length; ++walk) mState[walk] = false;
    }
    public void selectAll() {
        for(int walk = 0; walk < mState.length; ++walk) mState[walk] = true;
    }

    private native void proceedN(Fb2kMenuContext ctx, long trackListObj);

    public void proceed() {
        // The menu context ties the native action to the owning navigation stack and to this item.
        Fb2kMenuContext context = new Fb2kMenuContext(mStack.get(), this);
        proceedN(context, mTrackListObj);
    }

    @Override
    protected int getViewResource() {
        return R.layout.fragment_picktracks;
    }

    @Override
    protected void onViewCreated() {
        // The adapter must exist before setAdapter, which is why it is created first.
        makeAdapter();
        final View theView = mRootView;
        Utility.applyColorsToDialog(theView);
        final ListView listView = (ListView)theView.findViewById(R.id.listView);
        listView.setAdapter(mAdapter);
        listView.setClickable(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is used directly as the track index, which holds because the
                // adapter's row count equals mState.length.
                toggleItem(position);
                PickTracksNSI.this.notifyDataSetChanged();
            }
        });
        final Button btnSelAll = (Button)theView.findViewById(R.id.selAll);
        btnSelAll.setOnClickListener(this);
        final Button btnSelNone = (Button)theView.findViewById(R.id.selNone);
        btnSelNone.setOnClickListener(this);
        final Button btnProceed = (Button)theView.findViewById(R.id.proceed);
        btnProceed.setOnClickListener(this);
    }

    private void notifyDataSetChanged() {
        // Each refresh may run with no view or no adapter, so each is guarded; the Proceed button
        // is enabled only while canProceed() holds.
        if (mRootView != null) {
            final Button btnProceed = (Button)mRootView.findViewById(R.id.proceed);
            btnProceed.setEnabled(canProceed());
        }
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.proceed:
            proceed();
            break;
        case R.id.selAll:
            selectAll();
            // Select all and Select none change only mState, so they refresh the rows and the
            // Proceed button explicitly.
            notifyDataSetChanged();
            break;
        case R.id.selNone:
            selectNone();
            notifyDataSetChanged();
            break;
        }
    }

    private AdapterLite mAdapter;
    private void makeAdapter() {
        if (mAdapter == null) {
            // The adapter keeps no copy of the data and reads the count, titles and check states
            // from this item on every refresh.
            mAdapter = new AdapterLite(new AdapterLite.Source() {
                @Override
                public int getCount() {
                    return PickTracksNSI.this.itemCount();
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    final int resourceID = R.layout.item_picktracks;
                    View rowView = convertView;
                    // Colours are applied only when a row is inflated; recycled rows keep them and
                    // only get new text and a new check state.
                    if (rowView == null) {
                        rowView = getLayoutInflater().inflate( resourceID, parent, false);
                        Utility.applyColorsToRow(rowView);
                    }
                    final TextView text = (TextView)rowView.findViewById(R.id.title);
                    if (text != null) text.setText( PickTracksNSI.this.itemTitle(position) );
                    final View img = rowView.findViewById(R.id.checkMarkImage);
                    // INVISIBLE rather than GONE keeps the check-mark space, so titles stay
                    // aligned whether a track is checked or not.
                    if (img != null) img.setVisibility( PickTracksNSI.this.itemChecked(position) ? View.VISIBLE : View.INVISIBLE);
                    return rowView;
                }});
        }
    }

    private boolean[] mState;
    private long mTrackListObj;
}
