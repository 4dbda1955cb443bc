/*
 * Shows a three-slide introduction in a ViewPager whose adapter inflates one layout per slide,
 * with a row of bullet dots below that is rebuilt on each page change. Next moves on one slide
 * and, on the last slide, where it reads as start and Skip is hidden, ends the introduction; Skip
 * ends it at once. Ending saves SHARE_FIRST_LAUNCH as 1 and replaces this screen with sign-in.
 * From API 21 the content is laid out behind a transparent status bar.
 */
package com.lantania.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantania.app.R;
import com.lantania.app.helper.AppUtils;

public class WelcomeActivity extends AppCompatActivity {
    Context context;
    private ViewPager viewPager;
    private int[] slideLayouts;
    private Button skipButton, nextButton;
    private LinearLayout dotsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("welcome Activity", "onCreate: First time launch caught");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets the layout draw under the status bar, which setTransparentStatusBar then makes
            // see-through.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        setContentView(R.layout.activity_welcome);
        context = this;
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        dotsLayout = (LinearLayout) findViewById(R.id.layoutDots);
        skipButton = (Button) findViewById(R.id.btn_skip);
        nextButton = (Button) findViewById(R.id.btn_next);
        // The array order is the page order, and the adapter's count and the number of dots both
        // come from its length.
        slideLayouts = new int[]{R.layout.welcome_slide1, R.layout.welcome_slide2, R.layout.welcome_slide3};
        // adding bottom dots
        updateDots(0);
        setTransparentStatusBar();
        WelcomePagerAdapter myViewPagerAdapter = new WelcomePagerAdapter();
        viewPager.setAdapter(myViewPagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.savePreference(context,"SHARE_FIRST_LAUNCH","1");
                Intent dashboard = new Intent(WelcomeActivity.this, SignInActvity.class);
                startActivity(dashboard);
                finish();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From the last of three slides, index 2, current becomes 3, which is not below
                // the length, so the introduction ends instead of paging.
                int current = offsetFromCurrent(1);
                if (current < slideLayouts.length) {
                    viewPager.setCurrentItem(current);
                } else {
                    AppUtils.savePreference(context,"SHARE_FIRST_LAUNCH","1");
                    Intent dashboard = new Intent(WelcomeActivity.this, SignInActvity.class);
                    startActivity(dashboard);
                    finish();
                }
            }
        });
    }
    /**
     * All dot views are removed and made again on each call. Each dot first gets the inactive
     * colour for the current position, then the selected one gets the active colour, so both
     * colour arrays need an entry for every slide index.
     */
    private void updateDots(int currentPosition) {
        TextView[] dots = new TextView[slideLayouts.length];
        int[] activeColors = getResources().getIntArray(R.array.array_dot_active);
        int[] inactiveColors = getResources().getIntArray(R.array.array_dot_inactive);
        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            dots[i].setTextColor(inactiveColors[currentPosition]);
            dotsLayout.addView(dots[i]);
        }
        if (dots.length > 0)
            dots[currentPosition].setTextColor(activeColors[currentPosition]);
    }
    private int offsetFromCurrent(int offset) {
        int current = viewPager.getCurrentItem();
        return current + offset;
    }
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
        @Override
        public void onPageSelected(int position) {
            updateDots(position);
            // On the last slide Next reads start and Skip is hidden; paging back restores both.
            if (position == slideLayouts.length - 1) {
                nextButton.setText(getString(R.string.start));
                skipButton.setVisibility(View.GONE);
            } else {
                nextButton.setText(getString(R.string.next));
                skipButton.setVisibility(View.VISIBLE);
            }
        }
        @Override
        public void onPageScrollStateChanged(int position) {
        }
    };
    /**
     * The flag is needed for setStatusBarColor to take effect, and both need API 21.
     */
    private void setTransparentStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Each page's key object is its inflated view, which is why isViewFromObject compares by
     * identity and destroyItem casts the object back to a view to remove it.
     */
    public class WelcomePagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;
        WelcomePagerAdapter() {
        }
        @Override
        public int getCount() {
            return slideLayouts.length;
        }
        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The inflater is fetched again for every page. Views are inflated with attachToRoot
            // false and added by hand, as a PagerAdapter must do.
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(
                    slideLayouts[position], container, false);
            container.addView(view);
            return view;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }

    }

}
