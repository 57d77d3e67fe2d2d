/*
 * Modal rating prompt showing the app icon and name, with an optional coin reward on the rate
 * button. Each of its three buttons records the player's choice through ReviewUtil, notifies an
 * optional ReviewListener, then dismisses the dialog. Back presses and outside touches are
 * ignored, so a button click is the only way the player can close it.
 */
package com.bravavo.game.review;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.melreren.farmmaniasaga.R;

public class RateDialog extends Dialog
		implements View.OnClickListener {
	
	private TextView titleTextView;
	private TextView contentTextView;
	private Button rateNowBtn;
	private Button rateLaterBtn;
	private Button rateNeverBtn;
	private String appName;
	private Drawable appDrawable;
	private ReviewListener reviewListener;
	/**
	 * A value of 0 or less leaves the rate button without a reward. It is read only in initUI,
	 * which runs from onCreate on the first show, so later changes do not update a dialog that has
	 * already been shown.
	 */
	private int coinReward;
	private Context context;
	
	RateDialog(Context context, Drawable appIcon, String appName, int coinReward) {
		
		super(context, R.style.rateDialogTheme);
        this.context = context;
        this.appDrawable = appIcon;
        this.appName = appName;
        this.coinReward = coinReward;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// The layout must contain every id that initUI looks up, or findViewById returns null and
    	// the setText calls fail.
    	setContentView(R.layout.rate_layout);
    	
    	initUI();
    }
    
	private void initUI() {
		
		titleTextView = (TextView)findViewById(R.id.review_title);
		contentTextView = (TextView)findViewById(R.id.review_content);
		rateNowBtn = (Button)findViewById(R.id.btn_review_now);
		rateLaterBtn = (Button)findViewById(R.id.Btn_review_later);
		rateNeverBtn = (Button)findViewById(R.id.btn_review_never);
		
		titleTextView.setText(String.format(context.getString(R.string.review_title), appName));
		// setCompoundDrawables draws using the drawable's bounds, so the bounds are set first.
		// Without them the icon would have zero size.
		appDrawable.setBounds(0, 0, appDrawable.getMinimumWidth(), appDrawable.getMinimumHeight());
		titleTextView.setCompoundDrawables(appDrawable, null, null, null);
		contentTextView.setText(String.format(context.getString(R.string.review_content), appName));
		
		if(coinReward > 0) {
			// With coinReward 50 the button reads the review_now string followed by " +50", with
			// the coin icon on its right.
			rateNowBtn.setText(context.getString(R.string.review_now) + " +" + coinReward);
			Drawable coinDrawable = context.getResources().getDrawable(R.drawable.lib_ic_coins);
			coinDrawable.setBounds(0, 0, coinDrawable.getMinimumWidth(), coinDrawable.getMinimumHeight());
			rateNowBtn.setCompoundDrawables(null, null, coinDrawable, null);
		}
		
		rateNowBtn.setOnClickListener(this);
		rateLaterBtn.setOnClickListener(this);
		rateNeverBtn.setOnClickListener(this);
		
		// Together with the empty onBackPressed, this keeps the dialog open until one of the
		// buttons is clicked.
		setCanceledOnTouchOutside(false);
		//shake
		Animation shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.shake);
    	rateNowBtn.startAnimation(shakeAnimation);
	}
	
	@Override
	public void onClick(View v) {
		
		// Opens the store through the ReviewManager singleton before marking the app as rated, so
		// a manager must exist when the dialog is clicked.
		if(v.getId() == R.id.btn_review_now) {
			ReviewManager.getInstance().doReview();
			ReviewUtil.saveHaveRated(context);
			if(reviewListener != null) {
				reviewListener.onPositive();
			}
		} else if(v.getId() == R.id.Btn_review_later) {
			// "Later" stores both the flag and the current timestamp for ReviewUtil's later due
			// checks, while "never" stores only its flag.
			ReviewUtil.saveIsShowLater(context, true);
			ReviewUtil.saveTimeStampToSP(context);
			if(reviewListener != null) {
				reviewListener.onNegative();
			}
		} else if(v.getId() == R.id.btn_review_never) {
			ReviewUtil.saveIsNeverShowToSP(context, true);
			if(reviewListener != null) {
				reviewListener.onNegative();
			}
		}
		
		// Runs after every click, including clicks from views other than the three buttons.
		dismiss();
	}
	
	@Override
	public void onBackPressed() {
		//do nothing
	}
	
	/**
	 * May be left null, in which case clicks still save the choice but no callback runs.
	 */
	protected void setListener(ReviewListener l) {
		reviewListener = l;
	}
	
	protected void setCoinReward(int coins) {
		coinReward = coins;
	}
}
