/*
 * Steps through a numbered list of quotes one page at a time, fetching only the page that holds
 * the current quote. A 1-based position wraps around between 1 and count. setPosition turns it
 * into a page number, a pivot inside the page and the page's start offset, then calls loadQuotes.
 * That fetch reports progress through the Connector that the fragment must implement. The
 * constructor requests the total count and reports it through onCountRetrieve, but this.count
 * changes only through setCount.
 */
package com.ixvito.apps.android.bdq.app;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.parse.CountCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.List;

public class QuotesHelper {
    protected Context context;
    Connector connector;
    /**
     * 1-based. The value 0 means no quote has been shown yet.
     */
    protected int position = 0;
    protected int count = 0;
    protected int pageSize = 0;
    protected int currentPage = 0;
    protected int start;
    protected int end;
    protected int pivot;

    protected List<ParseObject> quotes;
    protected List<ParseObject> parseObjects;
    public QuotesHelper(){

    }
    public QuotesHelper(Context context, Fragment fragment, int pageSize){
        try {
            this.connector = (Connector) fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException("Must implement the Interface");
        }

        this.pageSize = pageSize;
        this.context = context;
        ParseQuotesService.getInstance(context).getAllQuotesCount(
                new CountCallback() {

                    @Override
                    public void done(int count, ParseException e) {

                        if (e == null) {
                            connector.onCountRetrieve(count);
                        } else {
                            connector.onNoInternet();
                        }
                    }

                });



    }

    public interface Connector{
        public void onQuotesChange(ParseObject quote);
        public void preQuotesLoad();
        public void postQuotesLoad();
        public void onCountRetrieve(int count);
        public void onNoInternet();

    }

    public void nextQuote(){
        setPosition(++position);
    }
    public void previousQuote(){

        setPosition(--position);

    }
    /**
     * pageSize must be positive or the division below throws. Example with pageSize 10 and
     * position 23: index 22, pivot 2, page 3, start 20, end 29. Position 0 wraps to count, and
     * count + 1 wraps to 1.
     */
    public void setPosition(int position){
        boolean pageChange = false;
        if(position == 0){
            position = count;
        }else if(position == count + 1){
            position = 1;
        }

        this.position = position;
        position -= 1;
        pivot = position % pageSize;
        int page = position / pageSize + 1;


        // currentPage starts at 0, so the first call always counts as a page change.
        if (currentPage!=page){

            currentPage = page;
            pageChange = true;
        }

        start = position - pivot;
        end = start + pageSize - 1;
        loadQuotes(pageChange);

    }

    protected void loadQuotes(final boolean pageChange) {

        // Fetches on first use or on a page change. Otherwise the cached page already holds the
        // quote.
        if (quotes == null | pageChange == true) {

            connector.preQuotesLoad();// pre load callback


            ParseQuotesService.getInstance(context).loadQuotes(

                    new FindCallback<ParseObject>() {


                        @Override
                        public void done(List<ParseObject> parseObjects,
                                         ParseException e) {


                            if (e == null) {
                                quotes = parseObjects;

                                connector.postQuotesLoad(); // post load callback

                                // pivot is read when the callback fires, so a later setPosition
                                // made before it arrives decides which quote is shown.
                                connector.onQuotesChange(quotes.get(pivot));

                            } else {

                                connector.onNoInternet();
                            }

                        }

                    }, pageSize, start);
        }else{

            connector.onQuotesChange(quotes.get(pivot));

        }

    }

    public int getStart(){
        return start;
    }
    public int getEnd(){
        return end;
    }
    public int getPivot(){
        return pivot;
    }

    public int getCount() {
        return count;
    }

    public void setCount( int count){
        this.count = count;

    }
    public void removeQuotes(ParseObject quote){

            // Acts only when at least two quotes remain (count 1 does nothing). It shrinks count,
            // steps back one position, then drops the quote from the cached page.
            if (count-1 > 0) {
                count--;

                setPosition(position - 1);

                quotes.remove(quote);
            }


    }
    public int getPosition(){
        return position;
    }
}
