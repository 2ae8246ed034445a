/*
 * Shows one coupon taken from the launching intent and offers one action box whose label and click
 * behaviour depend on the coupon's state. A click either asks to redeem an earned, unredeemed,
 * active coupon, or posts to Facebook (photo, check-in or link) for a current, unearned Facebook
 * coupon, or shows an info dialog with the coupon's dates. Requests go out through inherited
 * helpers, and replies reach the handler given to setHandler in onCreate. That handler sets the
 * coupon's earned or redeemed flag, redraws the box with setUpActionButton and passes the coupon
 * to updateCoupon.
 */
package net.bravatec.activity;

import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;

import java.net.HttpURLConnection;

import net.bravatec.AppMakerApp;
import net.bravatec.R;
import net.bravatec.apis.Coupon;
import net.bravatec.constants.AppData;
import net.bravatec.constants.UI;
import net.bravatec.services.AppMakerError;
import net.bravatec.services.ServiceLayer;
import net.bravatec.utils.AppMakerLocationManager;
import net.bravatec.utils.BackgroundUtils;
import net.bravatec.utils.ImageHolder;
import net.bravatec.utils.Log;

import org.apache.commons.lang3.StringUtils;
import org.holoeverywhere.widget.ProgressBar;
import org.holoeverywhere.widget.TextView;

public class CouponDetailsActivity extends BaseActivity {
	/**
	 * Extra key under which the launching intent carries the Parcelable Coupon read in onCreate.
	 */
	public static final String INTENT_COUPON = "Coupon";

	private Coupon coupon;
	private ImageHolder imageHolder;

