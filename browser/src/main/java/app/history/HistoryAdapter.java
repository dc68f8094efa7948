/*
 * Feeds an expandable list with browsing history, grouping cursor rows into DateSorter date ranges
 * and hiding ranges that hold no rows. The constructor resolves column indexes. buildGroups then
 * walks the whole cursor once, recording how many rows fall in each range and how many ranges are
 * non-empty. groupToRow maps the group positions the list uses back to range rows. moveToChild
 * turns a group and child position into an absolute cursor position by summing the sizes of
 * earlier ranges. All lookups share the one cursor, so each child read repositions it first.
 */
package app.history;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DateSorter;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.util.DateUtils;

public class HistoryAdapter extends BaseExpandableListAdapter {
    private LayoutInflater inflater = null;
    private Context context;

    private Cursor cursor;

    /**
     * Resolved once; getChildId reads it at whatever row moveToChild left the cursor on.
     */
    private int idColumn;

    private int lastVisitedColumn;

    private DateSorter dateSorter;
    /**
     * the number of children for each group
     */
    private int[] groupCounts;
    /**
     * the number of non-empty groups
     */
    private int groupCount;

    public HistoryAdapter(Context context, Cursor cursor) {
        super();

        this.context = context;

        this.cursor = cursor;

        // getColumnIndexOrThrow makes construction fail with IllegalArgumentException when this
        // column or _ID is missing, rather than failing later while grouping.
        lastVisitedColumn = cursor.getColumnIndexOrThrow("last_visited_date");

        dateSorter = new DateSorter(this.context);

        idColumn = cursor.getColumnIndexOrThrow(BaseColumns._ID);

        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Runs last because it reads lastVisitedColumn and dateSorter. No code relies on the
        // cursor position it leaves behind, since child lookups reposition the cursor.
        buildGroups();
    }

    /**
     * Reads the row the cursor currently stands on, so callers must position it with moveToChild
     * first.
     */
    private long readLong(int column) {
        return cursor.getLong(column);
    }

    /**
     * This methods will calculate how many child level {@code View}(Terminal view) under each level {@code View}(Group
     * view)
     */
    private void buildGroups() {
        // One slot per DateSorter range, indexed by the value DateSorter.getIndex returns for a
        // row's last visit.
        int children[] = new int[DateSorter.DAY_COUNT];
        for (int i = 0; i < DateSorter.DAY_COUNT; i++) {
            children[i] = 0;
        }
        groupCount = 0;
        int lastIndex = -1;
        // An empty cursor skips the loop, leaving every count at zero and groupCount at 0.
        if (cursor.moveToFirst() && (cursor.getCount() > 0)) {
            while (!cursor.isAfterLast()) {
                long d = DateUtils.parseDate(context, cursor.getString(lastVisitedColumn)).getTime();
                int index = dateSorter.getIndex(d);
                // Rows must arrive newest first so that range indexes never decrease. A new,
                // higher index opens a group, while a row with a lower index would be counted into
                // the current group. Example with indexes 0,0,2,2,4,4,4 over 7 rows: groupCounts
                // becomes [2,0,2,0,3] and groupCount becomes 3.
                if (index > lastIndex) {
                    groupCount++;
                    if (index == DateSorter.DAY_COUNT - 1) {
                        // the last group takes all remaining rows
                        children[index] = cursor.getCount() - cursor.getPosition();
                        // Breaking here keeps children[lastIndex]++ from running for the oldest
                        // range, whose count was just set from the rows left. This also covers a
                        // first row that falls in that range, when lastIndex is still -1.
                        break;
                    }
                    lastIndex = index;
                }
                children[lastIndex]++;
                cursor.moveToNext();
            }
        }
        groupCounts = children;
    }

    private boolean moveToChild(int groupPosition, int childPosition) {
        if (cursor.isClosed()) {
            return false;
        }
        // groupToRow gives the groupCounts row, and the loop sums the sizes of all rows before it.
        // Example with groupCounts [2,0,2,0,3]: group 2 maps to row 4, giving 2+0+2+0 = 4, so
        // child 1 is cursor position 5.
        int count = groupToRow(groupPosition);
        /**
         * <p/>
         * <p/>
         * First count is {@code 0}
         */
        int childPos = 0;
        for (int i = 0; i < count; i++) {
            childPos += groupCounts[i];
        }
        childPos += childPosition;
        // Also returns false when the computed position lies outside the cursor.
        return cursor.moveToPosition(childPos);
    }

