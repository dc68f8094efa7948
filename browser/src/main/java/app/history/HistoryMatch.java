package app.history;

public class HistoryMatch {
    /**
     * The calculated score for the match
     */
    private float score;
    /**
     * Whether the score has already been computed
     */
    private boolean scored = false;

    private String query;
    private String title;
    private String url;
    private int type;

    public HistoryMatch(String query, String title, String url, int type) {
        this.query = query;
        this.title = title;
        this.url = url;
        this.type = type;
    }

    private void computeScore() {
        String queryLower = query.toLowerCase();
        String titleLower = title.toLowerCase();
        String urlLower = url.toLowerCase();
        float tmpScore = 0;
        int numMatches = 0;
        if (titleLower.equals(queryLower)) {
            numMatches += 1;
        } else {
            numMatches += titleLower.split("\\Q" + queryLower + "\\E", -1).length - 1;
        }
        tmpScore += numMatches * 2;

        numMatches = urlLower.split("\\Q" + queryLower + "\\E", -1).length - 1;
        tmpScore += numMatches * 1;

        // 1 marks a history entry, 2 a bookmark
        switch (type) {
            case 1:
                tmpScore *= 1;
                break;
            case 2:
                tmpScore *= 2;
                break;
        }

        score = tmpScore;
    }

    /**
     * The score counts how often the query occurs in the title (weighted twice) and in the url; bookmarks count
     * double.
     *
     * @return the score, computed on the first call and reused afterwards
     */
    public float getScore() {
        if (!scored) {
            computeScore();

            scored = true;
        }
        return score;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