	/**
	 * Share link built on first use by getAppLink and reused by every later post.
	 */
	private String shareLinkBuffer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_details);

		finishIfEmptyUiConst();
		setBackground(findViewById(R.id.main_layout));

		// Every later step reads this coupon, so the intent must carry it under INTENT_COUPON.
		coupon = getIntent().getParcelableExtra(INTENT_COUPON);

		setActionbarTitle(coupon.getTitle());

		TextView description = (TextView) findViewById(R.id.coupon_description);
		description.setTextColor(UI.COLORS.getTableText());
		description.setText(coupon.getDescription());
		// LinkMovementMethod makes links inside the description text clickable.
		description.setMovementMethod(LinkMovementMethod.getInstance());
		description.setBackgroundDrawable(BackgroundUtils
				.getTableBackground(getResources()));
		int padding = getResources().getDimensionPixelSize(R.dimen.body_padding);
		description.setPadding(padding, padding, padding, padding);

		mBitmapCache = ((AppMakerApp) getApplication()).getBitmapCache();
		// The holder keeps the image view so sendPhotoPost can later take the loaded bitmap from
		// it.
		imageHolder = new ImageHolder();
		imageHolder.image = (ImageView) findViewById(R.id.coupon_image);
		imageHolder.progress = (ProgressBar) findViewById(R.id.coupon_image_progress);
		mBitmapCache.loadImage(coupon.getPostImageUrl(), imageHolder.image,
				imageHolder.progress);

		setBackground(findViewById(R.id.main_layout));

		TextView couponValue = (TextView) findViewById(R.id.coupon_value);
		couponValue.setTextColor(UI.COLORS.getTableActionLabel());
		couponValue.setText(coupon.getValue());

		TextView barcode = (TextView) findViewById(R.id.coupon_barcode);
		barcode.setTextColor(UI.COLORS.getTableActionLabel());
		barcode.setText(coupon.getNumber());

        ImageView barcodeIcon = (ImageView) findViewById(R.id.coupon_barcode_icon);
        barcodeIcon.setColorFilter(UI.COLORS.getTableIcon(), PorterDuff.Mode.MULTIPLY);

		// Reads the coupon's flags, so it must run after the coupon is set; the handler calls it
		// again after each state change.
		setUpActionButton();

		findViewById(R.id.coupon_separator).setBackgroundColor(
				UI.COLORS.getTableBorder());
		findViewById(R.id.coupon_value_box).setBackgroundDrawable(
				BackgroundUtils.getTableActionBackground(getResources()));
		// The branches match setUpActionButton's three cases, so the action fits the label. For
		// example, earned and unredeemed but not active shows the info dialog; unearned, with no
		// start or expire date and post type "photo", sends a photo post.
		findViewById(R.id.coupon_redeem_box).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (coupon.isEarned() && !coupon.isRedeemed()) {
							if (coupon.isActive()) {
								showRedeemDialog();
							} else {
								showCouponIsNotActiveDialog();
							}
						} else if ((coupon.isStarted() || !coupon
								.hasStartDate())
								&& (!coupon.isExpired() || !coupon
										.hasExpireDate())
								&& (coupon.isFacebookCheckin() || coupon
										.isFacebookPost())
								&& !coupon.isEarned()) {
							// "photo" gives a photo post, and an empty type with a place id gives
							// a check-in. Any other type, or an empty type without a place id,
							// gives a link post.
							if ("photo".equals(coupon.getFacebookPostType()))
								sendPhotoPost();
							else if (StringUtils.isEmpty(coupon
									.getFacebookPostType())
									&& !StringUtils.isEmpty(coupon.getPlaceId()))
								sendCheckIn();
							else
								sendLinkPost();
						} else {
							// Reached by redeemed coupons, which do nothing here, and by unearned
							// coupons that are not current or not Facebook coupons, which get the
							// info dialog.
							if (!coupon.isRedeemed()) {
								showCouponIsNotActiveDialog();
							}
						}
					}
				});
		// Registers the handler below, which receives the replies to the requests sent from this
		// screen.
		setHandler(handler);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with the stop call in onStop, so location is requested only between onStart and
		// onStop.
		AppMakerLocationManager.requestLocation(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		AppMakerLocationManager.stopUpdateLocation(this);
	}

	@SuppressWarnings("deprecation")
	private void setUpActionButton() {
		TextView redeem = (TextView) findViewById(R.id.coupon_redeem_text);
		ImageView redeemIcon = (ImageView) findViewById(R.id.coupon_redeem_icon);
		redeem.setTextColor(UI.COLORS.getTableTitle());
		if (coupon.isEarned() && !coupon.isRedeemed()) {
			redeem.setText(R.string.coupon_redeem);
			redeemIcon.setImageResource(R.drawable.ic_devaluate_coupon);
			redeemIcon.setColorFilter(UI.COLORS.getTableIcon(),
					PorterDuff.Mode.MULTIPLY);
			findViewById(R.id.coupon_redeem_box).setBackgroundDrawable(null);
		} else if ((coupon.isStarted() || !coupon.hasStartDate())
				&& (!coupon.isExpired() || !coupon.hasExpireDate())
				&& (coupon.isFacebookCheckin() || coupon.isFacebookPost())
				&& !coupon.isEarned()) {
			redeem.setText(R.string.coupon_redeem_reward);
			redeemIcon.setImageResource(R.drawable.ic_facebook);
			redeem.setTextColor(getResources().getColor(R.color.white));
			redeemIcon.setColorFilter(null);
			findViewById(R.id.coupon_redeem_box).setBackgroundResource(
					R.color.facebook);
		} else {
			// This else covers earned-and-redeemed coupons, and unearned coupons outside the
			// Facebook conditions, which get the info label.
			if (coupon.isRedeemed()) {
				redeem.setText(R.string.coupon_redeemed);
				redeemIcon.setImageResource(R.drawable.ic_devaluate_coupon);
				redeemIcon.setColorFilter(UI.COLORS.getTableIcon(),
						PorterDuff.Mode.MULTIPLY);
				findViewById(R.id.coupon_redeem_box).setBackgroundDrawable(null);
			} else {
				redeemIcon.setImageResource(R.drawable.ic_about);
				redeemIcon.setColorFilter(UI.COLORS.getTableIcon(), PorterDuff.Mode.MULTIPLY);
				redeem.setText(R.string.coupon_info);
			}
		}
	}

	/**
	 * Confirming sends the redeem request and shows progress, and cancelling does nothing. The
	 * result comes back to the handler as MSG_COUPON_REDEEM or as MSG_ERROR.
	 */
	private void showRedeemDialog() {
		DialogActivity.OnDialogClickListener listener = new DialogActivity.OnDialogClickListener() {
			@Override
			public void ok() {
				// redeem (devaluate) coupon request
				sendApiRequest(ServiceLayer.MSG_COUPON_REDEEM, coupon);
				showProgressDialog(R.string.coupon_redeeming);
			}

			@Override
			public void cancel() {

			}
		};
		showChooseDialog(getString(R.string.coupon_redeem_title),
				getString(R.string.coupon_redeem_message),
				getString(R.string.coupon_redeem_ok),
				getString(R.string.coupon_redeem_cancel), listener);
	}

	private void sendPhotoPost() {
		String tmpl = getString(R.string.coupon_post_photo);
		String link = getAppLink();

		// The arguments fill the template's placeholders in order: share text, title, then link.
		String message = String.format(tmpl, coupon.getShareText(),
				coupon.getTitle(), link);
		// The cast needs the coupon image to be loaded as a BitmapDrawable before the button is
		// clicked.
		sendFacebookPhoto(
				((BitmapDrawable) imageHolder.image.getDrawable()).getBitmap(),
				coupon.getPostImageUrl(), message, coupon.getPlaceId());
		showProgressDialog(R.string.coupon_progress_posting);
	}

	private void sendCheckIn() {
		String appUrl = getAppLink();
		String tmpl = getString(R.string.coupon_fb_checking_message);
		tmpl = String.format(tmpl, coupon.getShareText(),
				getString(R.string.application_name));
		// Passes the share link, place id and formatted message, and the handler later receives
		// MSG_CHECKIN.
		sendFacebookCheckIn(appUrl, coupon.getPlaceId(), tmpl);
		showProgressDialog(R.string.coupon_progress_posting);
	}

	private void sendLinkPost() {
		String appUrl = getAppLink();
		String tmpl = getString(R.string.coupon_post_link);
		tmpl = String.format(tmpl, coupon.getShareText(), coupon.getTitle(),
				getString(R.string.application_name));

		sendFacebookLink(appUrl, tmpl, coupon.getPlaceId());
		showProgressDialog(R.string.coupon_progress_posting);
	}

	private String getAppLink() {
		// Built only while the buffer is null or empty. A share link ending "share" with user id
		// 42 becomes "share/42", and one already ending "share/" gets no second slash.
		if (shareLinkBuffer == null || StringUtils.isEmpty(shareLinkBuffer)) {
			StringBuffer tmp = new StringBuffer();
			String app_link = UI.GLOBALS.getShareLink();
			tmp.append(app_link);
			if (!app_link.endsWith("/")) {
				tmp.append("/");
			}
			tmp.append(AppData.USER_ID);
			shareLinkBuffer = tmp.toString();
		}
		return shareLinkBuffer;
	}

	@SuppressWarnings("deprecation")
	private void showCouponIsNotActiveDialog() {
		String title = getResources().getString(R.string.coupon_info_title);
		String masterString;

		// The all-zero date string is treated as having no expiry, so the message shows only the
		// start date. Otherwise the message shows both the start and expire dates.
		if ("0000-00-00 00:00:00".equals(coupon.getExpireDate())) {
			masterString = getResources().getString(
					R.string.coupon_info_message);
			masterString = String.format(masterString,
					coupon.getStartDateFormatted());
		} else {
			masterString = getResources().getString(
					R.string.coupon_info_message_with_expire);
			masterString = String.format(masterString,
					coupon.getStartDateFormatted(),
					coupon.getExpireDateFormatted());
		}

		showAlert(title, masterString);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A successful check-in earns the coupon, so the box switches to the redeem state.
			case ServiceLayer.MSG_CHECKIN:
				hideProgressDialog();
				coupon.setEarned("1");
				setUpActionButton();
				updateCoupon(coupon);
				break;
			// The error's getWhat gives the request that failed, so each failure can be handled on
			// its own terms.
			case ServiceLayer.MSG_ERROR:
				// API error; msg.obj describes the failed request
				AppMakerError error = (AppMakerError) msg.obj;
				switch (error.getWhat()) {
				// A failed Facebook page or post request closes the progress dialog and shows a
				// generic Facebook error.
				case ServiceLayer.MSG_FB_PAGE:
				case ServiceLayer.MSG_FB_POST:
					hideProgressDialog();
					showAlert(getString(R.string.coupon_fb_error_title),
							getString(R.string.coupon_fb_error_message));
					break;
				case ServiceLayer.MSG_COUPON_REDEEM:
					// refused as redeemed already: it is redeemed
					if (error.getHttpCode() == HttpURLConnection.HTTP_CONFLICT) {
						coupon.setRedeemed("1");
						setUpActionButton();
						updateCoupon(coupon);
					}
					// Any other redeem error only closes the progress dialog and leaves the coupon
					// unchanged.
					hideProgressDialog();
					break;

				default:
					hideProgressDialog();
					break;
				}
				break;
			// A successful post earns the coupon, the same as a successful check-in.
			case ServiceLayer.MSG_FB_POST:
				Log.d("AppMaker", "FB POST");
				hideProgressDialog();
				coupon.setEarned("1");
				setUpActionButton();
				updateCoupon(coupon);
				break;
			// A successful redeem marks the coupon redeemed, so the box shows the redeemed label.
			case ServiceLayer.MSG_COUPON_REDEEM:
				coupon.setRedeemed("1");
				setUpActionButton();
				hideProgressDialog();
				updateCoupon(coupon);
				break;
			default:
				break;
			}
		}
	};

}
