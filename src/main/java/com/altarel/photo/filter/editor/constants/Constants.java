/*
 * Holds app-wide settings as public static fields that are not final, so any code can overwrite
 * them at run time and the values written here are only their starting values. It also declares
 * two enums of named purchase and login intent types. The class has no methods and never reads or
 * checks its own fields.
 */
package com.altarel.photo.filter.editor.constants;

public class Constants {

    /**
     * The starting text size is 14. Because the field is mutable, readers see whatever value was
     * last assigned to it.
     */
    public static int defaultTextSize = 14;

    /**
     * versionCode and versionName are independent fields, and nothing ties 1 to "1.0.0", so
     * changing one leaves the other as it was.
     */
    public static int versionCode = 1;
    public static String versionName = "1.0.0";

    /**
     * These four flags, like flagSix below, start true.
     */
    public static boolean flagOne = true;
    public static boolean isBannerAdEnabled = true;
    public static boolean flagThree = true;
    public static boolean isInterstitialAdEnabled = true;
    /**
     * With no initializer, isEmailAddForced and launchLoginAfterOnboarding start false and forcedUpdateVersion starts at 0.
     */
    public static boolean isEmailAddForced;
    public static boolean flagSix = true;
    public static long forcedUpdateVersion;
    public static boolean launchLoginAfterOnboarding;

    /**
     * Declaration order fixes each constant's ordinal(), so inserting or moving an entry changes
     * the ordinal of every constant after it.
     */
    public enum PurchaseIntentType {
        BACKDROP_ALBUM,
        CUTOUT_MAGIC_ERASE,
        LASSO_MAGIC_ERASE,
        BLEND_MAGIC_ERASE,
        ERASER_MAGIC_ERASE,
        CUTOUT_TRANSPARENT,
        HOME_PROMOTION_BANNER,
        STORE_PROMOTION_BANNER,
        STORE_ITEM_PURCHASE,
        LEFT_DRAWER,
        HIGH_RES,
        OTHERS,
        RESTORE,
        AUTO_LINKING,
        IMAGE_SELECTIONPAGE_PROMOTION,
        PRO_INTERSTITIAL,
        PRO_INTERSTITIAL_TRIAL,
        HOME_BOTTOM_BANNER,
        HOME_ICON,
        DARK_ROOM_EXPORT_PRO,
        MAGIC_CUTOUT,
        MAGIC_TEMPLATE_QUOTA_EXHAUSTED,
        PORTRAIT_GET_MORE,
        MAGIC_QUOTA_EXHAUSTED,
        PRO_FEATURE,
        PORTRAIT_QUOTA_EXHAUSTED,
        EXPORT_RESOLUTION_POPUP,
        FETCH_PRODUCTS,
        PRO_FOLDER,
        RENAME_FOLDER_PRO_USER,
        PRO_IMAGE_EXPORT,
        SHAPE_SELECTION,
        PRO_SHAPE,
        RIGHT_DRAWER,
        ALREADY_PURCHASED,
        UPLOAD_TEMP,
        SETTING_PROPAGE,
        EXPORT,
        BOTTOM_PROMOTION,
        STORE_PROMOTION,
        MAGIC_ERASE,
        PROFOLDER_NONPRO,
        MOVE_TO_FOLDER,
        ADD_SPACE,
        STICKER_PURCHASE,
        CHECK_STICKER_PURCHASE,
        UPGRADE_TO_PRO,
        NONPRO_TEMP,
        IAM_IN,
        ADD_LAYER,
        EXPORT_VIDEO_RESOLUTON,
        LAYER_LIMIT,
        PAGE,
        VIDEO_TRIM,
        STORE,
        SHAPE_PROMOTION_BANNER,
        CUTOUT_PROMOTION_BANNER,
        TEMPLATE_PROPAGE,
        CUTOUT_QUOTA_EXHAUSTED,
        GOT_IT,
        PRO_ICON_TEMPLATE,
        DEEPLINK,
        DUO_MASK,
        CUSTOM_SHAPE_PRO
    }

    /**
     * The same ordering rule holds here, and valueOf needs each name exactly as declared,
     * including GALLAY_UPLOAD.
     */
    public enum LoginIntentType {
        STORE_CARD,
        MY_PURCHASE_CARD,
        START_PURCHASE,
        LEFT_DRAWER_HEADER,
        GENERIC,
        RESTORE_PURCHASE,
        FIRST_LAUNCH,
        UPGRADE_PREMIUM,
        UPDATE_EMAIL,
        GALLAY_UPLOAD,
        SYNC_PROJECTS,
        LINK_PURCHASE
    }

}
