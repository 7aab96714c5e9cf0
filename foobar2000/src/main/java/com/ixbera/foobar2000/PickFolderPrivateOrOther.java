/*
 * Two-choice screen that asks whether to use the private folder or another one. start builds the
 * screen with a header title and a callback and pushes it from the given menu context. Each button
 * returns to the parent screen and then reports the choice, false for private and true for other.
 */
package com.ixbera.foobar2000;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

class PickFolderPrivateOrOther extends NavStackItemLite {
    
    /**
     * The fields are set before pushing, since onViewCreated reads m_title when the view is built.
     */
    static void start( Fb2kMenuContext ctx, String title, Callback cb ) {
        PickFolderPrivateOrOther obj = new PickFolderPrivateOrOther();
        obj.m_title = title;
        obj.m_cb = cb;
        ctx.pushView(obj);
    }
    
    private @Nullable String m_title;
    private Callback m_cb;
    
    @Override
    protected int getViewResource() {
        return R.layout.pick_folder_private_or_other;
    }
    @Override
    protected void onViewCreated() {
        ((TextView) mRootView.findViewById( R.id.header ) ).setText( m_title );
        mRootView.findViewById( R.id.folder_private ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done(false);
            }
        } );
        mRootView.findViewById( R.id.folder_other ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done(true);
            }
        } );
    }
    
    void done( boolean bOther ) {
        // The screen returns to its parent before the choice is handed to the callback.
        returnToParent();
        m_cb.selected( bOther );
    }
    
    interface Callback {
        void selected( boolean bOther );
    }
}
