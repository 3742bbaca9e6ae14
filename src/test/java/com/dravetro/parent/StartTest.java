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

public class StartTest extends ServerTest {
	@Test
	public void withoutAutoLoginTheLauncherOpensLogin() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		next(welcome, LoginActivity.class);
	}

	@Test
	public void loginWithOneChildOpensMain() {
		MainActivity main = login("parent1");
		assertEquals("201", ChildSP.getId(main));
	}
}
