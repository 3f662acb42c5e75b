/*
 * Declares an empty public class with no fields or methods.
 */
package kr.co.briredex.ct3.glbal.util.c2dm;

public class C2DMDefine {
}
