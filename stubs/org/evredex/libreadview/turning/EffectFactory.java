// Stand-in for org.evredex.libreadview.turning.EffectFactory (libreadview, a paged text reader library
// not on Maven Central): maps an effect code (2 simulation, 3 cover, 4 slide, 5 scroll, 7 curl,
// anything else none) to a page-turn effect.
package org.evredex.libreadview.turning;

public final class EffectFactory {
    private EffectFactory() {
    }

    public static PageEffect create(int type) {
        return new PageEffect(type);
    }
}
