package retro.falconapi.models.output.Containers;

import java.io.Serializable;
import java.util.List;

import retro.falconapi.models.output.FalconFeed.FalconItemOutput;
import retro.falconapi.models.output.TagFeedOutput;

public class SectionLocationFeedContainer extends TagFeedOutput implements Serializable {
    private static final long serialVersionUID = -2697739194717042124L;

    public Long[] next_media_ids;
    public Integer next_page;
    public List<SectionLocationFeedContainerLvl2> sections;

    /**
     * Appends every section's medias to the inherited item list and sets num_results to the list's
     * full size, including items already present. It then clears sections, so a second call adds
     * nothing. For example, sections holding 3 and 2 medias add 5 items.
     */
    public void syncTagFeed() {
        if (sections != null) {
            for (SectionLocationFeedContainerLvl2 lvl2 : sections) {
                if (lvl2.layout_content != null && lvl2.layout_content.medias != null) {
                    for (SectionLocationFeedContainerLvl4 lvl4 : lvl2.layout_content.medias)
                        getItems().add(lvl4.media);
                }
            }
            setNum_results(getItems().size());
        }
        this.sections = null;
    }

    public static class SectionLocationFeedContainerLvl2 {
        public SectionLocationFeedContainerLvl3 layout_content;
    }

    public static class SectionLocationFeedContainerLvl3 {
        public List<SectionLocationFeedContainerLvl4> medias;
    }

    public static class SectionLocationFeedContainerLvl4 {
        public FalconItemOutput media;
    }
}
