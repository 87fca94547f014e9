/*
 * Wraps a short user record from a search together with two follow flags, and treats two
 * containers as equal when their users are equal, whatever the flags say.
 */
package retro.falconapi.models.output.Containers;

import java.io.Serializable;

import retro.falconapi.models.output.BaseFalconPositionOutput;
import retro.falconapi.models.output.FalconFeed.FalconUserShortOutput;

public class SearchShortUserContainer extends BaseFalconPositionOutput implements Serializable {
    private static final long serialVersionUID = -6104626536495660531L;

    private FalconUserShortOutput user;
    /**
     * Both flags start false, so the getters return false rather than null until a setter is
     * called; the setters accept null and store it as given.
     */
    private Boolean followFollowers = false;
    private Boolean followFollowings = false;


    /**
     * The follow flags and base-class state are left out, so two entries for the same user with
     * different flags compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof SearchShortUserContainer) {
            SearchShortUserContainer other = (SearchShortUserContainer) obj;
            FalconUserShortOutput otherUser = other.getUser();
            if (user.equals(otherUser))
                return true;
        }
        return false;
    }

    public Boolean getFollowFollowers() {
        return followFollowers;
    }

    public Boolean getFollowFollowings() {
        return followFollowings;
    }

    public FalconUserShortOutput getUser() {
        return user;
    }

    public void setFollowFollowers(Boolean followFollowers) {
        this.followFollowers = followFollowers;
    }

    public void setFollowFollowings(Boolean followFollowings) {
        this.followFollowings = followFollowings;
    }

    public void setUser(FalconUserShortOutput user) {
        this.user = user;
    }
}
