package com.caldanor.dangzheng.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.home.LRHomeActivity;
import com.caldanor.dangzheng.robolectric.App;
import com.caldanor.dangzheng.user.User;
import com.caldanor.dangzheng.user.UserManager;

import org.caldanor.android.base.DatabaseHelper;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginTest {

	@After
	public void endWork() {
		// Ends whatever work App started, after every test, before the next one runs.
		App.endWork();
	}

	/**
	 * The first login goes through the menu and App.follow. The second part reopens the login
	 * screen to check the fields refilled from the remembered account.
	 */
	@Test
	public void logInFromTheRightMenuKeepsAndRemembersTheUserAndTheMenuShowsNameAndAvatar() throws Exception {
		App.useStandInServer();
		ActivityController<LRHomeActivity> home = Robolectric.buildActivity(LRHomeActivity.class).setup();
		View menu = rightMenu(home.get());
		assertEquals("点击登录", text(menu, R.id.loginTv));
		menu.findViewById(R.id.login).performClick();
		Activity login = App.follow();
		assertTrue(login instanceof LoginActivity);
		submit(login, "zhangsan", "123456");
		App.show(login, "login-1-form");
		assertTrue(App.waitUntil(login::isFinishing));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// Pausing and resuming home makes the right menu read the new user's name and avatar.
		home.pause().resume();
		assertEquals("张三", text(menu, R.id.loginTv));
		assertEquals(R.drawable.people3, avatar(menu, R.id.loginIv));
		shadowOf(home.get()).clickMenuItem(R.id.personal_infor);
		App.idle(300);
		App.show(home.get(), "login-2-right-menu");

		login = App.launch(LoginActivity.class, null);
		assertEquals("zhangsan", text(login, R.id.account_et));
		assertEquals("123456", text(login, R.id.password_et));
		// Clicking checkBox_ll before the second login makes the next login screen open with both
		// fields empty, as the last assert requires.
		login.findViewById(R.id.checkBox_ll).performClick();
		submit(login, "lisi", "abc123");
		assertTrue(App.waitUntil(login::isFinishing));
		assertEquals("李四", UserManager.getInstance().getUser().getName());
		login = App.launch(LoginActivity.class, null);
		assertEquals("", text(login, R.id.account_et) + text(login, R.id.password_et));
	}

	@Test
	public void registerFromTheLoginScreenWithAnAvatarThenLogInAsTheNewUser() throws Exception {
		App.useStandInServer();
		App.launch(LoginActivity.class, null).findViewById(R.id.login_register).performClick();
		Activity register = App.follow();
		register.findViewById(R.id.register_face).performClick();
		Activity faces = App.follow();
		faces.findViewById(R.id.face5).performClick();
		assertTrue(faces.isFinishing());
		// Robolectric does not pass a finished activity's result back on its own, so the face
		// picker's result code and intent are handed to the register screen here.
		shadowOf(register).receiveResult(faces.getIntent(), shadowOf(faces).getResultCode(), shadowOf(faces).getResultIntent());
		assertEquals(R.drawable.people5, avatar(register.getWindow().getDecorView(), R.id.register_face));
		type(register, R.id.register_account_et, "zhaoliu");
		type(register, R.id.register_password_et, "liu666");
		type(register, R.id.register_name_et, "赵六");
		type(register, R.id.register_phoneNumber_et, "13800000004");
		App.show(register, "login-3-register");
		register.findViewById(R.id.register_bt).performClick();
		assertTrue(App.waitUntil(register::isFinishing));
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

		Activity login = App.launch(LoginActivity.class, null);
		submit(login, "zhaoliu", "liu666");
		assertTrue(App.waitUntil(login::isFinishing));
		User user = UserManager.getInstance().getUser();
		assertEquals("赵六", user.getName());
		assertEquals("13800000004", user.getPhoneNumber());
		// Picking face5 stores the new user's flag as "5".
		assertEquals("5", new PeopleManager().getPeopleByName("赵六").getFlag());
	}

	@Test
	public void userInfoShowsAccountPhoneAndAvatarAndLogoutClearsTheUserAndTheirPictures() throws Exception {
		App.useStandInServer();
		ActivityController<LRHomeActivity> home = Robolectric.buildActivity(LRHomeActivity.class).setup();
		View menu = rightMenu(home.get());
		Activity login = App.launch(LoginActivity.class, null);
		submit(login, "lisi", "abc123");
		assertTrue(App.waitUntil(login::isFinishing));
		home.pause().resume();
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		for (String table : new String[] { "my_picture", "my_image", "picture" }) {
			ContentValues row = new ContentValues();
			// my_image keys its row by picture_id; my_picture and picture use id.
			row.put(table.endsWith("image") ? "picture_id" : "id", "p1");
			db.insert(table, null, row);
		}

		menu.findViewById(R.id.login).performClick();
		Activity info = App.follow();
		assertTrue(info instanceof UserInfoActivity);
		assertEquals("lisi", text(info, R.id.account_tv));
		assertEquals("13800000002", text(info, R.id.phoneNumber_tv));
		assertEquals(R.drawable.people7, avatar(info.getWindow().getDecorView(), R.id.face));
		App.show(info, "login-4-user-info");
		info.findViewById(R.id.quite_bt).performClick();
		assertTrue(info.isFinishing());
		assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast());
		// Logout leaves the account and stored password as "", not null.
		assertEquals("", UserManager.getInstance().getUser().getAccount());
		assertEquals("", UserManager.getInstance().getSharedPreferences().getString("password", null));
		db = DatabaseHelper.getInstance().getReadableDatabase();
		// Logout empties my_picture and my_image but leaves the shared picture table's row.
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "my_picture") + DatabaseUtils.queryNumEntries(db, "my_image"));
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "picture"));
		home.pause().resume();
		assertEquals("点击登录", text(menu, R.id.loginTv));
	}

	@Test
	public void aLoginReplyWithoutAHeadCodeShowsTheUserInTheMenuAndTheirInfo() throws Exception {
		App.useStandInServer();
		ActivityController<LRHomeActivity> home = Robolectric.buildActivity(LRHomeActivity.class).setup();
		// The reply's user element has no head attribute; setting the user and the checked flag by
		// hand stands for a completed login.
		User user = (User) new LoginXml().getResponse("<result><response>00</response><status>1</status>"
				+ "<user userlogin=\"wangwu\" password=\"wu123\" name=\"王五\"/></result>").get("user");
		UserManager.getInstance().setUser(user);
		UserManager.getInstance().getEditor().putBoolean("checked", true).commit();
		home.pause().resume();
		assertEquals("王五", text(rightMenu(home.get()), R.id.loginTv));
		assertEquals("wangwu", text(App.launch(UserInfoActivity.class, null), R.id.account_tv));
	}

	@Test
	public void aWrongPasswordAnEmptyFieldAndAnExistingAccountAreRefusedWithTheirMessages() throws Exception {
		App.useStandInServer();
		Activity login = App.launch(LoginActivity.class, null);
		submit(login, "zhangsan", "654321");
		// A wrong password leaves the screen open and the user's name "".
		assertTrue(App.waitUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast())));
		App.show(login, "login-5-wrong-password");
		assertFalse(login.isFinishing());
		assertEquals("", UserManager.getInstance().getUser().getName());
		for (String[] empty : new String[][] { { "", "123456" }, { "zhangsan", "" } }) {
			// Cleared so each empty-field case is judged by its own toast; no wait is used, so
			// this check must show its toast at once on submit.
			ShadowToast.reset();
			submit(login, empty[0], empty[1]);
			assertEquals("请填写用户名密码", ShadowToast.getTextOfLatestToast());
		}
		assertFalse(login.isFinishing());

		Activity register = App.launch(RegisteActivity.class, null);
		type(register, R.id.register_account_et, "zhangsan");
		type(register, R.id.register_password_et, "x");
		type(register, R.id.register_name_et, "张三");
		register.findViewById(R.id.register_bt).performClick();
		// Registering an account that already exists fails with a toast, and the screen stays
		// open.
		assertTrue(App.waitUntil(() -> "注册失败".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(register.isFinishing());
	}

	private static View rightMenu(LRHomeActivity home) {
		// The right menu is the fragment in right_view_id; its view is kept by callers and read
		// again after home resumes.
		return home.getSupportFragmentManager().findFragmentById(R.id.right_view_id).getView();
	}

	private static void submit(Activity login, String account, String password) {
		type(login, R.id.account_et, account);
		type(login, R.id.password_et, password);
		login.findViewById(R.id.login_bt).performClick();
	}

	/**
	 * Sets the text directly, without key events.
	 */
	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static int avatar(View view, int id) {
		// Robolectric's drawable shadow reports the resource id the drawable was created from,
		// compared against R.drawable.peopleN.
		return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
