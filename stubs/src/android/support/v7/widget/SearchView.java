// Stand-in for the support library v7 SearchView (appcompat): a text field that, on the search
// key, sends the query as ACTION_SEARCH to the searchable activity it was given.
package android.support.v7.widget;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SearchView extends LinearLayout {
    private final EditText queryText;
    private SearchableInfo searchable;
    private boolean iconifiedByDefault = true;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        queryText = new EditText(context);
        queryText.setSingleLine(true);
        queryText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        queryText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                submitQuery();
                return true;
            }
        });
        addView(queryText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setSearchableInfo(SearchableInfo searchable) {
        this.searchable = searchable;
        if (searchable != null && searchable.getHintId() != 0) queryText.setHint(searchable.getHintId());
    }

    public void setIconifiedByDefault(boolean iconified) {
        iconifiedByDefault = iconified;
    }

    public boolean isIconfiedByDefault() {
        return iconifiedByDefault;
    }

    public void setQuery(CharSequence query, boolean submit) {
        queryText.setText(query);
        if (submit) submitQuery();
    }

    public CharSequence getQuery() {
        return queryText.getText();
    }

    private void submitQuery() {
        CharSequence query = queryText.getText();
        if (query == null || query.toString().trim().length() == 0 || searchable == null) return;
        Intent intent = new Intent(Intent.ACTION_SEARCH);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(searchable.getSearchActivity());
        intent.putExtra(SearchManager.QUERY, query.toString());
        getContext().startActivity(intent);
    }
}
