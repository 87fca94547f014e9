/*
 * Stand-in for BubbleSeekBar's BubbleConfigBuilder (com.xw.repo:bubbleseekbar), written for this
 * app because no served registry has the library. Holds the settings that build() applies to the
 * seek bar; only the settings this app uses are here.
 */
package com.xw.repo;

public class BubbleConfigBuilder {

    float min;
    float max;
    float progress;
    int sectionCount;
    int trackColor;
    int secondTrackColor;
    int thumbColor;
    int bubbleColor;
    boolean showSectionMark;
    boolean showThumbText;
    boolean touchToSeek;
    boolean hideBubble;

    private final BubbleSeekBar bubbleSeekBar;

    BubbleConfigBuilder(BubbleSeekBar bubbleSeekBar) {
        this.bubbleSeekBar = bubbleSeekBar;
    }

    /** Applies the settings to the seek bar. */
    public void build() {
        bubbleSeekBar.config(this);
    }

    public BubbleConfigBuilder min(float min) {
        this.min = min;
        return this;
    }

    public BubbleConfigBuilder max(float max) {
        this.max = max;
        return this;
    }

    public BubbleConfigBuilder progress(float progress) {
        this.progress = progress;
        return this;
    }

    public BubbleConfigBuilder sectionCount(int count) {
        this.sectionCount = count;
        return this;
    }

    public BubbleConfigBuilder trackColor(int color) {
        this.trackColor = color;
        return this;
    }

    public BubbleConfigBuilder secondTrackColor(int color) {
        this.secondTrackColor = color;
        // The thumb takes the progress colour unless set on its own, as in the library.
        this.thumbColor = color;
        return this;
    }

    public BubbleConfigBuilder bubbleColor(int color) {
        this.bubbleColor = color;
        return this;
    }

    public BubbleConfigBuilder showSectionMark() {
        this.showSectionMark = true;
        return this;
    }

    public BubbleConfigBuilder showThumbText() {
        this.showThumbText = true;
        return this;
    }

    public BubbleConfigBuilder touchToSeek() {
        this.touchToSeek = true;
        return this;
    }

    public BubbleConfigBuilder hideBubble() {
        this.hideBubble = true;
        return this;
    }
}
