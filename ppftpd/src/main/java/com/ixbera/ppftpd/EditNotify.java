/*
 * Debounces text edits across all editors. Every change puts its watcher on one shared pending
 * list and restarts a single one-second timer. When that timer fires, or when flushPending is
 * called directly, each pending editor's callback gets its current full text.
 */
package com.ixbera.ppftpd;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class EditNotify implements TextWatcher {
	public interface Callback {
		public void edited( String text );
	}
	private final EditText m_editor;
	private final Callback m_cb;
	
    /**
     * A watcher is added at most once, so a burst of keystrokes yields one callback per editor.
     */
    static List<EditNotify> g_pending = new LinkedList<EditNotify>();
    static Timer g_timer = null;
    
    /**
     * Cancelling first means only the timer from the latest edit survives. Its task hands the
     * flush to Utility.inMainThread rather than running it on the timer thread.
     */
    static void startTimer() {
    	cancelTimer();
    	TimerTask task = new TimerTask() {
			@Override
			public void run() {
				Utility.inMainThread(new Runnable() {
					@Override
					public void run() {
						flushPending();
					}
				});
			}
		};
		
		g_timer = new Timer();
		g_timer.schedule(task, 1000); // 1 second of inactivity
    }
    
    static void cancelTimer() {
    	if (g_timer != null) {
    		g_timer.cancel();
    		g_timer = null;
    	}
    }
    
    static void flushPending() {
    	for (EditNotify x: g_pending) {
    		x.flush();
    	}
    	// The list is cleared and the timer stopped, so a direct flush is not followed by a second
    	// one when the timer fires.
    	g_pending.clear();
    	cancelTimer();
    }
    
	EditNotify(EditText editor, Callback cb) {
		m_editor = editor;
		m_cb = cb;
	}
	
	public static void setup(EditText editor, Callback cb) {
		EditNotify w = new EditNotify( editor, cb );
		editor.addTextChangedListener(w);
	}
	
	@Override
	public void afterTextChanged(Editable s) {
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (!g_pending.contains(this)) g_pending.add(this);
		startTimer();
	}
	
	/**
	 * Reads the editor at flush time, so the callback sees the final text.
	 */
	private void flush() {
		String text = m_editor.getText().toString();
		m_cb.edited(text);
	}
}
