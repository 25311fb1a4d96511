package com.altarel.photo.filter.editor.billing

import android.app.Activity
import android.app.Application
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import org.json.JSONObject

/**
 * Keeps the billing client connected while the process runs (registered on the process
 * lifecycle) and publishes what the store reports: the purchases, whether one of them is
 * active, and each purchase made in the app.
 */
class BillingClientLifecycle private constructor(private val app: Application) :
    DefaultLifecycleObserver, PurchasesUpdatedListener, BillingClientStateListener {

    private val billingState = MutableLiveData<List<Purchase>>(emptyList())
    private val subscribed = MutableLiveData(false)
    private val purchaseSuccess = MutableLiveData<Boolean>()
    private val skuDetails = MutableLiveData<Map<String, Any>>()
    private val purchaseRecords = ArrayList<Purchase>()
    private var billingClient: BillingClient? = null
    private var callback: PurchaseManager.PurchaseStateListener? = null
    private var purchaseSource: String? = null

    override fun onCreate(owner: LifecycleOwner) {
        connect()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        billingClient?.takeIf { it.isReady }?.endConnection()
    }

    private fun connect(): BillingClient {
        val client = billingClient ?: BillingClient.newBuilder(app).setListener(this)
            .enablePendingPurchases().build().also { billingClient = it }
        if (!client.isReady) {
            client.startConnection(this)
        }
        return client
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            refreshPurchases()
        } else {
            callback?.onStateResult(PurchaseManager.PURCHASE_STATES.NETWORK_ERROR, billingResult.debugMessage)
        }
    }

    override fun onBillingServiceDisconnected() {
    }

    fun isReady(): Boolean = billingClient?.isReady == true

    /** Connects if needed, then reports the purchases found to listener. */
    fun startConnection(listener: PurchaseManager.PurchaseStateListener?) {
        callback = listener
        val client = connect()
        if (client.isReady) {
            refreshPurchases()
        }
    }

    /** A listener set while connected hears the purchases the store reports now. */
    fun setCallback(listener: PurchaseManager.PurchaseStateListener?) {
        callback = listener
        if (listener != null && isReady()) {
            refreshPurchases()
        }
    }

    /** Opens the store's purchase flow for sku; what it ends with comes to onPurchasesUpdated. */
    fun launchBillingFlow(activity: Activity, sku: String): Int {
        val details = SkuDetails(JSONObject().put("productId", sku).put("type", BillingClient.SkuType.SUBS).toString())
        return connect().launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details).build()).responseCode
    }

    fun setPurchaseSource(source: String?) {
        purchaseSource = source
    }

    /** Asks the store for subscriptions and one-time purchases and publishes them together. */
    fun refreshPurchases() {
        val client = billingClient ?: return
        client.queryPurchasesAsync(BillingClient.SkuType.SUBS) { subsResult, subs ->
            client.queryPurchasesAsync(BillingClient.SkuType.INAPP) { inappResult, inapp ->
                if (subsResult.responseCode == BillingClient.BillingResponseCode.OK
                    && inappResult.responseCode == BillingClient.BillingResponseCode.OK
                ) {
                    publish(subs + inapp, subs)
                }
            }
        }
    }

    /** Only a subscription among them makes the user subscribed; a one-time purchase (a pack) does not. */
    private fun publish(purchases: List<Purchase>, subscriptions: List<Purchase> = purchases) {
        purchaseRecords.clear()
        purchaseRecords.addAll(purchases)
        billingState.postValue(purchases)
        val active = subscriptions.any { it.purchaseState == Purchase.PurchaseState.PURCHASED }
        subscribed.postValue(active)
        // A listener hears one answer: a later refresh (a product load) repeats no restore dialog.
        val listener = callback
        callback = null
        listener?.onStateResult(
            if (active) PurchaseManager.PURCHASE_STATES.SUBSCRIBED else PurchaseManager.PURCHASE_STATES.NO_PURCHASE,
            null
        )
        listener?.onComplete()
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            publish(purchases)
            purchaseSuccess.postValue(purchases.any { it.purchaseState == Purchase.PurchaseState.PURCHASED })
        }
    }

    fun isSubscribed(): Boolean = subscribed.value == true

    fun getBillingState(): MutableLiveData<List<Purchase>> = billingState

    fun getSubscribedLiveData(): MutableLiveData<Boolean> = subscribed

    fun getPremiumStatus(): LiveData<Boolean> = subscribed

    fun getPurchaseSuccessLiveData(): MutableLiveData<Boolean> = purchaseSuccess

    fun getSkuDetailsLiveData(): MutableLiveData<Map<String, Any>> = skuDetails

    fun getPurchaseRecords(): List<Purchase> = purchaseRecords

    companion object {
        @Volatile
        private var instance: BillingClientLifecycle? = null

        fun getInstance(app: Application): BillingClientLifecycle =
            instance ?: synchronized(this) {
                instance ?: BillingClientLifecycle(app).also { instance = it }
            }
    }
}
