/*
 * Wraps one place returned by a search, and lets two wrappers be compared by the place they hold.
 */
package retro.falconapi.models.output.Containers;

import java.io.Serializable;

import retro.falconapi.models.output.BaseFalconPositionOutput;

public class SearchPlaceContainer extends BaseFalconPositionOutput implements Serializable {
    private static final long serialVersionUID = 2658396429873598128L;
    
    FalconLocationContainer place;

    /**
     * Only the place field is compared; state from the base class is ignored, and an object of
     * another type is never equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof SearchPlaceContainer) {
            FalconLocationContainer item = ((SearchPlaceContainer) obj).getPlace();
            if (place.equals(item))
                return true;
        }
        return false;
    }

    public FalconLocationContainer getPlace() {
        return place;
    }

    public void setPlace(FalconLocationContainer place) {
        this.place = place;
    }
}
