/*
 * Shows a yes/no dialog, reports the choice to its host activity through
 * OnPedometerFragmentInteractionListener, and then dismisses itself. Yes reports true and no
 * reports false. The host is checked and stored in onAttach and released in onDetach, so the
 * button handlers rely on the fragment being attached when clicked.
 */
package app.AlroRex.Exercise;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.AlroRex.GlucoGuideplus.R;

public class OpenDialogFragmentDialog extends DialogFragment {
    private OnPedometerFragmentInteractionListener mListener;


    public static OpenDialogFragmentDialog newInstance() {
        OpenDialogFragmentDialog fragment = new OpenDialogFragmentDialog();
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.pedometer_content)
                .setTitle(R.string.pedometer_title)
                .setPositiveButton(R.string.pedometer_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Yes reports true before the dialog dismisses itself.
                        mListener.OnPedometerFragmentInteractionListener(true);
                        dismiss();
                    }
                })
                .setNegativeButton(R.string.pedometer_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // No reports false, then dismisses in the same way.
                        mListener.OnPedometerFragmentInteractionListener(false);
                        dismiss();
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // Attaching to an activity that does not implement the listener fails at once with a
        // RuntimeException rather than later at a button click.
        if (!(context instanceof OnPedometerFragmentInteractionListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        mListener = (OnPedometerFragmentInteractionListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to an activity it has left.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated to
     * the activity and potentially other fragments contained in that activity.
     */
    public interface OnPedometerFragmentInteractionListener {
        /**
         * Receives the user's answer as a Boolean: true from the positive button and false from
         * the negative one.
         */
        public void OnPedometerFragmentInteractionListener(Boolean confirmed);
    }
}
