package core.lib.image.buffer;

import java.io.Serializable;

/**
 * A background/texture raster kept in MmFilter_Para. Serializable, as MmFilter_Para's serialization needs.
 */
public class ImageBuffer implements Serializable {
}
