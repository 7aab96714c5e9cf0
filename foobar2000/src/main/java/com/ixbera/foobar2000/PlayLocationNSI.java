/*
 * Screen where the user types a location or URL, then plays it, adds it to a playlist or creates a
 * playlist from it, all through native methods. The text field is filled with the last value from
 * native code. Native code reports busy state through asyncStart and asyncStop, which disable the
 * buttons and show the progress bar, and calls asyncDone to leave the screen.
 */
package com.ixbera.foobar2000;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

//! "Play Location/URL" implementation.
public class PlayLocationNSI extends NavStackItemLite implements View.OnClickListener, View.OnKeyListener {
    private native void playLocation(String path);
    private native String getLastValue();
    private native void addToPlaylist(String path);
    private native void createPlaylist(String path);
    public static void start(Fb2kMenuContext ctx) {
        // Pushes a new instance onto the context's navigation stack; the view is built later in
        // onViewCreated.
        ctx.pushView(new PlayLocationNSI());
    }
    @Override
    protected int getViewResource() {
        return R.layout.play_location;
    }

    @Override
    protected void onViewCreated() {
        Utility.applyColorsToDialog(mRootView);
        TextView tv = (TextView) mRootView.findViewById(R.id.editText);
        // The field starts with the last value from native code, so a repeated entry needs no
        // retyping.
        tv.setText(getLastValue());
        tv.setOnKeyListener(this);
        Button b = (Button) mRootView.findViewById(R.id.play);
        b.setOnClickListener(this);
        b = (Button) mRootView.findViewById(R.id.add);
        b.setOnClickListener(this);
        b = (Button) mRootView.findViewById(R.id.create);
        b.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The soft keyboard is hidden before any button action, including clicks on views not
        // matched below.
        getActivity().hideSoftKeyboard();
        switch(view.getId()) {
        case R.id.add:
            // Add and create leave this screen open; native code can later close it through
            // asyncDone.
            addToPlaylist(getURL());
            break;
        case R.id.create:
            createPlaylist(getURL());
            break;
        case R.id.play:
            doPlay();
            break;
        }
    }

    String getURL() {
        if (mRootView != null) {
            TextView tv = (TextView) mRootView.findViewById(R.id.editText);
            if (tv != null) return tv.getText().toString();
        }
        // An empty string is returned when there is no root view or text field.
        return "";
    }

    private void doPlay() {
        final String val = getURL();
        // The text is read before the screen is left, and playback starts only after that.
        returnToParent();
        playLocation(val);
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Only ACTION_DOWN counts, so one Enter press starts playback once and not again on
        // key-up; returning true consumes the key.
        if ( keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER ) {
            doPlay();
            return true;
        }
        return false;
    }
    //! Native code interface. Toggle activity indication. Never call directly.
    private void toggleAsync(boolean state) {
        if (mRootView != null) {
            Button b = (Button) mRootView.findViewById(R.id.play);
            // All three buttons are disabled while busy, so no second request can start until
            // asyncStop is called.
            b.setEnabled(!state);
            b = (Button) mRootView.findViewById(R.id.add);
            b.setEnabled(!state);
            b = (Button) mRootView.findViewById(R.id.create);
            b.setEnabled(!state);
            ProgressBar p = (ProgressBar) mRootView.findViewById(R.id.progress);
            p.setVisibility(state ? View.VISIBLE : View.INVISIBLE);
        }
    }
    //! Native code interface.
    private void asyncStart() {
        toggleAsync(true);
    }
    //! Native code interface.
    private void asyncStop() {
        toggleAsync(false);
    }
    //! Native code interface.
    private void asyncDone() {
        // On completion the screen closes itself, as play does, instead of waiting for the user.
        returnToParent();
    }
}
