/*
 * One entry with fixed text and two display flags, whether it is shown as playing and whether its
 * extra panel is open, both false until set.
 */
package com.garsaren.espanholparaviajar.model;

public class SubCategoryItem {
    private String text;
    private boolean playingNormal;
    private boolean moreOpened;

    public SubCategoryItem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public boolean isPlayingNormal() {
        return playingNormal;
    }

    public void setPlayingNormal(boolean playingNormal) {
        this.playingNormal = playingNormal;
    }

    public boolean isMoreOpened() {
        return moreOpened;
    }

    public void setMoreOpened(boolean moreOpened) {
        this.moreOpened = moreOpened;
    }
}
