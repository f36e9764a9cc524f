/*
 * Exercises the account calls made through the older threads and one task against the test server
 * that ServerTestRunner runs. Each call goes through Calls.post with a lambda that starts the
 * thread or executes the task on the handler it is given. Results are checked with Calls.data,
 * which returns the reply's data object for the given message code, or with Calls.refused, which
 * takes the code and the refusal text expected. Side effects are read back from the server state
 * through account, state and list. Every test signs in first, and the @After step puts the sample
 * account's password back to 123456 because two tests change it.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import com.chinamobile.shandong.ServerTestRunner;
import com.chinamobile.shandong.thread.ChangePwdThread;
import com.chinamobile.shandong.thread.ForgetPwdThread;
import com.chinamobile.shandong.thread.GetOrganizationThread;
import com.chinamobile.shandong.thread.PwdForgetThread;
import com.chinamobile.shandong.thread.ResetPwdThread;
import com.chinamobile.shandong.thread.SendMsgThread;
import com.chinamobile.shandong.thread.VerifyJobNumberThread;
import com.chinamobile.shandong.thread.VerifyPasswordThread;
import com.chinamobile.shandong.thread.VerifyPhoneNumberThread;
import com.chinamobile.shandong.thread.VerifySignCodeThread;
import com.chinamobile.shandong.thread.verifyIdentityThread;
import com.chinamobile.shandong.util.MyDeviceInfo;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import static com.chinamobile.shandong.task.Calls.account;
import static com.chinamobile.shandong.task.Calls.data;
import static com.chinamobile.shandong.task.Calls.list;
import static com.chinamobile.shandong.task.Calls.post;
import static com.chinamobile.shandong.task.Calls.refused;
import static com.chinamobile.shandong.task.Calls.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Account calls through the older threads and tasks. */
@RunWith(ServerTestRunner.class)
public class LegacyAccountCallsTest {
	/**
	 * Robolectric's application context, handed to every thread and task below.
	 */
	private final Context C = RuntimeEnvironment.getApplication();
	@Before
	public void signIn() throws Exception {
		ServerTestRunner.signIn();
	}

	@After
	public void keepThePassword() throws Exception {
		// changesThePassword and the reset test leave the sample account with another password, so
		// restoring it puts the account back in the state the other tests start from.
		account("13800000000").put("password", "123456");
	}

	@SuppressWarnings("unchecked")
	private static String codeSentTo(String phone) throws Exception {
		// Reads state.sms[phone].code, the code the server recorded for that phone; if nothing was
		// sent to the number, the inner get returns null and the chained get throws
		// NullPointerException.
		return (String) ((Map<String, Object>) ((Map<String, Object>) state().get("sms")).get(phone)).get("code");
	}

	@Test
	public void changesThePassword() throws Exception {
		// Both accepted and refused password changes answer with message code 43.
		data(post(h -> new ChangePwdThread(h, "123456", "654321", C).start()), 43);
		assertEquals("654321", account("13800000000").get("password"));
		// The password is now 654321, so the original 123456 no longer matches; the next call has
		// the right original but a 3-character new password, outside the 6-16 range.
		refused(post(h -> new ChangePwdThread(h, "123456", "abcdef", C).start()), 43, "原密码错误");
		refused(post(h -> new ChangePwdThread(h, "654321", "123", C).start()), 43, "密码长度为6-16位");
	}

	@Test
	public void resetsAForgottenPasswordWithTheCodeSent() throws Exception {
		// Asks for a reset code for the registered phone (code 41); the server keeps it in
		// state.sms, which is how the test reads it without an SMS.
		data(post(h -> new ForgetPwdThread(h, "13800000000", C).start()), 41);
		String code = codeSentTo("13800000000");
		// Verifying the code (code 7) answers with the phone number it was sent to.
		assertEquals("13800000000", data(post(h -> new VerifySignCodeThread(h, code, C).start()), 7).getString("phoneNumber"));
		data(post(h -> new ResetPwdThread(h, code, "abc12345", C).start()), 42);
		assertEquals("abc12345", account("13800000000").get("password"));
		// The same code used again is refused, so a completed reset consumes it.
		refused(post(h -> new ResetPwdThread(h, code, "abc12345", C).start()), 42, "验证码错误");
		refused(post(h -> new VerifySignCodeThread(h, "x", C).start()), 7, "验证码错误");
		// A number with no account cannot get a reset code.
		refused(post(h -> new ForgetPwdThread(h, "13912345678", C).start()), 41, "该手机号未注册");

		// Both threads answer with code 5 and a registered flag of 1 or 0; for the unregistered
		// number a 5-character code is recorded as well.
		assertEquals("1", data(post(h -> new PwdForgetThread(h, "13800000000", C).start()), 5).getString("registered"));
		assertEquals("0", data(post(h -> new VerifyPhoneNumberThread(h, "13912345678", C).start()), 5).getString("registered"));
		assertEquals(5, codeSentTo("13912345678").length());
		// Five digits and the empty string both fail the phone format check.
		refused(post(h -> new VerifyPhoneNumberThread(h, "12345", C).start()), 5, "手机号码格式不正确");
		refused(post(h -> new PwdForgetThread(h, "", C).start()), 5, "手机号码格式不正确");
	}

