/*
 * Pages through only the quotes whose object ids are in the given list, reusing the paging of
 * QuotesHelper. Instead of the total quote count, the constructor asks for the number of favorite
 * quotes and reports it to the fragment's Connector. loadQuotes fetches the page at start when
 * nothing is cached yet or the page changed. Otherwise it hands back the cached quote at pivot.
 */
package com.ixvito.apps.android.bdq.app;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.parse.CountCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.List;

public class FavoriteQuotesHelper extends QuotesHelper {
    /**
     * Used by loadQuotes on every fetch. The count request in the constructor uses the parameter
     * directly.
     */
    List<String> objIds;
    public FavoriteQuotesHelper(Context context,
                                Fragment fragment, int pageSize, List<String> objIds) {
        // The no-arg parent constructor starts no request, so only the favorites count below is
        // fetched.
        super();
        try {
            // A fragment that doesn't implement Connector makes the cast fail, and the failure is
            // rethrown with a plain message.
            this.connector = (Connector) fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException("Must implement the Interface");
        }

        this.pageSize = pageSize;
        this.context = context;
        // The count is requested with the list passed in. A failed request is reported as no
        // connection.
        ParseQuotesService.getInstance(context).getFavoriteQuotesCount(
                new CountCallback() {

                    @Override
                    public void done(int count, ParseException e) {

                        if (e == null) {
                            connector.onCountRetrieve(count);
                        } else {
                            connector.onNoInternet();
                        }

                    }

                }, objIds);
        this.objIds = objIds;
    }
    @Override
    protected void loadQuotes(final boolean pageChange) {

        // Fetches when no page is cached yet or setPosition moved to a new page. Otherwise it
        // serves from the cached list.
        if (quotes == null | pageChange == true) {

            connector.preQuotesLoad();// pre load callback

            ParseQuotesService.getInstance(context).loadFavoriteQuotes(

                    new FindCallback<ParseObject>() {


                        @Override
                        public void done(List<ParseObject> parseObjects,
                                         ParseException e) {


                            if (e == null) {
                                quotes = parseObjects;

                                connector.postQuotesLoad(); // post load callback

                                // pivot is the quote's index inside the fetched page and is read
                                // when the callback runs, not when the fetch began.
                                connector.onQuotesChange(quotes.get(pivot));

                            } else {

                                connector.onNoInternet();
                            }

                        }


                    }, pageSize, start, objIds);
        }else{

            connector.onQuotesChange(quotes.get(pivot));

        }

    }
}
