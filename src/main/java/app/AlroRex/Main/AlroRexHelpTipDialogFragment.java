/*
 * Shows the help tips of a screen in a dialog, one tip per page. newInstance stores the title and
 * the tips as fragment arguments; onCreateDialog reads them back. "Next" turns to the following
 * tip and the last page offers "OK", which closes the dialog. A host that implements
 * OnHelpTipDialogInteractionListener is told when the dialog is closed.
 */
package app.AlroRex.Main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class AlroRexHelpTipDialogFragment extends DialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_HELP_CONTENT = "helpContent";
    private static final String STATE_PAGE = "page";

    private OnHelpTipDialogInteractionListener mListener;

    // index of the tip on display
    private int currentPage = 0;

    public static AlroRexHelpTipDialogFragment newInstance(String title, String[] helpContent) {
        AlroRexHelpTipDialogFragment fragment = new AlroRexHelpTipDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putStringArray(ARG_HELP_CONTENT, helpContent);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString(ARG_TITLE);
        final String[] helpContent = getArguments().getStringArray(ARG_HELP_CONTENT) == null ?
                new String[]{""} : getArguments().getStringArray(ARG_HELP_CONTENT);
        if (savedInstanceState != null)
            currentPage = savedInstanceState.getInt(STATE_PAGE, 0);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (title != null && !title.isEmpty())
            builder.setTitle(title);
        builder.setMessage(helpContent.length == 0 ? "" : helpContent[currentPage]);
        builder.setPositiveButton(buttonText(helpContent), null);
        final AlertDialog dialog = builder.create();

        // The button is wired on show, so that "Next" turns the page instead of closing the dialog.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                final Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (currentPage < helpContent.length - 1) {
                            currentPage++;
                            dialog.setMessage(helpContent[currentPage]);
                            button.setText(buttonText(helpContent));
                        } else {
                            dismiss();
                        }
                    }
                });
            }
        });
        return dialog;
    }

    private String buttonText(String[] helpContent) {
        return currentPage < helpContent.length - 1 ? "Next" : "OK";
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_PAGE, currentPage);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mListener != null)
            mListener.OnHelpTipDialogInteractionListener(null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnHelpTipDialogInteractionListener)
            mListener = (OnHelpTipDialogInteractionListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnHelpTipDialogInteractionListener {
        void OnHelpTipDialogInteractionListener(Uri uri);
    }
}
