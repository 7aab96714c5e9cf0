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
import java.util.function.Consumer;
import java.util.function.Supplier;

public class Browse {
	/** The native object behind a BrowseNSI. */
	static class View {
		final String title;
		final boolean grid;
		boolean toolsRoot, simpleList;
		String[] buttons = {};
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
		final String title;
		String subtitle = "", detail = "", prefix = "";
		boolean disclosure, checked, disabled, separator;
		final Consumer<Fb2kMenuContext> open;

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
	}

	/** Shows a view, as the engine does through Fb2kMenuContext.pushBrowseView. */
	static void push(Fb2kMenuContext ctx, View v) {
		ctx.pushBrowseView(Engine.handles.add(v), v.title, v.grid);
	}

	/** Builds the Java items of a view, as makeItems does. */
	static Object[] makeItems(View v) {
		v.items = v.source.get();
		try {
			Class<?> itemClass = Class.forName("com.ixbera.foobar2000.BrowseItem");
			Class<?> baseClass = Class.forName("com.ixbera.foobar2000.BrowseItemBase");
			Method create = itemClass.getDeclaredMethod("create", long.class, boolean.class);
			create.setAccessible(true);
			Object[] out = (Object[]) java.lang.reflect.Array.newInstance(baseClass, v.items.size());
			for (int i = 0; i < out.length; ++i) {
				Item item = v.items.get(i);
				if (item.separator) {
					out[i] = BrowseItemSeparator.create(item.title);
				} else {
					long h = Engine.handles.add(item);
					out[i] = create.invoke(null, h, v.grid);
					Engine.handles.release(h);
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

	static void pushRoot(Fb2kMenuContext ctx) {
		View root = new View("foobar2000", false, () -> Arrays.asList(
				new Item("Albums", c -> push(c, new View("Albums", true, ArrayList::new))).folder(),
				new Item("Artists", c -> push(c, new View("Artists", false, ArrayList::new))).folder(),
				new Item("Playlists", c -> push(c, new View("Playlists", false, ArrayList::new))).folder(),
				new Item("Now Playing", c -> push(c, new View("Now Playing", false, ArrayList::new))).folder()));
		root.buttons = new String[] { "search", "tools" };
		push(ctx, root);
	}

	static void showToolsRoot(Fb2kMenuContext ctx) {
		View tools = new View("Tools", false, () -> Arrays.asList(
				new Item("About", AboutNSI::start)));
		tools.toolsRoot = true;
		tools.simpleList = true;
		push(ctx, tools);
	}
}
