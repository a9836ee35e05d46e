/*
 * Callback a caller implements to be told when loading has finished.
 */
package com.elvavex.app.view;

public interface ILoading {
    void onLoadingConmplete();
}
