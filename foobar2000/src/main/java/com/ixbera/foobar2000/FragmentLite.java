/*
 * A Fragment whose view is built by the ViewCreator passed to create. The creator lives only in a
 * field, so an instance made through the no-argument constructor, as the framework does when it
 * recreates fragments, has a null creator and shows no view.
 */
package com.ixbera.foobar2000;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FragmentLite extends Fragment {
    private ViewCreator mCreator = null;

    public static FragmentLite create(ViewCreator vc) {
        FragmentLite frag = new FragmentLite();
        frag.mCreator = vc;
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mCreator == null ? null : mCreator.createView(inflater, container, savedInstanceState);
    }

    public interface ViewCreator {
        View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
    }
}
