// Engine stand-in: BrowseNSI natives, over the browse views of Browse.
package engine.foobar2000;

import android.graphics.Bitmap;

import com.ixbera.foobar2000.Fb2kMenuContext;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.Field;

@Implements(className = "com.ixbera.foobar2000.BrowseNSI", isInAndroidSdk = false)
public class ShadowBrowseNSI {
	@RealObject
	Object real;

	static Browse.View view(long obj) {
		return (Browse.View) Engine.handles.resolve(obj);
	}

	private Browse.View myView() {
		try {
			Field f = real.getClass().getDeclaredField("mObj");
			f.setAccessible(true);
			return view(f.getLong(real));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@Implementation
	protected void initialize(long cppobj) {
		view(cppobj).nsi = real;
	}

	@Implementation
	protected Object[] makeItems(long cppobj, boolean bReuse) {
		return Browse.makeItems(view(cppobj));
	}

	@Implementation
	protected void setScrollPosition(long obj, int val) {
		view(obj).scroll = val;
	}

	@Implementation
	protected int getScrollPosition(long obj) {
		return obj == 0 ? 0 : view(obj).scroll;
	}

	@Implementation
	protected void trimVisibilityN(long obj, int base, int count) {
	}

	@Implementation
	protected boolean headerButtonHook(String name, Fb2kMenuContext ctx) {
		return false;
	}

	@Implementation
	protected boolean isToolsRootN(long obj) {
		return view(obj).toolsRoot;
	}

	@Implementation
	protected static void onHiddenN(long obj) {
	}

	@Implementation
	protected static void onShownN(long obj) {
	}

	@Implementation
	protected void onDisposedN(long obj) {
		view(obj).nsi = null;
		Engine.handles.release(obj);
	}

	@Implementation
	protected String[] headerButtonNames() {
		return myView().buttons;
	}

	@Implementation
	protected boolean itemWillGetIconN(long cppobj, int i) {
		return false;
	}

	@Implementation
	protected Bitmap itemGetIconN(long cppobj, long cppitem, int itemover, int w, int h) {
		return null;
	}

	@Implementation
	protected Bitmap itemGetAlbumArtN(long cppobj, long trackList, int itemMouseOver, int w, int h) {
		return null;
	}

	@Implementation
	protected boolean isSimpleListN(long cppobj) {
		return cppobj != 0 && view(cppobj).simpleList;
	}
}
