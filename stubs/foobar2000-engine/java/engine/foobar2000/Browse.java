// Engine stand-in: the browse tree. A view is the native object behind a BrowseNSI, an item the one behind a
// BrowseItem (or a section separator). The root "foobar2000" and the Tools root live here.
package engine.foobar2000;

import com.ixbera.foobar2000.AboutNSI;
import com.ixbera.foobar2000.BrowseItemSeparator;
import com.ixbera.foobar2000.Fb2kMenuContext;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class Browse {
	/** The native object behind a BrowseNSI. */
	static class View {
		final String title;
		final boolean grid;
		boolean toolsRoot, simpleList;
		String[] buttons = {};
		final Map<String, Consumer<Fb2kMenuContext>> hooks = new HashMap<String, Consumer<Fb2kMenuContext>>();
		BiConsumer<Integer, Integer> swap;
		final Supplier<List<Item>> source;
		List<Item> items = new ArrayList<Item>();
		int scroll;
		Object nsi;

		View(String title, boolean grid, Supplier<List<Item>> source) {
			this.title = title;
			this.grid = grid;
			this.source = source;
		}
	}

	/** The native object behind a BrowseItem; a separator when separator is set. */
	static class Item {
		String title;
		String subtitle = "", detail = "", prefix = "";
		boolean disclosure, checked, disabled, separator;
		Consumer<Fb2kMenuContext> open;
		/** What the item stands for, so that a refresh keeps the same item (and its Java row); the title if null. */
		Object key;
		long handle;
		/** What its context menu acts on. */
		Supplier<List<Library.Track>> tracks = ArrayList::new;
		/** An album header over these tracks, when set. */
		List<Library.Track> header;
		/** A track beside which the album art is looked for. */
		String art;
		Predicate<String> rename;
		Runnable delete;
		String deletePrompt = "";

		Item(String title, Consumer<Fb2kMenuContext> open) {
			this.title = title;
			this.open = open;
		}

		static Item separator(String title) {
			Item i = new Item(title, null);
			i.separator = true;
			return i;
		}

		Item folder() {
			disclosure = true;
			return this;
		}

		Object key() {
			return key != null ? key : title;
		}

		/** Takes the state of a fresh item for the same thing. */
		void update(Item from) {
			title = from.title;
			subtitle = from.subtitle;
			detail = from.detail;
			prefix = from.prefix;
			checked = from.checked;
			disabled = from.disabled;
			open = from.open;
			tracks = from.tracks;
			header = from.header;
			art = from.art;
			rename = from.rename;
			delete = from.delete;
			deletePrompt = from.deletePrompt;
		}
	}

	/** Shows a view, as the engine does through Fb2kMenuContext.pushBrowseView. */
	static void push(Fb2kMenuContext ctx, View v) {
		ctx.pushBrowseView(Engine.handles.add(v), v.title, v.grid);
	}

	/** Builds the Java items of a view, as makeItems does; with reuse, an item for the same thing keeps its Java row. */
	static Object[] makeItems(View v, boolean reuse) {
		List<Item> old = v.items, fresh = new ArrayList<Item>(v.source.get());
		v.items = fresh;
		Set<Item> reused = new java.util.HashSet<Item>();
		try {
			Class<?> itemClass = Class.forName("com.ixbera.foobar2000.BrowseItem");
			Class<?> baseClass = Class.forName("com.ixbera.foobar2000.BrowseItemBase");
			Method create = itemClass.getDeclaredMethod("create", long.class, boolean.class);
			create.setAccessible(true);
			Method header = Class.forName("com.ixbera.foobar2000.BrowseItemAlbumHeader").getDeclaredMethod("create", long.class, long.class);
			header.setAccessible(true);
			Object[] out = (Object[]) java.lang.reflect.Array.newInstance(baseClass, v.items.size());
			for (int i = 0; i < out.length; ++i) {
				Item item = fresh.get(i);
				Item same = null;
				for (Item o : old) if (reuse && o.handle != 0 && !reused.contains(o) && o.key().equals(item.key())) same = same == null ? o : same;
				Object row = same == null || v.nsi == null ? null : Prompts.call(v.nsi, "tryReuseItem", same.handle);
				if (row != null) {
					same.update(item);
					reused.add(same);
					fresh.set(i, same);
					out[i] = row;
				} else if (item.separator) {
					out[i] = BrowseItemSeparator.create(item.title);
				} else if (item.header != null) {
					long section = item.handle = Engine.handles.add(item), tracks = Engine.handles.add(item.header);
					item.key = "header";
					out[i] = header.invoke(null, section, tracks);
					Engine.handles.release(section);
					Engine.handles.release(tracks);
				} else {
					item.handle = Engine.handles.add(item);
					out[i] = create.invoke(null, item.handle, v.grid);
					Engine.handles.release(item.handle);
				}
			}
			return out;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Tells a shown view that its items changed (BrowseNSI.newData, as the engine calls it). */
	static void refresh(View v) {
		if (v.nsi == null) return;
		try {
			Method m = v.nsi.getClass().getDeclaredMethod("newData", boolean.class);
			m.setAccessible(true);
			m.invoke(v.nsi, true);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The views on screen, refreshed when the library changes. */
	static final Set<View> shown = new LinkedHashSet<View>();

	static void refreshShown() {
		for (View v : new ArrayList<View>(shown)) refresh(v);
	}

	static void pushRoot(Fb2kMenuContext ctx) {
		View root = new View("foobar2000", false, () -> Arrays.asList(
				new Item("Albums", c -> push(c, albums())).folder(),
				new Item("Artists", c -> push(c, artists())).folder(),
				new Item("Playlists", c -> push(c, playlists())).folder(),
				new Item("Now Playing", c -> push(c, nowPlaying())).folder()));
		root.buttons = new String[] { "search", "tools" };
		push(ctx, root);
	}

	static View albums() {
		return new View("Albums", true, () -> {
			List<Item> out = new ArrayList<Item>();
			for (List<Library.Track> album : Library.albums(Library.tracks).values()) out.add(albumItem(album));
			return out;
		});
	}

	static Item albumItem(List<Library.Track> album) {
		Library.Track first = album.get(0);
		Item i = new Item(first.album, c -> push(c, album(album))).folder();
		i.subtitle = first.artist;
		i.art = first.path;
		i.tracks = () -> album;
		return i;
	}

	static View album(List<Library.Track> album) {
		return new View(album.get(0).album, false, () -> {
			List<Item> out = new ArrayList<Item>();
			Item header = new Item("", null);
			header.header = album;
			header.art = album.get(0).path;
			header.tracks = () -> album;
			out.add(header);
			for (int n = 0; n < album.size(); ++n) out.add(trackItem(album, n));
			return out;
		});
	}

	static Item trackItem(List<Library.Track> list, int n) {
		Library.Track t = list.get(n);
		Item i = new Item(t.title, c -> Player.play(list, n));
		i.prefix = t.number > 0 ? String.format("%02d", t.number) : "";
		i.detail = t.durationMs > 0 ? Library.formatDuration(t.durationMs) : "";
		i.tracks = () -> Arrays.asList(t);
		i.key = t;
		return i;
	}

	static View artists() {
		return new View("Artists", false, () -> {
			Map<String, List<Library.Track>> byArtist = new java.util.TreeMap<String, List<Library.Track>>(String.CASE_INSENSITIVE_ORDER);
			for (Library.Track t : Library.tracks) byArtist.computeIfAbsent(t.artist, k -> new ArrayList<Library.Track>()).add(t);
			List<Item> out = new ArrayList<Item>();
			String letter = null;
			for (Map.Entry<String, List<Library.Track>> e : byArtist.entrySet()) {
				String first = e.getKey().isEmpty() ? "#" : e.getKey().substring(0, 1).toUpperCase();
				if (!first.equals(letter)) out.add(Item.separator(letter = first));
				List<Library.Track> tracks = e.getValue();
				Item artist = new Item(e.getKey(), c -> push(c, new View(e.getKey(), false, () -> {
					List<Item> albums = new ArrayList<Item>();
					for (List<Library.Track> album : Library.albums(tracks).values()) albums.add(albumItem(album));
					return albums;
				}))).folder();
				artist.tracks = () -> tracks;
				out.add(artist);
			}
			return out;
		});
	}

	static View playlists() {
		View v = new View("Playlists", false, () -> {
			List<Item> out = new ArrayList<Item>();
			for (Library.Playlist p : Library.playlists) {
				Item i = new Item(p.name, c -> push(c, playlist(p))).folder();
				i.key = p;
				i.detail = Integer.toString(p.tracks.size());
				i.tracks = () -> p.tracks;
				i.rename = name -> {
					p.name = name;
					Library.savePlaylists();
					Library.changed();
					return true;
				};
				i.delete = () -> Library.playlists.remove(p);
				i.deletePrompt = "Delete playlist \"" + p.name + "\"?";
				out.add(i);
			}
			return out;
		});
		v.buttons = new String[] { "add", "reorder" };
		v.hooks.put("add", c -> Prompts.rename(c, "", "New playlist name", "Create", name -> {
			Library.Playlist p = new Library.Playlist();
			p.name = name;
			Library.playlists.add(p);
			Library.savePlaylists();
			refresh(v);
		}));
		v.swap = (a, b) -> {
			java.util.Collections.swap(Library.playlists, a, b);
			Library.savePlaylists();
		};
		return v;
	}

	static View playlist(Library.Playlist p) {
		View v = new View(p.name, false, () -> {
			List<Item> out = new ArrayList<Item>();
			for (int n = 0; n < p.tracks.size(); ++n) {
				Item i = trackItem(p.tracks, n);
				Library.Track t = p.tracks.get(n);
				i.delete = () -> p.tracks.remove(t);
				out.add(i);
			}
			return out;
		});
		v.buttons = new String[] { "reorder" };
		v.swap = (a, b) -> {
			java.util.Collections.swap(p.tracks, a, b);
			Library.savePlaylists();
		};
		return v;
	}

	static View nowPlaying() {
		return new View("Now Playing", false, () -> {
			List<Item> out = new ArrayList<Item>();
			for (int n = 0; n < Player.list.size(); ++n) {
				Item i = trackItem(Player.list, n);
				i.checked = n == Player.index;
				out.add(i);
			}
			return out;
		});
	}

	static void showToolsRoot(Fb2kMenuContext ctx) {
		View tools = new View("Tools", false, () -> Arrays.asList(
				new Item("Library", com.ixbera.foobar2000.PrefsLibraryNSI::start),
				new Item("DSP Manager", c -> Engine.withHandle(Dsp.playback(), h -> Prompts.callStatic("PrefsDSP", "start", c, h))),
				new Item("ReplayGain", c -> Engine.withHandle(c, h -> Prompts.callStatic("PrefsRGNSI", "start", c, h))),
				new Item("ReplayGain scanner", c -> Prompts.callStatic("PrefsReplayGainData", "start", c)),
				new Item("Advanced", com.ixbera.foobar2000.PrefsAdvanced::start),
				new Item("FTP Server", com.ixbera.foobar2000.FTPServerPage::start),
				new Item("TuneFUSION", com.ixbera.foobar2000.TuneFUSION.MainView::start),
				new Item("Play Location", com.ixbera.foobar2000.PlayLocationNSI::start),
				new Item("Search", com.ixbera.foobar2000.SearchNSI::Start),
				new Item("Load skin file", c -> Engine.withHandle(c, h -> Prompts.callStatic("PickFile", "start", h))),
				new Item("About", AboutNSI::start)));
		tools.toolsRoot = true;
		tools.simpleList = true;
		push(ctx, tools);
	}
}
