/*
 * Callbacks from PopupDialog's two buttons, each called after the dialog is dismissed.
 */
package lib.elvavexAssets.customui.dialog;

public interface PopupListener {

    public void onLeftButtonClick();

    public void onRightButtonClick();
}
