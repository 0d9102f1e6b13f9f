/*
 * Shows a list of labels in a titleless single-choice dialog and hands the tapped label back to
 * the host activity. newInstance stores the title and labels as fragment arguments, and
 * onCreateView reads them back to fill the list. onAttach takes the host as the callback, and a
 * tap sends the label text to it and then dismisses the dialog.
 */
package app.AlroRex.Main.Reminder;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.AlroRex.GlucoGuideplus.R;

/**
 * This is the fragment dialog that will be used to select a label from the given items.
 */
public class AlroRexReminderLabelPlainTextFragmentDialog extends DialogFragment {
    /**
     * Argument keys shared by newInstance, which writes them, and onCreateView, which reads them
     * back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // Interface Variable
    private OnReminderLabelSelectedInteraction mListener;

    /**
     * The title and labels go into the arguments Bundle rather than fields, so the framework keeps
     * them if it recreates the fragment.
     */
    public static AlroRexReminderLabelPlainTextFragmentDialog newInstance(String title, String[] labels) {
        AlroRexReminderLabelPlainTextFragmentDialog fragment =
                new AlroRexReminderLabelPlainTextFragmentDialog();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, title);
        args.putStringArray(ARG_PARAM2, labels);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView;

        // Obtain arguments passed in
        String title = getArguments().getString(ARG_PARAM1);
        if (title != null) {
            getDialog().setTitle(title);
        }
        rootView = inflater.inflate(R.layout.fragment_reminderlabel_selection, container, false);
        final String[] labels = getArguments().getStringArray(ARG_PARAM2);

        // Add all labels into list view
        if (labels != null) {
            final ListView labelList = (ListView) rootView.findViewById(R.id.reminderLabelsListView);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                        android.R.layout.simple_list_item_single_choice, labels);
            labelList.setAdapter(adapter);
            labelList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

            labelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    view.setSelected(true);
                    // The cast holds because each simple_list_item_single_choice row is a
                    // CheckedTextView, which is a TextView.
                    String item = ((TextView) view).getText().toString();
                    // mListener is set in onAttach, so the host hears the choice before the dialog
                    // is dismissed.
                    mListener.OnReminderLabelSelectedInteraction(item);

                    // Dismiss the dialog
                    labelList.setSelection(position);
                    labelList.setItemChecked(position, true);
                    dismiss();
                }
            });
        }

        return rootView;
    }

    @Override
    // Remove the title bar from the dialog
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The no-title feature must be requested before the dialog's content is set, which is why
        // it is done here as the dialog is created.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnReminderLabelSelectedInteraction, or this cast throws
        // ClassCastException when the dialog attaches.
        mListener = (OnReminderLabelSelectedInteraction) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public interface OnReminderLabelSelectedInteraction {
        // This method permits to return the selected label back to the activity
        void OnReminderLabelSelectedInteraction(String label);
    }
}
