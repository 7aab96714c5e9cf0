// Engine stand-in: playback: the playing list and the index in it.
package engine.foobar2000;

import java.util.ArrayList;
import java.util.List;

class Player {
	static List<Library.Track> list = new ArrayList<Library.Track>();
	static int index = -1;

	/** Plays a list from one of its tracks. */
	static void play(List<Library.Track> tracks, int from) {
		list = new ArrayList<Library.Track>(tracks);
		index = from;
		Library.changed();
	}
}
