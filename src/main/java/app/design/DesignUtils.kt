/*
 * Extension functions convert the editor's stored design models into other app types and build
 * JSON payloads for asset upload. A Design becomes a Template, with its output size resolved
 * against the resize categories from OptionFactory, and can be asked for its aspect ratio and the
 * image URLs it references. Smaller helpers scale sync adjustments into filter parameters, turn
 * collection items into stickers, map filter names to and from option types, and format byte
 * counts and timestamps. buildAssetsJson wraps a list of objects, such as those from
 * buildAssetJson, under the signed-in user's systemRefKey.
 */
package app.design

import android.net.Uri
import android.text.TextUtils
import kotlin.math.round
import app.editor.options2.OptionFactory
import app.filter.params.FilterParams
import app.collection.CollectionItem
import com.google.gson.Gson
import com.altarel.photo.filter.editor.login.AvatarUploader
import com.altarel.photo.filter.editor.login.LoginManager
import com.altarel.photo.filter.editor.models.Design
import com.altarel.photo.filter.editor.models.ProjectAsset
import com.altarel.photo.filter.editor.models.SyncDesignData
import com.altarel.photo.filter.editor.template.models.BoxItem
import com.altarel.photo.filter.editor.template.models.ImageData
import com.altarel.photo.filter.editor.template.models.Template
import com.altarel.photo.filter.editor.util.FilterCreater.OptionType
import com.altarel.photo.filter.editor.view.stickers.Sticker
import java.util.Calendar
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Copies the numeric design properties into a new Template, then sets its "width-height" dimension
 * string from the first resize item that matches, falling back to the raw width and height.
 */
fun Design.toTemplate(): Template {
    val template = Template()
    template.productImageId = properties.productImageId.toInt()
    template.imageDisplayNameId = properties.imageDisplayNameId.toInt()
    template.pro = properties.pro.toInt()
    template.folderIds = folderIds
    template.blendType = properties.blendType.toInt()
    val socialId = properties.socialPlatformId
    val formatId = properties.format.toInt()
    // The label lets each break leave both loops, so the first matching item in category order
    // decides the dimension.
    label@for (category in OptionFactory.loadResizeCategories()) {
        for (item in category.metaData) {
            if (item.formatId == formatId && item.socialId == socialId) {
                // Custom items scale the design so its width becomes item.wSize: with wSize 1080,
                // width 540 and height 960 the factor is 2.0 and the result is "1080-1920".
                if (item.isCustom) {
                    if (properties.dimension.isNullOrEmpty()) {
                        val dim = properties.let {
                            item.wSize * 1.0 / it.width
                        }
                        properties.let {
                            template.dimension =  (dim * it.width).toInt().toString() + "-" + (dim * it.height).toInt()
                        }
                        break@label
                    }
                    // A stored dimension is read as "width-height" and scaled the same way, with
                    // toInt truncating; a string without '-' makes dim[1] throw.
                    val dim = properties.dimension!!.split("-")
                    val ratio = item.wSize * 1.0 / dim[0].toDouble()
                    template.dimension = (ratio * dim[0].toDouble()).toInt().toString() + "-" + (ratio * dim[1].toDouble()).toInt()
                    break@label
                }
                // Non-custom items use their fixed sizeKey unchanged.
                template.dimension = item.sizeKey
                break@label
            }
            // The format-only match applies only when socialPlatformId is below 1, and it is
            // tested on each item right after the exact match, so an earlier format-only item wins
            // over a later exact one.
            if (socialId < 1 && item.formatId == formatId) {
                if (item.isCustom) {
                    if (properties.dimension.isNullOrEmpty()) {
                        val dim = properties.let {
                            item.wSize * 1.0 / it.width
                        }
                        properties.let {
                            template.dimension =  (dim * it.width).toInt().toString() + "-" + (dim * it.height).toInt()
                        }
                        break@label
                    }
                    val dim = properties.dimension!!.split("-")
                    val ratio = item.wSize * 1.0 / dim[0].toDouble()
                    template.dimension = (ratio * dim[0].toDouble()).toInt().toString() + "-" + (ratio * dim[1].toDouble()).toInt()
                    break@label
                }
                template.dimension = item.sizeKey
                break@label
            }
        }
    }
    // No matching item leaves dimension null, so the plain properties are used, e.g. "540-960".
    if (template.dimension == null) template.dimension = properties.width.toString() + "-" + properties.height
    template.format = properties.format.toInt()
    template.imageFormat = properties.imageFormat.toInt()
    template.maintainAspect = properties.maintainAspect.toInt()
    template.opacity = properties.opacity
    template.repeat = properties.repeat.toInt()
    template.socialPlatformId = properties.socialPlatformId
    template.maintainAspect = properties.maintainAspect.toInt()
    (metadata.data.sceneItems[0] as ImageData).ratio = template.aspect.toDouble()
    // The ratio written into the first scene item just above must come before this serialization
    // so that imageJson carries template.aspect; that item must be an ImageData or the cast
    // throws.
    template.imageJson = Gson().toJson(metadata.data.sceneItems[0])
    template.refreshDesignItems()
    return template
}

