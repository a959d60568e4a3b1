package vn.com.mimenix.projectbase.util;

import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;

/**
 * Image decoder used by the image loader.
 */
public class VegaImageDecoder extends BaseImageDecoder {

    public VegaImageDecoder(boolean loggingEnabled) {
        super(loggingEnabled);
    }
}
