/*
 * Fixed integer codes 1 through 5 for login, post, session check, logout and login-cancel.
 */
package gamecenter.jni;

interface FaceBookType {
	public static final int facebookLoginType 		= 1;
	public static final int facebookPostType 		= 2;
	public static final int facebookCheckSessionType = 3;
	public static final int facebookLogOutType		= 4;
	public static final int facebookLoginCancel		= 5;
	
}
