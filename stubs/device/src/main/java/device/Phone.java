// Phone stand-in: runs an app's launcher activity under Robolectric, provides what the phone's system
// would (services started and stopped, the external-storage documents provider, the folder and file
// pickers), takes a person's commands and prints the screen.
package device;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

public class Phone {
	private final Class<? extends Activity> mActivityClass;
	private ActivityController<? extends Activity> mController;
	private final Map<String, Service> mServices = new HashMap<String, Service>();
	private ShadowActivity.IntentForResult mPendingPick;
	/** The last activity of another app the app opened (such as a link). */
	private Intent mOpened;
	private int mStartId = 0;
	private android.widget.Toast mShownToast;
	private final java.util.TreeMap<Integer, ComponentName> mWidgets = new java.util.TreeMap<Integer, ComponentName>();
	/** An activity shown over the app's, such as a widget's configure activity. */
	private ActivityController<? extends Activity> mOverlay;
	/** The app's audio focus request that the system took for good ("focus loss"). */
	private ShadowAudioManager.AudioFocusRequest mFocusLost;

	public Phone(Class<? extends Activity> activityClass) {
		mActivityClass = activityClass;
		String home = System.getProperty("device.home");
		if (home != null) {
			File storage = new File(home, "storage"), data = new File(home, "data");
			storage.mkdirs();
			data.mkdirs();
			org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
			app().getApplicationInfo().dataDir = data.getAbsolutePath();
		}
		for (String dir : new String[] { Environment.DIRECTORY_MUSIC, Environment.DIRECTORY_PODCASTS, Environment.DIRECTORY_RINGTONES,
				Environment.DIRECTORY_ALARMS, Environment.DIRECTORY_NOTIFICATIONS, Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_MOVIES,
				Environment.DIRECTORY_DOWNLOADS, Environment.DIRECTORY_DCIM, Environment.DIRECTORY_DOCUMENTS }) {
			new File(storage(), dir).mkdirs();
		}
		ProviderInfo info = new ProviderInfo();
		info.authority = ExternalStorageProvider.AUTHORITY;
		info.exported = true;
		info.grantUriPermissions = true;
		info.readPermission = info.writePermission = android.Manifest.permission.MANAGE_DOCUMENTS;
		Robolectric.buildContentProvider(ExternalStorageProvider.class).create(info);
		ShadowPhoneMediaSession.active = null;
		if (!Boolean.getBoolean("device.noTreePicker")) offer(Intent.ACTION_OPEN_DOCUMENT_TREE);
		offer(Intent.ACTION_GET_CONTENT);
	}

	private static void offer(String action) {
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = "com.android.documentsui";
		ri.activityInfo.name = "com.android.documentsui.picker." + action;
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(action), ri);
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static File storage() {
		return ExternalStorageProvider.root();
	}

	/** Starts the app as its launcher icon does. */
	public Activity launch() {
		mController = Robolectric.buildActivity(mActivityClass).setup();
		settle();
		return activity();
	}

	public Activity activity() {
		if (mOverlay != null) return mOverlay.get();
		return mController == null ? null : mController.get();
	}

	public Service service(Class<?> cls) {
		return mServices.get(cls.getName());
	}

	/** Lets the app run until nothing is pending: the main looper, services started or stopped, a finished activity. */
	public void settle() {
		for (int round = 0; round < 100; ++round) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean again = false;
			Intent i;
			while ((i = shadowOf(app()).getNextStartedService()) != null) {
				deliver(i);
				again = true;
			}
			while ((i = shadowOf(app()).getNextStoppedService()) != null) {
				destroyService(i.getComponent().getClassName());
				again = true;
			}
			for (Service s : new ArrayList<Service>(mServices.values())) {
				if (shadowOf(s).isStoppedBySelf()) {
					destroyService(s.getClass().getName());
					again = true;
				}
			}
			if (mOverlay != null && mOverlay.get().isFinishing()) {
				Activity overlay = mOverlay.get();
				mOverlay.pause().stop().destroy();
				mOverlay = null;
				if (shadowOf(overlay).getResultCode() == Activity.RESULT_CANCELED) {
					removeWidget(overlay.getIntent().getIntExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
				}
				again = true;
			}
			Activity a = activity();
			if (a != null && mOverlay == null) {
				ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
				if (pick != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(pick.intent.getAction())) {
					allow(a, pick);
				} else if (pick != null && pick.requestCode < 0) {
					mOpened = pick.intent;
				} else if (pick != null) {
					mPendingPick = pick;
				}
				if (a.isFinishing()) {
					mController.pause().stop().destroy();
					mController = null;
					again = true;
				}
			}
			if (!again) return;
		}
	}