/**
 * Height divided by width, preferring the "width-height" dimension string: "1080-1920" gives about
 * 1.78; with no dimension and a zero width or height the result is 1.0.
 */
val Design.aspectRatio: Double get() {
    // The pairs are built height first to match the (h, w) destructuring order.
    val (h, w) = if (TextUtils.isEmpty(properties.dimension)) {
        if (properties.height == 0 || properties.width == 0) {
            return 1.0
        }
        properties.run {
            height.toDouble() to width.toDouble()
        }
    } else {
        properties.dimension!!.split("-").run {
            get(1).toDouble() to get(0).toDouble()
        }
    }
    return h / w
}

/**
 * Gathers URLs in a fixed order: scene assets, then background, then each box or canvas item;
 * duplicates are kept.
 */
val Design.imageUrls: ArrayList<String>
    get() {
        val data = metadata.data.sceneItems[0] as ImageData
        val imageUrls = ArrayList<String>()
        data.assetArray?.run { imageUrls.addAll(this) }
        val designItems = data.designItems
        // The background image is included only when its name starts with "http".
        if (data.bgImageObj != null && data.bgImageObj!!.imgName.startsWith("http")) {
            imageUrls.add(data.bgImageObj!!.imgName)
        }
        designItems.forEach {
            if (it.isBox) {
                val box: BoxItem = it.box
                box.assets?.run { imageUrls.addAll(this) }
                box.images?.run { forEach { item -> imageUrls.add(item.imgName) } }
            } else if (it.isCanvas) {
                val pages = it.canvas.globalCanvases
                for (page in pages) {
                    page.assetArray?.run { imageUrls.addAll(this) }
                    // The canvas-level assets are added inside the page loop, so they appear once
                    // per page and not at all when there are no pages.
                    it.canvas.assets?.run { imageUrls.addAll(this) }
                }
            }
        }
        return imageUrls
    }

/**
 * Height over width from the asset metadata, with 1.0 when either side is zero.
 */
val ProjectAsset.aspectRatio: Double get() {
    if (
        metadata.width == 0 || metadata.height == 0
    ) {
        return 1.0
    }
    return metadata.height.toDouble() / metadata.width
}

/**
 * Scales by 10^decimals, rounds and scales back: 3.14159 with 2 decimals gives 314.159, then 314,
 * then 3.14; kotlin.math.round sends ties to the even neighbour.
 */
fun Double.roundTo(decimals: Int): Double {
    val multiplier = Math.pow(10.0, decimals.toDouble())
    return round(this * multiplier) / multiplier
}

/**
 * Divides by 1024 per unit: kilobytes are truncated, larger units are rounded to two decimals, so
 * 1536 gives "1 KB" and 5767168 gives "5.5 MB"; 1024 TB or more returns the bare number.
 */
fun Long.formatFileSize(): String {
    var bytes = this.toDouble()
    if (bytes < 1024) return "$this Byte"
    bytes /= 1024 // KB
    if (bytes < 1024) return "${bytes.toLong()} KB"
    bytes /= 1024 // MB
    if (bytes < 1024) return "${bytes.roundTo(2)} MB"
    bytes /= 1024 // GB
    if (bytes < 1024) return "${bytes.roundTo(2)} GB"
    bytes /= 1024 // TB
    if (bytes < 1024) return "${bytes.roundTo(2)} TB"
    return this.toString()
}

val Long.tModified: String get() {
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = this
    // Produces ": " followed by the two-digit day, the abbreviated month and the four-digit year,
    // all in the default locale and time zone.
    return String.format(": %1\$td %1\$tb %1\$tY", calendar)
}

/**
 * Each value is multiplied by 100 and truncated toward zero, so 0.256 becomes 25 and -0.5 becomes
 * -50.
 */
