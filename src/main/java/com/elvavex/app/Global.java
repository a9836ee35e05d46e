/*
 * Static helpers for MD5 hex hashing, dp and px conversion, replacing ASCII digits with the
 * characters U+06F0 to U+06F9, random numbers, null or blank checks, and turning a URL containing
 * unsafe characters into an ASCII-only string. The methods are independent except
 * getTrimmedString, which trims its input and then passes it through convertToFarsiDigit.
 */
package com.elvavex.app;

import android.content.Context;
import android.util.DisplayMetrics;

import java.net.URI;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class Global {


    public static final String md5(final String s) {

        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input is hashed in that
            // encoding.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF stops sign extension: byte -1 becomes "ff" instead of
                // "ffffffff".
                String h = Integer.toHexString(0xFF & aMessageDigest);
                // Pads single-digit values, e.g. byte 10 gives "a", which becomes "0a", so the
                // result is 32 lowercase hex characters.
                while (h.length() < 2) {
                    h = "0" + h;
                }
                hexString.append(h);
            }

            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable; callers then get an empty string.
        return "";
    }

    public static int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Example: density 2 (320 dpi bucket) gives a factor of 2, so 10 dp becomes 20 px.
        int px = Math.round(dp * displayMetrics.density);
        return px;
    }

    public int pxToDp(Context context, int px) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // density is a float, so the division is done in floating point: 30 px at density 1.5
        // gives 20 dp.
        int dp = Math.round(px / displayMetrics.density);
        return dp;
    }

    public static String convertToFarsiDigit(String pString) {
        String outputString = "";
        // Null and empty input both yield an empty string, never null.
        if ((pString != null) && (!pString.isEmpty())) {
            char[] persianChar = {
                        '\u06F0', // &#x06F0
                        '\u06F1', // &#x06F1
                        '\u06F2', // &#x06F2
                        '\u06F3', // &#x06F3
                        '\u06F4', // &#x06F4
                        '\u06F5', // &#x06F5
                        '\u06F6', // &#x06F6
                        '\u06F7', // &#x06F7
                        '\u06F8', // &#x06F8
                        '\u06F9', // &#x06F9

                };

            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < pString.length(); i++) {
                // isDigit also accepts non-ASCII digits; their offset from '0' falls outside the
                // ten-entry table, the lookup throws, and the catch appends the character
                // unchanged.
                if (Character.isDigit(pString.charAt(i))) {
                    try {
                        // The offset from '0' selects the table entry, e.g. "a12" becomes 'a'
                        // followed by U+06F1 and U+06F2.
                        sb.append(persianChar[(pString.charAt(i) - '0')]);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        sb.append(pString.charAt(i));
                    }
                } else
                    sb.append(pString.charAt(i));
            }
            outputString = sb.toString();
        }
        return outputString;
    }

    public static int getRandomNumber(int min, int max) {
        Random rand = new Random();
        // Requires max > min, since nextInt throws for a bound that is not positive; the result
        // lies in [min, max), e.g. min 3 and max 7 draw nextInt(4) and yield 3 to 6.
        int randomNum = rand.nextInt((max - min)) + min;
        return randomNum;
    }

    public static String getTrimmedString(String value) {
        String trimmedStr;
        // value must not be null, or trim throws NullPointerException.
        trimmedStr = value.trim();
        return convertToFarsiDigit(trimmedStr);
    }

    public static boolean isNullOrWhiteSpace(String myStr) {
        if (myStr == null) {
            return true;
        } else if (myStr.trim().isEmpty()) {
            return true;
        }
        return false;
    }

    public static boolean isNullOrEmpty(String myStr) {
        if (myStr == null) {
            return true;
        } else if (myStr.isEmpty()) {
            return true;
        }
        return false;
    }

    public static String convertUrlToASCIIString(String url) {
        String result = null;
        try {
            URL aURL = new URL(url);
            // The multi-argument URI constructor quotes illegal characters and toASCIIString then
            // percent-encodes non-ASCII ones as UTF-8, so a path "/café" becomes "/caf%C3%A9"; a
            // port of -1 stays undefined.
            URI uri = new URI(aURL.getProtocol(), aURL.getUserInfo(), aURL.getHost(), aURL.getPort(), aURL.getPath(), aURL.getQuery(), aURL.getRef());
            result = uri.toASCIIString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // null when the input is not a valid URL or the URI cannot be built.
        return result;
    }

}
