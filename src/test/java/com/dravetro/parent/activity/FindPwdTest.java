/*
 * Tests password recovery in four screens. Step one checks a drawn captcha and the account. Step
 * two sends and checks an SMS code. Step three sets the new password twice. Step four leads back
 * to login. refused taps next and expects a given toast and no new screen, and sms reads the code
 * from the server's last log line. One test walks every step; the other two start steps two and
 * three directly with an intent carrying the phone and account, as step one hands them on.
 */
package com.dravetro.parent.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsario.parent.R;
import com.dravetro.ServerTest;
import com.dravetro.parent.util.Code;
import com.dravetro.parent.util.MD5;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Finding the password (captcha, SMS code, new password) and logging in with it. */
public class FindPwdTest extends ServerTest {
	static void refused(Activity a, String msg) {
		// The toast is reset first so that an earlier identical toast cannot satisfy the wait.
		ShadowToast.reset();
		click(a.findViewById(R.id.bt_next));
		waitFor(() -> msg.equals(toast()));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	String sms() {
		// The log line has the form "SMS to <phone>: <code>", and everything after the first ": "
		// is kept. For example, "SMS to 13800000101: 4821" gives "4821".
		String line = server.log.get(server.log.size() - 1);
		return line.substring(line.indexOf(": ") + 2);
	}

	/**
	 * Toggles the case of each letter and leaves other characters as they are; for example, "aB3"
	 * becomes "Ab3". It is used to show the captcha is compared without regard to case.
	 */
	static String swapCase(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray())
			sb.append(Character.isUpperCase(c) ? Character.toLowerCase(c) : Character.toUpperCase(c));
		return sb.toString();
	}

	@Test
	public void findPasswordThenLoginWithTheNewOne() {
		LoginActivity login = LoginActivityTest.open();
		click(login.findViewById(R.id.tv_find_pwd));
		FindPwdActivity1 f1 = next(login, FindPwdActivity1.class);
		type(f1, R.id.et_account, "parent1");
		refused(f1, "请输入验证码");
		// The Code singleton holds the code that is currently drawn.
		type(f1, R.id.et_vercode, Code.getInstance().getCode());
		click(f1.findViewById(R.id.bt_next));
		FindPwdActivity2 f2 = next(f1, FindPwdActivity2.class);
		assertTrue(screen(f2).contains("13800000101"));
		TextView getCode = (TextView) f2.findViewById(R.id.tv_vercode);
		click(getCode);
		waitFor(() -> "验证码发送成功!".equals(toast()));
		// Sending starts a 60-second countdown and disables the button until it ends.
		assertTrue(getCode.getText().toString().startsWith("请等待60秒("));
		assertFalse(getCode.isEnabled());
		assertTrue(server.log.get(server.log.size() - 1).startsWith("SMS to 13800000101: "));
		type(f2, R.id.et_vercode, "abc");
		refused(f2, "验证码错误");
		type(f2, R.id.et_vercode, sms());
		click(f2.findViewById(R.id.bt_next));
		FindPwdActivity3 f3 = next(f2, FindPwdActivity3.class);
		type(f3, R.id.et_pwd, "abc12345");
		type(f3, R.id.et_pwd2, "abc1234");
		refused(f3, "两次输入的密码不一致");
		type(f3, R.id.et_pwd2, "abc12345");
		click(f3.findViewById(R.id.bt_next));
		FindPwdActivity4 f4 = next(f3, FindPwdActivity4.class);
		assertEquals("修改成功!", toast());
		// The server stores the MD5 of the new password.
		assertEquals(MD5.md5("abc12345"), server.account(101).get("password").getAsString());
		click(f4.findViewById(R.id.bt_login));
		LoginActivity again = next(f4, LoginActivity.class);
		assertEquals("parent1", LoginActivityTest.text(again, R.id.et_name));
		assertEquals("abc12345", LoginActivityTest.text(again, R.id.et_pwd));
		click(again.findViewById(R.id.bt_login));
		next(again, MainActivity.class);
		// The old password must now be refused.
		LoginActivityTest.refused(LoginActivityTest.open(), "parent1", "123456", "用户名或密码错误");
	}

	@Test
	public void captchaMustMatchTheDrawnCode() {
		FindPwdActivity1 f1 = Robolectric.buildActivity(FindPwdActivity1.class).setup().get();
		ImageView img = (ImageView) f1.findViewById(R.id.iv_yanzhengma);
		Object firstImage = img.getDrawable();
		String first = Code.getInstance().getCode();
		assertEquals(4, first.length());
		refused(f1, "请输入账号和验证码");
		type(f1, R.id.et_vercode, first);
		refused(f1, "请输入账号");
		type(f1, R.id.et_account, "parent1");
		// The typed value has the same length as the code but is wrong: it drops the first
		// character and appends "?".
		type(f1, R.id.et_vercode, first.substring(1) + "?");
		refused(f1, "验证码错误");
		click(f1.findViewById(R.id.btn_change));
		// Tapping change draws a new image and a new code, so the first code must then be refused.
		assertNotSame(firstImage, img.getDrawable());
		String second = Code.getInstance().getCode();
		assertNotEquals(first, second);
		type(f1, R.id.et_vercode, first);
		refused(f1, "验证码错误");
		type(f1, R.id.et_account, "nobody");
		type(f1, R.id.et_vercode, second);
		// The account is looked up only after the captcha matches, so the captcha here is the
		// current one.
		refused(f1, "账号不存在");
		type(f1, R.id.et_account, "parent2");
		type(f1, R.id.et_vercode, swapCase(second));
		click(f1.findViewById(R.id.bt_next));
		Intent i = shadowOfNext(f1);
		assertEquals("13800000102", i.getStringExtra("phone"));
		assertEquals("parent2", i.getStringExtra("account"));
	}

	/**
	 * A one-element array lets the lambda store the intent, which may appear only after the
	 * asynchronous request returns.
	 */
	static Intent shadowOfNext(Activity a) {
		Intent[] i = new Intent[1];
		waitFor(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
		return i[0];
	}

	@Test
	public void smsCodeAndNewPasswordChecks() {
		Intent i = new Intent().putExtra("phone", "13800000101").putExtra("account", "parent1");
		FindPwdActivity2 f2 = Robolectric.buildActivity(FindPwdActivity2.class, i).setup().get();
		refused(f2, "请点击获取验证码");
		TextView getCode = (TextView) f2.findViewById(R.id.tv_vercode);
		click(getCode);
		waitFor(() -> !getCode.isEnabled());
		refused(f2, "请输入验证码");
		// Idling the main looper for 60 seconds runs the countdown to its end, which re-enables
		// the button.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("重新获取", getCode.getText().toString());
		assertTrue(getCode.isEnabled());
		FindPwdActivity3 f3 = Robolectric.buildActivity(FindPwdActivity3.class, i).setup().get();
		refused(f3, "新密码不能为空");
		// Five characters, letters outside ASCII, and fifteen digits are each refused as a bad
		// format, and the server password stays the original.
		type(f3, R.id.et_pwd, "12345");
		refused(f3, "请再次输入新密码!");
		type(f3, R.id.et_pwd2, "12345");
		refused(f3, "新密码格式不正确");
		type(f3, R.id.et_pwd, "密码123456");
		refused(f3, "新密码格式不正确");
		type(f3, R.id.et_pwd, "123456789012345");
		refused(f3, "新密码格式不正确");
		assertEquals(MD5.md5("123456"), server.account(101).get("password").getAsString());
	}
}
