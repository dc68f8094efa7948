/*
 * Binds autocomplete suggestions from a cursor. It then shortens the bound title and url to the
 * list's width and picks an icon from the row's suggestion type.
 */
package app.history;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import app.resources.DrawableIds;
import app.resources.ViewIds;
import app.util.ApplicationUtils;

public class SuggestionAdapter extends SimpleCursorAdapter {
    public SuggestionAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {

        super(context, layout, c, from, to);
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {

        // CursorAdapter.getView moves the cursor to this position before binding, so getCursor()
        // below reads the same row.
        View v = super.getView(position, convertView, parent);


        final TextView titleTv;
        final TextView urlTv;
        final ImageView iv;

        titleTv = (TextView) v.findViewById(ViewIds.AutocompleteTitle);
        urlTv = (TextView) v.findViewById(ViewIds.AutocompleteUrl);
        iv = (ImageView) v.findViewById(ViewIds.AutocompleteImageView);

        String title = titleTv.getText().toString();
        // Keeps 75dp of the parent's measured width free of text; with a 720 px parent at density
        // 2 the text gets 570 px.
        titleTv.setText(ApplicationUtils.truncateText(titleTv.getPaint(), title,
                (int) (parent.getMeasuredWidth() - 75 * parent.getContext().getResources().getDisplayMetrics().density)));

        String url = urlTv.getText().toString();

        // An empty url is left as bound, without truncation.
        if (!TextUtils.isEmpty(url)) {
            url = ApplicationUtils.truncateText(urlTv.getPaint(), url,
                    (int) (parent.getMeasuredWidth() - 75 * parent.getContext().getResources().getDisplayMetrics().density));

            urlTv.setText(url);
        }

        int type = 0;
        try {
            // A missing column, a null value or a non-number throws, which leaves type at 0 so no
            // icon is set.
            type = Integer.parseInt(getCursor().getString(getCursor().getColumnIndex("URL_SUGGESTION_TYPE")));
        } catch (Exception e) {

        }


        // 1 marks a history entry, 2 a bookmark
        switch (type) {
            // Any other type value leaves the image view unchanged.
            case 1:
                iv.setImageResource(DrawableIds.ic_tab_history_unselected);
                break;

            case 2:
                iv.setImageResource(DrawableIds.ic_tab_bookmarks_unselected);
                break;
        }


        return v;
    }
}
