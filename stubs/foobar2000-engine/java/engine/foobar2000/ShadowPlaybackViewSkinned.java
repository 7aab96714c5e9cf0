// Engine stand-in: the skinned playback page, drawn only through the app's CanvasWrapper: album art, texts, the seek
// slider and the previous / play-pause / next / more areas; taps, slider drags and long taps become commands.
package engine.foobar2000;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.ixbera.foobar2000.CanvasWrapper;
import com.ixbera.foobar2000.Utility;
import com.ixbera.foobar2000.foobar2000instance;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowView;

import java.util.ArrayList;
import java.util.List;

@Implements(className = "com.ixbera.foobar2000.PlaybackViewSkinned", isInAndroidSdk = false)
public class ShadowPlaybackViewSkinned extends ShadowView {
	static final int DOWN = 1, UP = 2, MOVE = 3, LONG_TAP = 4;
	static final String[] BUTTONS = { "|<", ">", ">|", "..." };

	@RealObject View real;

	/** The page laid out for a size. */
	static class Skin {
		final Rect art, slider, texts;
		final Rect[] buttons = new Rect[4];
		final int line;
		long dragMs = -1;

		Skin(int w, int h) {
			int m = Math.max(4, w / 20);
			int side = Math.max(1, Math.min(w - 2 * m, h / 2));
			line = Math.max(12, h / 24);
			art = new Rect(m, m, m + side, m + side);
			texts = new Rect(m, art.bottom + m, w - m, art.bottom + m + 3 * line);
			slider = new Rect(m, texts.bottom + m, w - m, texts.bottom + m + line);
			int top = slider.bottom + line + m, bw = (w - 2 * m) / 4;
			for (int i = 0; i < 4; ++i) buttons[i] = new Rect(m + i * bw, top, m + (i + 1) * bw, top + 2 * line);
		}

		long sliderMs(int x) {
			long d = Player.durationMs;
			return Math.max(0, Math.min(d, (long) (x - slider.left) * d / Math.max(1, slider.width())));
		}
	}

	private Skin skin(long obj) {
		return (Skin) Engine.handles.resolve(obj);
	}

	/** An ARGB colour as CanvasWrapper takes it: 0x00BBGGRR. */
	private static int bgr(int argb) {
		return (argb & 0xFF) << 16 | argb & 0xFF00 | argb >> 16 & 0xFF;
	}

	@Implementation
	protected long newNativeObj(int w, int h) {
		return Engine.handles.add(new Skin(w, h));
	}

	@Implementation
	protected void freeNativeObj(long obj) {
		Engine.handles.release(obj);
	}

	@Implementation
	protected boolean canHandleGesture(long obj) {
		return true;
	}

	@Implementation
	protected boolean sliderHitTest(int x, int y) {
		long obj = (Long) Prompts.field(real, "mNativeObj");
		return obj != 0 && skin(obj).slider.contains(x, y);
	}

