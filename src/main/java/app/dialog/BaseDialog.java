/*
 * Common DialogFragment base for the app's dialogs; it adds no behaviour.
 */
package app.dialog;

import androidx.fragment.app.DialogFragment;

public class BaseDialog extends DialogFragment {
}
