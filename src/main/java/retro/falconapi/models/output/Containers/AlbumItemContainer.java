/*
 * Read-only holder for one album entry. Nothing here sets or defaults the fields, so each getter
 * can return null.
 */
package retro.falconapi.models.output.Containers;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One entry of an album (carousel): a photo or a video with its sizes.
 */
public class AlbumItemContainer implements Serializable {
    private static final long serialVersionUID = -7408123381563529093L;
    private String id;
    /**
     * The media type stays the raw number; this class does not map it to photo or video.
     */
    private Integer media_type;
    private FalconImageContainer image_versions2;
    private ArrayList<FalconImageInfo> video_versions;

    public String getId() {
        return id;
    }

    public Integer getMedia_type() {
        return media_type;
    }

    public FalconImageContainer getImage_versions2() {
        return image_versions2;
    }

    public ArrayList<FalconImageInfo> getVideo_versions() {
        return video_versions;
    }
}
