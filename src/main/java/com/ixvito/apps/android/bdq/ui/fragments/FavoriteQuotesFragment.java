/*
 * Shows only the quotes the user has marked as favorite, reusing the quote viewer it extends. The
 * stored favorite ids are read from QuotesDBHelper and passed to a FavoriteQuotesHelper, which
 * reports the count and each quote back through the overridden callbacks. An empty list offers to
 * send the user elsewhere through Listener. Removing a favorite rebuilds the helper from the
 * shortened list.
 */
package com.ixvito.apps.android.bdq.ui.fragments;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixvito.apps.android.bdq.app.FavoriteQuotesHelper;
import com.parse.ParseObject;

import java.util.List;

public class FavoriteQuotesFragment extends ViewQuotesFragment
{
	/**
	 * Host activity, cast in onAttach; the empty-list dialog's positive button calls it.
	 */
	Listener listener;
	List<String> objIds;
	
	public FavoriteQuotesFragment() {
	}
	
	@Override
	public void loadQuotes() {
		// The ids are read again on every call, so the helper built after a removal no longer
		// includes the removed quote.
		List<String> objIds = quotesDBHelper.getFavorites();
		quotesHelper = new FavoriteQuotesHelper(getActivity(), this, 200, objIds);
	}
	
	@Override
	public void onCountRetrieve(int count) {
		if (count == 0) {
			 // With a count of 0 there is nothing to page through, so the dialog offers a way out
			 // through the listener, and the progress wheel is hidden here because no quote will
			 // be shown.
			 MaterialDialog dialog=new MaterialDialog.Builder(getActivity()).title("Favorite Quotes").content("You don't have any favorite quotes").positiveText("Add Some Quotes to Favorite").callback(new MaterialDialog.ButtonCallback() {

				 @Override
				 public void onPositive(MaterialDialog dialog) {
					 listener.onAddSomeQuotesClick();
				 }

			 }).show();
            // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog reach the windows behind it.
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			progressWheel.setVisibility(View.GONE);
		} else {
			quotesHelper.setCount(count);
		    // Favorites always start at the first quote rather than at the random or
		    // argument-given start the base class picks.
		    quotesHelper.setPosition(1);
		} 
		loadAd();
	}
	
	@Override
	public void onAttach(Activity activity) {
		// super.onAttach also casts the activity to AdListener, so the host must implement both
		// interfaces.
		super.onAttach(activity);
		
		// This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            listener = (Listener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
	}
	
	@Override
	public void onButtonFavoriteClick(View button) {
		// Only removal is handled here; tapping while the quote is not a favorite does nothing,
		// unlike the base class, which adds it.
		if (currentIsFavorite) {
			new MaterialDialog.Builder(getActivity()).title("Beautiful Life Quotes").content("Are you sure you want to delete this quote from your favorite").positiveText("Yes").negativeText("No").callback(new MaterialDialog.ButtonCallback() {

                @Override
                public void onPositive(MaterialDialog dialog) {
                    quotesDBHelper.removeFavorite(currentQuote.getObjectId());
                    quotesHelper.removeQuotes(currentQuote);
                    textViewQuote.setText("");
                    loadQuotes();
                    currentIsFavorite = false;
                }

            }).show();
        }
	}
	
	@Override
    public void onQuotesChange(ParseObject parseObject) {
        currentQuote = parseObject;
        // Same as the base version except that the text is shown without surrounding quote marks.
        textViewQuote.setText(parseObject.getString("message"));
	    iconTextViewRating.setText(getRatingStars(parseObject.getDouble("q_rate"), parseObject.getInt("q_votes")));
		textViewQuote.startAnimation(animSlideDown);
		
		if (quotesDBHelper.hasFavorite(parseObject.getObjectId())) {
        	buttonFavorite.setText("{fa-heart-o}");
        	currentIsFavorite = true;
		}
		else {
        	buttonFavorite.setText("{fa-heart}");
        	currentIsFavorite = false;
		}
				
		if (quotesDBHelper.hasVote(parseObject.getObjectId())) {
			buttonVote.setEnabled(false);
			currentHasVote = true;
		}
		else {
			buttonVote.setEnabled(true);
			currentHasVote = false;
		}
    }
	
	public interface Listener
	{
		public void onAddSomeQuotesClick();
	}
}
