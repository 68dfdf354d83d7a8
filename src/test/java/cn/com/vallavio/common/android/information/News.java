/*
 * Shared helpers for the news, image and comment tests. openNews runs the main screen's setup,
 * taps the left menu's "二胎宝典" entry and waits for a visible InformationFragment. The other lookups
 * walk the fragment managers to reach channel pages, their lists and their wrapped row adapters.
 * offline swaps the process-wide default ProxySelector and restores the saved one later, so each
 * call with true must be followed by a call with false. The toast, window and started helpers read
 * Robolectric's shadow state for toasts, window roots and started intents.
 */
package cn.com.vallavio.common.android.information;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.vallavio.common.android.AppTestRunner;
import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the news tests: the main screen opened at the news entry, toasts, started screens. */
public class News {

	/** The main screen after a tap on the left menu's news entry, with the channel tabs shown. */
	public static InformationFragment openNews(ActivityController<MainActivity> c) {
		MainActivity main = c.setup().get();
		ListView menu = (ListView) main.findViewById(R.id.app_navigation_menu_list);
		AppTestRunner.waitFor("the left menu", () -> menu.getChildCount() > 0);
		for (int i = 0; i < menu.getCount(); i++) {
			View row = menu.getChildAt(i - menu.getFirstVisiblePosition());
			// The text of every row is compared in full, and every matching row is clicked because
			// the loop does not stop.
			if ("二胎宝典".equals(text(row))) {
				menu.performItemClick(row, i, menu.getItemIdAtPosition(i));
			}
		}
		AppTestRunner.waitFor("the news section", () -> fragment(main) != null && fragment(main).getView() != null);
		return fragment(main);
	}

	static InformationFragment fragment(MainActivity main) {
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
			// Only a visible InformationFragment counts, so one that is added but hidden is not
			// returned.
			if (f instanceof InformationFragment && f.isVisible()) {
				return (InformationFragment) f;
			}
		}
		return null;
	}

	/** The page of the channel at that position, once it has a view. */
	public static InformationChannelFragment channel(InformationFragment f, int position) {
		for (android.support.v4.app.Fragment c : f.getChildFragmentManager().getFragments()) {
			// The page is matched by its "position" argument, not by its index in the fragment
			// manager, and only once its view exists.
			if (c instanceof InformationChannelFragment && c.getArguments().getInt("position") == position
					&& c.getView() != null) {
				return (InformationChannelFragment) c;
			}
		}
		return null;
	}

	/** The article list of a channel page. */
	public static ListView list(InformationChannelFragment c) {
		return (ListView) c.getView().findViewById(R.id.information_channel_list);
	}

	/** The rows of a channel page (the list's own adapter, without header and footer). */
	public static android.widget.BaseAdapter rows(InformationChannelFragment c) {
		// The list's adapter is always cast to HeaderViewListAdapter, so this only works on lists
		// that carry a header or footer.
		return (android.widget.BaseAdapter) ((android.widget.HeaderViewListAdapter) list(c).getAdapter()).getWrappedAdapter();
	}

	/** The title of a row. */
	public static String title(InformationChannelFragment c, int row) {
		return ((cn.com.vallavio.common.android.common.model.InfoData) rows(c).getItem(row)).getTitle();
	}

	/**
	 * The default selector that was in place before going offline, put back when offline(false) is
	 * called.
	 */
	private static java.net.ProxySelector proxies;

	/** Cuts the app's HTTP off (every connection goes to a closed port) or joins it again. */
	public static void offline(boolean off) {
		if (off) {
			// A second offline(true) in a row would save the fake selector here and lose the real
			// one.
			proxies = java.net.ProxySelector.getDefault();
			java.net.ProxySelector.setDefault(new java.net.ProxySelector() {
				@Override
				public java.util.List<java.net.Proxy> select(java.net.URI uri) {
					// Every URI is sent through an HTTP proxy on loopback port 1, so any
					// connection that consults the default selector fails.
					return java.util.Collections.singletonList(new java.net.Proxy(java.net.Proxy.Type.HTTP,
							new java.net.InetSocketAddress("127.0.0.1", 1)));
				}

				@Override
				public void connectFailed(java.net.URI uri, java.net.SocketAddress sa, java.io.IOException e) {
				}
			});
		} else {
			java.net.ProxySelector.setDefault(proxies);
		}
	}

	/** All the text of a view and its children, joined. */
	public static String text(View v) {
		// A TextView's own text is returned without looking further, while a group contributes its
		// children's texts depth-first in child order.
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		StringBuilder b = new StringBuilder();
		// A view that is neither a TextView nor a group, and also a null row, gives the empty
		// string.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			b.append(text(((ViewGroup) v).getChildAt(i)));
		}
		return b.toString();
	}

	/** The text of the app's last toast (PcGroupToast puts its own view in a Toast). */
	public static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// Reads the text from the toast's view tree rather than from the toast's own text, and
		// returns null if no toast was shown.
		return t == null ? null : text(t.getView());
	}

	/** The view with that id in any window shown (e.g. a popup's). */
	public static View window(int id) {
		for (View root : ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.WINDOW_SERVICE))).getViews()) {
			// The first root window holding the id wins, in the order the window manager lists its
			// views.
			if (root.findViewById(id) != null) {
				return root.findViewById(id);
			}
		}
		return null;
	}

	/** Forgets the toasts shown so far, so a wait sees only the next one. */
	public static void clearToasts() {
		ShadowToast.reset();
	}

	/** The next screen the activity started, or null. */
	public static Intent started(Activity a) {
		// Robolectric removes the intent it returns, so each call gives the next started screen,
		// and null once none are left.
		return shadowOf(a).getNextStartedActivity();
	}

	/** Builds the screen the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
		// The activity class is loaded by the name in the intent's component, so the intent must
		// name an explicit component.
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}
}
