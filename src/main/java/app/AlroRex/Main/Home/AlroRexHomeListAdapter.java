/*
 * Displays recommendation entities as a newest-first feed, where each row shows the text, a date
 * label and an optional image. The constructor sizes every image to the full screen width at a
 * 16:9 height and builds the shared layout params once. getView maps a list position to the
 * reversed entity index and inflates a fresh row every time. It relabels today's and yesterday's
 * dates and asks the injected ImageFetcher to load the image into a new view. The last shown
 * position is remembered so each row can slide in from the direction of scrolling.
 */
package app.AlroRex.Main.Home;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.RecommendationEntity;
import app.AlroRex.Util.ImageFetcher;
import app.AlroRex.Util.RecyclingImageView;

import com.AlroRex.GlucoGuideplus.R;

import java.util.ArrayList;
import java.util.Date;

public class AlroRexHomeListAdapter extends ArrayAdapter  {

    private Context mContext;
    private LayoutInflater inflater;

    /**
     * Shared with the ArrayAdapter superclass, so counts and items come from the same list the
     * caller passed in.
     */
    private ArrayList<RecommendationEntity> recommendationEntities;

    private int topBarSize;
    private int bottomBarSize;
    private int actionBarSize;

    /**
     * Injected through setImageFetcher, which must happen before any row with a non-empty imageURL
     * is drawn, because getView calls it without a check.
     */
    private ImageFetcher imageFetcher;
    private int imageWidth;
    private int imageHeight;

    private static final float WidthHeightRatio = 0.5625f;

    private static final float listItemHeightRatio = 0.7f;

    /**
     * Starts at -1 so the first row shown (position 0) counts as moving forward and gets the
     * bottom-up animation.
     */
    private int lastPosition = -1;

    /**
     * Both dates are fixed when the adapter is built, so the "today" and "yesterday" labels stay
     * tied to that moment until a new adapter is created.
     */
    private Date today = new Date();
    private Date yesterday = new Date(today.getTime() - AlroRexConfiguration.dayInMilisecs);

    private android.widget.LinearLayout.LayoutParams mImageViewLayoutParams;
    private android.widget.LinearLayout.LayoutParams mImageEmptyViewLayoutParams;

    public AlroRexHomeListAdapter(Context c, ArrayList<RecommendationEntity> _recommendationEntities) {
        super(c, 0, _recommendationEntities);
        mContext = c;
        inflater = LayoutInflater.from(mContext);

        actionBarSize = getActionBarHeight();
        topBarSize = getStatusBarHeight(mContext);
        bottomBarSize = getNavigationBarHeight(mContext);

        recommendationEntities = _recommendationEntities;

        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        imageWidth = metrics.widthPixels;

        // With a 1080-pixel-wide screen, 1080 × 0.5625 = 607.5, which the int cast truncates to
        // 607.
        imageHeight = (int)(imageWidth * WidthHeightRatio);
        // One params object is reused by every image view the adapter creates, so changing it
        // changes all of them.
        mImageViewLayoutParams =
                new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageHeight);
        mImageViewLayoutParams.setMargins(10,0,10,0);
        //allocate memory for the empty image views
        mImageEmptyViewLayoutParams =  new android.widget.LinearLayout.LayoutParams(0, 0);
        mImageEmptyViewLayoutParams.setMargins(10,0,10,0);
    }

    @Override
    public int getCount() {
        return recommendationEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return recommendationEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so it does not follow an entity when the list order
        // changes.
        return position;
    }

    @Override
    public View getView(int location, View convertView, ViewGroup parent) {

        int listItemIndex = location;

        // items are shown newest first
        int recommendationIndex = recommendationEntities.size() - listItemIndex - 1;

        View mainHomeListItemView = convertView;

        RecommendationEntity recommendationEntity = recommendationEntities.get(recommendationIndex);

        // the item view is always rebuilt so no image from a recycled row stays
        if (true) {
            // The layout is inflated without a parent, and convertView is never reused, so each
            // call builds a new row.
            mainHomeListItemView = inflater.inflate(
                 R.layout.fragment_contentfeed_listview, null);
            final LinearLayout imageLayout = (LinearLayout) mainHomeListItemView.findViewById(R.id.contentImageLayout);

            TextView contentText = (TextView) mainHomeListItemView.findViewById(R.id.contentFeedContent);
            contentText.setText(recommendationEntity.recommendationContent);

            TextView dateText = (TextView) mainHomeListItemView.findViewById(R.id.contentDateText);
            String dateString = AlroRexConfiguration.dateDF.format(recommendationEntity.recommendationDate);

            dateText.setText(dateString);

            // Comparing formatted strings matches on calendar day, not on exact time; yesterday's
            // check runs second and overrides only its own day.
            if (dateString.equals(AlroRexConfiguration.dateDF.format(today))) {
                dateText.setText(mContext.getResources().getString(R.string.content_feed_date_today));
            }

            if (dateString.equals(AlroRexConfiguration.dateDF.format(yesterday))) {
                dateText.setText(mContext.getResources().getString(R.string.content_feed_date_yesterday));
            }

            //Adding the image.
            if (recommendationEntity.imageURL.length()>0) {
                ImageView imageView = new RecyclingImageView(mContext);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setLayoutParams(mImageViewLayoutParams);

                // The full address is the PhotoDowningURL string resource followed by the entity's
                // imageURL.
                imageFetcher.loadImage(
                        mContext.getResources().getString(R.string.PhotoDowningURL) +
                                recommendationEntity.imageURL, imageView);
                imageLayout.addView(imageView);
            }

        }

        // Forward scrolling (a larger position than the last one) slides the row up, backward
        // scrolling slides it down, and an equal position is not animated.
        if (location > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.up_from_bottom);
            mainHomeListItemView.startAnimation(animation);
        } else if (location < lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.down_from_top);
            mainHomeListItemView.startAnimation(animation);
        }

        lastPosition = location;

        return mainHomeListItemView;

    }


    public int getImageWidth() {
        return imageWidth;
    }

    /**
     * Only the stored field changes, because the params built in the constructor keep the original
     * height.
     */
    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public ImageFetcher getImageFetcher() {
        return imageFetcher;
    }

    public void setImageFetcher(ImageFetcher imageFetcher) {
        this.imageFetcher = imageFetcher;
    }

    private int getActionBarHeight() {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        // Gives 0 when the theme does not resolve actionBarSize.
        if (mContext.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, mContext.getResources().getDisplayMetrics());
        }
        return actionBarHeight;
    }

    private static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // Looks up the platform's status_bar_height dimen by name and gives 0 if the identifier is
        // not found.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen",
                "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    private static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        // Uses the same name-based lookup for navigation_bar_height, with 0 when it is absent.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen",
                "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }
}
