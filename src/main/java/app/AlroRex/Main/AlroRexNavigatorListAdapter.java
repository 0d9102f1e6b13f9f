/*
 * Builds each drawer row from the label array and, by the same position, the icon-name array. The
 * constructor reads brandlogo.xml once and resolves the logo URL; getView then chooses per row
 * between that logo, fetched asynchronously, and a drawable looked up by name at runtime. The logo
 * only shows when setImageFetcher was called before the row is drawn and the URL is non-empty;
 * otherwise the brand row falls back to its named drawable like every other row.
 */
package app.AlroRex.Main;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.AlroRex.LocalDataDAO.Entities.BrandEntity;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.BrandXMLManager;
import app.AlroRex.Util.ImageFetcher;

import com.AlroRex.GlucoGuideplus.R;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * The rows of the main screen's navigation drawer: an icon and a label each.
 * The icons are drawables named in R.array.menuIcons. The first row is the brand row: when the
 * user's brand (brandlogo.xml) has a logo, the logo is loaded with the ImageFetcher instead.
 */
public class AlroRexNavigatorListAdapter extends BaseAdapter {
    private static final int BRAND_ROW = 0;
    private static final float ICON_SIZE_DP = 48f;

    private Activity mContext;
    private LayoutInflater inflater;
    private String[] menuItems;
    private String[] menuIconNames;
    private ImageFetcher imageFetcher;
    private int imageWidth;
    private String brandLogoURL = "";

    public AlroRexNavigatorListAdapter(Activity activity, String[] _menuItems, String[] _menuIconNames) {
        mContext = activity;
        inflater = LayoutInflater.from(mContext);
        menuItems = _menuItems;
        menuIconNames = _menuIconNames;
        // 48 dp converted to pixels for this screen's density, e.g. 96 px at density 2.0; the
        // adapter itself only hands it out through getImageWidth.
        imageWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ICON_SIZE_DP,
                mContext.getResources().getDisplayMetrics());
        brandLogoURL = obtainBrandLogoURL();
    }

    /**
     * The URL of the brand logo from brandlogo.xml: a full URL as it is, a path under PhotoDowningURL.
     */
    private String obtainBrandLogoURL() {
        BrandEntity brandEntity = null;
        // Any parse failure is only logged and leaves brandEntity null, which the check below
        // turns into an empty URL.
        try {
            brandEntity = new BrandXMLManager(mContext).generateBrandEntityFromXMLFile();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (brandEntity == null || brandEntity.logoURL.length() == 0) {
            // An empty URL disables the logo branch in getView for good, since it is computed only
            // here.
            return "";
        }
        try {
            // A value with a scheme, such as "http:…", is kept whole; a relative path has none,
            // and a string URI cannot parse also falls through, so both get the PhotoDowningURL
            // prefix.
            if (new URI(brandEntity.logoURL).getScheme() != null) {
                return brandEntity.logoURL;
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return mContext.getString(R.string.PhotoDowningURL) + brandEntity.logoURL;
    }

    @Override
    public int getCount() {
        return menuItems.length;
    }

    @Override
    public Object getItem(int position) {
        return menuItems[position];
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable ids of their own, so the position serves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are not reused: the brand row's logo may still be loading into its ImageView
        View rowView = inflater.inflate(R.layout.gg_navigator_listitem, parent, false);

        TextView menuText = (TextView) rowView.findViewById(R.id.navigatorText);
        menuText.setText(menuItems[position]);

        ImageView menuIcon = (ImageView) rowView.findViewById(R.id.navigatorIcon);
        if (position == BRAND_ROW && imageFetcher != null && brandLogoURL.length() > 0) {
            imageFetcher.loadImage(brandLogoURL, menuIcon);
        } else {
            ApplicationInfo appInfo = mContext.getApplicationInfo();
            // Stays 0 when the icon array is shorter than the label array; getIdentifier also
            // returns 0 for a name with no matching drawable.
            int iconResID = 0;
            if (position < menuIconNames.length) {
                iconResID = mContext.getResources().getIdentifier(menuIconNames[position], "drawable", appInfo.packageName);
            }
            menuIcon.setImageResource(iconResID);
        }
        return rowView;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageFetcher(ImageFetcher imageFetcher) {
        // Rows drawn before this call keep their named icon until the list asks for them again.
        this.imageFetcher = imageFetcher;
    }
}
