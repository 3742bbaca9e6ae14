package com.dravetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.calsario.parent.R;
import com.dravetro.parent.activity.LoginActivity;
import com.dravetro.parent.activity.MainActivity;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;

/** Base of the app's tests: a fresh stub school server on the app's address for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
	protected SchoolServer server;

	@Before
	public void startServer() throws Exception {
		server = SchoolServer.start(SchoolServer.PORT);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until cond holds: replies come back from worker threads. */
	public static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for the activity `from` to start `cls`, and starts it. */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(cls.getName(), started[0].getComponent().getClassName());
		return Robolectric.buildActivity(cls, started[0]).setup().get();
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static void click(View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in through LoginActivity as a user does; returns the MainActivity it opens. */
	public static MainActivity login(String account) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_name, account);
		type(login, R.id.et_pwd, "123456");
		click(login.findViewById(R.id.bt_login));
		return next(login, MainActivity.class);
	}
}
