/*
 * Robolectric tests for KakaoJNI on a started CT3, with the native callbacks replaced by a shadow
 * that appends each call to a static list. Each test drives a KakaoJNI entry point, then reads
 * that list through drain(), which runs the main looper first so posted callbacks have landed. The
 * flows covered are login through the sign-in screen, login with stored tokens, friends and
 * message calls, logout and unregister, and the error paths. The list is cleared in setUp and the
 * Kakao account is reset in tearDown, so no state carries from one test to the next.
 */
package gamecenter.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.kakao.api.Kakao;
import com.kakao.api.KakaoResponseHandler;
import com.pelvanex.afpushtoolsdk.utils.PreferencesData;

import java.util.ArrayList;
import java.util.List;

import kr.co.briredex.ct3.glbal.CT3;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = KakaoJNITest.ShadowKakaoJNI.class)
public class KakaoJNITest {
	@Implements(KakaoJNI.class)
	public static class ShadowKakaoJNI {
		/**
		 * Static and shared by every test, in the order the callbacks fired. It is emptied in
		 * setUp and by each drain, so an assertion sees only the calls since the last drain.
		 */
		static final List<String> calls = new ArrayList<>();

		@Implementation
		protected static void nativeOnComplete(String json) {
			calls.add(json);
		}

		@Implementation
		protected static void nativeOnError(String json) {
			calls.add("error " + json);
		}

		@Implementation
		protected static void nativeOnSetTokens(String accessToken, String refreshToken) {
			// Only the token lengths are recorded, so assertions check size and not content. After
			// logout both tokens are empty, which records "tokens 0,0".
			calls.add("tokens " + accessToken.length() + "," + refreshToken.length());
		}
	}

	/** A Kakao server whose user answer has no user_id. */
	@Implements(Kakao.class)
	public static class ShadowKakaoNoUserId {
		@Implementation
		protected void localUser(KakaoResponseHandler handler) throws Exception {
			// Calls the handler's onComplete by reflection, synchronously, with two zero ints and
			// a user JSON that has only a nickname. This lets the test follow what happens when
			// the answer lacks user_id.
			ReflectionHelpers.callInstanceMethod(KakaoResponseHandler.class, handler, "onComplete",
					ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
					ClassParameter.from(JSONObject.class, new JSONObject("{\"nickname\":\"n\"}")));
		}
	}

	private CT3 activity;

	@Before
	public void setUp() {
		ShadowKakaoJNI.calls.clear();
		activity = Robolectric.buildActivity(CT3.class).setup().get();
		// Runs the work the start posted. The next line then consumes the notification request, so
		// loginScreen's getNextStartedActivityForResult returns the login intent.
		ShadowLooper.idleMainLooper();
		shadowOf(activity).getNextStartedActivityForResult(); // the start's notification request
	}

	@After
	public void tearDown() {
		// The account is static. Clearing it lets loginErrorsAndUserWithoutId start with no
		// account and get the "no Kakao account" error.
		Kakao.setAccount(null, null);
	}

	private List<String> drain() {
		// Idles before copying, because the callbacks are posted to the main looper and would
		// otherwise be missed.
		ShadowLooper.idleMainLooper();
		List<String> calls = new ArrayList<>(ShadowKakaoJNI.calls);
		ShadowKakaoJNI.calls.clear();
		return calls;
	}

	private IntentForResult loginScreen() {
		KakaoJNI.login();
		ShadowLooper.idleMainLooper();
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// Returns the started request so the caller can answer it with receiveResult.
		assertEquals(Kakao.ACTION_LOGIN, started.intent.getAction());
		return started;
	}

	private int registrations() {
		int n = 0;
		// Counts broadcasts carrying a registration_id extra, which is the trace the tests check
		// for push setup after a login that knows the user.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (i.getStringExtra("registration_id") != null) n++;
		}
		return n;
	}

	/** Login opens the sign-in screen; its result brings the user to native, then push setup. */
	@Test
	public void loginThroughScreen() {
		Kakao.setAccount("u-1", "nick");
		IntentForResult started = loginScreen();
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent());

		assertEquals("[tokens 43,44, {\"user_id\":\"u-1\",\"nickname\":\"nick\"}]", drain().toString());
		assertEquals("u-1", PreferencesData.getUserId(activity));
		assertEquals(1, registrations());
	}

	@Test
	public void storedTokensAndSharedHandler() {
		Kakao.setAccount("u-2", "nick");
		KakaoJNI.setTokens("a", "r");
		KakaoJNI.login();
		assertEquals("[tokens 1,1, {\"user_id\":\"u-2\",\"nickname\":\"nick\"}]", drain().toString());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		KakaoJNI.friends();
		KakaoJNI.sendMessege("f-1", "hi");
		assertEquals("[{\"app_friends_info\":[],\"friends_info\":[]}, {\"receiver_id\":\"f-1\",\"template_id\":\"868\"}]",
				drain().toString());

		// Logout empties both tokens and reports status 0. The friends call after it then fails
		// with "not logged in".
		KakaoJNI.logout();
		KakaoJNI.friends();
		assertEquals("[tokens 0,0, {\"status\":0}, error {\"status\":-1,\"message\":\"not logged in\"}]", drain().toString());
		KakaoJNI.unregister();
		assertEquals("[tokens 0,0, {\"status\":0}]", drain().toString());
	}

	@Test
	@Config(shadows = ShadowKakaoNoUserId.class)
	public void loginErrorsAndUserWithoutId() {
		// With no account on the device, login fails at once instead of opening the screen.
		KakaoJNI.login();
		assertEquals("[error {\"status\":-1,\"message\":\"no Kakao account on this device\"}]", drain().toString());

		Kakao.setAccount("u-3", "nick");
		shadowOf(activity).receiveResult(loginScreen().intent, Activity.RESULT_CANCELED, null);
		assertEquals("[error {\"status\":-1,\"message\":\"login canceled\"}]", drain().toString());

		// The shadow's reply is passed on unchanged. With no user_id in it, the stored user id
		// stays "" and no registration is broadcast.
		KakaoJNI.localUser();
		assertEquals("[{\"nickname\":\"n\"}]", drain().toString());
		assertEquals("", PreferencesData.getUserId(activity));
		assertEquals(0, registrations());
	}
}
