/*
 * Wraps one hashtag found by a search so it can be held and compared as a single value; two
 * containers are equal when their hashtags are equal.
 */
package retro.falconapi.models.output.Containers;

import java.io.Serializable;

import retro.falconapi.models.output.BaseFalconPositionOutput;
import retro.falconapi.models.output.FalconTagOutput;

public class SearchHashTagContainer extends BaseFalconPositionOutput implements Serializable {
    private static final long serialVersionUID = 6857343192734011829L;
    
    private FalconTagOutput hashtag;

    /**
     * Equality rests on the hashtag alone, so anything held by the base class plays no part, and
     * any other object type gives false.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof SearchHashTagContainer){
            FalconTagOutput target = ((SearchHashTagContainer) obj).getHashtag();
            if (this.hashtag.equals(target)) return true;
        }
        return false;
    }

    public FalconTagOutput getHashtag() {
        return hashtag;
    }

    public void setHashtag(FalconTagOutput hashtag) {
        this.hashtag = hashtag;
    }
}
