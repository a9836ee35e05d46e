/*
 * Callback with one method that receives a finished task's result as a String.
 */
package com.elvavex.app.util;

public interface AsyncResponse {

    void processFinish(String result) ;
}
