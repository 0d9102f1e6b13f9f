package app.AlroRex.Configuration;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.AlroRex.GlucoGuideplus.R;

/**
 * The app's general dialog: a title and a message in the gg_dialog_general layout.
 * Callers add their buttons to the returned builder.
 */
public class AlroRexGeneralDialog {

    public static AlertDialog.Builder create(Activity activity, LayoutInflater inflater, String title, String content) {
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(activity);
        final View view = inflater.inflate(R.layout.gg_dialog_general, null);
        ((TextView) view.findViewById(R.id.textViewTitleDialog)).setText(title);
        ((TextView) view.findViewById(R.id.textViewContentDialog)).setText(content);
        dlgBuilder.setView(view);
        return dlgBuilder;
    }
}
