/*
 * Tests app start-up through WelcomeActivity: a fresh start opens login, a saved auto-login opens
 * main, and a refused or failing auto-login returns to login. rememberLogin must run before the
 * auto-login cases because it stores the credentials the welcome screen uses. backToLogin checks
 * that the welcome screen opened login and started nothing else. The printed screens show each
 * step's text.
 */
package com.dravetro.parent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.calsario.parent.R;
import com.dravetro.ServerTest;
import com.dravetro.parent.activity.LoginActivity;
import com.dravetro.parent.activity.LoginActivityTest;
import com.dravetro.parent.activity.MainActivity;
import com.dravetro.parent.activity.WelcomeActivity;
import com.dravetro.parent.util.ChildSP;
import com.dravetro.parent.util.MD5;
import com.dravetro.parent.util.UserSP;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The launcher; also what the README runs to show the app starting (prints each screen). */
public class StartTest extends ServerTest {
	@Test
	public void launcherOpensLoginThenMainWithServerData() {
		// Checks that the test runner uses the app's own application class, which the app code
		// reads through MyApplication.
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		LoginActivity login = next(welcome, LoginActivity.class);
		System.out.println("== LoginActivity\n" + screen(login));
		MainActivity main = login("parent1");
		// Login stores the chosen child's id, 201, for this account.
		assertEquals("201", ChildSP.getId(main));
		waitFor(() -> screen(main).contains("微官网"));
		System.out.println("== MainActivity\n" + screen(main));
	}

	/** Logs in with 记住密码 ticked, which saves the auto-login. */
	static void rememberLogin() {
		LoginActivity login = LoginActivityTest.open();
		click(login.findViewById(R.id.tv_save_pwd));
		type(login, R.id.et_name, "parent1");
		type(login, R.id.et_pwd, "123456");
		click(login.findViewById(R.id.bt_login));
		next(login, MainActivity.class);
	}

	static LoginActivity backToLogin() {
		WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		LoginActivity login = next(w, LoginActivity.class);
		// The condition is always true, so this call only does whatever waitFor does before its
		// first check, ahead of the check that nothing more was started.
		waitFor(() -> true);
		assertNull(shadowOf(w).getNextStartedActivity());
		return login;
	}

	@Test
	public void savedAutoLoginOpensMain() {
		rememberLogin();
		// The name is changed on the server after it was remembered, so seeing the new name proves
		// the auto-login fetched it again.
		server.account(101).addProperty("name", "张爸爸");
		// The log is cleared so that the push-registration message must come from this start
		// alone.
		ShadowLog.clear();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		MainActivity main = next(welcome, MainActivity.class);
		assertEquals("张爸爸", UserSP.getUserName(main));
		assertTrue(ShadowLog.getLogsForTag("JPush").stream().anyMatch(l -> l.msg.equals("Set tag and alias success")));
		System.out.println("== MainActivity (auto-login)\n" + screen(main));
	}

	@Test
	public void refusedNonParentOrFailedAutoLoginGoesBackToLogin() throws Exception {
		rememberLogin();
		// Account type 2 makes the server treat the account as not a parent, so auto-login is
		// refused with a toast.
		server.account(101).addProperty("accountType", 2);
		backToLogin();
		assertEquals("请用家长账号登录", toast());
		// After the server's password changes, the remembered one fails, yet the login screen
		// still shows the account name.
		server.account(101).addProperty("password", MD5.md5("654321"));
		assertEquals("parent1", LoginActivityTest.text(backToLogin(), R.id.et_name));
		// The stopped server is replaced on the same port by one that answers with non-JSON text.
		// Once that one stops too, nothing is listening. Both a bad reply and a network failure
		// must still fall back to login.
		server.stop();
		server = null;
		HttpServer g = LoginActivityTest.garbage();
		try {
			backToLogin();
		} finally {
			g.stop(0);
		}
		backToLogin();
	}
}
