/*
 * Two lists of AnimationItem objects, one under animation and one under textAnimation, each set
 * and returned as the same list reference; either stays null until its setter is called.
 */
package com.ut.client.model.make;

import java.util.ArrayList;

public class AnimationData {

    private ArrayList<AnimationItem> animation;
    private ArrayList<AnimationItem> textAnimation;

    public ArrayList<AnimationItem> getTextAnimation() {
        return textAnimation;
    }

    public void setTextAnimation(ArrayList<AnimationItem> textAnimation) {
        this.textAnimation = textAnimation;
    }

    public ArrayList<AnimationItem> getAnimation() {
        return animation;
    }

    public void setAnimation(ArrayList<AnimationItem> animation) {
        this.animation = animation;
    }
}
