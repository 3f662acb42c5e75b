/*
 * Holds a shared static character table and a padding character.
 */
package kr.co.briredex.ct3.glbal.util.http;

public class Shared
{
    public static String chars = "gBjGV5lRYXU7Ar9T2PQfmKoC80EFO4wqvd1M6LWHJ(pyxDZb)Naick3sStnIzheu";
    static char pad = '=';
}
