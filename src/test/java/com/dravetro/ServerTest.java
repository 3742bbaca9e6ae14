package com.dravetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calsario.parent.R;
import com.dravetro.parent.activity.LoginActivity;
import com.dravetro.parent.activity.MainActivity;
import com.dravetro.parent.util.Utils;

import java.lang.reflect.Field;
import java.net.BindException;
import java.time.Duration;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;

/** Base of the app's tests: a fresh stub school server on the app's address for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
	protected SchoolServer server;

	@Before
	public void startServer() throws Exception {
		Field last = Utils.class.getDeclaredField("lastClickTime");
		last.setAccessible(true);
		last.setLong(null, 0);
		try {
			server = SchoolServer.start(SchoolServer.PORT);
		} catch (BindException e) {
			server = null; // a person's server is running: use it
		}
	}

	@After
	public void stopServer() {
		if (server != null) server.stop();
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

	/** A user's tap: a second apart, so the app's double-click guard lets it through. */
	public static void click(View v) {
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts a user sees on the screen, one line each. */
	public static String screen(Activity a) {
		StringBuilder sb = new StringBuilder();
		texts(a.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		if (!v.isShown()) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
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
