/*
 * Builds a share dialog for one quote object, with Facebook, Twitter and generic share buttons in
 * a custom layout. The constructor builds the dialog itself and wires all three buttons to this
 * object as click listener. onClick then routes by view id to a handler that sends the quote's
 * "message" text and then dismisses the dialog. The context must be an Activity, because the
 * Facebook dialog and the started intents need one.
 */
package com.ixvito.apps.android.bdq.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.ixvito.apps.android.bdq.R;
import com.parse.ParseObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class QuotesShareDialog extends MaterialDialog.Builder implements View.OnClickListener {

    MaterialDialog dialog;
    Activity activity;

    Button buttonFacebook;
    Button buttonTwitter;
    Button buttonOther;

    ParseObject quote;

    public QuotesShareDialog(Context context, ParseObject quote) {
        super(context);
        title("Share Quote");
        customView(R.layout.dialog_share, false);

        this.quote = quote;
        activity = (Activity) context;

        View view = this.customView;

        // Built after the custom view is set, so the view looked up below belongs to this dialog;
        // callers show it through getDialog.
        dialog = this.build();
        buttonFacebook = (Button) view.findViewById(R.id.dialogShareIconButtonFacebook);
        buttonTwitter = (Button) view.findViewById(R.id.dialogShareIconButtonTwitter);
        buttonOther = (Button) view.findViewById(R.id.dialogShareIconButtonOther);

        buttonFacebook.setOnClickListener(this);
        buttonTwitter.setOnClickListener(this);
        buttonOther.setOnClickListener(this);

    }

    public MaterialDialog getDialog(){
        return dialog;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.dialogShareIconButtonFacebook:
                onFacebookButtonClick(view);
                break;
            case R.id.dialogShareIconButtonTwitter:
                onTwitterButtonClick(view);
                break;
            case R.id.dialogShareIconButtonOther:
                onOtherButtonClick(view);
                break;
            default:
                break;
        }
    }

    private void onFacebookButtonClick(View view){
        // Shares a link to the app's store page, with the quote text as the description and an
        // image URL keyed by the quote's object id.
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentTitle("via Beautiful Life Quotes")
                .setContentDescription(quote.getString("message"))
                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.ixvito.apps.android.bdq"))
                .setImageUrl(Uri.parse("http://apps.example/heart-touching-quotes/index.php?id="+quote.getObjectId()+"&v=3"))
                .build();
        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.show(content);

        dialog.dismiss();
    }

    private void onTwitterButtonClick(View view){
        String text = null;
        try {
            // The text is URL-encoded because it is placed in a query parameter of the tweet
            // intent URL.
            text = URLEncoder.encode(quote.getString("message") + " #BeautifulLifeQuotes", "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = String.format("https://twitter.com/intent/tweet?text=%s&url=", text);
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(url));
        PackageManager pm = activity.getPackageManager();
        List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);
        // If a Twitter app can handle the URL, the intent is pinned to it; with none, the intent
        // stays open and any handler such as a browser can take it.
        for (ResolveInfo info : matches) {
            if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
                intent.setPackage(info.activityInfo.packageName);
            }
        }
        activity.startActivity(intent);

        dialog.dismiss();
    }

    private void onOtherButtonClick(View view){
        String shareBody = quote.getString("message");
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Beautiful Life Quotes");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        // The chooser lets the user pick any app that accepts plain text.
        activity.startActivity(Intent.createChooser(sharingIntent, "Share Quote"));

        dialog.dismiss();
    }
}
