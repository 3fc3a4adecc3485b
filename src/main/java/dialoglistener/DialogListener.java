package dialoglistener;

/**
 * Told how a dialog was closed: by its confirm button or by cancelling (back key).
 */
public interface DialogListener {
    void onConfirm();

    void onCancel();
}
