/*
 * googleType codes for googleOnComplete's JSON; interface fields are static constants.
 */
package gamecenter.jni;

interface GoogleType {
	int googleLoginType = 1;
	int googleLogOutType = 2;
	int googleLoginCancelType = 3;
}