    /**
     * Empty date ranges are not shown as groups, so a group position cannot be used directly as an index into
     * groupCounts. Therefor the indices are corrected.
     *
     * @param groupPosition
     *         the actual index
     * @return the row in the groupCounts index
     */
    private int groupToRow(int groupPosition) {
        // The check is against DateSorter.DAY_COUNT, not groupCount, so only positions outside
        // 0..DAY_COUNT-1 raise the AssertionError.
        if (groupPosition < 0 || groupPosition >= DateSorter.DAY_COUNT) {
            throw new AssertionError("group position out of range");
        }
        // When every range is present, or none is, positions and rows coincide and no scan is
        // needed.
        if (DateSorter.DAY_COUNT == groupCount || groupCount == 0) {
            return groupPosition;
        } else {
            int groupRowsFound = -1;
            int row = 0;
            // Counts non-empty rows until the groupPosition-th one is found, leaving row one past
            // it. Example with groupCounts [2,0,2,0,3] and position 1: row 0 is found as position
            // 0, row 1 is skipped, row 2 is found as position 1, and 3 - 1 = 2 is returned.
            while (groupPosition > groupRowsFound) {
                if (groupCounts[row] != 0) {
                    groupRowsFound++;
                }
                row++;
            }
            return row - 1;
        }
    }

    /**
     * Inflates with no parent and attachToRoot false, so the root's XML layout params are not
     * applied. The cast requires the layout root to be a LinearLayout.
     */
    private View inflateRow() {
        /**
         * Inflate the history row layout to {@code View}
         */
        return (LinearLayout) inflater.inflate(LayoutIds.historyrow, null, false);
    }

    private TextView createGroupView() {
        // Height is 45dp and left padding 35dp, converted to pixels by density and truncated by
        // the int cast. At density 1.5 that gives 67 px of height and 52 px of padding.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (45 * context.getResources().getDisplayMetrics().density));
        TextView groupView = new TextView(context);
        groupView.setLayoutParams(lp);
        groupView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        groupView.setPadding((int) (35 * context.getResources().getDisplayMetrics().density), 0, 0, 0);

        return groupView;
    }
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        moveToChild(groupPosition, childPosition);
        // Builds a new HistoryItem from the current row's _ID, title and url, looking each column
        // up by name on every call.
        return new HistoryItem(cursor.getLong(cursor.getColumnIndex(BaseColumns._ID)),
                cursor.getString(cursor.getColumnIndex("title")),
                cursor.getString(cursor.getColumnIndex("url")));
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        if (moveToChild(groupPosition, childPosition)) {
            return readLong(idColumn);
        }
        // 0 stands for a closed cursor or a position the cursor cannot reach.
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View v;


        // A new row is inflated on every call; convertView is not reused.
        v = inflateRow();


        TextView titleTv;
        TextView urlTv;

        titleTv = (TextView) v.findViewById(ViewIds.HistoryRow_Title);
        urlTv = (TextView) v.findViewById(ViewIds.HistoryRow_Url);

        HistoryItem historyItem = (HistoryItem) getChild(groupPosition, childPosition);

        titleTv.setText(historyItem.getTitle());
        urlTv.setText(historyItem.getUrl());

        return v;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Maps the visible position past empty ranges before reading the count.
        int row = groupToRow(groupPosition);
        return groupCounts[row];
    }

    @Override
    public Object getGroup(int groupPosition) {
        // rows follow the DateSorter indexes: today, yesterday, last seven days, last month, older
        switch (groupToRow(groupPosition)) {
            // Switching on the row rather than the position keeps each label tied to its range
            // even when earlier ranges are hidden. Row 4 falls to the default label.
            case 0:
                return context.getResources().getString(StringResources.HistoryListActivity_Today);
            case 1:
                return context.getResources().getString(StringResources.HistoryListActivity_Yesterday);
            case 2:
                return context.getResources().getString(StringResources.HistoryListActivity_LastSevenDays);
            case 3:
                return context.getResources().getString(StringResources.HistoryListActivity_LastMonth);
            default:
                return context.getResources().getString(StringResources.HistoryListActivity_Older);
        }
    }

    @Override
    public int getGroupCount() {
        return groupCount;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are positions, while child ids are database _ID values.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Builds a fresh TextView on each call; convertView and isExpanded are not used.
        TextView groupView = createGroupView();

        groupView.setText(getGroup(groupPosition).toString());
        return groupView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
