/*
 * Declares a public class in the bitmap utility package that has no members.
 */
package com.elvavex.app.util.bitmap;

public class ElvavexBitmapUtil {
}
