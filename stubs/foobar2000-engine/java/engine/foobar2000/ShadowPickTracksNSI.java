// Engine stand-in: proceeding from "Pick tracks": the chosen tracks become a new playlist.
package engine.foobar2000;

import com.ixbera.foobar2000.Fb2kMenuContext;
import com.ixbera.foobar2000.PickTracksNSI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.List;

@Implements(className = "com.ixbera.foobar2000.PickTracksNSI", isInAndroidSdk = false)
public class ShadowPickTracksNSI {
	@RealObject PickTracksNSI real;

	@Implementation
	protected void proceedN(Fb2kMenuContext ctx, long trackListObj) {
		List<Library.Track> all = ContextMenus.tracksOf(Engine.handles.resolve(trackListObj)), picked = new ArrayList<Library.Track>();
		for (int i = 0; i < all.size(); ++i) if (real.itemChecked(i)) picked.add(all.get(i));
		ContextMenus.newPlaylist(picked);
		real.returnToParent();
	}
}
