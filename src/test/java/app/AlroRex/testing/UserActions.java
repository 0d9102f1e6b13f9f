package app.AlroRex.testing;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import app.AlroRex.Main.AlroRexMainActivity;
import app.AlroRex.Main.Input.AlroRexInputFragment;
import app.AlroRex.Main.Input.AlroRexInputListAdapter;

import com.AlroRex.GlucoGuideplus.R;

import java.io.File;
import java.nio.file.Files;

import org.robolectric.util.ReflectionHelpers;

/** What a user does on the record screens: turn a wheel, tap an Input row, write a note; and what a test reads back. */
public final class UserActions {
    private UserActions() {
    }

    /** Turns a wheel as a finger does: the value changes and the wheel's listener hears of it. */
    public static void turn(NumberPicker wheel, int value) {
        ReflectionHelpers.callInstanceMethod(wheel, "setValueInternal", from(int.class, value), from(boolean.class, true));
    }

    /** The fragment of that class in the main screen's pager (Home, Input, Progress, ...). */
    public static <T extends Fragment> T tab(AlroRexMainActivity main, Class<T> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    /** Taps the row of a feature (e.g. "Blood Glucose") on the main screen's Input tab. */
    public static void tapInput(AlroRexMainActivity main, String feature) {
        ListView list = (ListView) tab(main, AlroRexInputFragment.class).getView().findViewById(android.R.id.list);
        AlroRexInputListAdapter adapter = (AlroRexInputListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.features.size(); i++) {
            if (adapter.features.get(i).featureName.equals(feature)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no Input row " + feature);
    }

    /** Types the text key by key, so the field's input filters judge every keystroke. */
    public static void type(EditText field, String text) {
        for (char c : text.toCharArray()) {
            field.append(String.valueOf(c));
        }
    }

    /** The note dialog a record screen's note menu item opened (tag "TAG"). */
    public static DialogFragment noteDialog(android.app.Activity screen) {
        return (DialogFragment) screen.getFragmentManager().findFragmentByTag("TAG");
    }

    /** Writes the text into the open note dialog and taps Save. */
    public static void writeNote(android.app.Activity screen, String text) {
        DialogFragment note = noteDialog(screen);
        ((EditText) note.getDialog().findViewById(R.id.noteTakingEditText)).setText(text);
        note.getDialog().findViewById(R.id.noteSaveButton).performClick();
    }

    /** A file's text (UTF-8). */
    public static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }
}
