/*
 * Builds and shows a modal panel that presents one offer image with a reward icon and point count,
 * a download button, and back and close buttons. init must run first: it creates the dialog, a
 * full-screen root layout, and the fixed-size panel centered inside it. show then fills in the
 * bitmap, icon and count for one offer and displays the dialog. Clicks on the offer image or the
 * download button reach the listener as download clicks. Back and close dismiss the dialog, and
 * every dismissal is reported to the listener as a close click.
 */
package com.game.offerwall;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.game.featured.R;
import com.game.layout.LayoutUtil;

public class OfferWallDialog {

    private Activity _activity;
    private Dialog _dialog;

    private RelativeLayout _rootView;
    private RelativeLayout _dialogView;

    private ImageView _titleImg;
    private ImageView _rewardIconImg;
    private ImageView _rewardImg;

    private ImageView _downloadButton;
    private ImageView _backButton;
    private ImageView _closeButton;

    private ImageView _offerGameImg;
    private TextView _rewardTextView;

    /**
     * Receives download and close events; it may be null, and each callback checks for that.
     */
    private OfferWallDialogListener _listener;

    /**
     * Creates the panel and its children and adds them to _rootView, so initRootView must run
     * first. Sizes and margins are in the units LayoutUtil works in, and they place each child
     * within the 442 by 416 panel.
     */
    private void initDialogView() {
        _dialogView = LayoutUtil.createRelativeLayout(442, 416);
        _dialogView.setBackgroundResource(R.drawable.offerwall_bg);
        _rootView.addView(_dialogView);
        ((RelativeLayout.LayoutParams) _dialogView.getLayoutParams()).addRule(
                RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        _titleImg = LayoutUtil.createImageView(179, 18,
                R.drawable.offerwall_title);
        _dialogView.addView(_titleImg);
        LayoutUtil.setLeftTopMargin(_titleImg, 39, 21);

        // No drawable is given here; show supplies the offer bitmap.
        _offerGameImg = LayoutUtil.createImageView(400, 240, -1);
        _dialogView.addView(_offerGameImg);
        LayoutUtil.setLeftTopMargin(_offerGameImg, 22, 50);

        // Tapping the offer artwork acts the same as tapping the download button.
        _offerGameImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (_listener != null) {
                    _listener.onDownloadClicked();
                }
            }
        });


        _rewardImg = LayoutUtil.createImageView(88, 18,
                R.drawable.offerwall_reward);
        _dialogView.addView(_rewardImg);
        LayoutUtil.setLeftTopMargin(_rewardImg, 41, 310);

        // The icon and count are positioned in show, beside the reward label, at a top margin of
        // 302.
        _rewardIconImg = LayoutUtil.createImageView(38, 30, -1);
        _dialogView.addView(_rewardIconImg);

        _rewardTextView = LayoutUtil.createTextView(24, Color.rgb(0x14, 0x41,
                0x73));
        _dialogView.addView(_rewardTextView);

        _downloadButton = LayoutUtil.createClickableImageView(206, 54,
                R.drawable.offerwall_download_a, R.drawable.offerwall_download_b);
        _dialogView.addView(_downloadButton);

        _downloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (_listener != null) {
                    _listener.onDownloadClicked();
                }
            }
        });
        LayoutUtil.setLeftTopMargin(_downloadButton, 21, 339);

        _backButton = LayoutUtil.createClickableImageView(168, 56,
                R.drawable.featured_frame_back_a,
                R.drawable.featured_frame_back_b);
        _dialogView.addView(_backButton);
        // Back and close both dismiss the dialog, which in turn fires the dismiss listener set in
        // show.
        _backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                close();
            }
        });
        LayoutUtil.setLeftTopMargin(_backButton, 253, 337);

        _closeButton = LayoutUtil.createClickableImageView(40, 40,
                R.drawable.featured_frame_close_a,
                R.drawable.featured_frame_close_b);
        _dialogView.addView(_closeButton);
        LayoutUtil.setLeftTopMargin(_closeButton, 383, 10);

        _closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                close();
            }
        });

    }

    private void initRootView() {
        _rootView = new RelativeLayout(_activity);
        // swallow clicks outside the dialog panel
        _rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            }
        });

        RelativeLayout.LayoutParams rootparams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        _rootView.setLayoutParams(rootparams);
    }

    public void close() {
        if (_dialog != null) {
            _dialog.dismiss();
        }
    }

    public View getRootView() {
        return _rootView;
    }

    public void init(Activity activity) {
        _activity = activity;
        _dialog = new Dialog(_activity);
        initRootView();
        initDialogView();
        // Android requires window features to be requested before content is added and throws
        // otherwise, so this must come before addContentView.
        _dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background leaves only the panel's own drawable visible.
        _dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        _dialog.addContentView(_rootView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
    }


    public void setDialogListerner(OfferWallDialogListener listener) {
        _listener = listener;
    }

    /**
     * Requires init to have run. For example, show(bmp, 50, iconId) puts bmp in the offer area,
     * the iconId drawable at margins (133, 302), and the text "50" at (174, 302).
     */
    public void show(Bitmap offerImg, int pointNum, int reward_img_id) {
        _offerGameImg.setImageBitmap(offerImg);
        LayoutUtil.setLeftTopMargin(_offerGameImg, 22, 50);

        _rewardIconImg.setImageDrawable(_activity.getResources().getDrawable(
                reward_img_id));
        LayoutUtil.setLeftTopMargin(_rewardIconImg, 133, 302);

        _rewardTextView.setText("" + pointNum);
        LayoutUtil.setLeftTopMargin(_rewardTextView, 174, 302);

        _dialog.show();
        // On any dismissal, through close or otherwise, the dialog reference is dropped and the
        // listener gets onCloseClicked.
        _dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                _dialog = null;
                if (_listener != null) {
                    _listener.onCloseClicked();
                }

            }
        });
    }
}
