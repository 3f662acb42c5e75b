/*
 * Drives GoogleSignJNI's sign-in, cancel, error, cached-account and sign-out paths against a
 * started CT3. The shadow swaps its two native callbacks for recorders. The sign-in screen is
 * answered by handing its started intent a result, so each case is checked by the JSON string
 * passed to native code.
 */
package gamecenter.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.auth.api.signin.internal.zbn;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

import kr.co.briredex.ct3.glbal.CT3;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GoogleSignJNITest.ShadowGoogleSignJNI.class)
public class GoogleSignJNITest {
	@Implements(GoogleSignJNI.class)
	public static class ShadowGoogleSignJNI {
		/**
		 * Static, so the shadow's static methods can add to it; setUp clears it before each test.
		 */
		static final List<String> calls = new ArrayList<>();

		@Implementation
		protected static void nativeOnComplete(String msg) {
			calls.add(msg);
		}

		@Implementation
		protected static void nativeOnError(String msg) {
			// The "error " prefix tells a nativeOnError call apart from nativeOnComplete in the
			// same list.
			calls.add("error " + msg);
		}
	}

	private CT3 activity;

	@Before
	public void setUp() {
		ShadowGoogleSignJNI.calls.clear();
		activity = Robolectric.buildActivity(CT3.class).setup().get();
		ShadowLooper.idleMainLooper();
		shadowOf(activity).getNextStartedActivityForResult(); // the start's notification request
		zbn.zbc(activity).zbd(); // no cached account (the library's account store, zbn)
	}

	/** An account as the library writes it in its JSON form (its public factories give no id). */
	private static GoogleSignInAccount account(String id) throws Exception {
		return GoogleSignInAccount.zab("{\"id\":\"" + id + "\",\"obfuscatedIdentifier\":\"" + id
				+ "\",\"expirationTime\":0,\"grantedScopes\":[]}");
	}

	/** The sign-in screen (Play services, absent here) answers with the extras it returns. */
	private String signInWith(int resultCode, String extra, android.os.Parcelable value) {
		GoogleSignJNI.signIn();
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// With no cached account, signIn opens SignInHubActivity with request code 9001.
		assertEquals(9001, started.requestCode);
		assertEquals(SignInHubActivity.class.getName(), started.intent.getComponent().getClassName());
		// receiveResult routes the answer back through CT3's onActivityResult, as a real screen's
		// result would.
		shadowOf(activity).receiveResult(started.intent, resultCode, new Intent().putExtra(extra, value));
		ShadowLooper.idleMainLooper();
		// remove(0) takes the oldest recorded call and leaves any later ones for the next check.
		return ShadowGoogleSignJNI.calls.remove(0);
	}

	/** With no cached account the sign-in screen's account completes SignIn with its id. */
	@Test
	public void signInThroughScreen() throws Exception {
		// A signed-in account gives result "1", googleType 1 and the account id as dataString.
		assertEquals("{\"result\":\"1\",\"status\":0,\"googleType\":1,\"dataString\":\"g-1\"}",
				signInWith(Activity.RESULT_OK, "googleSignInAccount", account("g-1")));
	}

	@Test
	public void cancelErrorCachedAndSignOut() throws Exception {
		// Status 12501 still completes, with googleType 3 and an empty dataString, while 12500
		// goes to nativeOnError with status -500 and the code in the message.
		assertEquals("{\"result\":\"1\",\"status\":0,\"googleType\":3,\"dataString\":\"\"}",
				signInWith(Activity.RESULT_CANCELED, "googleSignInStatus", new Status(12501)));
		assertEquals("error {\"result\":\"0\",\"status\":-500,\"message\":\"signInResult:failed code=12500\"}",
				signInWith(Activity.RESULT_CANCELED, "googleSignInStatus", new Status(12500)));

		// Cached as the sign-in screen stores a signed-in account.
		zbn.zbc(activity).zbe(GoogleSignInOptions.DEFAULT_SIGN_IN, account("g-2"));
		// With an account cached, signIn answers from the cache without starting the screen.
		GoogleSignJNI.signIn();
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertEquals("{\"result\":\"1\",\"status\":0,\"googleType\":1,\"dataString\":\"g-2\"}", ShadowGoogleSignJNI.calls.remove(0));

		GoogleSignJNI.signOut(); // its task ends on Play services' own thread (failing: none here)
		// The loop polls for up to about 2 seconds, idling the main looper each round so a
		// completion posted back can run.
		for (int i = 0; i < 100 && ShadowGoogleSignJNI.calls.isEmpty(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		// Sign-out reports googleType 2 as the only call, and no account is cached afterwards.
		assertEquals("[{\"result\":\"1\",\"status\":0,\"googleType\":2,\"dataString\":\"\"}]", ShadowGoogleSignJNI.calls.toString());
		assertNull(GoogleSignIn.getLastSignedInAccount(activity));
	}
}
