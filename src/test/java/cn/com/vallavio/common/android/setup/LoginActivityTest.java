/*
 * Tests signing in by password, Sina and Tencent. type() focuses the account field, fills both
 * fields and presses login. signedIn() waits for the success dialog, then idles long enough for
 * the screen to finish by itself. The startLogingActivity tests check that the target class and
 * bundle given to it are started after a successful sign-in. The settings test checks the shown
 * name once the main screen resumes.
 */
package cn.com.vallavio.common.android.setup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.vallavio.common.android.AppTestRunner;
import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.utils.AccountUtils;
import cn.com.vallavio.common.android.information.bbs.PostActivity;

import com.velrelin.android.develop.sns.MFSnsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class LoginActivityTest {

	private LoginActivity login;

	private void type(String user, String password) {
		EditText account = (EditText) login.findViewById(R.id.editText_account);
		// Focus is set here on purpose; another test covers sign-in with no field focused.
		shadowOf(login).setCurrentFocus(account);
		account.setText(user);
		((EditText) login.findViewById(R.id.editText_password)).setText(password);
		login.findViewById(R.id.button_login).performClick();
	}

	/** Waits for the success toast dialog, then lets the screen close. */
	private void signedIn() {
		AppTestRunner.waitFor("sign-in", () -> Screens.dialog() != null && Screens.dialog().isShowing()
				&& AppTestRunner.texts(Screens.dialog().getWindow().getDecorView()).contains("登录成功"));
		// Idles 1100 ms before checking, so the screen is expected to close within that time after
		// the success dialog.
		AppTestRunner.idleFor(1100);
		assertTrue(login.isFinishing());
	}

	@Test
	public void signInRefusesEmptyFieldsAndAWrongPasswordThenShowsTheNameInSettings() {
		SetUpFragment setup = Screens.openSection("baby-setting/");
		TextView name = (TextView) setup.getView().findViewById(R.id.textView_name);
		assertEquals("登录", name.getText().toString());
		setup.getView().findViewById(R.id.relativeLayout_login).performClick();
		login = Robolectric.buildActivity(LoginActivity.class, shadowOf(Screens.main.get()).getNextStartedActivity()).setup().get();
		// A username of one space counts as empty.
		type(" ", "123456");
		assertTrue(Screens.toast().contains("用户名或密码不能为空"));
		type("erbaoma", "654321");
		// Wrong credentials first show a progress dialog, which is dismissed when the refusal
		// dialog appears, and no account is stored.
		Dialog progress = Screens.dialog();
		assertTrue(progress.isShowing());
		AppTestRunner.waitFor("refusal", () -> AppTestRunner.texts(Screens.dialog().getWindow().getDecorView()).contains("用户名或密码错误"));
		assertFalse(progress.isShowing());
		assertFalse(AccountUtils.isLogin(login));
		type("erbaoma", "123456");
		signedIn();
		assertEquals("二宝妈", AccountUtils.getLoginAccount(login).getDisplayName());
		// Pausing and resuming the main screen refreshes the settings section, which then shows
		// the display name and the quit entry.
		Screens.main.pause().resume();
		assertEquals("二宝妈", name.getText().toString());
		assertEquals(View.VISIBLE, setup.getView().findViewById(R.id.textView_quit).getVisibility());
	}

	@Test
	public void startLogingActivityGoesOnToItsTargetAfterSinaSignIn() {
		Activity posts = Robolectric.buildActivity(Activity.class).setup().get();
		Bundle bundle = new Bundle();
		bundle.putString("postsId", "201");
		// The target class and a bundle holding postsId reach the login screen through the started
		// intent.
		LoginActivity.startLogingActivity(posts, PostActivity.class, bundle);
		login = Robolectric.buildActivity(LoginActivity.class, shadowOf(posts).getNextStartedActivity()).setup().get();
		shadowOf(login).setCurrentFocus(login.findViewById(R.id.editText_account));
		login.findViewById(R.id.app_login_sina_layout).performClick();
		signedIn();
		assertEquals("二宝妈", AccountUtils.getLoginAccount(login).getDisplayName());
		Intent target = shadowOf(login).getNextStartedActivity();
		// After sign-in the target is started with the bundle's entries as extras.
		assertEquals(PostActivity.class.getName(), target.getComponent().getClassName());
		assertEquals("201", target.getStringExtra("postsId"));
	}

	@Test
	public void withNoBundleNorFocusedFieldSignInStillGoesOnToTheTarget() {
		Activity posts = Robolectric.buildActivity(Activity.class).setup().get();
		// A null bundle must still lead to the target.
		LoginActivity.startLogingActivity(posts, PostActivity.class, null);
		login = Robolectric.buildActivity(LoginActivity.class, shadowOf(posts).getNextStartedActivity()).setup().get();
		login.findViewById(R.id.app_login_sina_layout).performClick();
		signedIn();
		assertEquals(PostActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tencentSignInBindsANewAccountToThePlatformUser() {
		String name = null;
		for (int i = 0; i < 2; i++) {
			// The second time the platform is already authorised, so its user goes to the server directly.
			login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			shadowOf(login).setCurrentFocus(login.findViewById(R.id.editText_account));
			login.findViewById(R.id.app_login_tencent_layout).performClick();
			signedIn();
			assertTrue(MFSnsUtil.isAuthorized(login, 3));
			String shown = AccountUtils.getLoginAccount(login).getDisplayName();
			// A new account gets a name beginning 网友, and the second sign-in returns the same
			// name, so the platform user stays bound to that account.
			assertTrue(shown, shown.startsWith("网友") && (name == null || name.equals(shown)));
			name = shown;
			// Signing out lets the next pass sign in again from a fresh screen.
			AccountUtils.loginOut(login);
		}
	}
}
