/*
 * Integer codes that tell native code which Google sign-in outcome completed.
 */
package gamecenter.jni;

interface GoogleSignType {
	public static final int SignIn 		= 1;
	public static final int SignOut 	= 2;
	public static final int SignInCancel = 3;
}
