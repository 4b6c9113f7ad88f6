/*
 * Shows quotes one at a time with next and previous paging, favorite, share and vote buttons, a
 * star rating line and a banner ad. onCreateView binds the views, starts an ad request and locks
 * the controls. Each time the fragment becomes visible to the user, a new QuotesHelper is built
 * with this fragment as its Connector. Through the Connector callbacks, onCountRetrieve chooses
 * the starting position, onQuotesChange shows a quote and syncs its favorite and vote state from
 * QuotesDBHelper, and postQuotesLoad unlocks the controls. currentQuote, currentIsFavorite and
 * currentHasVote hold the shown quote's state, which the button handlers read.
 */
package com.ixvito.apps.android.bdq.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.IconButton;
import android.widget.IconTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ixvito.apps.android.bdq.R;
import com.ixvito.apps.android.bdq.app.ParseQuotesService;
import com.ixvito.apps.android.bdq.app.QuotesDBHelper;
import com.ixvito.apps.android.bdq.app.QuotesHelper;
import com.ixvito.apps.android.bdq.ui.dialogs.QuotesShareDialog;
import com.ixvito.apps.android.bdq.ui.dialogs.RatingDialog;
import com.parse.ParseObject;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.Random;

public class ViewQuotesFragment extends Fragment implements View.OnClickListener, QuotesHelper.Connector, RatingDialog.Listener
{
	SharedPreferences prefs;
	
	TextView textViewQuote;
	Button buttonNext;
	Button buttonPrevious;
	IconButton buttonFavorite;
	IconButton buttonShare;
	IconButton buttonVote;
	IconTextView iconTextViewRating;
	
	View rootLayout;
	View navButtonLayout;
	
	Animation animSlideDown;
	ProgressWheel progressWheel;
	
	QuotesHelper quotesHelper;
	QuotesDBHelper quotesDBHelper;
	
	/**
	 * Quote now on screen; the favorite, share and rate handlers all dereference it, so they
	 * depend on a quote having been delivered first.
	 */
	ParseObject currentQuote;
	/**
	 * True while the shown quote is stored as a favorite; it decides whether the favorite button
	 * adds the quote or asks to remove it.
	 */
	boolean currentIsFavorite;
	/**
	 * Set as soon as a rating is submitted, before the server replies, so a second rating dialog
	 * cannot be opened for the same quote in the meantime.
	 */
	boolean currentHasVote;
	AdView adView;
	/**
	 * Host activity cast in onAttach; a host that does not implement AdListener fails at attach
	 * time.
	 */
	AdListener adListener;
	boolean showAd;

	RelativeLayout adViewContainer;
	
	public ViewQuotesFragment() {
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_view_quotes, container, false);
		
		prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
		
		rootLayout = rootView.findViewById(R.id.fragmentViewQuotesRootLayout);
		navButtonLayout = rootView.findViewById(R.id.fragmentViewQuotesLayoutNavButtons);
		textViewQuote = (TextView)rootView.findViewById(R.id.fragmentViewQuotesTextViewQuote);
		progressWheel = (ProgressWheel)rootView.findViewById(R.id.fragmentViewQuotesProgressWheelQuotes);
		
		buttonNext = (Button)rootView.findViewById(R.id.fragmentViewQuotesButtonNext);
		buttonPrevious = (Button)rootView.findViewById(R.id.fragmentViewQuotesButtonPrevious);
		buttonFavorite = (IconButton)rootView.findViewById(R.id.fragmentViewQuotesIconButtonFavorite);
		buttonShare = (IconButton)rootView.findViewById(R.id.fragmentViewQuotesIconButtonShare);
		buttonVote = (IconButton)rootView.findViewById(R.id.fragmentViewQuotesIconButtonVote);
		iconTextViewRating = (IconTextView)rootView.findViewById(R.id.fragmentViewQuotesIconTextViewRating);
		adView = (AdView)rootView.findViewById(R.id.fragmentViewQuotesAdViewBottomAd);
		
		// Must come after adView is bound above, since loadAd dereferences it; it is called again
		// after each count retrieval, each time with a new request.
		loadAd();
		
