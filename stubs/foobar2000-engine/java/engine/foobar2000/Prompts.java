// Engine stand-in: the app's own prompts and menus as the engine opens them (package-private Java parts by reflection).
package engine.foobar2000;

import com.ixbera.foobar2000.Fb2kMenuContext;
import com.ixbera.foobar2000.Utility;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

class Prompts {
	/** The RenameItemNSI prompt; the name arrives when OK is tapped. */
	static void rename(Fb2kMenuContext ctx, String oldValue, String description, String keyword, Consumer<String> done) {
		try {
			Class<?> nsi = Class.forName("com.ixbera.foobar2000.RenameItemNSI");
			Class<?> cb = Class.forName("com.ixbera.foobar2000.RenameItemNSI$Callback");
			Object callback = Proxy.newProxyInstance(cb.getClassLoader(), new Class<?>[] { cb }, (proxy, m, args) -> {
				if (m.getName().equals("onRenameOK")) done.accept((String) args[0]);
				return null;
			});
			Method run = nsi.getDeclaredMethod("run", Fb2kMenuContext.class, String.class, String.class, cb, String.class);
			run.setAccessible(true);
			run.invoke(null, ctx, oldValue, description, callback, keyword);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Utility.startPickItem over names. */
	static void pick(Fb2kMenuContext ctx, String title, List<String> names, IntConsumer picked) {
		Utility.PickerItem[] items = new Utility.PickerItem[names.size()];
		for (int i = 0; i < items.length; ++i) items[i] = new Utility.PickerItem(names.get(i), "");
		Utility.PickItemListener listener = picked::accept;
		try {
			Method m = Utility.class.getDeclaredMethod("startPickItem", Fb2kMenuContext.class, Utility.PickItemListener.class, String.class, Utility.PickerItem[].class, int.class);
			m.setAccessible(true);
			m.invoke(null, ctx, listener, title, items, -1);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** popupQuery with a CompletionNotify handle, as the engine asks. */
	static void query(String title, String body, int buttons, IntConsumer reply) {
		Engine.withHandle(reply, h -> com.ixbera.foobar2000.foobar2000instance.instance.popupQuery(title, body, buttons, h));
	}

	/** Calls a private or package-private method of the app, as JNI would. */
	static Object call(Object target, String name, Object... args) {
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterCount() == args.length) {
					try {
						m.setAccessible(true);
						return m.invoke(target, args);
					} catch (ReflectiveOperationException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
		throw new IllegalStateException("no method " + name);
	}

	/** Calls a static method of the app's class (any access), as JNI would. */
	static Object callStatic(String cls, String name, Object... args) {
		try {
			for (Method m : Class.forName("com.ixbera.foobar2000." + cls).getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterCount() == args.length) {
					m.setAccessible(true);
					return m.invoke(null, args);
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		throw new IllegalStateException("no method " + name);
	}

	/** A field of the app's object, as JNI would read it. */
	static Object field(Object target, String name) {
		try {
			java.lang.reflect.Field f = target.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(target);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
