package com.dravetro.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravetro.ServerTest;
import com.dravetro.parent.activity.LoginActivity;
import com.dravetro.parent.activity.MainActivity;
import com.dravetro.parent.activity.WelcomeActivity;
import com.dravetro.parent.util.ChildSP;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Job 1: the launcher; also what the README runs to show the app starting (prints each screen). */
public class StartTest extends ServerTest {
	@Test
	public void launcherOpensLoginThenMainWithServerData() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		LoginActivity login = next(welcome, LoginActivity.class);
		System.out.println("== LoginActivity\n" + screen(login));
		MainActivity main = login("parent1");
		assertEquals("201", ChildSP.getId(main));
		waitFor(() -> screen(main).contains("微官网"));
		System.out.println("== MainActivity\n" + screen(main));
	}
}
