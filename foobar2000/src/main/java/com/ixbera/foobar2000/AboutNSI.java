package com.ixbera.foobar2000;

import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class AboutNSI extends NavStackItemLite {

	/**
	 * Taps counted since the last toggle; reset to 0 on the seventh.
	 */
	private int tapCount = 0;

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container) {
		
		View theView = inflater.inflate(R.layout.about, container, false);
		
		Utility.applyColorsToDialog(theView);
		
		((TextView) theView.findViewById(R.id.version)).setText(versionInfoString());
		((TextView) theView.findViewById(R.id.buildInfo)).setText(buildInfoString());
		((TextView) theView.findViewById(R.id.copyright)).setText(copyright());

		{
			String ffmpeg = ffmpegInfoString();
			// An empty FFmpeg string leaves the label blank rather than showing the prefix alone.
			if (ffmpeg.length() > 0) ffmpeg = "FFmpeg version: " + ffmpeg;
			((TextView) theView.findViewById(R.id.ffmpegversion)).setText(ffmpeg);
		}


		{
			TextView tv = (TextView) theView.findViewById(R.id.links);
			tv.setClickable(true);
			// Without LinkMovementMethod the anchors from linksString would render but not respond
			// to taps.
			tv.setMovementMethod(LinkMovementMethod.getInstance());
			tv.setText(Html.fromHtml(linksString()));
		}
		{
			ImageView v = (ImageView) theView.findViewById(R.id.logo);
			v.setClickable(true);
			// Seven taps on the logo toggle debug mode
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps 1 to 6 only increment; tap 7 toggles and resets, so tap 14 toggles
					// back.
					if (++tapCount == 7) {
						tapCount = 0;
						Utility.toggleDebugMode();
					}
				}
			});
		}

		return theView;
	}

	public static void start(final Fb2kMenuContext ctx) {
		ctx.pushView(new AboutNSI());
	}
	
	public static native String versionInfoString();
	public static native String buildInfoString();
	public static native String copyright();
	public static native String linksString();
	public static native String ffmpegInfoString();

}