	/** The person allows what the app asks for. */
	private static void allow(Activity a, ShadowActivity.IntentForResult request) {
		String[] perms = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
		shadowOf(app()).grantPermissions(perms);
		int[] results = new int[perms.length];
		a.onRequestPermissionsResult(request.requestCode, perms, results);
	}

	private void deliver(Intent intent) {
		try {
			String name = intent.getComponent().getClassName();
			Service s = mServices.get(name);
			if (s == null) {
				@SuppressWarnings("unchecked")
				Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name, true, mActivityClass.getClassLoader());
				s = Robolectric.buildService(cls, intent).create().get();
				mServices.put(name, s);
			}
			s.onStartCommand(intent, 0, ++mStartId);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private void destroyService(String name) {
		Service s = mServices.remove(name);
		if (s != null) s.onDestroy();
	}

	/** Sends an intent to the app's service, as a notification or widget button does. */
	public void intent(String action) {
		try {
			String service = app().getPackageManager().getPackageInfo(app().getPackageName(), PackageManager.GET_SERVICES).services[0].name;
			app().startService(new Intent(action).setComponent(new ComponentName(app(), service)));
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		settle();
	}

	/** Adds a home-screen widget of a provider (its configure activity runs first), or "remove <id>" takes one away. */
	public void widget(String arg) throws Exception {
		android.appwidget.AppWidgetManager awm = android.appwidget.AppWidgetManager.getInstance(app());
		if (arg.startsWith("remove ")) {
			removeWidget(Integer.parseInt(arg.substring(7).trim()));
			settle();
			return;
		}
		ComponentName cn = new ComponentName(app().getPackageName(), app().getPackageName() + "." + arg);
		@SuppressWarnings("unchecked")
		Class<? extends android.appwidget.AppWidgetProvider> cls = (Class<? extends android.appwidget.AppWidgetProvider>) Class.forName(cn.getClassName(), true, mActivityClass.getClassLoader());
		android.content.pm.ActivityInfo receiver = app().getPackageManager().getReceiverInfo(cn, PackageManager.GET_META_DATA);
		android.content.res.XmlResourceParser xml = app().getResources().getXml(receiver.metaData.getInt(android.appwidget.AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
		String configure = null;
		while (xml.next() != org.xmlpull.v1.XmlPullParser.END_DOCUMENT) {
			if (xml.getEventType() == org.xmlpull.v1.XmlPullParser.START_TAG) configure = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "configure");
			if (configure != null) break;
		}
		int id = shadowOf(awm).createWidget(cls, android.R.layout.simple_list_item_1);
		mWidgets.put(id, cn);
		if (configure != null) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> config = (Class<? extends Activity>) Class.forName(configure, true, mActivityClass.getClassLoader());
			mOverlay = Robolectric.buildActivity(config, new Intent(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
					.putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup();
		}
		settle();
	}

	private void removeWidget(int id) {
		Intent i = new Intent(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_DELETED).setComponent(mWidgets.remove(id));
		app().sendBroadcast(i.putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID, id));
	}

	/** A media button pressed (play_pause, next, previous, stop, fast_forward, rewind, ...): down and up, to the app's receivers. */
	public void button(String key) {
		int code = android.view.KeyEvent.keyCodeFromString("KEYCODE_MEDIA_" + key.toUpperCase());
		for (int action : new int[] { android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.ACTION_UP }) {
			Intent i = new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app().getPackageName());
			app().sendBroadcast(i.putExtra(Intent.EXTRA_KEY_EVENT, new android.view.KeyEvent(action, code)));
		}
		settle();
	}

	/** A system broadcast: an action and name=number extras (such as a headset's state=1). */
	public void broadcast(String... actionAndExtras) {
		Intent i = new Intent(actionAndExtras[0]);
		for (int n = 1; n < actionAndExtras.length; ++n) {
			String[] kv = actionAndExtras[n].split("=", 2);
			i.putExtra(kv[0], Integer.parseInt(kv[1]));
		}
		app().sendBroadcast(i);
		settle();
	}

	/** Opens a file or URL with the app that takes it, as a file manager or a browser's downloads does; a path under the phone's storage goes as its file:// URI. */
	public void open(String what) throws ClassNotFoundException {
		what = what.replaceAll("^\"(.*)\"$", "$1");
		Uri uri = what.contains("://") ? Uri.parse(what) : Uri.fromFile(existing(what));
		Intent i = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, java.net.URLConnection.guessContentTypeFromName(uri.getPath()));
		ResolveInfo ri = app().getPackageManager().resolveActivity(i, 0);
		if (ri == null) throw new IllegalArgumentException("no app opens " + uri);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(ri.activityInfo.name, true, mActivityClass.getClassLoader());
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, i).setup();
		if (c.get().isFinishing()) c.pause().stop().destroy();
	}

