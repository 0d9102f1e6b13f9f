package app.AlroRex.Note;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.AlroRex.GlucoGuideplus.R;

/**
 * DialogFragment for taking a note on a record (glucose, blood pressure, medication, A1C, sleep,
 * exercise, meal). It shows the record's current note for editing; Save hands the text back to the
 * opening activity, which stores it with the record.
 */
public class AlroRexNoteTakingDialogFragment extends DialogFragment {

	private static final String ARG_NOTES = "Notes";

	private OnNoteTakingFragmentInteractionListener mListener;
	private EditText noteEditText;

	/** required empty constructor */
	public AlroRexNoteTakingDialogFragment(){}

	/**
	 * Creates a new instance of the note taking dialog
	 * @param notes the current note of the record (may be null)
	 * @return AlroRexNoteTakingDialogFragment object
	 */
	public static AlroRexNoteTakingDialogFragment newInstance(String notes){
		AlroRexNoteTakingDialogFragment fragment = new AlroRexNoteTakingDialogFragment();
		Bundle args = new Bundle();
		args.putString(ARG_NOTES, notes == null ? "" : notes);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().setTitle("Note");

		View rootView = inflater.inflate(R.layout.gg_dialog_note_taking, container, false);

		noteEditText = (EditText) rootView.findViewById(R.id.noteTakingEditText);
		String notes = getArguments() != null ? getArguments().getString(ARG_NOTES) : "";
		noteEditText.setText(notes);
		noteEditText.setSelection(noteEditText.getText().length());

		Button saveButton = (Button) rootView.findViewById(R.id.noteSaveButton);
		saveButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				String note = noteEditText.getText().toString();
				Log.i("AlroRexNoteTaking", "note taken: " + note);
				if (mListener != null) {
					mListener.OnNoteTakingFragmentInteractionListener(note);
				}
				dismiss();
			}

		});

		Button cancelButton = (Button) rootView.findViewById(R.id.noteCancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dismiss();
			}

		});

		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mListener = (OnNoteTakingFragmentInteractionListener) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	/**
	 * This interface must be implemented by activities which open
	 * this fragment. It returns the note the user has taken.
	 */
	public interface OnNoteTakingFragmentInteractionListener {
		public void OnNoteTakingFragmentInteractionListener(String note);
	}

}
