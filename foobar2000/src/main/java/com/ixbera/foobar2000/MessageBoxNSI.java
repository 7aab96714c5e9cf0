/*
 * Shows a title and message as a navigation-stack entry. start pushes a new entry onto the given
 * menu context, while create returns one unpushed. makeFragment builds the fragment lazily and
 * caches it until onDisposed or detachActivity clears it, so getFragment returns null before the
 * first makeFragment and after either reset.
 */
package com.ixbera.foobar2000;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class MessageBoxNSI extends NavStackItem
{
	String Title;
	String Message;
	private Fragment mFragment = null;

	public static void start(Fb2kMenuContext ctx, String title, String message)
	{
		MessageBoxNSI nsi = new MessageBoxNSI();
		nsi.Title = title;
		nsi.Message = message;
		ctx.pushView(nsi);
	}

	public static MessageBoxNSI create(String title, String message)
	{
		MessageBoxNSI nsi = new MessageBoxNSI();
		nsi.Title = title;
		nsi.Message = message;
		return nsi;
	}

	@Override
	public void onDisposed()
	{
		mFragment = null;
	}

	@Override
	public void detachActivity(MainActivity activity)
	{
		mFragment = null;
	}

	@Override
	public Fragment getFragment()
	{
		return mFragment;
	}
	
	@Override
	public Fragment makeFragment()
	{
		// Repeated calls return the same cached fragment; a new one is built only after a reset.
		if (mFragment == null)
		{
			mFragment = FragmentLite.create(new FragmentLite.ViewCreator()
			{
				@Override
				public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
				{
					// Title and Message are read when the view is inflated, not when the fragment
					// is made.
					View theView = inflater.inflate(R.layout.messagebox, container, false);
					TextView titleView = (TextView)theView.findViewById(R.id.title);
					titleView.setText(Title);

					TextView msgView = (TextView)theView.findViewById(R.id.message);
					msgView.setText(Message);
					return theView;
				}
			});
		}
		return mFragment;
	}
}
