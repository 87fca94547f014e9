/*
 * Represents one media post from a feed: caption, comments, counts, owner, location, ad fields and
 * image or video variants. Items are identified by their trimmed id for equality and hashing, and
 * sort newest first by taken_at. Several getters replace a null field with a default on first read
 * and store it, so reading an item changes its fields. The image helpers fall back to the first
 * usable carousel entry only when the top-level image container is absent.
 */
package retro.falconapi.models.output.FalconFeed;

import java.io.Serializable;
import java.util.ArrayList;

import retro.falconapi.models.output.Containers.AlbumItemContainer;
import retro.falconapi.models.output.Containers.FalconImageContainer;
import retro.falconapi.models.output.Containers.FalconImageInfo;
import retro.falconapi.models.output.Containers.UserTagContainer;
import retro.falconapi.models.output.FalconLocationOutput;

public class FalconItemOutput implements Serializable, Comparable<FalconItemOutput> {

    /**
     * Values compared against media_type; getMedia_type returns 0 when none is set, which matches
     * none of them.
     */
    public static final int PHOTO = 1;
    public static final int VIDEO = 2;
    public static final int ALBUM = 8;

    private static final long serialVersionUID = -1019466396648729078L;

    private String ad_action;
    private Integer ad_header_style;
    private Integer ad_link_type;
    private Boolean can_reply;
    private FalconCaptionOutput caption;
    /**
     * Album children; the image helpers read these only when image_versions2 is null.
     */
    private ArrayList<AlbumItemContainer> carousel_media;
    private String code;
    private Long comment_count;
    private Boolean comment_likes_enabled;
    private Boolean commenting_disabled_for_viewer;
    private ArrayList<FalconCommentOutput> comments;
    private Boolean comments_disabled;
    private Boolean has_liked;
    /**
     * Key for equals and hashCode, always compared after trimming whitespace.
     */
    private String id;
    private FalconImageContainer image_versions2;
    private FalconAdInfo injected;
    private Long like_count;
    private FalconLocationOutput location;
    private Integer media_type;
    private String pk;
    private ArrayList<FalconCommentOutput> preview_comments;
    private Long taken_at;
    private Long timestampFound;
    private FalconUserShortOutput user;
    private UserTagContainer usertags;
    private Double video_duration;
    private ArrayList<FalconImageInfo> video_versions;

    /**
     * The order is reversed by comparing the other item's time to this one's, so sorting puts
     * newer items first: taken_at 200 sorts before 100. A missing taken_at reads as 0 and sorts
     * last, and the getter stores that 0.
     */
    @Override
    public int compareTo(FalconItemOutput compareItem) {
        return compareItem.getTaken_at().compareTo(getTaken_at());
    }

    /**
     * Two items are equal only when both ids are non-null and match after trimming, so " 42"
     * equals "42". An item whose id is null is never equal to any item.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FalconItemOutput) {
            FalconItemOutput targetObject = (FalconItemOutput) obj;
            if (getId() == null || targetObject.getId() == null)
                return false;
            return (getId().trim().equals(targetObject.getId().trim()));
        } else {
            return false;
        }
    }

    /**
     * Hashes the same trimmed id that equals compares, so items with matching ids share a hash; a
     * null id hashes to 0.
     */
    @Override
    public int hashCode() {
        return getId() == null ? 0 : getId().trim().hashCode();
    }

    public String getAd_action() {
        return ad_action;
    }

    public Integer getAd_header_style() {
        return ad_header_style;
    }

    public Integer getAd_link_type() {
        return ad_link_type;
    }

    /**
     * A missing value becomes true and is written back, so the field is no longer null after this
     * read.
     */
    public Boolean getCan_reply() {
        if (can_reply == null) can_reply = true;
        return can_reply;
    }

    public FalconCaptionOutput getCaption() {
        return caption;
    }

    public ArrayList<AlbumItemContainer> getCarousel_media() {
        return carousel_media;
    }

    public String getCode() {
        return code;
    }

    /**
     * A missing count reads as 0 and is written back to the field.
     */
    public Long getComment_count() {
        if (comment_count == null) comment_count = 0L;
        return comment_count;
    }

    public Boolean getComment_likes_enabled() {
        return comment_likes_enabled;
    }

    /**
     * A missing flag becomes false and is stored.
     */
    public Boolean getCommenting_disabled_for_viewer() {
        if (commenting_disabled_for_viewer == null) commenting_disabled_for_viewer = false;
        return commenting_disabled_for_viewer;
    }

    public ArrayList<FalconCommentOutput> getComments() {
        return comments;
    }

    /**
     * Defaults a missing flag to false and stores it.
     */
    public Boolean getComments_disabled() {
        if (comments_disabled == null) comments_disabled = false;
        return comments_disabled;
    }

    public Boolean getHas_liked() {
        return has_liked;
    }

