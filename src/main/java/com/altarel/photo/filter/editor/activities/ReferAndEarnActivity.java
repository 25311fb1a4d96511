package com.altarel.photo.filter.editor.activities;

import com.altarel.photo.filter.editor.constants.ServerConfig;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import app.adapter.ReferralPagerAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.tabs.TabLayout;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.feed.FeedImageLoader;
import com.altarel.photo.filter.editor.feed.FeedRequestParams;
import com.altarel.photo.filter.editor.fragments.BaseFragment;
import com.altarel.photo.filter.editor.models.ReferralEarningsReponseModel;
import com.altarel.photo.filter.editor.util.Utils;

/**
 * Referral screen with Refer and Rewards tabs and three counters filled from the earnings request.
 */
public class ReferAndEarnActivity extends PhotoEditorBaseActivity implements Response.ErrorListener {

    private ReferralPagerAdapter pagerAdapter;
    private ReferralEarningsReponseModel.ReferralEarnings referralEarnings;

    /**
     * Method 0 is Volley's GET. A response of any other type leaves referralEarnings unchanged.
     */
    private void loadReferralEarnings() {
        FeedRequestParams request = new FeedRequestParams<>(ServerConfig.baseUrl() + "/login-1.0/referral/getReferrerEarnings",
                ReferralEarningsReponseModel.class,
                new Response.Listener<Object>() {

                    @Override
                    public void onResponse(Object response) {
                        if (response instanceof ReferralEarningsReponseModel) {
                            referralEarnings = (((ReferralEarningsReponseModel) response).getReferralEarnings());
                            pagerAdapter.setEarnings(referralEarnings);

                        }
                        // Runs for every response. While referralEarnings is null it returns at
                        // once, so the counters keep their current text.
                        updateCounters();
                    }
                }, this);
        request.setToBeRefreshed(true);
        request.setMethod(Request.Method.GET);
        FeedImageLoader.getInstance().requestFeed(request);
    }

    @Override
    public void attachFragment(BaseFragment fragment) {
        onFragmentEvent(fragment, "", false);
    }


    /**
     * Three square counters share the width with four dimen_24 gaps. A 1081 px screen with 45 px
     * gaps gives (1081 - 180) / 3 = 300, with the remainder dropped.
     */
    private void setCounterSizes() {
        int size = (int) (Utils.getScreenWidth(ReferAndEarnActivity.this)
                - getResources().getDimension(R.dimen.dimen_24) * 4) / 3;
        setViewSize(findViewById(R.id.counterAllReward), size);
        setViewSize(findViewById(R.id.counterSignUp), size);
        setViewSize(findViewById(R.id.counterDownloads), size);
    }

    /**
     * The view must already have layout params, which holds for views inflated from the layout.
     */
    private void setViewSize(View view, int size) {
        view.getLayoutParams().width = size;
        view.getLayoutParams().height = size;
    }

    private void setCounterTitle(View view, String title) {
        ((TextView) view.findViewById(R.id.counterTitle)).setText(title);
    }

    private void updateCounters() {
        if (referralEarnings == null)
            return;

        setCounterValue(findViewById(R.id.counterDownloads), referralEarnings.getTotalDownloads());
        setCounterValue(findViewById(R.id.counterSignUp), referralEarnings.getTotalSignUps());
        setCounterValue(findViewById(R.id.counterAllReward), referralEarnings.getAllRewards());
    }

    private void setCounterValue(View view, int value) {
        ((TextView) view.findViewById(R.id.counterValue)).setText(value + "");
    }

    /**
     * Errors are ignored, and the counters keep whatever text they show.
     */
    @Override
    public void onErrorResponse(VolleyError e) {

    }

    @Override
    public void onFragmentEvent(BaseFragment fragment, String tag, boolean deleteAll) {
        // A null or empty tag falls back to the fragment's class name.
        if (TextUtils.isEmpty(tag)) {
            tag = (fragment.getClass()).getName();
        }
        try {

            if (deleteAll && !(getSupportFragmentManager().isStateSaved())) {
                getSupportFragmentManager().popBackStack(null, 1);
            }

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, fragment, tag);

            transaction.addToBackStack(tag).commit();
        } catch (IllegalStateException exception) {
            exception.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer_and_earn);

        pagerAdapter = new ReferralPagerAdapter(getSupportFragmentManager());
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.addTab(tabLayout.newTab().setText("Refer"));
        tabLayout.addTab(tabLayout.newTab().setText("Rewards"));

        ViewPager pager = (ViewPager) findViewById(R.id.referPager);
        pager.setAdapter(pagerAdapter);

        tabLayout.setupWithViewPager(pager);

        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        loadReferralEarnings();

        setCounterTitle(findViewById(R.id.counterDownloads), getString(R.string.referral_downloads));
        setCounterTitle(findViewById(R.id.counterSignUp), getString(R.string.referral_signups));
        setCounterTitle(findViewById(R.id.counterAllReward), getString(R.string.referral_all_rewards));

        // WebViewActivity takes the page address in "param" and the title in "param1".
        findViewById(R.id.faq).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReferAndEarnActivity.this, WebViewActivity.class);
                intent.putExtra("param",
                        "https://www.app-backend.example/feeds-1.0/home/policies?locale=en&type=referral_faqs");
                intent.putExtra("param1", getResources().getString(R.string.referral_faqs));

                startActivity(intent);
            }
        });

        // Runs before the first layout pass, so the changed params apply without an explicit
        // relayout.
        setCounterSizes();
    }
}