	/** The system takes the audio focus from the app that holds it, or hands it back: loss, loss_transient, duck, gain. */
	public void focus(String change) {
		ShadowAudioManager audio = shadowOf((android.media.AudioManager) app().getSystemService(Context.AUDIO_SERVICE));
		ShadowAudioManager.AudioFocusRequest holder = audio.getLastAudioFocusRequest();
		if (holder == null || holder == mFocusLost || holder.listener == audio.getLastAbandonedAudioFocusListener()) {
			throw new IllegalStateException("the app holds no audio focus");
		}
		int code;
		switch (change) {
		case "loss": code = android.media.AudioManager.AUDIOFOCUS_LOSS; mFocusLost = holder; break;
		case "loss_transient": code = android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT; break;
		case "duck": code = android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK; break;
		case "gain": code = android.media.AudioManager.AUDIOFOCUS_GAIN; break;
		default: throw new IllegalArgumentException("no such focus change: " + change);
		}
		holder.listener.onAudioFocusChange(code);
	}

	/** A lock screen or headset control, to the active media session. */
	public void lock(String control) {
		if (ShadowPhoneMediaSession.active == null) throw new IllegalStateException("no media session is active");
		ShadowPhoneMediaSession.active.control(control);
	}

	/** Runs one command line; returns false on quit. */
	public boolean command(String line) throws Exception {
		line = line.trim();
		if (line.isEmpty()) return true;
		String[] w = line.split("\\s+", 2);
		String arg = w.length > 1 ? w[1] : "";
		switch (w[0]) {
		case "tap": if (shown(arg) || !touchDrawn(activity().getWindow().getDecorView(), arg, false)) tap(enabled(find(arg))); break;
		case "longtap": if (shown(arg) || !touchDrawn(activity().getWindow().getDecorView(), arg, true)) longtap(enabled(find(arg))); break;
		case "slide": {
			String[] a = arg.split("\\s+");
			slide((android.widget.AbsSeekBar) enabled(find(a[0])), Integer.parseInt(a[1]));
			break;
		}
		case "drag": {
			String[] a = arg.split(" to ", 2);
			drag(enabled(find(a[0])), find(a[1]));
			break;
		}
		case "type": {
			String[] a = arg.split("\\s+", 2);
			((EditText) enabled(find(a[0]))).setText(a.length > 1 ? a[1] : "");
			break;
		}
		case "menu": menu(arg); break;
		case "pick": pick(arg.isEmpty() ? null : arg); break;
		case "back": back(); break;
		case "wait": waitFor(Double.parseDouble(arg)); break;
		case "intent": intent(arg); break;
		case "button": button(arg); break;
		case "widget": widget(arg); break;
		case "broadcast": broadcast(arg.split("\\s+")); break;
		case "open": open(arg); break;
		case "lock": lock(arg); break;
		case "focus": focus(arg); break;
		case "screen": break;
		case "quit": return false;
		default: throw new IllegalArgumentException("unknown command: " + w[0]);
		}
		settle();
		return true;
	}

