/*
 * Works out the largest video size the device's H.264 (video/avc) decoder can handle, and holds
 * the bitrate for each export height. updateMaxResolution calls getMaxSupportedHeight, which
 * caches the decoder's width and height limits in private fields. It then writes the highest tier
 * that both limits reach into the public static maxWidth/maxHeight, which getMaxHeight returns.
 */
package app.lantania.export;

import android.os.Build;
import android.util.Range;

import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;

public class ExportConfig {

	/**
	 * Bits per second for each output height, looked up by getBitrateForHeight; for example, 1080
	 * gives 8,000,000.
	 */
	public static int bitrate360p = 1000000;
	public static int bitrate480p = 2500000;
	public static int bitrate720p = 5000000;
	public static int bitrate1080p = 8000000;
	public static int bitrate1440p = 16000000;
	public static int bitrate2160p = 35000000;

	/*
	check device supported resolution
	 */
	public static int maxWidth = 1920;
	public static int maxHeight = 1080;

	public static int fallbackWidth = 1080;
	public static int fallbackHeight = 720;

	/**
	 * -1 means not yet known. A null height range leaves it at -1, so the next call queries the
	 * decoder again.
	 */
	private static int maxSupportedHeight = -1;
	private static int maxSupportedWidth = -1;
	public static MediaCodecInfo decoderInfo;


	/**
	 * After the first successful query it returns the cached height without calling MediaCodecUtil
	 * again. The exception comes only from the decoder query.
	 */
	public static int getMaxSupportedHeight() throws MediaCodecUtil.DecoderQueryException {
		if (maxSupportedHeight == -1) {
			if (Build.VERSION.SDK_INT >= 21) {
				decoderInfo = MediaCodecUtil.getDecoderInfo("video/avc", false, false);
				android.media.MediaCodecInfo.VideoCapabilities vc = decoderInfo.capabilities.getVideoCapabilities();
				Range<Integer> heights = vc.getSupportedHeights();
				if (heights != null) {
					maxSupportedHeight = heights.getUpper();
				}
				Range<Integer> widths = vc.getSupportedWidths();
				if (heights != null) {
					maxSupportedWidth = widths.getUpper();
				}
			} else {
				// Below API 21 both dimensions are set to the 720 tier.
				maxSupportedHeight = 720;
				maxSupportedWidth = 1080;
			}
		}
		return maxSupportedHeight;
	}

	/**
	 * Only exact heights match; any other value, such as 1000 or 0, gets the 720p rate.
	 */
	public static int getBitrateForHeight(int outputHeight) {
		switch (outputHeight) {
			case 2160:
				return bitrate2160p;
			case 1440:
				return bitrate1440p;
			case 1080:
				return bitrate1080p;
			case 720:
				return bitrate720p;
			case 480:
				return bitrate480p;
			case 360:
				return bitrate360p;
			default:
				return bitrate720p;
		}
	}

	public static int getMaxHeight() {
		return maxHeight;
	}

	/**
	 * Both limits must reach a tier: 4096x2160 gives 3840x2160, while 2560x1080 fails the 1440
	 * tier and gets 1920x1080. Fallback sizes change only in the 1080 and 720 tiers. Below 720, or
	 * when the query throws, every size keeps its previous value.
	 */
	public static void updateMaxResolution() {
		try {
			getMaxSupportedHeight();
			if (maxSupportedHeight >= 2160 && maxSupportedWidth >= 3840) {
				maxWidth = 3840;
				maxHeight = 2160;
			} else if (maxSupportedHeight >= 1440 && maxSupportedWidth >= 2560) {
				maxWidth = 2560;
				maxHeight = 1440;
			} else if (maxSupportedHeight >= 1080 && maxSupportedWidth >= 1920) {
				maxWidth = 1920;
				maxHeight = 1080;
				fallbackWidth = 1080;
				fallbackHeight = 720;
			} else if (maxSupportedHeight >= 720 && maxSupportedWidth >= 1080) {
				maxWidth = 1080;
				maxHeight = 720;
				fallbackWidth = 854;
				fallbackHeight = 480;
			}
		} catch (MediaCodecUtil.DecoderQueryException e) {
			e.printStackTrace();
		}
	}
}
