/*
 * Bridges game code to Google Play sign-in, leaderboards and achievements, and reports results
 * back as JSON. Init stores a Handler and the CT3 activity in static fields that the other methods
 * read, so it must run first. Requests such as login, submitScore or unAchievements are posted as
 * Runnables to that Handler, which then calls the matching CT3 method. Results go the other way:
 * googleOnComplete and googleOnError build a JSON string and hand it to activity.runOnGLThread,
 * which calls nativeOnComplete or nativeOnError.
 */
package gamecenter.jni;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import kr.co.briredex.ct3.glbal.CT3;
import kr.co.briredex.ct3.glbal.R;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlusJNI {
	private static final String TAG = GooglePlusJNI.class.getSimpleName();
	/**
	 * Set only by Init; every posting method dereferences it, so a call made before Init throws
	 * NullPointerException.
	 */
	private static Handler mainHandler;
	private static CT3 activity; 
	
	public static final int DEFAULT_KEYS_DISABLE = Activity.DEFAULT_KEYS_DISABLE;
	public static final int DEFAULT_KEYS_DIALER = Activity.DEFAULT_KEYS_DIALER;
	public static final int DEFAULT_KEYS_SHORTCUT = Activity.DEFAULT_KEYS_SHORTCUT;
	public static final int DEFAULT_KEYS_SEARCH_LOCAL = Activity.DEFAULT_KEYS_SEARCH_LOCAL;
	public static final int DEFAULT_KEYS_SEARCH_GLOBAL = Activity.DEFAULT_KEYS_SEARCH_GLOBAL;
	
	/**
	 * onActivityResult acts only on results with this code; the leaderboard and achievement codes
	 * get no handling there.
	 */
	public static final int REQUEST_CODE_RESOLVE_ERR = 9000;
	public static final int REQUEST_CODE_LEADERBOARDS = 20201;
	public static final int REQUEST_CODE_ACHIEVEMENT = 20202;
	
	public static final int RESULT_CANCELED = Activity.RESULT_CANCELED;
	public static final int RESULT_OK = Activity.RESULT_OK;
	public static final int RESULT_FIRST_USER = Activity.RESULT_FIRST_USER;
	
	/**
	 * 업적을 정리 모아 놓음.
	 */
	public static final int[] 	AchievmentType = {
		R.string.achievement_level_5_achievement,				// 레벨업 5 달성
		R.string.achievement_level_10_achievement,				// 레벨 10 달성
		R.string.achievement_level_15_achievement,				// 레벨 15 달성
		R.string.achievement_level_20_achievement,				// 레벨 20 달성 
		R.string.achievement_level_25_achievement,				// 레벨 25 달성
		R.string.achievement_level_30_achievement,				// 레벨 30 달성
		R.string.achievement_level_35_achievement,				// 레벨 35 달성
		R.string.achievement_level_40_achievement,				// 레벨 40 달성
		R.string.achievement_level_45_achievement,				// 레벨 45 달성
		R.string.achievement_level_50_achievement,				// 레벨 50 달성
		R.string.achievement_purify_100_achievement,			// 정화 100 달성
		R.string.achievement_purify_200_achievement,			// 정화 200 달성
		R.string.achievement_purify_300_achievement,			// 정화 300 달성
		R.string.achievement_purify_400_achievement,			// 정화 400 달성
		R.string.achievement_purify_500_achievement,			// 정화 500 달성
		R.string.achievement_purify_600_achievement,			// 정화 600 달성
		R.string.achievement_purify_700_achievement,			// 정화 700 달성
		R.string.achievement_purify_800_achievement,			// 정화 800 달성 
		R.string.achievement_purify_900_achievement,			// 정화 900 달성
		R.string.achievement_purify_1000_achievement,			// 정화 1000 달성
		R.string.achievement_fame_100_achievement,				// 명성 100 달성
		R.string.achievement_fame_200_achievement,				// 명성 200 달성
		R.string.achievement_fame_300_achievement,				// 명성 300 달성
		R.string.achievement_fame_400_achievement,				// 명성 400 달성
		R.string.achievement_fame_500_achievement,				// 명성 500 달성
		R.string.achievement_fame_600_achievement,				// 명성 600 달성
		R.string.achievement_fame_700_achievement,				// 명성 700 달성
		R.string.achievement_fame_800_achievement,				// 명성 800 달성 
		R.string.achievement_fame_900_achievement,				// 명성 900 달성
		R.string.achievement_fame_1000_achievement,				// 명성 1000 달성
		R.string.achievement_shop_extend_2_achievement,
		R.string.achievement_shop_extend_3_achievement,
		R.string.achievement_shop_extend_4_achievement,
		R.string.achievement_shop_extend_5_achievement,
		R.string.achievement_farm_extend_2_achievement,
		R.string.achievement_farm_extend_3_achievement,
		R.string.achievement_farm_extend_4_achievement,
		R.string.achievement_farm_extend_5_achievement,
	};
	
	/**
	 * Leaderboard string resource ids in the order level, fame, purify; submitScore passes its
	 * number to the activity directly rather than through this table.
	 */
	public static final int[] 	leaderBoardType = {
		R.string.leaderboard_level,
		R.string.leaderboard_fame,
		R.string.leaderboard_purify,
	};
	
	/**
	 * A later call replaces both the Handler and the activity for all later posts and callbacks.
	 */
	public static void Init(Handler handler, CT3 activity) {
		mainHandler = handler;
		GooglePlusJNI.activity = activity;
	}
	
	/**
	 * Returns at once; signInWithGplus runs later, when the Handler processes the posted Runnable.
	 */
	public static void login() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				activity.signInWithGplus();
			}
		});
	}
	
	public static void logout() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				activity.signOutFromGplus();
			}
		});
	}
	
	public static void submitScore(final int leaderboardNum) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				activity.submitScore(leaderboardNum);
			}
		});
	}
	
	/**
	 * achievementType indexes AchievmentType, 0 to 37, and the activity gets the resource id
	 * stored there, e.g. 10 gives achievement_purify_100_achievement. The lookup runs inside the
	 * Runnable, so an out-of-range index throws on the Handler's thread, not in the caller.
	 */
	public static void unAchievements(final int achievementType) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				activity.unAchievements(AchievmentType[achievementType]);
			}
		});
	}
	
	public static void showLeaderBoards() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				activity.leaderboardsActivity();
			}
		});
	}
	
	public static void showAchievments() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				activity.achievementsActivity();
			}
		});
	}
	
	/**
	 * Only REQUEST_CODE_RESOLVE_ERR is handled: RESULT_OK retries login, RESULT_CANCELED reports
	 * googleLoginCancelType with an empty dataString, and any other code, such as
	 * RESULT_FIRST_USER, reports a network error message.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_RESOLVE_ERR) {
			if (resultCode == RESULT_OK) {
				login();
			} else if (resultCode == RESULT_CANCELED) {
				googleOnComplete(GoogleType.googleLoginCancelType, "");
			} else {
				googleOnError("Could not connect to the network. Try again later.");
			}
		}
	}
	
	// JNI
	public static void googleOnComplete(final int googletype, final String datastring) {
		// For googleOnComplete(3, "") the JSON carries result "1" as a string, status 0 as a
		// number, googleType 3 and dataString "".
		JSONObject json = new JSONObject();
		try {
			json.put("result", "1");
			json.put("status", 0);
			json.put("googleType", googletype);
			json.put("dataString", datastring);
			
			// A JSONException skips this call, so native code then receives no callback at all.
			handleGoogleOnComplete(json.toString());
		} catch (JSONException e) {}
	}
	
	public static void googleOnError(final String message) {
		JSONObject json = new JSONObject();
		try {
			// Errors always use result "0" and a fixed status of -500, whatever the message.
			json.put("result", "0");
			json.put("status", -500);
			json.put("message", message);
			
			handleGoogleOnError(json.toString());
		} catch (JSONException e) {}
	}
	/**
	 * Both handlers capture the string in a Runnable for activity.runOnGLThread, so the native
	 * callback runs there and not on the caller's thread.
	 */
	private static void handleGoogleOnComplete(final String json) {
		GooglePlusJNI.activity.runOnGLThread(new Runnable(){
			@Override
			public void run() {
				GooglePlusJNI.nativeOnComplete(json);
			}
		});
	}
	
	private static void handleGoogleOnError(final String json) {
		GooglePlusJNI.activity.runOnGLThread(new Runnable(){
			@Override
			public void run() {
				GooglePlusJNI.nativeOnError(json);
			}
		});
	}
	
	//JNI Native Method.
	public static native void nativeOnComplete(String jsonString);
	public static native void nativeOnError(String jsonString);
}
