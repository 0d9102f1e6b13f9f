/*
 * Builds every list row once, in the constructor: first a title row, then one content row for each
 * given string. getView hands back these prebuilt views by position. The last content row's text
 * is swapped for a fixed HTML sentence with a tappable link. The row count is cached in size when
 * building ends.
 */
package app.AlroRex.Registration.Instruction;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.AlroRex.GlucoGuideplus.R;

import java.util.ArrayList;

public class InstructionAdapter extends BaseAdapter {

    private Activity mContext;
    private ArrayList<View> listViews;
    private LayoutInflater inflater;
    private int size;
    private String[] texts;
    private ExpandableListView expandedListView;
    private AlertDialog eulaAlert;

    public InstructionAdapter(Activity context, String[] strings){
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        texts = strings;
        listViews = new ArrayList<View>();
        buildViews();
    }

    @Override
    public int getCount() {
        // Equals texts.length + 1 because of the title row. For an empty array it is 1, the title
        // only.
        return size;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, because rows carry no separate data object.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void buildViews(){
        View titleView = inflater.inflate(R.layout.gg_registration_instruction_title,null);
        titleView.setFocusable(false);
        titleView.setClickable(false);
        listViews.add(titleView);
        // create content view
        for(int i = 0; i< texts.length; i++){
            TextView contentText;
            View itemView = inflater.inflate(R.layout.gg_registration_instruction_content,null);
            contentText = (TextView) itemView.findViewById(R.id.contentText);
            contentText.setText(texts[i]);
            itemView.setFocusable(false);
            itemView.setClickable(false);

            if(itemView != null)
                listViews.add(itemView);

            // The last string is shown only until setText(Html.fromHtml(...)) below replaces it
            // with the link sentence.
            if(i == texts.length - 1){
                contentText.setClickable(true);
                // LinkMovementMethod lets the anchor in the HTML text respond to taps.
                contentText.setMovementMethod(LinkMovementMethod.getInstance());
                String text = "As stated in <a href='http://www.eula-host.example/EULA'>EULA</a>, always consult your healthcare provider prior to making any lifestyle changes advised by AlroRex";
                contentText.setText(Html.fromHtml(text));
                contentText.setAutoLinkMask(0x01);
            }
        }


        size=listViews.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Ignores convertView, so each position always gets the same view instance built in
        // buildViews.
        View view =listViews.get(position);
        return view;
    }
}
