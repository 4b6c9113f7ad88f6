/*
 * Runs queries against the "Quotes" class of the Parse backend through one lazily created
 * instance, which initializes Parse when it is first built. Each loading method builds a query,
 * optionally limited to a list of object ids, sorts it by "created" ascending, and runs it in the
 * background, passing results to the caller's callback. rateQuote fetches one quote, folds a new
 * rating into its stored average and vote count, saves it, and reports the new values through a
 * Connector.
 */
package com.ixvito.apps.android.bdq.app;

import android.content.Context;

import com.parse.CountCallback;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.util.List;

public class ParseQuotesService {


    private static ParseQuotesService service;
    Connector connector;
    private ParseQuotesService(Context context){
        Parse.initialize(context, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
    }

    /**
     * Not synchronized. Only the first context passed in initializes Parse, and later contexts are
     * ignored.
     */
    public static ParseQuotesService getInstance(Context context){
        if (service ==null){
            service = new ParseQuotesService(context);

        }
        return service;
    }



    public void loadQuotes(FindCallback<ParseObject> cb, int count, int offset){
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Quotes");


        // Skip and limit page through the results in creation order: offset 20 with count 10
        // returns the 21st to 30th quotes.
        query.setSkip(offset);
        query.setLimit(count);
        query.addAscendingOrder("created");
        query.findInBackground(cb);


    }
    /**
     * Returns at most one quote, the one at index offset in creation order.
     */
    public void loadRandomQuote(FindCallback<ParseObject> cb, int offset){

        ParseQuery<ParseObject> query = ParseQuery.getQuery("Quotes");


        query.setSkip(offset);
        query.setLimit(1);
        query.addAscendingOrder("created");
        query.findInBackground(cb);



    }
    //favorites
    public void loadFavoriteQuotes(FindCallback<ParseObject> cb, int count, int offset,  List<String> objIds){
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Quotes");
        // Restricts results to the listed ids. Ids with no matching object simply add nothing.
        query.whereContainedIn("objectId", objIds);
        query.setSkip(offset);
        query.setLimit(count);
        query.addAscendingOrder("created");

        query.findInBackground(cb);

    }
    public void getFavoriteQuotesCount(CountCallback cb, List<String> objIds){
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Quotes");
        query.whereContainedIn("objectId", objIds);
        query.countInBackground(cb);
    }
    public void getAllQuotesCount(CountCallback cb ) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Quotes");
        query.countInBackground(cb);
    }
    public void rateQuote(String objId, final float rating, final Connector connector){
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Quotes");
        query.getInBackground(objId, new GetCallback<ParseObject>() {

            @Override
            public void done(ParseObject object, ParseException e) {
                if (e == null ){
                    int votes = object.getInt("q_votes");
                    int newVotes = votes + 1;
                    double oldScore = object.getDouble("q_rate");
                    // Running average: with 4 votes at 3.5 and a new rating of 5, score becomes 14
                    // + 5 = 19 and newScore 19 / 5 = 3.8. With no votes yet, newScore equals the
                    // rating.
                    double score = oldScore * votes;
                    double newScore;
                    score += rating;
                    newScore = score/newVotes;
                    // Both fields are written locally and then saved together in the background.
                    object.put("q_votes",newVotes);
                    object.put("q_rate", newScore);
                    object.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            // Called once the save succeeds; never called when the fetch or the
                            // save fails.
                            if (e == null) {
                                connector.afterRating(newScore,newVotes);
                            }
                        }
                    });
                }

            }
        });
    }
    public interface Connector{

        /**
         * Receives the average and vote count that were just saved.
         */
        public void afterRating(double newScore, int votes);
    }

}
