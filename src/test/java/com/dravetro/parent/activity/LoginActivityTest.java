/*
 * Tests LoginActivity's checks and refusal messages, the choice among several children,
 * remember-password, and how Http reports bad replies and network failures. The open, tryLogin and
 * refused helpers are public or static so that the start and password tests can reuse them. After
 * a login, the values saved in ChildSP and UserSP are checked.
 */
package com.dravetro.parent.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calsario.parent.R;
import com.dravetro.ServerTest;
import com.dravetro.parent.util.ChildSP;
import com.dravetro.parent.util.Http;
import com.dravetro.parent.util.UserSP;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;

/** Logging in from LoginActivity; Http's handling of the server's replies. */
public class LoginActivityTest extends ServerTest {
	public static LoginActivity open() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	static void tryLogin(LoginActivity a, String name, String pwd) {
		type(a, R.id.et_name, name);
		type(a, R.id.et_pwd, pwd);
		click(a.findViewById(R.id.bt_login));
	}

	/** Logs in, waits for the toast `msg`, and checks nothing was opened. */
	static void refused(LoginActivity a, String name, String pwd, String msg) {
		// Resetting the toast first means only a toast raised by this attempt can match.
		ShadowToast.reset();
		tryLogin(a, name, pwd);
		waitFor(() -> msg.equals(toast()));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/** A server on the app's port that answers every request with text that is not JSON. */
	public static HttpServer garbage() throws Exception {
		// Binds the app's server port, so the test server must be stopped first. Every request
		// gets status 200 with a body that is not JSON.
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 8686), 0);
		s.createContext("/", x -> {
			byte[] b = "<html>500</html>".getBytes();
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		s.start();
		return s;
	}

	@Test
	public void loginRefusalsThenOneChildOpensMain() {
		LoginActivity a = open();
		refused(a, "", "", "请输入用户名和密码");
		refused(a, "", "123456", "请输入用户名");
		refused(a, "parent1", " ", "请输入密码");
		refused(a, "parent1", "654321", "用户名或密码错误");
		refused(a, "teacher1", "123456", "请用家长账号登录");
		refused(a, "parent0", "123456", "没有绑定小孩信息,请联系管理员");
		// No child is stored until a login succeeds.
		assertEquals("", ChildSP.getId(a));
		tryLogin(a, "parent1", "123456");
		next(a, MainActivity.class);
		assertEquals("201", ChildSP.getId(a));
		assertEquals("张小明", ChildSP.getName(a));
		assertEquals("301", ChildSP.getClassId(a));
		assertEquals("501", ChildSP.getSchId(a));
		assertEquals("101", UserSP.getAccountId(a));
		assertEquals("1,2,3,4,6", UserSP.getAppManagement(a));
		// Without remember-password, the plain password is not kept anywhere in the "user"
		// preferences.
		assertFalse(a.getSharedPreferences("user", 0).getAll().containsValue("123456"));
		// Banner paths are stored as one comma-joined string of server URLs.
		assertEquals(server.url("banner501_1.png") + "," + server.url("banner501_2.png") + "," + server.url("banner501_3.png"),
				UserSP.getBannerPath(a));
	}

	@Test
	public void severalChildrenNeedAChoice() {
		LoginActivity a = open();
		tryLogin(a, "parent2", "123456");
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog d = ShadowDialog.getLatestDialog();
		ViewGroup kids = (ViewGroup) d.findViewById(R.id.ll_container);
		// Three children are listed. Submitting with none chosen is refused. Choosing one, then
		// another, moves the check mark to the last one.
		assertEquals(3, kids.getChildCount());
		click(d.findViewById(R.id.tv_submit));
		assertEquals("请选择一个孩子", toast());
		assertNull(shadowOf(a).getNextStartedActivity());
		click(kids.getChildAt(0));
		click(kids.getChildAt(2));
		assertEquals(View.VISIBLE, kids.getChildAt(2).findViewById(R.id.iv).getVisibility());
		assertEquals(View.INVISIBLE, kids.getChildAt(0).findViewById(R.id.iv).getVisibility());
		click(d.findViewById(R.id.tv_submit));
		next(a, MainActivity.class);
		assertEquals("203", ChildSP.getId(a));
		assertEquals("一年级(2)班", ChildSP.getClassName(a));
	}

	@Test
	public void rememberPasswordKeepsIt() {
		LoginActivity a = open();
		assertFalse(((CheckBox) a.findViewById(R.id.tv_save_pwd)).isChecked());
		click(a.findViewById(R.id.tv_save_pwd));
		tryLogin(a, "parent1", "123456");
		next(a, MainActivity.class);
		LoginActivity b = open();
		// Remember-password fills in both fields on the next open. Unticking it and logging in
		// keeps the name but clears the password and the auto-login flag.
		assertEquals("parent1\n123456", text(b, R.id.et_name) + "\n" + text(b, R.id.et_pwd));
		CheckBox cb = (CheckBox) b.findViewById(R.id.tv_save_pwd);
		assertTrue(cb.isChecked());
		assertTrue(UserSP.getLoginModeAotu(b));
		click(cb);
		click(b.findViewById(R.id.bt_login));
		next(b, MainActivity.class);
		LoginActivity c = open();
		assertEquals("parent1", text(c, R.id.et_name));
		assertEquals("", text(c, R.id.et_pwd));
		assertFalse(UserSP.getLoginModeAotu(c));
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void httpCodesReplyErrorsAndNetworkFailure() throws Exception {
		LoginActivity a = open();
		refused(a, "nobody", "123456", "用户名或密码错误");
		// Three cases run in order: an unknown user, then a non-JSON reply, then no server at all.
		// Each gives its own toast.
		server.stop();
		server = null;
		HttpServer g = garbage();
		try {
			refused(a, "parent1", "123456", "返回数据异常，请联系管理员");
		} finally {
			g.stop(0);
		}
		refused(a, "parent1", "123456", "访问异常,请检查网络或稍后再试...");
		int[] calls = new int[2];
		// A direct Http.post with no server must call onFailure once and onSuccess never.
		Http.post(a, a.getString(R.string.APP_LOGIN), new AjaxParams(), new AjaxCallBack<Map<String, Object>>() {
			public void onSuccess(Map<String, Object> t) {
				calls[0]++;
			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				calls[1]++;
			}
		});
		waitFor(() -> calls[1] == 1);
		assertEquals(0, calls[0]);
	}
}
