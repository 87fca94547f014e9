/*
 * Models a story answer: it keeps the base status, and its reel groups the owner, the timestamps
 * and the items. ReelUser and Item reuse the short user and media item types. ReelUser adds only a
 * serial id, and Item adds its expiry and viewer count. Every getter returns the stored value
 * unchanged, so a missing field reads as null.
 */
package retro.falconapi.models.output.Containers;

import java.io.Serializable;
import java.util.List;

import retro.falconapi.models.output.BaseFalconOutput;
import retro.falconapi.models.output.FalconFeed.FalconItemOutput;
import retro.falconapi.models.output.FalconFeed.FalconUserShortOutput;

/**
 * A user's story: the reel with its items.
 */
public class UserStoryFeedOutput extends BaseFalconOutput implements Serializable {
    private static final long serialVersionUID = -3924702183565071184L;
    /**
     * Null when no reel was set; nothing here supplies a default.
     */
    private Reel reel;

    public Reel getReel() {
        return reel;
    }

    public static class Reel implements Serializable {
        private static final long serialVersionUID = 1832755304290941726L;
        private String id;
        /**
         * Timestamps are boxed Longs, so an absent value stays null instead of reading as 0.
         */
        private Long latest_reel_media;
        private Long expiring_at;
        private Long seen;
        private ReelUser user;
        /**
         * May be null as well as empty; callers must handle both cases.
         */
        private List<Item> items;

        public String getId() {
            return id;
        }

        public Long getLatest_reel_media() {
            return latest_reel_media;
        }

        public Long getExpiring_at() {
            return expiring_at;
        }

        public Long getSeen() {
            return seen;
        }

        public ReelUser getUser() {
            return user;
        }

        public List<Item> getItems() {
            return items;
        }
    }

    /**
     * The owner of a reel.
     */
    public static class ReelUser extends FalconUserShortOutput implements Serializable {
        private static final long serialVersionUID = 6695203937264290018L;
    }

    /**
     * One story item: a media item that expires.
     */
    public static class Item extends FalconItemOutput implements Serializable {
        private static final long serialVersionUID = -5315338474405120952L;
        /**
         * The item's own expiry, kept apart from the reel-wide expiring_at.
         */
        private Long expiring_at;
        private Long viewer_count;

        public Long getExpiring_at() {
            return expiring_at;
        }

        public Long getViewer_count() {
            return viewer_count;
        }
    }
}
