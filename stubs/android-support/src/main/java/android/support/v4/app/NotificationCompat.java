// Stand-in for the support library's NotificationCompat: the builder hands each call to Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class NotificationCompat {
	public static final int VISIBILITY_PUBLIC = Notification.VISIBILITY_PUBLIC;
	public static final int PRIORITY_MAX = Notification.PRIORITY_MAX;

	public static class Builder {
		private final Notification.Builder mBuilder;

		/**
		 * Notification.Builder(Context, String) exists only from API 26, while the support
		 * library's builder also works on earlier API levels.
		 */
		public Builder(Context context, String channelId) {
			mBuilder = new Notification.Builder(context, channelId);
		}

		public Builder setVisibility(int visibility) { mBuilder.setVisibility(visibility); return this; }
		public Builder setContentTitle(CharSequence title) { mBuilder.setContentTitle(title); return this; }
		public Builder setTicker(CharSequence ticker) { mBuilder.setTicker(ticker); return this; }
		public Builder setContentText(CharSequence text) { mBuilder.setContentText(text); return this; }
		public Builder setContentIntent(PendingIntent intent) { mBuilder.setContentIntent(intent); return this; }
		public Builder setDeleteIntent(PendingIntent intent) { mBuilder.setDeleteIntent(intent); return this; }
		public Builder setSmallIcon(int icon) { mBuilder.setSmallIcon(icon); return this; }
		public Builder setPriority(int priority) { mBuilder.setPriority(priority); return this; }
		public Notification build() { return mBuilder.build(); }
	}
}
