package app.history;

import java.util.Comparator;

public class MatchComparator implements Comparator<HistoryMatch> {

    @Override public int compare(HistoryMatch arg0, HistoryMatch arg1) {

        Float f1 = new Float(arg0.getScore());
        Float f2 = new Float(arg1.getScore());
        /**
         * Intentionally reversed, so higher scores come first
         */
        return f2.compareTo(f1);
    }
}
