/*
 * Sorts HistoryMatch objects by score, highest first; each match computes its score once and then
 * caches it.
 */
package app.history;

import java.util.Comparator;

public class MatchComparator implements Comparator<HistoryMatch> {

    @Override public int compare(HistoryMatch first, HistoryMatch second) {

        Float f1 = new Float(first.getScore());
        Float f2 = new Float(second.getScore());
        /**
         * Intentionally reversed, so higher scores come first
         */
        return f2.compareTo(f1);
    }
}
