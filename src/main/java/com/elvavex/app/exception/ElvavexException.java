/*
 * Abstract checked exception type; only concrete subclasses of it can be thrown.
 */
package com.elvavex.app.exception;

public abstract class ElvavexException extends Exception {

}
