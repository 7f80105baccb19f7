// Stand-in for the page-turn effect type of org.evredex.libreadview.turning (libreadview, a paged text
// reader library not on Maven Central). The library draws curl/simulation effects; this stand-in plays
// a plain view animation on the new page.
package org.evredex.libreadview.turning;

import android.view.View;

public class PageEffect {
    public static final int NONE = 0;
    private static final int SIMULATION = 2;
    private static final int COVER = 3;
    private static final int SLIDE = 4;
    private static final int SCROLL = 5;
    private static final int CURL = 7;

    private static final long DURATION = 300L;

    private final int type;

    public PageEffect(int type) {
        this.type = type;
    }

    /** Animates the page view that now shows the new page; forward is true for a turn to the next page. */
    public void onPageTurned(View page, boolean forward) {
        int sign = forward ? 1 : -1;
        page.animate().cancel();
        page.setTranslationX(0f);
        page.setTranslationY(0f);
        page.setAlpha(1f);
        page.setScaleX(1f);
        switch (type) {
            case SLIDE:
                page.setTranslationX(sign * page.getWidth());
                page.animate().translationX(0f).setDuration(DURATION).start();
                break;
            case COVER:
                page.setTranslationX(sign * page.getWidth() / 2f);
                page.setAlpha(0f);
                page.animate().translationX(0f).alpha(1f).setDuration(DURATION).start();
                break;
            case SCROLL:
                page.setTranslationY(sign * page.getHeight());
                page.animate().translationY(0f).setDuration(DURATION).start();
                break;
            case SIMULATION:
            case CURL:
                page.setPivotX(forward ? page.getWidth() : 0f);
                page.setScaleX(0f);
                page.animate().scaleX(1f).setDuration(DURATION).start();
                break;
            default:
                break;
        }
    }
}
