/*
 * Adds a search's title and subtitle to a place, and bases identity on the inherited pk, so sets
 * and maps hold one entry per place.
 */
package retro.falconapi.models.output.Containers;

import java.io.Serializable;

import retro.falconapi.models.output.FalconLocationOutput;

/**
 * A place as a search lists it. Two places are equal when their pks are.
 */
public class FalconLocationContainer extends FalconLocationOutput implements Serializable {
    private static final long serialVersionUID = -8086542381196227431L;
    private String title;
    private String subtitle;

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FalconLocationContainer)) return false;
        // A place with a null pk equals nothing, not even itself. The instanceof check also lets
        // subclasses compare equal.
        return getPk() != null && getPk().equals(((FalconLocationContainer) obj).getPk());
    }

    @Override
    public int hashCode() {
        // Every place without a pk hashes to 0. This agrees with equals, since such places never
        // compare equal.
        return getPk() != null ? getPk().hashCode() : 0;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
