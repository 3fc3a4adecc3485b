package patchdialog;

/**
 * Answer of the patch dialog: which = 0 when the user takes the patch, 1 when not.
 */
public interface PatchDialogListener {
	void onPatchDialogChoice(int which);
}
