/*
 * Static helpers that drive the main activity under Robolectric for the settings and other section
 * tests. openSection builds and sets up MainActivity, waits for the left navigation list to fill,
 * clicks the entry whose view matches, and returns the fragment tagged with that entry's id. It
 * keeps the controller in main so that later steps can reach the same activity. toast, dialog and
 * tapInDialog read Robolectric's records of the latest toast and dialog, so they only see what was
 * shown last and must be called after the action that shows it.
 */
package cn.com.vallavio.common.android.setup;

import static cn.com.vallavio.common.android.AppTestRunner.texts;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.vallavio.common.android.AppTestRunner;
import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.main.MainActivity;
import cn.com.vallavio.common.android.main.NavigationService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Test steps shared by the pedia, collect and setup tests: reaching a section, reading toasts and dialogs. */
public final class Screens {

	/** The main screen of the last openSection. */
	public static ActivityController<MainActivity> main;

	private Screens() {
	}

	/** Starts the main screen and taps the left menu entry whose view is {@code view}; returns the section shown. */
	@SuppressWarnings("unchecked")
	public static <T extends Fragment> T openSection(String view) {
		// Each call builds a new activity and overwrites main, so code that reads main, such as
		// the started intents, only sees the latest section.
		main = Robolectric.buildActivity(MainActivity.class).setup();
		ListView menu = (ListView) main.get().getSupportFragmentManager().findFragmentById(R.id.left_menu_frame).getView()
				.findViewById(R.id.app_navigation_menu_list);
		// Waits until the adapter has items, because the loop below would find nothing in an empty
		// adapter and end in the AssertionError.
		AppTestRunner.waitFor("left menu", () -> menu.getAdapter().getCount() > 0);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			NavigationService.NavigationMenu m = (NavigationService.NavigationMenu) menu.getAdapter().getItem(i);
			// The argument is compared with equals against each entry's getView(), so it must
			// match exactly, trailing slash included, as in "baby-setting/".
			if (view.equals(m.getView())) {
				// getView builds a fresh row to pass as the clicked view, and both the position
				// and the id passed are the index i.
				menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
				// Idles after the click and before the lookup, so the fragment the click adds can
				// be found.
				AppTestRunner.idleFor(200);
				// The tag is the entry's id as a string. Because the cast is unchecked, a wrong T
				// fails with a ClassCastException where the caller assigns the result, not here.
				return (T) main.get().getSupportFragmentManager().findFragmentByTag(String.valueOf(m.getId()));
			}
		}
		throw new AssertionError("no left menu entry " + view);
	}


	/** The texts of the last toast shown ("" when none). */
	public static String toast() {
		Toast t = ShadowToast.getLatestToast();
		return t == null ? "" : texts(t.getView());
	}

	/** The last dialog shown. */
	public static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Taps a view of the last dialog shown. */
	public static void tapInDialog(int id) {
		// With no dialog shown, dialog() is null. An id that is not in the dialog gives null from
		// findViewById. Either case ends in a NullPointerException here.
		dialog().findViewById(id).performClick();
		// Idles briefly so that work posted by the click runs before the caller checks its
		// effects.
		AppTestRunner.idleFor(10);
	}
}