	/** The back key: closes the open dialog, else goes to the activity. */
	private void back() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) d.onBackPressed();
		else activity().onBackPressed();
	}

	public void waitFor(double seconds) throws InterruptedException {
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
		while (System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			settle();
		}
	}

	/** Answers the pending folder or file pick with a path under external storage, a content URI, or nothing (cancel). */
	public void pick(String path) {
		ShadowActivity.IntentForResult p = mPendingPick;
		if (p == null) throw new IllegalStateException("no picker open");
		Intent data = null;
		if (path != null) {
			Uri uri;
			if (path.contains("://")) {
				uri = Uri.parse(path);
			} else {
				String id = ExternalStorageProvider.idFor(existing(path));
				uri = Intent.ACTION_OPEN_DOCUMENT_TREE.equals(p.intent.getAction())
						? DocumentsContract.buildTreeDocumentUri(ExternalStorageProvider.AUTHORITY, id)
						: DocumentsContract.buildDocumentUri(ExternalStorageProvider.AUTHORITY, id);
			}
			data = new Intent().setData(uri);
		}
		mPendingPick = null;
		shadowOf(activity()).receiveResult(p.intent, path != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
	}

	/** A file or folder under the phone's storage, or at an absolute path; one that is not there is refused. */
	private static File existing(String path) {
		File f = path.startsWith("/") ? new File(path) : new File(storage(), path);
		if (!f.exists()) throw new IllegalArgumentException("no such folder or file: " + path);
		return f;
	}

	private void menu(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d instanceof AlertDialog && d.isShowing()) {
			android.widget.ListView list = ((AlertDialog) d).getListView();
			for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); ++i) {
				if (rowText(list, i).equals(" | " + text)) {
					list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getAdapter().getItemId(i));
					return;
				}
			}
			for (int b : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
				View v = ((AlertDialog) d).getButton(b);
				if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
					v.performClick();
					return;
				}
			}
		}
		throw new IllegalArgumentException("no menu item: " + text);
	}

	private static View widgetView(int id) {
		return shadowOf(android.appwidget.AppWidgetManager.getInstance(app())).getViewFor(id);
	}

	private List<View> roots() {
		List<View> r = new ArrayList<View>();
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) r.add(d.getWindow().getDecorView());
		if (activity() != null) r.add(activity().findViewById(android.R.id.content));
		for (int id : mWidgets.keySet()) r.add(widgetView(id));
		return r;
	}

	/** Taps a view: the first clickable one from it up; else a tap on a row of a list is the list's item click. */
	private static void tap(View v) {
		View row = rowOf(v);
		for (View c = v; c != null && !(c instanceof AdapterView); c = c.getParent() instanceof View ? (View) c.getParent() : null) {
			if (c.isClickable()) {
				c.performClick();
				return;
			}
		}
		if (row == null) {
			v.performClick();
			return;
		}
		AdapterView<?> list = (AdapterView<?>) row.getParent();
		int position = list.getPositionForView(row);
		if (list.getAdapter() instanceof android.widget.ListAdapter && !((android.widget.ListAdapter) list.getAdapter()).isEnabled(position)) {
			throw new IllegalStateException("disabled: row " + position);
		}
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/** The row of a list that a view is in, or null. */
	private static View rowOf(View v) {
		for (View row = v; row.getParent() instanceof View; row = (View) row.getParent()) {
			if (row.getParent() instanceof AdapterView) return row;
		}
		return null;
	}

	/** Long-taps a view; on a row of a list, the list's long click, else its context menu for that row. */
	private static void longtap(View v) {
		View row = rowOf(v);
		if (row == null) {
			v.performLongClick();
			return;
		}
		AdapterView<?> list = (AdapterView<?>) row.getParent();
		AdapterView.OnItemLongClickListener l = list.getOnItemLongClickListener();
		int position = list.getPositionForView(row);
		if (l == null || !l.onItemLongClick(list, row, position, list.getItemIdAtPosition(position))) list.showContextMenuForChild(row);
	}

	/** A finger at x, y on a view: one touch event. */
	private static void touch(View v, int action, float x, float y) {
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** Moves a slider's thumb to a value with the finger. */
	private static void slide(android.widget.AbsSeekBar bar, int value) {
		int left = bar.getPaddingLeft(), width = bar.getWidth() - left - bar.getPaddingRight();
		float x = left + width * (value - bar.getMin()) / (float) (bar.getMax() - bar.getMin()), y = bar.getHeight() / 2f;
		for (int action : new int[] { android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP }) {
			touch(bar, action, x, y);
		}
	}

	/** Long-taps a row of a list and moves the finger to another row. */
	private static void drag(View from, View to) {
		View row = rowOf(from), target = rowOf(to);
		longtap(row);
		float x = row.getWidth() / 2f, y = target.getTop() + target.getHeight() / 2f;
		touch((View) row.getParent(), android.view.MotionEvent.ACTION_MOVE, x, y);
		touch((View) row.getParent(), android.view.MotionEvent.ACTION_UP, x, y);
	}

	private static View enabled(View v) {
		if (!v.isEnabled()) throw new IllegalStateException("disabled: " + idName(v));
		return v;
	}

	private boolean shown(String what) {
		return nth(what) != null;
	}

	/**
	 * A shown view by its id name or its text, or "name#N": the N-th view of that name down the screen (an open
	 * dialog's first), or "[N]": row N of the first list; a list row out of sight is scrolled to first, as a person does.
	 */
	public View find(String what) {
		for (int attempt = 0; attempt < 2; ++attempt) {
			View v = nth(what);
			if (v != null) return v;
			for (View root : roots()) scrollTo(root, what.replaceFirst("#\\d+$", ""));
			shadowOf(Looper.getMainLooper()).idle();
		}
		throw new IllegalArgumentException("no view: " + what);
	}

	private View nth(String what) {
		if (what.matches("\\[\\d+\\]")) return row(Integer.parseInt(what.substring(1, what.length() - 1)));
		List<View> found = new ArrayList<View>();
		for (View root : roots()) find(root, what, found);
		int n = 1;
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(.+)#(\\d+)").matcher(what);
		if (found.isEmpty() && m.matches()) {
			for (View root : roots()) find(root, m.group(1), found);
			n = Integer.parseInt(m.group(2));
		}
		return n >= 1 && n <= found.size() ? found.get(n - 1) : null;
	}

	/** Row N of the first list down the screen (an open dialog's first), scrolled into sight. */
	private View row(int n) {
		AdapterView<?> list = null;
		for (View root : roots()) if (list == null) list = firstList(root);
		if (list == null || n >= list.getAdapter().getCount()) return null;
		if (n < list.getFirstVisiblePosition() || n > list.getLastVisiblePosition()) {
			list.setSelection(n);
			list.requestLayout();
			shadowOf(Looper.getMainLooper()).idle();
		}
		return list.getChildAt(n - list.getFirstVisiblePosition());
	}

	private static AdapterView<?> firstList(View v) {
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) return (AdapterView<?>) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); ++i) {
			AdapterView<?> list = firstList(((ViewGroup) v).getChildAt(i));
			if (list != null) return list;
		}
		return null;
	}

	private static void scrollTo(View v, String what) {
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) v;
			for (int i = 0; i < list.getAdapter().getCount(); ++i) {
				if ((rowText(list, i) + " | ").contains(" | " + what + " | ")) {
					list.setSelection(i);
					list.requestLayout();
					return;
				}
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); ++i) scrollTo(((ViewGroup) v).getChildAt(i), what);
		}
	}

	private static void find(View v, String what, List<View> found) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (what.equals(idName(v)) || (v instanceof TextView && what.equals(((TextView) v).getText().toString()))) {
			found.add(v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); ++i) find(((ViewGroup) v).getChildAt(i), what, found);
		}
	}

	static String idName(View v) {
		if (v.getId() == View.NO_ID || (v.getId() >>> 24) == 0) return null; // an id made by View.generateViewId names no resource
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (Exception e) {
			return null;
		}
	}

	/** The screen as a person sees it, one line a view. */
	public String screen() {
		StringBuilder sb = new StringBuilder();
		Activity a = activity();
		sb.append(a == null ? "== (app closed) ==\n" : "== " + a.getClass().getSimpleName() + " ==\n");
		if (a != null) print(a.findViewById(android.R.id.content), sb, "");
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			sb.append("-- dialog --\n");
			print(d.getWindow().getDecorView(), sb, "");
		}
		for (int id : mWidgets.keySet()) {
			sb.append("-- widget ").append(id).append(' ').append(mWidgets.get(id).getShortClassName()).append(" --\n");
			print(widgetView(id), sb, "");
		}
		if (mOpened != null) sb.append("opened: ").append(mOpened.getAction()).append(' ').append(mOpened.getDataString()).append('\n');
		mOpened = null;
		if (mPendingPick != null) sb.append("picker: ").append(mPendingPick.intent.getAction()).append(" (answer with: pick <path>)\n");
		android.widget.Toast toast = ShadowToast.getLatestToast();
		if (toast != null && toast != mShownToast) sb.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		mShownToast = toast;
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			sb.append("notification: ").append(n.extras.getCharSequence(Notification.EXTRA_TITLE))
					.append(" | ").append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
		}
		if (ShadowPhoneMediaSession.active != null) sb.append("lock screen: ").append(ShadowPhoneMediaSession.active.lockScreen()).append('\n');
		return sb.toString();
	}

	private void print(View v, StringBuilder sb, String indent) {
		if (v == null || v.getVisibility() == View.GONE) return;
		String id = idName(v);
		boolean leaf = !(v instanceof ViewGroup);
		if (drawn(v)) {
			sb.append(indent).append(id != null ? id : "-").append("  ").append(v.getClass().getSimpleName()).append("  drawn:");
			for (org.robolectric.shadows.ShadowCanvas.TextHistoryEvent t : drawnTexts(v)) sb.append(" \"").append(t.text).append('"');
			sb.append('\n');
			return;
		}
		if (id != null || (leaf && v instanceof TextView)) {
			sb.append(indent).append(id != null ? id : "-").append("  ").append(v.getClass().getSimpleName());
			if (v instanceof TextView) sb.append("  \"").append(((TextView) v).getText()).append('"');
			if (v instanceof CompoundButton) sb.append(((CompoundButton) v).isChecked() ? "  on" : "  off");
			if (v instanceof ProgressBar) sb.append("  progress ").append(((ProgressBar) v).getProgress()).append('/').append(((ProgressBar) v).getMax());
			if (!v.isEnabled()) sb.append("  disabled");
			if (v.getVisibility() == View.INVISIBLE) sb.append("  invisible");
			sb.append('\n');
			indent = indent + "  ";
		}
		if (v instanceof AdapterView) {
			AdapterView<?> av = (AdapterView<?>) v;
			for (int i = 0; av.getAdapter() != null && i < av.getAdapter().getCount(); ++i) {
				sb.append(indent).append('[').append(i).append("]").append(rowText(av, i)).append('\n');
			}
		} else if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); ++i) print(g.getChildAt(i), sb, indent);
		}
	}

	/** A view the app draws itself (not a framework widget). */
	private static boolean drawn(View v) {
		return !(v instanceof ViewGroup) && !v.getClass().getName().startsWith("android.") && v.getWidth() > 0 && v.getHeight() > 0;
	}

	/** The texts a custom view draws, with their places, as the legacy canvas records them. */
	private static List<org.robolectric.shadows.ShadowCanvas.TextHistoryEvent> drawnTexts(View v) {
		android.graphics.Canvas c = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(v.getWidth(), v.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
		v.draw(c);
		org.robolectric.shadows.ShadowCanvas sc = org.robolectric.shadow.api.Shadow.extract(c);
		List<org.robolectric.shadows.ShadowCanvas.TextHistoryEvent> out = new ArrayList<org.robolectric.shadows.ShadowCanvas.TextHistoryEvent>();
		for (int i = 0; i < sc.getTextHistoryCount(); ++i) out.add(sc.getDrawnTextEvent(i));
		return out;
	}

	/** Touches a custom view where it drew a text: down and up, or a long press. */
	private static boolean touchDrawn(View root, String text, boolean longPress) {
		if (root.getVisibility() != View.VISIBLE) return false;
		if (drawn(root)) {
			for (org.robolectric.shadows.ShadowCanvas.TextHistoryEvent t : drawnTexts(root)) {
				if (!t.text.equals(text)) continue;
				touch(root, android.view.MotionEvent.ACTION_DOWN, t.x + 1, t.y + 1);
				if (longPress) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				touch(root, android.view.MotionEvent.ACTION_UP, t.x + 1, t.y + 1);
				return true;
			}
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); ++i) {
				if (touchDrawn(((ViewGroup) root).getChildAt(i), text, longPress)) return true;
			}
		}
		return false;
	}

	/** The texts of a list's row as " | "-joined, from its adapter. */
	private static String rowText(AdapterView<?> list, int i) {
		StringBuilder row = new StringBuilder();
		texts(list.getAdapter().getView(i, null, list), row);
		return row.toString();
	}

	private static void texts(View v, StringBuilder row) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof CompoundButton) row.append(" | ").append(idName(v) != null ? idName(v) + " " : "").append(((CompoundButton) v).isChecked() ? "[x]" : "[ ]");
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) row.append(" | ").append(((TextView) v).getText());
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); ++i) texts(g.getChildAt(i), row);
		}
	}

	/** Reads commands until end of input or quit, printing the screen after each. */
	public void run(InputStream in, PrintStream out) throws Exception {
		out.println("external storage: " + storage());
		out.print(screen());
		BufferedReader r = new BufferedReader(new InputStreamReader(in));
		String line;
		while (activity() != null && (line = r.readLine()) != null) {
			out.println("> " + line);
			try {
				if (!command(line)) break;
			} catch (Exception e) {
				Throwable cause = e;
				while (cause.getCause() != null) cause = cause.getCause();
				out.println("error: " + cause + (cause.getStackTrace().length > 0 ? " at " + cause.getStackTrace()[0] : ""));
			}
			out.print(screen());
		}
	}
}
