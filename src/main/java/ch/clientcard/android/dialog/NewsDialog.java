/*
 * Shows a pushed news item as a popup and, on confirm, opens the stored news entry. initDialog
 * sets things up in order: it prepares the shared Settings instance, builds the views in mapView,
 * then fills them from the fragment arguments in initView(Bundle). There the "payload" entry
 * supplies the title, image URL and HTML text, and "ID_TAG" supplies the key kept in mID.
 * processClick later uses that key to look the news up through the database service.
 */
package ch.clientcard.android.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ch.clientcard.android.MainActivity;
import ch.clientcard.android.R;
import ch.clientcard.android.base.BaseActivity;
import ch.clientcard.android.dao.db.models.News;
import ch.clientcard.android.fragment.MainFragment;
import ch.clientcard.android.service.db.DaoServiceFactory;
import ch.clientcard.android.service.db.NewsDBService;
import ch.clientcard.android.service.gcm.model.LangData;
import ch.clientcard.android.utils.AsyncImageLoader;
import ch.clientcard.android.utils.Settings;

public class NewsDialog extends NRDialog {

    private TextView mNewsTitle;
    private ImageView mNewsImage;
    private ProgressBar mProgressBar;
    private TextView mNewsShortDescription;
    private String mID;

    @Override
    protected void initDialog() {
        mSettings = Settings.getInstance();
        mSettings.init(getActivity());
        mapView();
        // Must follow mapView, since initView writes into the text and image views that mapView
        // looks up.
        initView(getArguments());
        positionScreen = 1;
    }

    @Override
    protected void mapView() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_news, null);
        this.mDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        mDialog.getWindow().setContentView(dialogView);
        mDialog.setCanceledOnTouchOutside(true);

        mNewsTitle = (TextView) dialogView.findViewById(R.id.newsTitle);
        mNewsImage = (ImageView) dialogView.findViewById(R.id.newsImage);
        mProgressBar = (ProgressBar) dialogView.findViewById(R.id.progressBar);
        mNewsShortDescription = (TextView) dialogView.findViewById(R.id.newsShortDescription);

        // mCloseBtn and mConfirmBtn are inherited fields; they are set here, before initSizeDialog
        // runs and before initListener is called from initView.
        mCloseBtn = dialogView.findViewById(R.id.cancel);
        mConfirmBtn = dialogView.findViewById(R.id.ok);
        initSizeDialog();
    }

    @Override
    protected void processClick() {
        ((BaseActivity) getActivity()).doneFragment(MainFragment.getGlobalTag());
        // The lookup uses mID from the arguments; when no row matches, nothing opens, but the
        // dialog is still dismissed below.
        News news = DaoServiceFactory.getInstance().getService(NewsDBService.class).findNewsByID(mID);
        if (news != null)
            ((MainActivity) getActivity()).openNews(news);

        dismiss();
    }

    /**
     * Left empty; the content is bound by initView(Bundle), which initDialog calls.
     */
    @Override
    protected void initView(){

    }

    protected void initView(Bundle data) {
        this.mID = data.getString("ID_TAG");
        LangData payload = (LangData) data.getSerializable("payload");
        // Without a payload there is nothing to show, so the dialog closes and listeners are never
        // registered.
        if (payload == null) {
            dismiss();
            return;
        }
        mNewsTitle.setText(payload.getTitle());

        AsyncImageLoader.getInstance(getActivity()).loadTransformImage(payload.getImageUrl(),
                                                                                 mNewsImage,
                                                                                 mProgressBar, null, null);
        setTextViewHTML(mNewsShortDescription, payload.getText());

        //register listeners
        initListener();
    }

    protected void setTextViewHTML(TextView text, String html)
    {
        // All line breaks are removed before HTML parsing, so "one\ntwo" renders as "onetwo";
        // visible breaks must come from tags such as <br>.
        CharSequence sequence = Html.fromHtml(html.replaceAll("(\r\n|\r|\n|\n\r)", ""));
        text.setText(sequence);
        // LinkMovementMethod makes the link spans produced by Html.fromHtml respond to taps.
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }

}
