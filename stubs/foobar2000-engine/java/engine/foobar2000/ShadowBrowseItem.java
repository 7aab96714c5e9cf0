// Engine stand-in: BrowseItem natives, over the items of Browse.
package engine.foobar2000;

import com.ixbera.foobar2000.Fb2kMenuContext;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(className = "com.ixbera.foobar2000.BrowseItem", isInAndroidSdk = false)
public class ShadowBrowseItem {
	static Browse.Item item(long anchor) {
		return (Browse.Item) Engine.handles.resolve(anchor);
	}

	@Implementation protected String getTitleN(long anchor) { return item(anchor).title; }
	@Implementation protected String getDetailN(long anchor) { return item(anchor).detail; }
	@Implementation protected String getSubTitleN(long anchor) { return item(anchor).subtitle; }
	@Implementation protected String getRenameValN(long anchor) { return item(anchor).title; }
	@Implementation protected String getTitlePrefixN(long anchor) { return item(anchor).prefix; }
	@Implementation protected String getRenamePromptN(long anchor) { return ""; }
	@Implementation protected boolean isDisclosureN(long anchor) { return item(anchor).disclosure; }
	@Implementation protected boolean isCheckedN(long anchor) { return item(anchor).checked; }
	@Implementation protected boolean isDisabledN(long anchor) { return item(anchor).disabled; }
	@Implementation protected boolean isGrayedN(long anchor) { return item(anchor).disabled; }
	@Implementation protected boolean clickShowsMenuN(long anchor) { return false; }
	@Implementation protected boolean canClickImageN(long anchor) { return false; }
	@RealObject Object real;

	private Browse.Item mine() {
		return item((Long) Prompts.field(real, "mNativeObj"));
	}

	@Implementation protected boolean haveAlbumPicture() { return Media.coverFor(mine().art) != null; }
	@Implementation protected boolean canDeleteN() { return mine().delete != null; }
	@Implementation protected String deletePrompt() { return mine().deletePrompt; }

	@Implementation
	protected boolean performDelete() {
		Browse.Item i = mine();
		if (i.delete == null) return false;
		i.delete.run();
		Library.savePlaylists();
		Library.changed();
		return true;
	}

	@Implementation
	protected boolean performRename(String name) {
		Browse.Item i = mine();
		return i.rename != null && i.rename.test(name);
	}

	@Implementation
	protected void openN(long anchor, Fb2kMenuContext ctx) {
		Browse.Item i = item(anchor);
		if (i.open != null) i.open.accept(ctx);
	}
}
