package net.ku.ku.module.ts.view;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * Item animator of the odds list: rows are added, moved and removed with the default animations,
 * but a changed row (new odds) is redrawn in place without a cross-fade.
 */
public class CustomItemAnimator extends DefaultItemAnimator {

    public CustomItemAnimator() {
        setSupportsChangeAnimations(false);
    }
}