	@Test
	public void checksPasswordsAndIdentity() throws Exception {
		// The two entries are compared; abc123 against abc124 differs only in the last character
		// and is refused.
		data(post(h -> new VerifyPasswordThread(h, "abc123", "abc123", C).start()), 1);
		refused(post(h -> new VerifyPasswordThread(h, "abc123", "abc124", C).start()), 1, "两次输入的密码不一致");
		// The reply masks the ID number by keeping the first six and last four characters and
		// putting eight asterisks in between, while the name is written to the account.
		assertEquals("110105********002X", data(post(h -> new verifyIdentityThread(h, "王小明", "11010519491231002X", C)
				.start()), 11).getString("IDCard"));
		assertEquals("王小明", account("13800000000").get("realName"));
		// Changing the final X to 1 fails the format check, and a name of one space counts as no
		// name.
		refused(post(h -> new verifyIdentityThread(h, "王小明", "110105194912310021", C).start()), 11, "身份证号码格式不正确");
		refused(post(h -> new verifyIdentityThread(h, " ", "11010519491231002X", C).start()), 11, "请输入真实姓名");
		// Removes what the identity check stored, so the account carries no real name or ID number
		// into other tests.
		account("13800000000").remove("realName");
		account("13800000000").remove("IDCard");
	}

	@Test
	public void findsOrganizationsAndJobNumbers() throws Exception {
		// The organization list is read from the Data array of the whole reply rather than through
		// data(), and must have one entry per organization in the state.
		JSONArray orgs = Calls.json(post(h -> new GetOrganizationThread(h, C).start())).getJSONArray("Data");
		assertEquals(list("organizations").size(), orgs.length());
		assertEquals("济南分公司", orgs.getJSONObject(0).getString("name"));
		// A job number is looked up within an organization id: JN001 is found in organization 1,
		// QD001 is not, and organization 9 does not exist.
		assertEquals("王经理", data(post(h -> new VerifyJobNumberThread(h, 1, "JN001", C).start()), 10).getString("name"));
		refused(post(h -> new VerifyJobNumberThread(h, 1, "QD001", C).start()), 10, "工号不存在");
		refused(post(h -> new VerifyJobNumberThread(h, 9, "JN001", C).start()), 10, "机构不存在");
	}

	@Test
	public void sendsMessagesAndTheDeviceReport() throws Exception {
		// A sent message is appended to state.smsOutbox, so the newest one is the last entry.
		data(post(h -> new SendMsgThread(h, "13711112222", "您的订单已发货", C).start()), 39);
		List<Map<String, Object>> out = list("smsOutbox");
		assertEquals("您的订单已发货", out.get(out.size() - 1).get("content"));
		// A 7-digit number and content of a single space are both refused.
		refused(post(h -> new SendMsgThread(h, "1371111", "您的订单已发货", C).start()), 39, "手机号码格式不正确");
		refused(post(h -> new SendMsgThread(h, "13711112222", " ", C).start()), 39, "短信内容不能为空");

		// Only model and imei are set; the JSON from toJson is passed as the task's single execute
		// argument.
		MyDeviceInfo info = new MyDeviceInfo();
		info.model = "Pixel";
		info.imei = "860000000000001";
		String json = info.toJson().toString();
		data(post(h -> new SendDeviceInfoTask(h, C).execute(json)), 95);
		List<Map<String, Object>> devices = list("devices");
		Map<String, Object> last = devices.get(devices.size() - 1);
		assertEquals("Pixel", last.get("model"));
		// The server adds type 1 and the signed-in account's phone itself, while board, never set,
		// comes back null.
		assertEquals("1", last.get("type"));
		assertEquals("13800000000", last.get("phone"));
		assertNull(last.get("board"));
		// Text that is not device JSON is refused.
		refused(post(h -> new SendDeviceInfoTask(h, C).execute("型号")), 95, "设备信息有误");
		// Offline, the same task answers with code 96 instead of 95.
		Calls.offline();
		assertEquals(96, post(h -> new SendDeviceInfoTask(h, C).execute(json)).what);
	}
}
