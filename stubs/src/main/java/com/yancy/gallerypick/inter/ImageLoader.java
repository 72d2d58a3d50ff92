// Stand-in for GalleryPick's ImageLoader: the picker here uses the system picker and shows no thumbnails, so it asks nothing of the loader.
package com.yancy.gallerypick.inter;

public interface ImageLoader {
}
