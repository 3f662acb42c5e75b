/*
 * Stateless static helpers: JSON string-array encoding and decoding (the form unitySendMessage
 * payloads take), hex conversion, AES-CBC encryption and decryption, MD5 hex digests, URL query
 * parsing and display size.
 */
package com.veltera;

import android.graphics.Point;
import android.util.Log;
import android.view.Display;

import org.json.JSONArray;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AMUtil {
    public static String generateOneLineString(String[] inData)
    {
        JSONArray jsonarray = new JSONArray();
        // Elements keep their order, and the result is a single line: {"a","b"} becomes ["a","b"].
        for (int i=0; i<inData.length; i++) jsonarray.put(inData[i]);
        return jsonarray.toString();
    }

    public static String generateOneLineString(Object[] inData)
    {
        JSONArray jsonarray = new JSONArray();
        // Each element is cast to String, so any non-String element throws ClassCastException.
        for (int i=0; i<inData.length; i++) jsonarray.put((String)inData[i]);
        return jsonarray.toString();
    }

    public static String[] parseJSONStringArray( String inStr ) {
        String[] rslt = null;
        try {
            JSONArray jsonArray = new JSONArray( inStr );
            rslt = new String[ jsonArray.length() ];
            for ( int i = 0; i < jsonArray.length(); ++i ) {
                rslt[i] = jsonArray.getString(i);
            }
        } catch ( Exception e ) {
            Log.i("Unity - AMWebAPI","Exception -" + e );
        }
        // rslt stays null when parsing fails, and an empty array is returned, so callers test the
        // length rather than checking for null.
        if ( rslt == null ) {
            return new String[0];
        }
        return rslt;
    }

    public static String convertHexToString(String hex){
        StringBuilder sb = new StringBuilder();
        StringBuilder temp = new StringBuilder();
        //49204c6f7665204a617661 split into two characters 49, 20, 4c...
        for( int i=0; i<hex.length()-1; i+=2 ){
            //grab the hex in pairs
            String output = hex.substring(i, (i + 2));
            //convert hex to decimal
            int decimal = Integer.parseInt(output, 16);
            //convert the decimal to character
            sb.append((char)decimal);
            // temp gathers the decimal values back to back and is only printed; the returned
            // string comes from sb. Because the loop stops at length-1, a trailing odd character
            // is skipped: "48693" reads only "48" and "69".
            temp.append(decimal);
        }
        System.out.println("Decimal : " + temp.toString());
        return sb.toString();
    }

    public static byte[] DecryptAES(byte[] crypted, byte[] secretKeyBytes,byte[] inImg) {
        byte[] cipherByte=null;
        try
        {
            // The first argument is used as the IV, the second as the key and the third as the
            // data. CBC needs a 16-byte IV, and AES needs a 16-, 24- or 32-byte key.
            IvParameterSpec ivSpec = new IvParameterSpec(crypted);
            SecretKeySpec secretKey = new SecretKeySpec(secretKeyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
            cipherByte = cipher.doFinal(inImg);
        }
        catch(Exception e)
        {
            // Any failure (bad key, IV or padding) is logged and null is returned.
            Log.i("Unity - AMWebAPI","Exception -"+e);
        }
        return cipherByte;
    }

    /**請確認此加密方式與解密方式是相同的   Encrypt Type should be same as Decrypt      **/
    public static byte[] EncryptAES(byte[] crypted, byte[] secretKeyBytes,byte[] inImg) {
        byte[] cipherByte=null;
        try
        {
            IvParameterSpec ivSpec = new IvParameterSpec(crypted);
            SecretKeySpec secretKey = new SecretKeySpec(secretKeyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
            cipherByte = cipher.doFinal(inImg);
        }
        catch(Exception e)
        {
        }
        // Unlike DecryptAES, failures are not logged; a null return is the only sign of one.
        return cipherByte;
    }

    public static byte[] toByte(String hexString) {
        // An odd trailing character is dropped. For example, "0aFF" gives {10, -1}, because 255
        // narrows to -1 as a byte.
        int len = hexString.length()/2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(hexString.substring(2*i, 2*i+2), 16).byteValue();
        return result;}

    public static void appendHex(StringBuffer sb, byte b) {
        String HEX = "0123456789ABCDEF";
        // The high nibble is written first. The mask after the shift undoes sign extension: b = -1
        // gives (b>>4)&0x0f = 15, so the output is "FF".
        sb.append(HEX.charAt((b>>4)&0x0f)).append(HEX.charAt(b&0x0f));}

    public static String toHex(byte[] buf) {
        if (buf == null) return "";
        StringBuffer result = new StringBuffer(2*buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);}
        return result.toString();}


    /**
     * Only '-' changes, e.g. "btn-close" becomes "btn_close".
     */
    static public String toResSpec(String name) {return name.replace('-','_');}

    static public String getMD5EncryptedString(byte[] encTarget){
        MessageDigest mdEnc = null;
        try {
            mdEnc = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
        }
        mdEnc.reset();
        mdEnc.update(encTarget);
        // The result is 32 uppercase hex characters, produced by toHex from the 16-byte digest.
        return toHex(mdEnc.digest());
    }

    public static Map getQueryParams( String url) {
        try {
            Map<String, List<String>> params = new HashMap<String, List<String>>();
            // a url without '?' has no query part
            int queryStart = url.indexOf("?");
            String[] urlParts = queryStart < 0 ? new String[]{url} : new String[]{url.substring(0, queryStart), url.substring(queryStart+1)};
            List<String> pl = new ArrayList<String>();
            pl.add(urlParts[0].replace("omggamebar://",""));
            params.put("_primary_url_name", pl);
            if (urlParts.length > 1) {
                String query = urlParts[1];
                for (String param : query.split("&")) {
                    String[] pair = param.split("=");
                    String key = URLDecoder.decode(pair[0], "UTF-8");
                    String value = "";
                    if (pair.length > 1) {
                        value = URLDecoder.decode(pair[1], "UTF-8");
                    }

                    List<String> values = params.get(key);
                    if (values == null) {
                        values = new ArrayList<String>();
                        params.put(key, values);
                    }
                    // Repeated keys add to one list in the order they appear, instead of
                    // overwriting.
                    values.add(value);
                }
            }

            return params;
        } catch (UnsupportedEncodingException ex) {
            // Every Java platform must support UTF-8, so this exception cannot arise, and it is
            // rethrown as an AssertionError.
            throw new AssertionError(ex);
        }
    }

    public static Point getDisplaySize(Display display) {
        Point p = new Point();
        // x holds the width and y the height in pixels, as reported by the Display.
        p.x  = display.getWidth();
        p.y = display.getHeight();
        return p;
    }

}