    /**
     * Returns the top-level container's high candidate as is, even if that is null. Only when the
     * container is absent does it scan carousel entries in order, skipping null entries or ones
     * without images, and return the first non-null candidate; null if none.
     */
    public FalconImageInfo getHighImageInfo() {
        if (image_versions2 != null)
            return image_versions2.getHighImageCandidate();
        else {
            if (carousel_media != null) {
                for (AlbumItemContainer container : carousel_media) {
                    if (container != null && container.getImage_versions2() != null) {
                        FalconImageInfo info = container.getImage_versions2().getHighImageCandidate();
                        if (info != null) return info;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same fallback order as getHighImageInfo, but an empty string stands for no URL: carousel
     * entries whose URL is empty are skipped, and "" is returned when no entry has one.
     */
    public String getHighImageUrl() {
        if (image_versions2 != null)
            return image_versions2.getHighImageUrl();
        else {
            if (carousel_media != null) {
                for (AlbumItemContainer container : carousel_media) {
                    if (container != null && container.getImage_versions2() != null) {
                        String url = container.getImage_versions2().getHighImageUrl();
                        if (!url.equals("")) return url;
                    }
                }
            }
        }
        return "";
    }

    public String getId() {
        return id;
    }

    public FalconImageContainer getImage_versions2() {
        return image_versions2;
    }

    public FalconAdInfo getInjected() {
        return injected;
    }

    /**
     * A missing count reads as 0 and is written back.
     */
    public Long getLike_count() {
        if (like_count == null) like_count = 0L;
        return like_count;
    }

    public FalconLocationOutput getLocation() {
        return location;
    }

    /**
     * Mirrors getHighImageUrl using each container's low-resolution URL, with "" for none.
     */
    public String getLowResImageUrl() {
        if (image_versions2 != null)
            return image_versions2.getLowResImageUrl();
        else {
            if (carousel_media != null) {
                for (AlbumItemContainer container : carousel_media) {
                    if (container != null && container.getImage_versions2() != null) {
                        String url = container.getImage_versions2().getLowResImageUrl();
                        if (!url.equals("")) return url;
                    }
                }
            }
        }
        return "";
    }

    /**
     * A missing type becomes 0 and is stored, so checks against PHOTO, VIDEO or ALBUM see no match
     * rather than a null.
     */
    public Integer getMedia_type() {
        if (media_type == null) media_type = 0;
        return media_type;
    }

    public String getPk() {
        return pk;
    }

    public ArrayList<FalconCommentOutput> getPreview_comments() {
        return preview_comments;
    }

    /**
     * The stored 0 default is what lets compareTo order items that were never given a time.
     */
    public Long getTaken_at() {
        if (taken_at == null) taken_at = 0L;
        return taken_at;
    }

    /**
     * A missing value reads as 0 and is written back.
     */
    public Long getTimestampFound() {
        if (timestampFound == null) timestampFound = 0l;
        return timestampFound;
    }

    public FalconUserShortOutput getUser() {
        return user;
    }

    public UserTagContainer getUsertags() {
        return usertags;
    }

    public Double getVideo_duration() {
        return video_duration;
    }

    public ArrayList<FalconImageInfo> getVideo_versions() {
        return video_versions;
    }

    /**
     * An item counts as an ad when any of the four ad fields is set; only nullness is checked, so
     * any non-null value is enough.
     */
    public boolean isAdvirtesement() {
        return getAd_action() != null || getAd_header_style() != null ||
                getAd_link_type() != null || getInjected() != null;
    }

    public void setAd_action(String ad_action) {
        this.ad_action = ad_action;
    }

    public void setAd_header_style(Integer ad_header_style) {
        this.ad_header_style = ad_header_style;
    }

    public void setAd_link_type(Integer ad_link_type) {
        this.ad_link_type = ad_link_type;
    }

    public void setCan_reply(Boolean can_reply) {
        this.can_reply = can_reply;
    }

    public void setCaption(FalconCaptionOutput caption) {
        this.caption = caption;
    }

    public void setCarousel_media(ArrayList<AlbumItemContainer> carousel_media) {
        this.carousel_media = carousel_media;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setComment_count(Long comment_count) {
        this.comment_count = comment_count;
    }

    public void setComment_likes_enabled(Boolean comment_likes_enabled) {
        this.comment_likes_enabled = comment_likes_enabled;
    }

    public void setCommenting_disabled_for_viewer(Boolean commenting_disabled_for_viewer) {
        this.commenting_disabled_for_viewer = commenting_disabled_for_viewer;
    }

    public void setComments(ArrayList<FalconCommentOutput> comments) {
        this.comments = comments;
    }

    public void setComments_disabled(Boolean comments_disabled) {
        this.comments_disabled = comments_disabled;
    }

    public void setHas_liked(Boolean has_liked) {
        this.has_liked = has_liked;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage_versions2(FalconImageContainer image_versions2) {
        this.image_versions2 = image_versions2;
    }

    public void setInjected(FalconAdInfo injected) {
        this.injected = injected;
    }

    public void setLike_count(Long like_count) {
        this.like_count = like_count;
    }

    public void setLocation(FalconLocationOutput location) {
        this.location = location;
    }

    public void setMedia_type(Integer media_type) {
        this.media_type = media_type;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public void setPreview_comments(ArrayList<FalconCommentOutput> preview_comments) {
        this.preview_comments = preview_comments;
    }

    /**
     * Null may be stored here; the getter turns it into 0 on the next read.
     */
    public void setTaken_at(Long taken_at) {
        this.taken_at = taken_at;
    }

    public void setTimestampFound(Long timestampFound) {
        this.timestampFound = timestampFound;
    }

    public void setUser(FalconUserShortOutput user) {
        this.user = user;
    }

    public void setUsertags(UserTagContainer usertags) {
        this.usertags = usertags;
    }

    public void setVideo_duration(Double video_duration) {
        this.video_duration = video_duration;
    }

    public void setVideo_versions(ArrayList<FalconImageInfo> video_versions) {
        this.video_versions = video_versions;
    }
}
