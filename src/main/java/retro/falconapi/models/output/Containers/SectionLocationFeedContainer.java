/*
 * Holds a location feed split into sections and flattens it into the inherited item list:
 * syncTagFeed copies each section's media into getItems(), updates the result count, then drops
 * the sections.
 */
package retro.falconapi.models.output.Containers;

import java.io.Serializable;
import java.util.List;

import retro.falconapi.models.output.FalconFeed.FalconItemOutput;
import retro.falconapi.models.output.TagFeedOutput;

public class SectionLocationFeedContainer extends TagFeedOutput implements Serializable {
    private static final long serialVersionUID = -2697739194717042124L;

    public Long[] next_media_ids;
    public Integer next_page;
    public List<LocationSection> sections;

    /**
     * Sections, or layouts without media, are skipped. The count is the whole list size, including
     * items present before the call. Sections are cleared even when already null, so a second call
     * adds nothing.
     */
    public void syncTagFeed() {
        if (sections != null) {
            for (LocationSection section : sections) {
                if (section.layout_content != null && section.layout_content.medias != null) {
                    for (SectionMedia sectionMedia : section.layout_content.medias)
                        getItems().add(sectionMedia.media);
                }
            }
            setNum_results(getItems().size());
        }
        this.sections = null;
    }

    public static class LocationSection {
        public SectionContent layout_content;
    }

    public static class SectionContent {
        public List<SectionMedia> medias;
    }

    public static class SectionMedia {
        public FalconItemOutput media;
    }
}
