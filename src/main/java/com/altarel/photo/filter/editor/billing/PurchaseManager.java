/*
 * Singleton that answers purchase and subscription questions for the editor. It holds a product
 * catalogue fetched from the feed server, a list of verified purchase strings saved in preferences
 * as JSON, and a BillingClientLifecycle that supplies store billing state and LiveData.
 * Entitlement checks defer to LoginManager when a user is logged in. Otherwise they use the
 * billing lifecycle and the stored strings, which are decrypted with AESCryptor. Network callbacks
 * and dialogs use whichever activity was passed in most recently, so UI-showing methods need that
 * field set first.
 */
package com.altarel.photo.filter.editor.billing;

import com.altarel.photo.filter.editor.constants.ServerConfig;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.MutableLiveData;

import app.analytics.AnalyticsTracker;
import app.callback.IndexChangeCallback;

import com.android.billingclient.api.Purchase;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lightx.AESCryptor;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.EditorBaseActivity;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.application.BaseApplication;
import com.altarel.photo.filter.editor.constants.Constants;
import com.altarel.photo.filter.editor.feed.FeedImageLoader;
import com.altarel.photo.filter.editor.feed.FeedRequestParams;
import com.altarel.photo.filter.editor.login.LoginManager;
import com.altarel.photo.filter.editor.managers.PrefsHelper;
import com.altarel.photo.filter.editor.models.Product;
import com.altarel.photo.filter.editor.models.Products;
import com.altarel.photo.filter.editor.models.TockenVerificationModel;
import com.altarel.photo.filter.editor.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PurchaseManager {
    /**
     * SKU ids taken from the catalogue by loadProducts; callers get this same list object, not a
     * copy.
     */
    private List<String> productSkus;
    private static PurchaseManager instance;
    private Products products;
    /**
     * Encrypted receipt strings. loadVerificationData and clearVerificationData replace the list
     * object, so a reference obtained earlier from getVerifiedPurchases can go stale.
     */
    private List<String> verifiedPurchases;

    private BillingClientLifecycle billingLifecycle;
    private Application application;
    /**
     * Set while a fetchSkuProducts request is in flight and cleared in both of its listeners, so
     * overlapping calls are dropped.
     */
    private boolean syncing = false;
    /**
     * Shared by all callbacks for dialogs, toasts and resources. It is overwritten by
     * getProductList, linkPurchasesAndContinue, fetchPurchasedProducts and loadProducts, and
     * loadProducts sets it to null when given null, as the constructor does.
     */
    private PhotoEditorBaseActivity activity;
    /**
     * Read by isPurchaseInProgress, where 1 and 2 count as in progress; the only assignment in
     * this class sets it to 3.
     */
    private int purchaseState = 0;
    private ArrayList pendingItems = new ArrayList();


    /**
     * verifiedPurchases and application must be set before loadVerificationData runs, because it
     * reads both and calls getClass on the list.
     */
    private PurchaseManager() {
        productSkus = new ArrayList<>();
        verifiedPurchases = new ArrayList<>();
        application = BaseApplication.getInstance();
        billingLifecycle = BillingClientLifecycle.Companion.getInstance(application);
        loadVerificationData();
        // products is still null here, so this starts an asynchronous catalogue request, with no
        // activity attached.
        loadProducts(null, null, null);
    }

    /**
     * Returns null while the catalogue is not loaded and starts a fetch; callers must ask again
     * later, since no listener is passed here.
     */
    public ArrayList<Product> getProductList(EditorBaseActivity activity) {
        this.activity = activity;
        if (products == null) {
            loadProducts(activity, null, null);
            return null;
        } else {
            return products.getAllProducts();
        }
    }

    public BillingClientLifecycle getBillingLifecycle() {
        return billingLifecycle;


    }

    public List<String> getProductSkus() {
        return productSkus;
    }

    public LiveData<Map<String, Object>> getProductsLiveData(){
        return billingLifecycle.getSkuDetailsLiveData();

    }
    public MutableLiveData<Boolean> getPurchaseLiveData(){
        return billingLifecycle.getSubscribedLiveData();

    }

    public MutableLiveData getPurchasesLiveData() {
        return billingLifecycle.getBillingState();

    }


    /**
     * Controls whether fetchSkuProducts opens or closes the processing dialog through
     * showProgress.
     */
    private boolean isPurchaseInProgress() {
        return purchaseState == 2
                || purchaseState == 1;
    }




    // Converts a subscription period such as "P1W2D" into a number of days.
    private String periodToDays(String period) {

        // Example trace: "P1W2D" becomes "1W2D", which splits on W into ["1", "2D"], giving 1 week
        // and 2 days; the result is 1 * 7 + 2 = 9, returned as "9". Any non-numeric part makes
        // Integer.parseInt throw NumberFormatException.
        period = period.replace("P", "");
        String[] dayWeeks = period.split("W");
        int weeks = 0;
        int days = 0;
        if (dayWeeks != null) {
            if (dayWeeks.length > 1) {
                weeks = Integer.parseInt(dayWeeks[0]);
                String[] daysSplit = dayWeeks[1].split("D");
                if (daysSplit != null && daysSplit.length > 0) {
                    days = Integer.parseInt(daysSplit[0]);
                }

            } else if (dayWeeks.length > 0) {
                // A single part without D is weeks only: "P2W" leaves "2W", and split drops the
                // trailing empty string, so 2 weeks gives "14".
                if (!dayWeeks[0].contains("D")) {
                    weeks = Integer.parseInt(dayWeeks[0]);
                } else {
                    if (dayWeeks.length > 1) {
                        String[] daysSplit = dayWeeks[1].split("D");
                        if (daysSplit != null && daysSplit.length > 0) {
                            days = Integer.parseInt(daysSplit[0]);
                        }
                    } else {
                        // Days only: "P3D" leaves the single part "3D", which splits on D into
                        // ["3"], giving "3".
                        if (dayWeeks.length > 0) {
                            String[] daysSplit = dayWeeks[0].split("D");
                            if (daysSplit != null && daysSplit.length > 0) {
                                days = Integer.parseInt(daysSplit[0]);
                            }
                        }
                    }

                }

            }
        }
        // The result is returned as a decimal string, not an int.
        days += (weeks * 7);


        return "" + days;

    }

    /**
     * Created lazily on first call; that first call also triggers the catalogue fetch in the
     * constructor.
     */
    public static PurchaseManager getInstance() {
        if (instance == null) {
            instance = new PurchaseManager();
        }
        return instance;
    }

    public void fetchSkuProducts(final ArrayList<String> skuIds, final ProductsCallback callback) {
        // A call made while another is syncing returns without ever invoking its callback.
        if (syncing) {
            return;
        } else {
            syncing = true;

        }


        // Opens the processing dialog only for purchase states 1 or 2; any other state closes it
        // instead.
        showProgress(isPurchaseInProgress());

        String url = "";
        // Builds the skuIds query value from the list; a null or empty list leaves it as a single
        // comma.
        String value = ",";
        if (skuIds != null && skuIds.size() > 0) {
            for (String val : skuIds) {
                value += "," + val;
            }
            value = value.substring(1);
        }

        url = ServerConfig.baseUrl() + "/feeds-1.0/store/skuProducts?categoryId=0&skuIds=" + value;
        FeedRequestParams jsObjRequest = new FeedRequestParams(url,
                Products.class, new Response.Listener<Object>() {

            @Override
            public void onResponse(Object response) {
                // Cleared before any UI work so a later call can run even if the toast below
                // throws.
                syncing = false;
                showProgress(false);
                Products eventLibrary = (Products) response;
                if (eventLibrary != null && eventLibrary.getProducts() != null) {
                    // The sync flag is stored only when the response carries a product list. The
                    // toasts dereference the activity field, so it must be non-null when the
                    // response arrives.
                    PrefsHelper.putBooleanPref(activity,"SYNC_STATUS_PURCHASE",true);
                    Toast.makeText(BaseApplication.getInstance(), activity.getResources().getString(R.string.purchase_successful_message),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(BaseApplication.getInstance(), activity.getResources().getString(R.string.purchase_failure),
                            Toast.LENGTH_SHORT).show();
                }
                // The callback gets null both when the response is null and when it has no product
                // list.
                if (callback != null)
                    callback.onProductsLoaded(eventLibrary != null ? eventLibrary.getProducts() : null);
            }

        }
                , new Response.ErrorListener() {

            @Override
            public void onErrorResponse(final VolleyError error) {
                syncing = false;
                showProgress(false);
                if (callback != null)
                    callback.onProductsLoaded(null);
                Toast.makeText(BaseApplication.getInstance(), activity.getResources().getString(R.string.purchase_failure),
                        Toast.LENGTH_SHORT).show();
            }
        });

        // Caching is off, so every call reaches the server, whereas the catalogue request in
        // loadProducts is cached.
        jsObjRequest.setShouldCache(false);
        jsObjRequest.setMethod(Request.Method.GET);
        FeedImageLoader.getInstance().requestFeed(jsObjRequest);

    }

    public List<String> getVerifiedPurchases() {
        return verifiedPurchases;
    }

    /**
     * Scans the billing state list, cast item by item to Purchase. Only PURCHASED entries
     * contribute SKUs, and they are compared case-insensitively.
     */
    public boolean isSkuPurchased(String sku) {
        ArrayList<String> purchasedItems;

        if (billingLifecycle.getBillingState().getValue() != null) {
            for (Object object : (List) billingLifecycle.getBillingState().getValue()) {
                purchasedItems = ((Purchase) object).getPurchaseState() == Purchase.PurchaseState.PURCHASED ? ((Purchase) object).getSkus() : new ArrayList<>();

                for (String mSku : purchasedItems) {
                    if (mSku.equalsIgnoreCase(sku)) {
                        return true;
                    }
                }
            }

        }

        // Falls back to the overall entitlement check, so any entitlement returns true whatever
        // sku is asked about.
        if (getInstance().hasPurchased()) {
            return true;
        }


        return false;
    }

    /**
     * Same test as the logged-out branch of hasPurchased, but applied whether or not a user is
     * logged in.
     */
    public boolean hasActivePurchase() {
        return billingLifecycle.isSubscribed()
                || verifiedPurchases.size() > 0;


    }

    public void loadVerificationData() {
        String verificationData = PrefsHelper.getStringPref(application, "purchase_verification_data");
        if (!TextUtils.isEmpty(verificationData)) {
            Gson gson = new Gson();
            // getClass yields the raw ArrayList type, so Gson fills a plain list from the JSON
            // array. If the preference is empty, the existing list is kept.
            verifiedPurchases = gson.fromJson(verificationData, verifiedPurchases.getClass());

        }
    }

    /**
     * Logged-out users see the paywall only when nothing is purchased and Constants.flagThree is
     * set.
     */
    public boolean shouldShowPaywall() {
        if (LoginManager.getInstance().isLoggedIn()) {
            return LoginManager.getInstance().shouldShowUpgrade();
        } else {
            return !hasPurchased()
                    && Constants.flagThree;
        }

    }

    /**
     * Logged out, only the first verified string that decrypts and parses decides the result. The
     * result is true for in-app or product purchase kinds, or for a non-auto-renewing receipt with
     * zero expiry, and false for anything else. Strings that are empty or fail to decrypt are
     * skipped. With no usable string the result is false, even if the billing lifecycle reports a
     * subscription.
     */
    public boolean isSubscribed() {
        if (LoginManager.getInstance().isLoggedIn()) {
            return LoginManager.getInstance().getUserInfo().getUser().isSubscribed();
        } else if (hasPurchased()) {
            if (getVerifiedPurchases() != null) {
                for (String purchase : getVerifiedPurchases()) {
                    if (!TextUtils.isEmpty(purchase)) {
                        String testDecrypt = AESCryptor.testDecrypt(purchase);
                        if (!TextUtils.isEmpty(testDecrypt)) {
                            TockenVerificationModel.PurchaseReceipt receipt = new Gson().fromJson(testDecrypt, TockenVerificationModel.PurchaseReceipt.class);
                            if (receipt != null) {
                                if (receipt.getKind().contains("inappPurchase") || receipt.getKind().contains("productPurchase")) {
                                    return true;
                                } else {
                                    if (!receipt.isAutoRenewing() && receipt.getExpiryTimeMillis() == 0)
                                        return true;


                                }
                                return false;

                            }

                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * The logged-in path trusts the server's premium flag. The logged-out path counts a live store
     * subscription or any stored verified string.
     */
    public boolean hasPurchased() {
        if (LoginManager.getInstance().isLoggedIn()) {
            return LoginManager.getInstance().isPremiumUser();
        } else {
            return billingLifecycle.isSubscribed()
                    || verifiedPurchases.size() > 0;
        }


    }

    public boolean isPromotionAvailable() {
        return PrefsHelper.getBooleanPref(BaseApplication.getInstance(), "PREFF_IS_PROMOTION_AVAILABLE", false);


    }

    /**
     * The activity is cast to PhotoEditorBaseActivity, so any other Activity type throws
     * ClassCastException. The analytics call also records AUTO_LINKING as the purchase source on
     * the billing lifecycle.
     */
    public void linkPurchasesAndContinue(final Activity activity, final IndexChangeCallback callback) {
        this.activity = (PhotoEditorBaseActivity) activity;
        purchaseState = 3;
        trackPurchaseIntent(Constants.PurchaseIntentType.AUTO_LINKING.name());

        if (getBillingLifecycle().isReady()) {
            // One-shot listener: it unregisters itself on the first state result. The callback
            // runs only from onStateResult, because onComplete is empty.
            getBillingLifecycle().setCallback(new PurchaseStateListener() {
                @Override
                public void onStateResult(PURCHASE_STATES state, String message) {
                    getBillingLifecycle().setCallback(null);
                    if (state == PURCHASE_STATES.LINKED_ANOTHER_ACCOUNT) {
                        // For an account linked elsewhere, the callback waits until the
                        // explanatory dialog is dismissed.
                        showLinkedAccountDialog(activity, message, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                callback.onIndexChangedTo(0);
                            }
                        });

                    } else {
                        callback.onIndexChangedTo(0);
                    }
                }

                @Override
                public void onComplete() {

                }
            });


        } else {
            // When billing is not ready, the caller moves on at once without linking.
            callback.onIndexChangedTo(0);
        }

    }

    public void clearPurchaseCheck() {
        PrefsHelper.putBooleanPref(BaseApplication.getInstance(), "PREF_CHECK_PURCHASE", false);
    }

    /**
     * Uses the activity field as the preferences context, so an activity must have been set first.
     */
    public void resetHighResolutionOptions() {
        PrefsHelper.putIntPref(this.activity, "pref_key_high_resolution_options", 0);
    }

    /**
     * Dereferences the activity field immediately, so one must be set. Every state result closes
     * the loading dialog, but only two states show a message.
     */
    public void restorePurchases() {

        activity.showDefaultLoadingDialog(true);
        billingLifecycle.startConnection(new PurchaseManager.PurchaseStateListener() {
            @Override
            public void onStateResult(PurchaseManager.PURCHASE_STATES state, String message) {
                activity.dismissLoadingDialog();
                if (state == PurchaseManager.PURCHASE_STATES.LINKED_ANOTHER_ACCOUNT) {
                    activity.showMessageDialog(message);
                } else if (state == PurchaseManager.PURCHASE_STATES.NO_PURCHASE) {
                    activity.showMessageDialog(activity.getString(R.string.PRODUCT_RESTORE_NO_PRODUCTS));
                }
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Only the logged-in, non-premium path fills items, from the user's purchase tags. The fetch
     * runs only when tags exist; otherwise the callback receives null.
     */
    public void fetchPurchasedProducts(final PhotoEditorBaseActivity activity, final ProductsCallback productsCallback) {
        this.activity = activity;
        ArrayList<String> items = new ArrayList<>();
        if (LoginManager.getInstance().isLoggedIn()) {
            if (getInstance().hasPurchased()) {
                productsCallback.onProductsLoaded(null);
            } else {
                items = LoginManager.getInstance().getUserInfo().getPurchaseTags();
            }
        } else {
            if (getInstance().getBillingLifecycle().getBillingState() != null) {
                for (Object object : (List) getInstance().getBillingLifecycle().getBillingState().getValue()) {
                }
            }

        }
        if (items != null && items.size() > 0) {
            fetchSkuProducts(items, productsCallback);
        } else {
            productsCallback.onProductsLoaded(null);
        }

    }

    /**
     * An empty type is not logged, but it is still passed on as the purchase source.
     */
    public void trackPurchaseIntent(String type) {
        if (!TextUtils.isEmpty(type)) {
            AnalyticsTracker.getInstance().logSimpleItem("ActionPurchaseIntent", type);

        }
        billingLifecycle.setPurchaseSource(type);
    }

    public interface ProductsCallback {
        void onProductsLoaded(ArrayList<Product> products);
    }

    /**
     * The observer is tied to the given activity's lifecycle. Any of the three result keys closes
     * the dialog of the activity field, which may differ from the observed activity.
     */
    public void observePurchaseUpdates(final PhotoEditorBaseActivity activity) {
        getBillingLifecycle().getSkuDetailsLiveData().observe(activity, new Observer<Map<String, Object>>() {
            @Override
            public void onChanged(@Nullable Map<String, Object> skuResultsMap) {
                if (skuResultsMap != null) {
                    if (skuResultsMap.get("TYPE_SUCCESS") != null) {
                        showProgress(false);
                    } else if (skuResultsMap.get("PRODUCT_FETCH_FAILED") != null) {
                        showProgress(false);
                    } else if (skuResultsMap.get("TYPE_FAILED") != null) {
                        showProgress(false);
                    }
                }
            }
        });

    }


    /**
     * Acts only when the activity field is a PhotoEditorBaseActivity; null and other
     * EditorBaseActivity types are ignored. True shows the processing dialog and false dismisses
     * it.
     */
    void showProgress(boolean isSubscription) {
        if (activity instanceof PhotoEditorBaseActivity) {
            PhotoEditorBaseActivity photoEditorBaseActivity = (PhotoEditorBaseActivity) activity;
            if (isSubscription) {
                photoEditorBaseActivity.showLoadingDialog(true, photoEditorBaseActivity.getString(R.string.string_processing));

            } else {
                photoEditorBaseActivity.dismissLoadingDialog();

            }
        }

    }

    /**
     * Results reported through PurchaseStateListener; this class branches only on
     * LINKED_ANOTHER_ACCOUNT and NO_PURCHASE.
     */
    public enum PURCHASE_STATES {
        SUBSCRIBED,
        SUBSCRIBED_NEW,
        VERIFICATION_FAILED,
        NETWORK_ERROR,
        NO_PURCHASE,
        SERVER_ERROR, LINKED_ANOTHER_ACCOUNT
    }

    /**
     * Duplicates are not added, but the whole list is written back to preferences as JSON on every
     * call.
     */
    public void addVerifiedPurchase(String verifiedPurchase) {
        if (!verifiedPurchases.contains(verifiedPurchase)) {
            verifiedPurchases.add(verifiedPurchase);

        }

        PrefsHelper.putStringPref(application, "purchase_verification_data", new Gson().toJson(verifiedPurchases).toString());
    }


    public interface PurchaseStateListener {
        void onStateResult(PurchaseManager.PURCHASE_STATES state, String message);

        void onComplete();
    }

    /**
     * Shows nothing, and so never fires the dismiss listener, when Utils.isActivityUsable rejects
     * the activity.
     */
    public void showLinkedAccountDialog(Activity activity, String message, DialogInterface.OnDismissListener onDismissListener) {
        if (Utils.isActivityUsable(activity)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomDialogTheme);
            builder.setMessage(message);

            // The button only closes the dialog
            builder.setPositiveButton(activity.getResources().getString(R.string.okay_got_it), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            // AlertDialog buttons dismiss the dialog by default, so pressing the button still
            // reaches this listener.
            builder.setOnDismissListener(onDismissListener);
            // Create the AlertDialog
            AlertDialog dialog = builder.create();

            dialog.show();
        }
    }

    /**
     * Afterwards, the logged-out entitlement checks rely only on the billing lifecycle's
     * subscription state.
     */
    public void clearVerificationData() {
        PrefsHelper.removeKey("purchase_verification_data");

        verifiedPurchases = new ArrayList<>();
    }

    /**
     * The activity field is replaced with the argument, even when it is null. Nothing marks a
     * request as in flight, so calls made before the first response each send a request.
     */
    public void loadProducts(EditorBaseActivity editorBaseActivity,
                             Response.Listener successListener,
                             Response.ErrorListener errorListener) {
        this.activity = editorBaseActivity;

        // With a cached catalogue, SKUs are filled only if the list is empty, and purchases are
        // refreshed only if none are recorded. The success listener is then called synchronously
        // with the cached catalogue.
        if (products != null) {
            if (productSkus.size() == 0) {
                productSkus.addAll(products.getProductSkuIds());

            }
            if (getBillingLifecycle().getPurchaseRecords().size() == 0) {
                getBillingLifecycle().refreshPurchases();
            }
            if (editorBaseActivity != null) {
                editorBaseActivity.dismissLoadingDialog();
            }
            if (successListener != null) {
                successListener.onResponse(products);
            }
            return;
        }
        FeedRequestParams<Products> jsObjRequest = new FeedRequestParams(ServerConfig.baseUrl() + "/feeds-1.0/subscription/products/?locale=en-US&platform=android",
                Products.class,
                new Response.Listener<Object>() {
                    @Override
                    public void onResponse(Object response) {
                        // The caller's listener runs before products is assigned, and it also
                        // receives a null response.
                        if (successListener != null) {
                            successListener.onResponse(response);
                        }
                        // A null response leaves the catalogue unset and the loading dialog open.
                        if (response != null) {
                            products = (Products) response;
                            if (editorBaseActivity != null) {
                                editorBaseActivity.dismissLoadingDialog();
                            }
                            if (products != null) {
                                // The SKU list is replaced rather than appended, and purchases are
                                // refreshed against the new SKUs.
                                productSkus.clear();
                                productSkus.addAll(products.getProductSkuIds());
                                getBillingLifecycle().refreshPurchases();
                            }
                        }

                    }

                }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                if (errorListener != null) {
                    errorListener.onErrorResponse(error);
                }
                // Shows an error only when an activity was given; the constructor's background
                // fetch fails silently apart from the error listener.
                if (editorBaseActivity != null) {
                    editorBaseActivity.dismissLoadingDialog();
                    editorBaseActivity.showErrorResource(R.string.generic_error);

                }
            }
        });

        // Cached, unlike the SKU lookup in fetchSkuProducts.
        jsObjRequest.setShouldCache(true);
        FeedImageLoader.getInstance().requestFeed(jsObjRequest);
    }

    /**
     * Logged in, returns the user's purchase timestamp. Logged out with a purchase, returns the
     * expiry value of the first verified string that decrypts and parses, unchanged. Otherwise
     * returns 0.
     */
    public long getRemainingTime() {

        if (LoginManager.getInstance().isLoggedIn()) {
            return LoginManager.getInstance().getUserInfo().getPurchaseTimestamp();
        } else if (hasPurchased()) {

            if (getVerifiedPurchases() != null) {
                for (String purchase : getVerifiedPurchases()) {
                    if (!TextUtils.isEmpty(purchase)) {
                        String testDecrypt = AESCryptor.testDecrypt(purchase);
                        if (!TextUtils.isEmpty(testDecrypt)) {
                            TockenVerificationModel.PurchaseReceipt receipt = new Gson().fromJson(testDecrypt, TockenVerificationModel.PurchaseReceipt.class);
                            if (receipt != null) {
                                return receipt.getExpiryTimeMillis();
                            }

                        }
                    }
                }
            }
        }


        return 0;
    }

    public MutableLiveData<Boolean> getSubscriptionStatus() {
        return billingLifecycle.getPurchaseSuccessLiveData();
    }

    /**
     * Null until the first catalogue response that is not null.
     */
    public Products getProducts() {
        return products;
    }
}
