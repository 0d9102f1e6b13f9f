/*
 * Shows a dialog where the user types the name of a custom medication and hands it to the host
 * activity. onCreate makes a MedicationEntity with ID "user_". The text watcher copies the field
 * into its name on each edit, and the add button dismisses the dialog and passes that same entity
 * to the listener captured in onAttach. The host activity must implement
 * OnUserMedicineCreatedInteraction.
 */
package app.AlroRex.Medication;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import app.AlroRex.LocalDataDAO.Entities.MedicationEntity;

import com.AlroRex.GlucoGuideplus.R;

/**
 * DialogFragment for user input of new custom medication
 */
public class AlroRexMedicineUserInputDialogFragment extends DialogFragment {

	private OnUserMedicineCreatedInteraction mListener;
	/**
	 * Created once in onCreate and changed in place; this same object is what the listener
	 * receives.
	 */
	private MedicationEntity medicationEntity;

	/** required empty constructor */
	public AlroRexMedicineUserInputDialogFragment(){}

	/**
	 * Creates a new instance of the custom medication user input dialog
	 * @return AlroRexMedicineUserInputDialogFragment object
	 */
	public static AlroRexMedicineUserInputDialogFragment newInstance(){
		AlroRexMedicineUserInputDialogFragment fragment = new AlroRexMedicineUserInputDialogFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		medicationEntity = new MedicationEntity();
		// The fixed "user_" prefix does not start with "med", the prefix the selection search uses
		// to place entries in the MEDICINE group.
		medicationEntity.ID = "user_";

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().setTitle("New medication: ");
		getDialog().setCancelable(false);

		View rootView = inflater.inflate(R.layout.fragment_medicine_userinput_dialog, container, false);

		EditText foodNameEditText = (EditText) rootView.findViewById(R.id.medicineNameEditText);
		foodNameEditText.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// name is only set once the text changes, so pressing add before typing leaves it
				// as the entity was created.
				medicationEntity.name = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
				medicationEntity.name = s.toString();
			}
		});

		Button closeButton = (Button) rootView.findViewById(R.id.addButton);
		closeButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Dismissal comes before the callback; in the selection activity the callback
				// starts the next screen and finishes the host.
				dismiss();
				mListener.OnUserMedicineCreatedInteraction(medicationEntity);
			}

		});

		return rootView;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.getWindow().requestFeature(4);
		return dialog;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host activity does not implement
		// OnUserMedicineCreatedInteraction.
		mListener = (OnUserMedicineCreatedInteraction) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * This interface must be implemented by activities which
	 * calls this fragment. This returns the medicationEntity
	 * containing the information of the medication created.
	 */
	public interface OnUserMedicineCreatedInteraction {
		public void OnUserMedicineCreatedInteraction(MedicationEntity medicine);
	}

}
