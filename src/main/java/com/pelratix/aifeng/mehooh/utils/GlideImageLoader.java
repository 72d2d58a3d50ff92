package com.pelratix.aifeng.mehooh.utils;

import com.yancy.gallerypick.inter.ImageLoader;

/**
 * The gallery picker's image loader; the picker asks nothing of it.
 */
public class GlideImageLoader implements ImageLoader {
}
