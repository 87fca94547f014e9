/*
 * Holds a hashtag search's results as a list of TagResult, each a name and its media count. Both
 * levels have setters, so the container can be built or changed in code as well as read.
 */
package retro.falconapi.models.output.Containers;

import java.io.Serializable;
import java.util.List;

/**
 * The answer of a hashtag search: the matching hashtags, each with its media count.
 */
public class TagResultContainer implements Serializable {
    private static final long serialVersionUID = 4125793624380212746L;

    private List<TagResult> results;

    public List<TagResult> getResults() {
        return results;
    }

    public void setResults(List<TagResult> results) {
        this.results = results;
    }

    /**
     * A static nested class, so it needs no outer instance. media_count is a primitive long, so a
     * count that was never set reads as 0, not null.
     */
    public static class TagResult implements Serializable {
        private static final long serialVersionUID = -3370519245468931652L;

        private String name;
        private long media_count;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public long getMedia_count() {
            return media_count;
        }

        public void setMedia_count(long media_count) {
            this.media_count = media_count;
        }
    }
}
