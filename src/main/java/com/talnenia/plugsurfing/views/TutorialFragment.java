/*
 * Shows an eight-page swipeable tutorial in a ViewPager, with each page pairing an image with HTML
 * text. onCreateView inflates the layout under the StyledIndicators theme, attaches the page
 * listener and the adapter, and keeps the adapter so the listener can read the page count. The
 * listener follows the selected page. When the user keeps dragging on the last page, it asks the
 * hosting MainActivity, once, to display view 0.
 */
package com.talnenia.plugsurfing.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnenia.plugsurfing.helpers.PlugsurfingFragment;
import com.talnenia.plugsurfing.novofleet.R;

public class TutorialFragment extends PlugsurfingFragment {

    /**
     * Set at the end of onCreateView and read by the listener for the last index, which is 7 with
     * eight images.
     */
    private ImagePagerAdapter adapter;

    // Swiping beyond the last tutorial page switches to the main view
    private ViewPager.OnPageChangeListener mListener = new ViewPager.OnPageChangeListener() {
        // Set by onPageScrollStateChanged while the last page is selected and cleared by every
        // onPageScrolled call. So only the first scroll callback after such a state change can
        // trigger the switch.
        private Boolean mPageEnd = false;
        private int selectedIndex;

        @Override
        public void onPageSelected(int position) {
            selectedIndex = position;
        }

        // Stays true after the first switch, so displayView(0) is requested at most once for this
        // listener's lifetime.
        boolean callHappened;
        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            // With eight pages, the switch needs all of these: mPageEnd is set, page 7 is
            // selected, the scroll reports position 7, and no switch has happened yet. The cast
            // below assumes the host activity is MainActivity.
            if (!mPageEnd || adapter.getCount() - 1 != selectedIndex || position != selectedIndex || callHappened)
            {
                mPageEnd = false;
                return ;
            }
            Log.d(getClass().getName(), "Okay");
            mPageEnd = false;
            callHappened = true;
            ((MainActivity)getActivity()).displayView(0);



        }

        @Override
        public void onPageScrollStateChanged(int state) {

            // On any page but the last, a scroll-state change lowers selectedIndex by one and
            // leaves mPageEnd unset; onPageSelected sets selectedIndex again on the next
            // selection.
            if (selectedIndex != adapter.getCount() - 1)
            {
                selectedIndex--;
                return ;
            }
            mPageEnd = true;

        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater _inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = new ContextThemeWrapper(getActivity(), R.style.StyledIndicators);
        LayoutInflater inflater = _inflater.cloneInContext(context);
        View rootView = inflater.inflate(R.layout.tutorial_fragment, container, false);
        ViewPager pager = (ViewPager) rootView.findViewById(R.id.viewPager);

        pager = (ViewPager)rootView.findViewById(R.id.viewPager);
        pager.setOnPageChangeListener(mListener);

        ImagePagerAdapter adapter = new ImagePagerAdapter();
        pager.setAdapter(adapter);
        this.adapter = adapter;


        return rootView;
    }

    /**
     * Uses the system display density and truncates the result: at density 2.0, dpToPx(4) gives 8,
     * and at 1.5, dpToPx(1) gives 1.
     */
    public static int dpToPx(int dp)
    {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int px = (int) (dp * displayMetrics.density);
        return px;
    }

    private class ImagePagerAdapter extends PagerAdapter {

        /**
         * Read by page position in step with mTexts, so both arrays need the same length; getCount
         * follows this one, eight entries.
         */
        private int[] mImages = new int[] {
                R.drawable.tutorial_logoview1,
                R.drawable.tutorial_secondview,
                R.drawable.tutorial_thirdview,
                R.drawable.tutorial_fourthview,
                R.drawable.tutorial_seventhview,
                R.drawable.popup_image_novo1,
                R.drawable.popup_image_novo2,
                R.drawable.tutorial_logoview1
        };

        /**
         * Built with getString in the field initializer, so the adapter can only be created while
         * the fragment is attached, as it is in onCreateView.
         */
        private String[] mTexts = new String[]{
                getString(R.string.tutorial_text1),
                getString(R.string.tutorial_text2),
                getString(R.string.tutorial_text3),
                getString(R.string.tutorial_text4),
                getString(R.string.tutorial_text6),
                getString(R.string.tutorial_text7),
                getString(R.string.tutorial_text8),
                getString(R.string.tutorial_text9)
        };

        @Override
        public int getCount() {
            return mImages.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return String.valueOf(position + 1) + "/" + mImages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            View parent = inflater.inflate(R.layout.custom_pager, null);

            // Inserted at child index 0 before the page is, so after both inserts the page view
            // sits at index 0, ahead of this image view.
            ImageView displaySwipe = new ImageView(getActivity());


            displaySwipe.setPadding(dpToPx(2), dpToPx(4), dpToPx(1), dpToPx(1));
            displaySwipe.setScaleType(ImageView.ScaleType.FIT_START);
            displaySwipe.setBackgroundColor(Color.RED);
            ((ViewPager) container).addView(displaySwipe, 0);
            // The page keeps it, so destroyItem removes it with the page.
            parent.setTag(displaySwipe);



            ImageView im = (ImageView) parent.findViewById(R.id.gallery_imageView);
            im.setBackgroundResource(mImages[position]);

            TextView text = (TextView) parent.findViewById(R.id.gallery_imageView_dsc);
            // Html.fromHtml turns the string's markup into styled text, and the LinkMovementMethod
            // set next makes its links respond to taps.
            text.setText(Html.fromHtml(mTexts[position]));

            text.setMovementMethod(LinkMovementMethod.getInstance());

            TextView swipe = (TextView) parent.findViewById(R.id.gallery_textview_swipe_again);
            swipe.setVisibility(View.GONE);


            ((ViewPager) container).addView(parent, 0);


            return parent;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) ((View) object).getTag());
            ((ViewPager) container).removeView((View) object);
        }

    }
}
