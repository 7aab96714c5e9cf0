/*
 * Shows the progress of a long operation as a dialog fragment whose title, item text and one or
 * two progress bars are read from an owning progress object. The owner is held weakly, so this
 * fragment does not keep it in memory. The owner pushes changes by calling the update methods, and
 * cancel clicks are passed back to it.
 */
package com.ixbera.foobar2000;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class ProgressFragment extends Fragment implements View.OnClickListener {
	private WeakReference<ProgressNSI> mOwner;
	/**
	 * Only set by newInstance; a fragment made by the plain constructor, for example when the
	 * system re-creates it, keeps this false and shows no view.
	 */
	boolean mValid = false;
	int mResourceID = 0;

	public static ProgressFragment newInstance(ProgressNSI owner, int resourceID) {
		ProgressFragment fragment = new ProgressFragment();
		fragment.mResourceID = resourceID;
		fragment.mOwner = new WeakReference<ProgressNSI>(owner);
		 fragment.mValid = true;
		
		return fragment;
	}
	
	public ProgressFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View theView;
		
		if (!mValid) {
			 theView = null;
		} else {
			// The layout must contain a cancel button, because it is cast and given a listener
			// without a null check.
			theView = inflater.inflate(mResourceID, container, false);
			Utility.applyColorsToDialog(theView);
			 
			 Button btn = (Button)theView.findViewById(R.id.cancel);
			 btn.setOnClickListener(this);
		}
		
		return theView;
	}
	
	private void onCancel() {
		// The weak reference may already be cleared, and in that case cancel is silently dropped.
		if (mOwner != null) {
			ProgressNSI o = mOwner.get();
			if (o != null) o.cancel();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.cancel: this.onCancel(); break;
		}
	}
	
	@Override
    public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Fills in all four fields once the view exists; calls made earlier were skipped because
		// getView() was still null.
		updateTitle(); updateItem(); updateProgress(); updateProgress2();
	}
	
	@Override
    public void onDetach() {
		super.onDetach();
	}
	
	public void updateTitle() {
		View root = getView();
		
		if (root != null) {
			TextView view = (TextView)root.findViewById(R.id.title);
			view.setText(mOwner.get().mTitle);
		}
	}
	
	public void updateItem() {
		View root = getView();
		
		if (root != null) {
			TextView view = (TextView)root.findViewById(R.id.item);
			view.setText(mOwner.get().mItem);
		}
	}
	
	public void updateProgress() {
		View root = getView();
		if (root != null) {
			ProgressBar bar = (ProgressBar)root.findViewById(R.id.progressBar);
			// The progress bar is optional in the layout, so a missing bar is skipped.
			if (bar != null) bar.setProgress(mOwner.get().mProgress);
		}
	}
	
	public void updateProgress2() {
		View root = getView();
		if (root != null) {
			ProgressBar bar = (ProgressBar)root.findViewById(R.id.progressBar2);
			// The second bar is optional too, so layouts with one bar still work.
			if (bar != null) bar.setProgress(mOwner.get().mProgress2);
		}
	}
}
