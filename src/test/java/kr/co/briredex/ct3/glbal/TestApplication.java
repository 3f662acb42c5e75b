/*
 * Registers FirebaseInitProvider for tests only after the base application's onCreate has run.
 */
package kr.co.briredex.ct3.glbal;

import android.app.Application;

import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;

/**
 * Robolectric does not create the manifest's content providers before the application starts, as
 * Android does: this one creates FirebaseInitProvider, which initialises Firebase from the
 * project's resources.
 */
public class TestApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		// The provider is registered under this authority, and it is created after super.onCreate
		// so the application context already exists.
		Robolectric.setupContentProvider(FirebaseInitProvider.class, "kr.co.briredex.ct3.glbal.firebaseinitprovider");
	}
}
