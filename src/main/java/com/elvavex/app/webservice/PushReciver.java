/*
 * Declares an empty class in the webservice package, with no members.
 */
package com.elvavex.app.webservice;

public class PushReciver {
}