fun SyncDesignData.ImageAdjustments.toAdjustParams(): FilterParams {
    val adjust = FilterParams()
    adjust.brightness = (brightness.toDouble() * 100).toInt()
    adjust.contrast = (contrast.toDouble() * 100).toInt()
    adjust.exposure = (exposure.toDouble() * 100).toInt()
    adjust.shadow = (shadow.toDouble() * 100).toInt()
    adjust.gamma = (gamma.toDouble() * 100).toInt()
    adjust.highlight = (highlight.toDouble() * 100).toInt()
    // A temperature of 1 or more gives a warmth of 0 rather than a scaled value.
    if (temperature.toDouble() < 1) {
        adjust.warmth = (temperature.toDouble() * 100).toInt()
    } else {
        adjust.warmth = 0
    }
    adjust.tint = (tint.toDouble() * 100).toInt()
    return adjust
}

fun CollectionItem.toSticker(): Sticker {
    // Only the last three digits of the id are kept, so 12345 becomes 345 and ids that differ by a
    // multiple of 1000 collide.
    val sticker = Sticker((this.id.toLong() % 1000).toInt(), this.name, -1)
    sticker.imgUrl = this.url
    sticker.thumbUrl = this.url
    return sticker
}

/**
 * The match is exact and case-sensitive; any other name gives FILTER_NONE.
 */
fun parseFilterType(name: String): OptionType {
    return when (name) {
        "bleach" -> OptionType.FILTER_BLEACH
        "nature" -> OptionType.FILTER_NATURE
        "dark" -> OptionType.FILTER_DARK
        "warm" -> OptionType.FILTER_WARM
        "azure" -> OptionType.FILTER_AZURE
        "peach" -> OptionType.FILTER_PEACH
        "sepia" -> OptionType.FILTER_SEPIA
        "vivid" -> OptionType.FILTER_VIVID
        "classic" -> OptionType.FILTER_CLASSIC
        else -> OptionType.FILTER_NONE
    }
}

/**
 * The inverse of parseFilterType for the nine filters, so those names round-trip, while every
 * other type gives "none".
 */
fun OptionType.filterName(): String {
    return when (this) {
        OptionType.FILTER_VIVID -> "vivid"
        OptionType.FILTER_SEPIA -> "sepia"
        OptionType.FILTER_WARM -> "warm"
        OptionType.FILTER_BLEACH -> "bleach"
        OptionType.FILTER_CLASSIC -> "classic"
        OptionType.FILTER_DARK -> "dark"
        OptionType.FILTER_AZURE -> "azure"
        OptionType.FILTER_NATURE -> "nature"
        OptionType.FILTER_PEACH -> "peach"
        else -> "none"
    }
}

fun Template.refreshDesignItems() {
    for (item in this.imageData.designItems) {
        if (item.inputScale==1.0f)
        {
            item.isBox
        }
    }
}

/**
 * Builds one upload descriptor; the default parentAssetRefId of -1 marks a top-level asset.
 */
fun buildAssetJson(u: Uri, assetType: String, assetRefId: Int, parentAssetRefId: Int=-1, width: Int, height: Int): JSONObject {
    val asset = JSONObject()
    try {
        // The bytes are read only to record their size, and only JSONException is caught here, so
        // a failure from this read reaches the caller.
        val bytes = AvatarUploader.readUriBytes(u)
        asset.put("size", bytes.size)
        asset.put("contentType", "image/jpg")
        asset.put("assetType", assetType)
        asset.put("assetRefId", assetRefId)
        // Child assets get a parent reference and no metadata, while top-level assets get width
        // and height metadata instead.
        if (parentAssetRefId != -1) {
            asset.put("parentAssetRefId", parentAssetRefId)
        }
        // The name embeds the ref id, so 7 gives "out007.jpg".
        asset.put("name", "out00$assetRefId.jpg")
        if (parentAssetRefId == -1) {
            val metaData = JSONObject()
            metaData.put("width", width)
            metaData.put("height", height)
            asset.put("metadata", metaData)
        }
    } catch (e: JSONException) {
        e.printStackTrace()
    }
    return asset
}

/**
 * The input order is kept in the array; if a put fails the caught exception leaves those keys out
 * of the returned string.
 */
fun buildAssetsJson(assets: List<JSONObject>): String {
    val assetInfo = JSONObject()
    val jsonAssets = JSONArray()
    for (ass in assets) {
        jsonAssets.put(ass)
    }
    try {
        assetInfo.put("systemRefKey", LoginManager.getInstance().userInfo.systemRefKey)
        assetInfo.put("assets", jsonAssets)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
    return assetInfo.toString()
}
