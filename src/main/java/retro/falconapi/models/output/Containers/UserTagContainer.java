/*
 * Lists the users tagged in a media item. The in list holds one UserTag per person, pairing the
 * short user with a point in the picture.
 */
package retro.falconapi.models.output.Containers;

import java.io.Serializable;
import java.util.ArrayList;

import retro.falconapi.models.output.FalconFeed.FalconUserShortOutput;

/**
 * The users tagged in a media item, each at a point of the picture.
 */
public class UserTagContainer implements Serializable {
    private static final long serialVersionUID = 4470160529781526075L;
    private ArrayList<UserTag> in;

    public ArrayList<UserTag> getIn() {
        return in;
    }

    public static class UserTag implements Serializable {
        private static final long serialVersionUID = -1196016282460153920L;
        private FalconUserShortOutput user;
        /**
         * A list of Doubles rather than a fixed pair, so its length is not checked here. Neither
         * it nor the user is defaulted.
         */
        private ArrayList<Double> position;

        public FalconUserShortOutput getUser() {
            return user;
        }

        public ArrayList<Double> getPosition() {
            return position;
        }
    }
}