	@Implementation
	protected void drawNative(long obj, Canvas canvas, int left, int top, int width, int height) {
		Skin s = skin(obj);
		int fg = bgr(Utility.themeTextColor), bg = bgr(Utility.preferSystemColors ? 0xFF000000 : Utility.themeBackgroundColor);
		if (Utility.preferSystemColors) fg = 0xFFFFFF;
		CanvasWrapper.fillRect(canvas, left, top, left + width, top + height, bg);
		Library.Track t = Player.current();
		Bitmap art = t == null ? null : Media.art(t.path, s.art.width(), s.art.height());
		if (art != null) CanvasWrapper.drawBitmap(canvas, art, s.art.left, s.art.top, s.art.width(), s.art.height());
		else CanvasWrapper.drawFrame(canvas, s.art.left, s.art.top, s.art.right, s.art.bottom, fg);
		String[] lines = t == null ? new String[] { "Not playing", "", "" } : new String[] { t.title, t.artist, t.album };
		for (int i = 0; i < 3; ++i) {
			if (!lines[i].isEmpty()) CanvasWrapper.drawLabel(canvas, lines[i], s.texts.left, s.texts.top + i * s.line, s.line * 3 / 4, i == 0, false, fg, s.texts.left, s.texts.top, s.texts.width(), s.texts.height());
		}
		long pos = s.dragMs >= 0 ? s.dragMs : Player.positionMs, dur = Player.durationMs;
		CanvasWrapper.drawFrame(canvas, s.slider.left, s.slider.top, s.slider.right, s.slider.bottom, fg);
		if (dur > 0) CanvasWrapper.fillRect(canvas, s.slider.left, s.slider.top, s.slider.left + (int) (s.slider.width() * pos / dur), s.slider.bottom, fg);
		if (t != null) {
			CanvasWrapper.drawLabel(canvas, Library.formatDuration(pos), s.slider.left, s.slider.bottom, s.line * 2 / 3, false, false, fg, -1, -1, -1, -1);
			String d = Library.formatDuration(dur);
			CanvasWrapper.drawLabel(canvas, d, s.slider.right - CanvasWrapper.measureLabel(d, s.line * 2 / 3, false, false), s.slider.bottom, s.line * 2 / 3, false, false, fg, -1, -1, -1, -1);
		}
		for (int i = 0; i < 4; ++i) {
			Rect b = s.buttons[i];
			String label = i == 1 && Player.state == Player.PLAYING ? "||" : BUTTONS[i];
			CanvasWrapper.drawLabel(canvas, label, b.centerX() - CanvasWrapper.measureLabel(label, s.line, true, false) / 2, b.top, s.line, true, false, fg, -1, -1, -1, -1);
		}
		if (Player.state == Player.PLAYING) real.postInvalidateDelayed(500);
	}

	@Implementation
	protected void onUserEvent(long obj, int code, int x, int y) {
		Skin s = skin(obj);
		foobar2000instance fb = foobar2000instance.instance;
		if (code == DOWN && s.slider.contains(x, y)) {
			s.dragMs = s.sliderMs(x);
		} else if (code == MOVE && s.dragMs >= 0) {
			s.dragMs = s.sliderMs(x);
		} else if (code == UP && s.dragMs >= 0) {
			fb.userPlaySeek(s.sliderMs(x));
			s.dragMs = -1;
		} else if (code == UP) {
			if (s.buttons[0].contains(x, y)) fb.userPrev();
			else if (s.buttons[1].contains(x, y)) fb.userPlay();
			else if (s.buttons[2].contains(x, y)) fb.userNext();
			else if (s.buttons[3].contains(x, y)) more(s.buttons[3]);
		} else if (code == LONG_TAP) {
			s.dragMs = -1;
			more(s.art);
		}
		real.invalidate();
	}

	private void more(Rect r) {
		Prompts.call(real, "showMore", r.left, r.top, r.right, r.bottom);
	}

	// The context menu: playback commands, valid for the menu they were prepared for
	private final List<String> mMenu = new ArrayList<String>();
	private int mCookie;

	@Implementation
	protected void contextMenuPrepare() {
		mMenu.clear();
		mMenu.add(Player.state == Player.PLAYING ? "Pause" : "Play");
		mMenu.add("Stop");
		mMenu.add("Previous");
		mMenu.add("Next");
		mMenu.add("Fast forward");
		mMenu.add("Rewind");
		++mCookie;
	}

	@Implementation protected int contextMenuCount() { return mMenu.size(); }
	@Implementation protected String contextMenuString(int i) { return mMenu.get(i); }
	@Implementation protected int contextMenuCookie() { return mCookie; }

	@Implementation
	protected void contextMenuCommand(int what, int cookie) {
		if (cookie != mCookie || what >= mMenu.size()) return;
		foobar2000instance fb = foobar2000instance.instance;
		switch (mMenu.get(what)) {
		case "Pause": fb.userPause(); break;
		case "Play": fb.userStart(); break;
		case "Stop": fb.userStop(); break;
		case "Previous": fb.userPrev(); break;
		case "Next": fb.userNext(); break;
		case "Fast forward": fb.userFastForward(); break;
		case "Rewind": fb.userRewind(); break;
		}
		real.invalidate();
	}
}
