package net.dalrilio.bali.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import id.welmevio.ulinapi.apis.PostTimeLineApi;
import id.welmevio.ulinapi.apis.ShareCounterApi;
import id.welmevio.ulinapi.apis.SharePOIApi;
import id.welmevio.ulinapi.daos.ObjectDao;
import id.welmevio.ulinapi.utils.Utils;

import net.dalrilio.bali.LoginActivity;
import net.dalrilio.bali.R;

/**
 * Share menu for one object (or a news or magazine item mapped onto an ObjectDao): share by
 * e-mail through the server, share on Facebook or Twitter, or check in. Each row closes the menu;
 * the server's answer comes back as a toast on the activity.
 */
public class ShareMenuDialogFragment extends DialogFragment implements View.OnClickListener {

    private static final String ARG_OBJECT = "object";
    Context ctx;
    ObjectDao objectDao;
    SharePOIApi sharePOIApi;
    ShareCounterApi shareCounterApi;
    PostTimeLineApi postTimeLineApi;

    /**
     * The object travels in the arguments (ObjectDao is Serializable), so it survives a rebuild of
     * the dialog.
     */
    public static ShareMenuDialogFragment newInstance(ObjectDao objectDao) {
        ShareMenuDialogFragment dialog = new ShareMenuDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_OBJECT, objectDao);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ctx = getActivity();
        objectDao = (ObjectDao) getArguments().getSerializable(ARG_OBJECT);

        // The APIs keep the activity as context, so their answers still arrive after the menu is
        // closed.
        ShowAnswerListener showAnswer = new ShowAnswerListener();
        sharePOIApi = new SharePOIApi(ctx, showAnswer);
        shareCounterApi = new ShareCounterApi(ctx, showAnswer);
        postTimeLineApi = new PostTimeLineApi(ctx, showAnswer);

        View view = LayoutInflater.from(ctx).inflate(R.layout.dialog_share_menu, null);
        view.findViewById(R.id.linShareEmail).setOnClickListener(this);
        view.findViewById(R.id.linShareFacebook).setOnClickListener(this);
        view.findViewById(R.id.linShareTwitter).setOnClickListener(this);
        view.findViewById(R.id.linCheckin).setOnClickListener(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(R.string.share_menu_title);
        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linShareEmail:
                dismiss();
                showDialogInputEmail();
                break;
            case R.id.linShareFacebook:
                dismiss();
                openSharer("https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(getLink()));
                shareCounterApi.callApiShareFb(ctx, objectDao.getObject_id());
                break;
            case R.id.linShareTwitter:
                dismiss();
                openSharer("https://twitter.com/intent/tweet?text=" + Uri.encode(getText())
                        + "&url=" + Uri.encode(getLink()));
                shareCounterApi.callApiShareTwitter(ctx, objectDao.getObject_id());
                break;
            case R.id.linCheckin:
                dismiss();
                // The check-in is posted on the logged-in user's timeline, so a guest is sent to
                // log in first.
                if (Utils.isLoggedIn(ctx)) {
                    postTimeLineApi.callApiCheckin(ctx, objectDao.getObject_id(), "Checkin");
                } else {
                    LoginActivity.startThisActivity(ctx);
                }
                break;
        }
    }

    /**
     * The link to share: the item's url_link (news items carry one), else nothing.
     */
    private String getLink() {
        return objectDao.getUrl_link() == null ? "" : objectDao.getUrl_link();
    }

    private String getText() {
        return objectDao.getTitle() == null ? "" : objectDao.getTitle();
    }

    /**
     * Opens the network's web share page; a failure to open it is logged and the share counter is
     * still sent.
     */
    private void openSharer(String sharerUrl) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
            ctx.startActivity(intent);
        } catch (Exception e) {
            Log.e("share intent", e.toString());
        }
    }

    /**
     * Asks for the address to send the object to; SharePOIApi has the server send it.
     */
    private void showDialogInputEmail() {
        final EditText etEmailDialog = new EditText(ctx);
        etEmailDialog.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        etEmailDialog.setHint(R.string.share_menu_email_hint);

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(R.string.share_menu_email);
        builder.setView(etEmailDialog);
        builder.setPositiveButton(R.string.share_menu_send, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String email = etEmailDialog.getText().toString().trim();
                if (!email.isEmpty()) {
                    sharePOIApi.callApi(ctx, objectDao.getObject_id(), email);
                } else {
                    Toast.makeText(ctx, "Field still empty or incorrect", Toast.LENGTH_LONG).show();
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Every share answer, or refusal, is shown to the user as the server words it.
     */
    private class ShowAnswerListener implements SharePOIApi.ApiResultListener,
            ShareCounterApi.ApiResultListener, PostTimeLineApi.ApiResultListener {
        @Override
        public void onApiPreCall() {

        }

        @Override
        public void onApiResultError(String errorMessage) {
            Toast.makeText(ctx, errorMessage, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onApiResultOk(String message) {
            Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
        }
    }
}