		animSlideDown = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.slide_down);
		
		quotesDBHelper = new QuotesDBHelper(getActivity());
		
		buttonNext.setOnClickListener(this);
		buttonPrevious.setOnClickListener(this);
		buttonFavorite.setOnClickListener(this);
		buttonShare.setOnClickListener(this);
		buttonVote.setOnClickListener(this);
			
		Typeface face= Typeface.createFromAsset(getActivity().getAssets(), "fonts/GillSansMt.ttf");
		textViewQuote.setTypeface(face);
		
		// Controls stay disabled and the progress wheel visible until postQuotesLoad runs.
		preQuotesLoad();
		
		return rootView;
	}
	
	protected void loadAd() {
		// Create an ad request. Check logcat output for the hashed device ID to
	      // get test ads on a physical device. e.g.
	      // "Use AdRequest.Builder.addTestDevice("ABCDEF012345") to get test ads on this device."
	      AdRequest adRequest = new AdRequest.Builder()
	          .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
	          .addTestDevice("4df1592608099f9d")
	          .build();

	      // Start loading the ad in the background.
	      adView.loadAd(adRequest);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		try {
			adListener = (AdListener)activity;
		}
		catch(ClassCastException cce) {
			throw new ClassCastException(activity.toString() + " must implement Listener");
		}
	}
	
	@Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // A new helper replaces any earlier one on every visible transition, so the count is
            // fetched and the start position is chosen again.
            loadQuotes();
        }
    }
	
	public void loadQuotes() {
		quotesHelper = new QuotesHelper(getActivity(), this, 200);
	}

	@Override
	public void onClick(View button) {
		switch(button.getId())
		{
			case R.id.fragmentViewQuotesIconButtonFavorite:
				onButtonFavoriteClick(button);
				break;
			case R.id.fragmentViewQuotesIconButtonShare:
				onButtonShareClick(button);
				break;
			case R.id.fragmentViewQuotesIconButtonVote:
				onButtonVoteClick(button);
				break;
			case R.id.fragmentViewQuotesButtonPrevious:
				// Previous and next delegate to the helper, which reports the resulting quote
				// through onQuotesChange.
				showAd = true;
				quotesHelper.previousQuote();
				break;
			case R.id.fragmentViewQuotesButtonNext:
				showAd = false;
				quotesHelper.nextQuote();
				break;
		}
	}
        
	public void onButtonFavoriteClick(View button) {
		// Removal asks for confirmation, while adding happens at once; in both cases the database,
		// the icon and currentIsFavorite are kept in step.
		if (currentIsFavorite) {
			new MaterialDialog.Builder(getActivity()).title("Beautiful Life Quotes").content("Are you sure you want to delete this quote from your favorite").positiveText("Yes").negativeText("No").callback(new MaterialDialog.ButtonCallback() {

				@Override
				public void onPositive(MaterialDialog dialog) {
					quotesDBHelper.removeFavorite(currentQuote.getObjectId());
					buttonFavorite.setText("{fa-heart}");
					currentIsFavorite = false;
				}

			}).show();
		} else {
			quotesDBHelper.addFavorite(currentQuote.getObjectId());
			// The icon mapping matches onQuotesChange: "{fa-heart-o}" while the quote is a
			// favorite, "{fa-heart}" otherwise.
			buttonFavorite.setText("{fa-heart-o}");
			Toast.makeText(getActivity(),"Quote is added to your favorite",Toast.LENGTH_SHORT).show();
			currentIsFavorite = true;
		}
	}
	
	private void onButtonShareClick(View button) {
		QuotesShareDialog shareDialog = new QuotesShareDialog(getActivity(),currentQuote);
		shareDialog.getDialog().show();
	}
	
	private void onButtonVoteClick(View button) {
		if (currentHasVote) {
			Toast.makeText(getActivity(),"You have already voted for this quote",Toast.LENGTH_SHORT).show();
		} else {
			// The fragment passes itself as RatingDialog.Listener, so a chosen rating arrives in
			// onRate.
			RatingDialog voteDialog = new RatingDialog(getActivity(), this);
			voteDialog.getDialog().show();
		}
	}
	
	@Override
	public void onQuotesChange(ParseObject parseObject) {
		currentQuote = parseObject;
		// Wrapped in literal double quotes; the favorites subclass shows the text without them.
		textViewQuote.setText("\"" + parseObject.getString("message") + "\"");
	    iconTextViewRating.setText(getRatingStars(parseObject.getDouble("q_rate"), parseObject.getInt("q_votes")));
		textViewQuote.startAnimation(animSlideDown);
		
		// Favorite and vote state come from the local database on every quote change, so they
		// follow the shown quote when paging.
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
		
	@Override
	public void onCountRetrieve(int count) {
		quotesHelper.setCount(count);
		// Picks a uniform position in 1..count, used only when no offset argument was given.
		int quoteStartFrom = randInt(1, count);
        // getArguments() must be non-null here; a missing "quoteOffset" reads as 0. A nonzero
        // offset of 4, for example, sets position 5.
        int quoteOffset = getArguments().getInt("quoteOffset");
		if (quoteOffset != 0) {
        	quotesHelper.setPosition(quoteOffset + 1);
        } else {
            quotesHelper.setPosition(quoteStartFrom);
        }
		loadAd();
	}
	
	@Override
	public void preQuotesLoad() {
		buttonFavorite.setEnabled(false);
		buttonShare.setEnabled(false);
    	buttonVote.setEnabled(false);
		buttonNext.setEnabled(false);
		buttonPrevious.setEnabled(false);
		progressWheel.setVisibility(View.VISIBLE);
		textViewQuote.setEnabled(false);
		iconTextViewRating.setEnabled(false);
    }
	
	@Override
	public void postQuotesLoad() {
		buttonFavorite.setEnabled(true);
		buttonShare.setEnabled(true);
    	// Enabled even for an already rated quote, but onButtonVoteClick still checks
    	// currentHasVote and only shows a toast in that case.
    	buttonVote.setEnabled(true);
		buttonNext.setEnabled(true);
		buttonPrevious.setEnabled(true);
		progressWheel.setVisibility(View.GONE);
		textViewQuote.setVisibility(View.VISIBLE);
		textViewQuote.setEnabled(true);
		iconTextViewRating.setEnabled(true);
    }
	
	@Override
	public void onNoInternet() {
		Log.i("QUOTES", "No Internet");
		new MaterialDialog.Builder(getActivity()).title("Quotes cannot be retrieved").content("Seems you are not connected to the Internet").widgetColor(R.color.blue_500).positiveText("Try Again").callback(new MaterialDialog.ButtonCallback() {

            @Override
            public void onPositive(MaterialDialog dialog) {
				// Retrying rebuilds the helper, which restarts the count request.
				loadQuotes();
        	}

    	}).show();
	}
	
	/**
	 * Maps an average in half-star steps to five icon tokens plus the vote count. For example, 3.2
	 * fails the 3.0 test and passes the 3.5 test, giving three full stars, one half and one empty;
	 * with 12 votes the result ends in " (12)". A value above 5.0 matches no branch, so only "
	 * (votes)" is returned.
	 */
	protected String getRatingStars(double value, int votes) {
		String stringVal = "";
		
		if (value <= 0) {
			stringVal = "{fa-star-o}{fa-star-o}{fa-star-o}{fa-star-o}{fa-star-o}";
		} else if (value <= 0.5) {
			stringVal = "{fa-star-half-o}{fa-star-o}{fa-star-o}{fa-star-o}{fa-star-o}";
		} else if (value <= 1.0) {
			stringVal = "{fa-star}{fa-star-o}{fa-star-o}{fa-star-o}{fa-star-o}";
		} else if (value <= 1.5) {
			stringVal = "{fa-star}{fa-star-half-o}{fa-star-o}{fa-star-o}{fa-star-o}";
		} else if (value <= 2.0) {
			stringVal = "{fa-star}{fa-star}{fa-star-o}{fa-star-o}{fa-star-o}";
		} else if (value <= 2.5) {
			stringVal = "{fa-star}{fa-star}{fa-star-half-o}{fa-star-o}{fa-star-o}";
		} else if (value <= 3.0) {
			stringVal = "{fa-star}{fa-star}{fa-star}{fa-star-o}{fa-star-o}";
		} else if (value <= 3.5) {
			stringVal = "{fa-star}{fa-star}{fa-star}{fa-star-half-o}{fa-star-o}";
		} else if (value <= 4.0) {
			stringVal = "{fa-star}{fa-star}{fa-star}{fa-star}{fa-star-o}";
		} else if (value <= 4.5) {
			stringVal = "{fa-star}{fa-star}{fa-star}{fa-star}{fa-star-half-o}";
		} else if (value <= 5.0) {
			stringVal = "{fa-star}{fa-star}{fa-star}{fa-star}{fa-star}";
		} 
		return stringVal + " (" + votes + ")";
	}

	@Override
	public void onRate(final float ratingVal) {
		currentHasVote = true;
		final ParseQuotesService parseQuotesService = ParseQuotesService.getInstance(getActivity());
		// The reply may come after paging to another quote, so it is applied to the rated one.
		final ParseObject ratedQuote = currentQuote;
		// The callback updates the rated quote and the local vote record even if the user has
		// since paged away.
		parseQuotesService.rateQuote(ratedQuote.getObjectId(), ratingVal, new ParseQuotesService.Connector() {
			
			@Override
			public void afterRating(double rate, int votes) {
				// The new average and count are written into the rated quote so that showing this
				// quote again uses the updated values without a refetch.
				ratedQuote.put("q_rate", rate);
				ratedQuote.put("q_votes", votes);
				// A reference comparison: the rating line on screen is changed only if the rated
				// quote is still the one shown.
				if (ratedQuote == currentQuote) {
					iconTextViewRating.setText(getRatingStars(rate, votes));
					buttonVote.setEnabled(false);
				}
				// Recording the vote locally makes hasVote true for this quote, so onQuotesChange
				// keeps its vote button disabled on later visits.
				quotesDBHelper.addVote(ratedQuote.getObjectId(),ratingVal);
			}
		});
	}
	
	/**
	 * Returns a value in min..max inclusive; for min 1 and max 50, nextInt(50) gives 0..49, and
	 * adding 1 gives 1..50. When max is below min, for example a count of 0, the bound becomes 0,
	 * nextInt throws, the exception is swallowed and 0 is returned.
	 */
	public int randInt(int min, int max) {
	    // NOTE: Usually this should be a field rather than a method
	    // variable so that it is not re-seeded every call.
		int randomNum = 0;
		try {
			Random rand = new Random();
			// nextInt is normally exclusive of the top value,
			// so add 1 to make it inclusive
			randomNum = rand.nextInt((max - min) + 1) + min;
		} catch(Exception e) {
			
		}

	    return randomNum;
	}

	/**
	 * Host activities must implement this; onAttach enforces it with a cast.
	 */
	public interface AdListener
	{
	    public void onAdShow();
	}
}
