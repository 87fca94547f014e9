package retro.falconapi.models.output.Containers;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The sizes an image comes in. The high candidate is the widest one, the low-resolution one the
 * narrowest.
 */
public class FalconImageContainer implements Serializable {
    private static final long serialVersionUID = 2840318716225379651L;
    private ArrayList<FalconImageInfo> candidates;

    public ArrayList<FalconImageInfo> getCandidates() {
        return candidates;
    }

    /**
     * Null when there is no candidate.
     */
    public FalconImageInfo getHighImageCandidate() {
        // Null entries are skipped and a missing width counts as 0. Ties keep the first, so widths
        // 320, 640, 640 pick the first 640.
        FalconImageInfo best = null;
        if (candidates != null) {
            for (FalconImageInfo info : candidates) {
                if (info != null && (best == null || info.getWidth() > best.getWidth())) best = info;
            }
        }
        return best;
    }

    /**
     * Mirrors getHighImageCandidate: the narrowest wins, ties keep the first, and the result is
     * null when there is none.
     */
    public FalconImageInfo getLowResImageCandidate() {
        FalconImageInfo low = null;
        if (candidates != null) {
            for (FalconImageInfo info : candidates) {
                if (info != null && (low == null || info.getWidth() < low.getWidth())) low = info;
            }
        }
        return low;
    }

    /**
     * "" when there is no candidate or it has no address.
     */
    public String getHighImageUrl() {
        FalconImageInfo info = getHighImageCandidate();
        return info != null && info.getUrl() != null ? info.getUrl() : "";
    }

    /**
     * Same fallback as getHighImageUrl.
     */
    public String getLowResImageUrl() {
        FalconImageInfo info = getLowResImageCandidate();
        return info != null && info.getUrl() != null ? info.getUrl() : "";
    }
}
