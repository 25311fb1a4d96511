/*
 * Shows the user's referral earnings counters and, below them, a list of referral subscription
 * history that is fetched from the server each time the view is created. Earnings arrive through
 * the constructor or setEarnings. History arrives asynchronously in loadHistory's listener, which
 * stores it and clears the adapter so that updateViews rebuilds the list. updateViews maps both
 * models onto the views and is run again on creation, on new data and when the page becomes
 * visible. The fragment is its own Volley error listener, and that listener only hides the
 * progress bar.
 */
package com.altarel.photo.filter.editor.fragments;

import com.altarel.photo.filter.editor.constants.ServerConfig;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CountedAdapter;
import app.callback.ViewHolderAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.feed.FeedImageLoader;
import com.altarel.photo.filter.editor.feed.FeedRequestParams;
import com.altarel.photo.filter.editor.login.LoginManager;
import com.altarel.photo.filter.editor.models.ReferralEarningsReponseModel;
import com.altarel.photo.filter.editor.models.ReferralHistoryReponseModel;

public class ReferralFragment2 extends Fragment implements Response.ErrorListener {

    /**
     * Source for the header counters. It may be null, in which case updateViews leaves those views
     * as they were inflated.
     */
    private ReferralEarningsReponseModel.ReferralEarnings earnings;
    /**
     * Latest history from the server. It is null until the first successful response, and the
     * adapter's binder reads it at bind time instead of holding a copy.
     */
    private ReferralHistoryReponseModel.ReferralHistory history;
    private View rootView;

    /**
     * A null adapter means the list must be rebuilt from history on the next updateViews call.
     */
    private CountedAdapter adapter;
    private RecyclerView historyRecycler;

    public ReferralFragment2(ReferralEarningsReponseModel.ReferralEarnings earnings) {
        this.earnings = earnings;
    }

    private void loadHistory() {
        setProgressVisible(true);
        // The response is parsed into ReferralHistoryReponseModel, and failures are reported to
        // this fragment's onErrorResponse.
        FeedRequestParams request = new FeedRequestParams<>(ServerConfig.baseUrl() + "/andor-login-1.0/referral/referralSubscriptionHistory",
                ReferralHistoryReponseModel.class,
                new Response.Listener<Object>() {
                    @Override
                    public void onResponse(Object response) {

                        setProgressVisible(false);

                        // Any other response type is ignored, which leaves the progress bar hidden
                        // and any earlier history in place.
                        if (response instanceof ReferralHistoryReponseModel) {
                            ReferralFragment2.this.history = ((ReferralHistoryReponseModel) response).getReferralHistory();
                            // Clearing the adapter makes updateViews build a fresh one sized to
                            // the new subscription list.
                            adapter = null;
                            updateViews();
                        }
                    }
                },
                ReferralFragment2.this);
        request.setToBeRefreshed(true);
        request.setMethod(Request.Method.GET);
        FeedImageLoader.getInstance().requestFeed(request);
    }

