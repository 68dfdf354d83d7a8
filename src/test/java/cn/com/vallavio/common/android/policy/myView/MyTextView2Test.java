/*
 * Checks that MyTextView2 can be built with a dialog's context and keeps exactly that context
 * object.
 */
package cn.com.vallavio.common.android.policy.myView;

import android.app.Activity;
import android.app.Dialog;

import cn.com.vallavio.common.android.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertSame;

/** The text view builds in any context its layout is inflated in. */
@RunWith(AppTestRunner.class)
public class MyTextView2Test {

	@Test
	public void buildsInADialogsThemedContext() {
		Dialog d = new Dialog(Robolectric.buildActivity(Activity.class).setup().get());
		// assertSame demands the very same object, so a wrapped or replaced context would fail.
		assertSame(d.getContext(), new MyTextView2(d.getContext(), null).getContext());
	}
}
