/*
 * Wraps a Source so a list can be fed by a count and a view builder alone; with a null source the
 * list is empty and getView returns null.
 */
package com.ixbera.foobar2000;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class AdapterLite extends BaseAdapter {
	@Override
	public int getCount() {
		return mSource == null ? 0 : mSource.getCount();
	}
	@Override
	public Object getItem(int arg0) {
		// Items carry no object; only the position, also used as the id, identifies a row.
		return null;
	}
	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		return mSource == null ? null : mSource.getView(arg0, arg1, arg2);
	}
	
	public AdapterLite(Source source) {
		mSource = source;
	}
	
	public interface Source {
		public int getCount();
		public View getView(int arg0, View arg1, ViewGroup arg2);
	}
	
	private Source mSource = null;
}