    /**
     * Reads from rootView, so it can only be called after onCreateView.
     */
    private void setProgressVisible(boolean visibility) {
        rootView.findViewById(R.id.progressBar).setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * Expects rootView to exist. Earnings fill the three counters and choose between the
     * limit-reached message and the next-reward container. History is handled afterwards and
     * decides whether the empty message or the list is shown, replacing any earlier setting of
     * noRewardHistory.
     */
    private void updateViews() {

        if (earnings != null) {

            TextView signupCounter = rootView.findViewById(R.id.signup_count);
            signupCounter.setText("" + earnings.getRequiredSignUpsForReward());

            TextView rewardClaimedCounter = rootView.findViewById(R.id.rewardClaimCount);
            rewardClaimedCounter.setText("" + earnings.getClaimedRewards());

            TextView rewardInQueueCounter = rootView.findViewById(R.id.rewardInQueueCount);
            rewardInQueueCounter.setText("" + earnings.getInQueueRewards());

            //if there has not been any rewards
            // show the no reward history view.
            if (earnings.getClaimedRewards() == 0) {
                rootView.findViewById(R.id.noRewardHistory).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.noRewardHistory).setVisibility(View.VISIBLE);
            }

            // A completed referral shows the limit message and hides the next-reward container;
            // otherwise the reverse happens.
            rootView.findViewById(R.id.reward_limit_reach).setVisibility(earnings.isReferralCompleted() ? View.VISIBLE : View.GONE);
            rootView.findViewById(R.id.next_reward_container).setVisibility(earnings.isReferralCompleted() ? View.GONE : View.VISIBLE);

        }

        if (history != null) {

            // For example, an empty subscription list shows the no-history view and hides the
            // recycler, while a list of three entries does the opposite.
            rootView.findViewById(R.id.noRewardHistory).setVisibility(history.getReferralSubscriptions().size() == 0 ? View.VISIBLE : View.GONE);
            rootView.findViewById(R.id.rewardHistoryRecycler).setVisibility(history.getReferralSubscriptions().size() > 0 ? View.VISIBLE : View.GONE);

            // The adapter is rebuilt for each history that arrives. Other calls leave its
            // item count and binder unchanged.
            if (adapter == null) {
                adapter = new CountedAdapter();
                // Sorting happens before the count is taken and before any bind, so adapter
                // positions index the sorted list.
                history.sortSubscriptions();
                adapter.setData(history.getReferralSubscriptions().size(),
                        new ViewHolderAdapter() {

                            @Override
                            public void bindViewHolder(final int position, RecyclerView.ViewHolder holder) {

                                // The cast holds because createViewHolder below only ever creates
                                // a ReferralViewHolder.
                                final ReferralViewHolder referralViewHolder = (ReferralViewHolder) holder;
                                referralViewHolder.titleView.setText(history.getReferralSubscriptions().get(position).getText());
                                referralViewHolder.subtitleView.setText(history.getReferralSubscriptions().get(position).getSubText());
                                referralViewHolder.statusView.setText(history.getReferralSubscriptions().get(position).getStatus());

                                if (!TextUtils.isEmpty(history.getReferralSubscriptions().get(position).getSequence())) {

                                    // The sequence is a comma-separated list. For "a,b,c" the
                                    // count reads 3 and three bullets are added. String.split
                                    // drops trailing empty pieces, so "a,b," gives two.
                                    String subSequece[] = history.getReferralSubscriptions().get(position).getSequence().split(",");
                                    referralViewHolder.rewardCountView.setText(String.format(getString(R.string.refer_count), subSequece.length + ""));
                                    // A recycled holder still has its old bullets, so the
                                    // container is emptied before this item's bullets are added.
                                    referralViewHolder.bulletContainer.removeAllViews();
                                    for (int i = 0; i < subSequece.length; i++) {
                                        View bulletView = LayoutInflater.from(getContext()).inflate(R.layout.bullet_text_view, referralViewHolder.bulletContainer, false);
                                        TextView bulletText = bulletView.findViewById(R.id.textView);
                                        bulletText.setText(subSequece[i]);
                                        // each bullet is shifted by one more margin step than the previous one
                                        bulletView.setPadding(0, 0, (int) getResources().getDimension(R.dimen.activity_horizontal_margin_10dp) * i, 0);
                                        // The text colour and bullet background depend on the
                                        // item's colour code. Code 2 selects the activated look,
                                        // while code 3 and any other value choose between the
                                        // other text colours.
                                        bulletText.setTextColor(Color.parseColor(history.getReferralSubscriptions().get(position).getColorCode() == 2 ? "#1F78C6" : (history.getReferralSubscriptions().get(position).getColorCode() == 3 ? "#292929" : "#090A0C")));
                                        bulletText.setBackgroundResource(history.getReferralSubscriptions().get(position).getColorCode() == 2 ? R.drawable.circular_bullet_activated_background : R.drawable.circular_bullet_background);
                                        referralViewHolder.bulletContainer.addView(bulletView);
                                    }
                                } else {
                                    // Without a sequence, the count shows "count 0 reward" and any
                                    // bullets left from a recycled holder are removed.
                                    referralViewHolder.rewardCountView.setText(String.format("count %s reward", 0));
                                    referralViewHolder.bulletContainer.removeAllViews();
                                }

                                referralViewHolder.titleView.setText(history.getReferralSubscriptions().get(position).getText());
                                // Colour code 3 selects the in-queue background, code 2 the
                                // activated one, and any other value the ended one.
                                referralViewHolder.containerLayout.setBackgroundResource(history.getReferralSubscriptions().get(position).getColorCode() == 3 ? R.drawable.background_inqueue : (history.getReferralSubscriptions().get(position).getColorCode() == 2 ? R.drawable.background_activated : R.drawable.background_ended));
                            }

                            @Override
                            public ReferralViewHolder createViewHolder(ViewGroup parent, int viewType) {
                                return new ReferralViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.rewards_subscription_item, parent, false));
                            }

                            @Override
                            public int getItemViewType(int position) {
                                // Every row uses the same layout, so a single view type is enough.
                                return 0;
                            }

                        });
                // This is reached only when a new adapter was built, so repeated updateViews calls
                // keep the existing adapter attached.
                historyRecycler.setAdapter(adapter);
            }

        } else {
            rootView.findViewById(R.id.noRewardHistory).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.rewardHistoryRecycler).setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the counters and redraws them at once. Because it calls updateViews, the view must
     * already exist.
     */
    public void setEarnings(ReferralEarningsReponseModel.ReferralEarnings earnings) {
        this.earnings = earnings;
        updateViews();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Each call inflates a new hierarchy and replaces rootView and historyRecycler.
        rootView = inflater.inflate(R.layout.layout_rewards, container, false);
        historyRecycler = rootView.findViewById(R.id.rewardHistoryRecycler);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        historyRecycler.setLayoutManager(llm);
        rootView.findViewById(R.id.refer_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The share text joins the two message strings, and the user's referral code fills
                // the trailing %1s placeholder.
                intent.putExtra(android.content.Intent.EXTRA_TEXT, String.format(getString(R.string.refer_message) +
                        getString(R.string.refer_message_extention) + "%1s", LoginManager.getInstance().getUserInfo().getReferralCode()));
                startActivity(Intent.createChooser(intent, "Refer a Friend"));
            }
        });

        // Draws the earnings right away. History is usually still null at this point, so the
        // empty-history view shows until loadHistory returns.
        updateViews();

        // Started only after the views exist, because the response path uses rootView and
        // historyRecycler.
        loadHistory();

        return rootView;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Only the spinner is hidden; earnings and history already on screen stay as they are.
        setProgressVisible(false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Redraws when the page becomes visible, but only once onCreateView has set rootView.
        if (isVisibleToUser && rootView != null) {
            updateViews();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Caches the item layout's views so that binding does not repeat the lookups.
     */
    public class ReferralViewHolder extends RecyclerView.ViewHolder {

        FrameLayout bulletContainer;
        TextView titleView;
        TextView subtitleView;
        TextView statusView;
        TextView rewardCountView;
        ConstraintLayout containerLayout;

        public ReferralViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            subtitleView = itemView.findViewById(R.id.subTitle);
            statusView = itemView.findViewById(R.id.status);
            rewardCountView = itemView.findViewById(R.id.countreward);
            bulletContainer = itemView.findViewById(R.id.bulletContainer);
            containerLayout = itemView.findViewById(R.id.container);
        }
    }
}
