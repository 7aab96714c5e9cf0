// Engine stand-in: BrowseNSI natives, over the browse views of Browse.
package engine.foobar2000;

import android.graphics.Bitmap;

import com.ixbera.foobar2000.Fb2kMenuContext;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;


@Implements(className = "com.ixbera.foobar2000.BrowseNSI", isInAndroidSdk = false)
public class ShadowBrowseNSI {
	@RealObject
	Object real;

	static Browse.View view(long obj) {
		return (Browse.View) Engine.handles.resolve(obj);
	}

	private Browse.View myView() {
		return view((Long) Prompts.field(real, "mObj"));
	}

	@Implementation
	protected void initialize(long cppobj) {
		view(cppobj).nsi = real;
		Browse.shown.add(view(cppobj));
	}

	@Implementation
	protected Object[] makeItems(long cppobj, boolean bReuse) {
		return Browse.makeItems(view(cppobj), bReuse);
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
		java.util.function.Consumer<Fb2kMenuContext> hook = myView().hooks.get(name);
		if (hook != null) hook.accept(ctx);
		return hook != null;
	}

	@Implementation
	protected void swapItemsN(long obj, int i1, int i2) {
		Browse.View v = view(obj);
		if (v.swap == null) return;
		v.swap.accept(i1, i2);
		Browse.refresh(v);
	}

	@Implementation
	protected void itemDelete2N(long cppobj, long cppitem) {
		Browse.refresh(view(cppobj));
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
		Browse.shown.remove(view(obj));
		Engine.handles.release(obj);
	}

	@Implementation
	protected String[] headerButtonNames() {
		return myView().buttons;
	}

	@Implementation
	protected boolean itemWillGetIconN(long cppobj, int i) {
		Browse.View v = view(cppobj);
		return i < v.items.size() && Media.coverFor(v.items.get(i).art) != null;
	}

	@Implementation
	protected Bitmap itemGetIconN(long cppobj, long cppitem, int itemover, int w, int h) {
		return Media.art(ShadowBrowseItem.item(cppitem).art, w, h);
	}

	@Implementation
	@SuppressWarnings("unchecked")
	protected Bitmap itemGetAlbumArtN(long cppobj, long trackList, int itemMouseOver, int w, int h) {
		java.util.List<Library.Track> tracks = (java.util.List<Library.Track>) Engine.handles.resolve(trackList);
		return tracks.isEmpty() ? null : Media.art(tracks.get(0).path, w, h);
	}

	@Implementation
	protected boolean isSimpleListN(long cppobj) {
		return cppobj != 0 && view(cppobj).simpleList;
	}
}
