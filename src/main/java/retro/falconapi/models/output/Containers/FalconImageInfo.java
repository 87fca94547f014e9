/*
 * Holds one size's address and dimensions, with a missing width or height read as 0.
 */
package retro.falconapi.models.output.Containers;

import java.io.Serializable;

/**
 * One size of an image or video: its address and dimensions.
 */
public class FalconImageInfo implements Serializable {
    private static final long serialVersionUID = -5526604785307542338L;
    private String url;
    private Integer width;
    private Integer height;

    public String getUrl() {
        return url;
    }

    public Integer getWidth() {
        // A missing width is stored as 0 on first read. Later reads and FalconImageContainer's
        // width comparisons then never unbox null.
        if (width == null) width = 0;
        return width;
    }

    public Integer getHeight() {
        if (height == null) height = 0;
        return height;
    }
}
