/*
 * Builds a scrolling-style grid in code inside one RelativeLayout. Each group gets a title, then
 * its icons go three to a row (left, center, right), each with a caption beneath it. NotifIcon
 * entries also get a badge at the image's top-right corner. Icon implementations supply inflated
 * image and caption views, and build gives every added view a sequential id. Later views point at
 * earlier ids through BELOW and ALIGN rules, so views must be created in the order build uses.
 * NotifIcon keeps its badge so callers can update it after build has run.
 */
package com.solvilix.app;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.solvilix.R;
import com.solvilix.http.APIClient;
import com.solvilix.http.HttpClient;
import com.solvilix.model.App;
import com.solvilix.util.UiUtil;

import java.util.ArrayList;

public class MoreActivityLayoutHelper {
	/**
	 * build casts the layout params of both returned views to RelativeLayout.LayoutParams, so
	 * implementations inflate them against root, as both shown classes do.
	 */
	public interface Icon {
		ImageView getImageView(Context context, LayoutInflater inflater, ViewGroup root);
		TextView getTextView(Context context, LayoutInflater inflater, ViewGroup root);
	}

	/**
	 * Grid cell for a remote App: the image loads from the app's imageUrl resolved against
	 * APIClient.HOST, tapping it calls startApp on the activity, and the caption is the app title.
	 */
	public static class AppIcon implements Icon {
		private App app;
		public View.OnClickListener onClick;
		public SolvilixActivity<?> mActivity;

		public AppIcon(App app, SolvilixActivity<?> activity) {
			this.app = app;
			mActivity = activity;
		}
		@Override
		public ImageView getImageView(Context context, LayoutInflater inflater,
				ViewGroup root) {
			// Passing root with attachToRoot false yields RelativeLayout params without adding the
			// view; build sets the rules and adds it later.
			SmartImageView image = (SmartImageView) inflater.inflate(R.layout.common_more_icon_smart, root, false);
			image.setImageUrl(HttpClient.getAbsoluteUrl(app.imageUrl, APIClient.HOST));
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mActivity.startApp(app);
				}
			});
			return image;
		}

		@Override
		public TextView getTextView(Context context, LayoutInflater inflater,
				ViewGroup root) {
			TextView text = (TextView) inflater.inflate(R.layout.common_more_icon_text, root, false);
			text.setText(app.title);
			return text;
		}
	}

	/**
	 * Grid cell from local resources: iconId is a drawable, titleId a string resource, and onClick
	 * is attached directly to the image.
	 */
	public static class BaseIcon implements Icon {
		public BaseIcon(int iconId, int titleId, View.OnClickListener onClick) {
			this.iconId = iconId;
			this.titleId = titleId;
			this.onClick = onClick;
		}
		public int iconId;
		public int titleId;
		public View.OnClickListener onClick;
		@Override
		public ImageView getImageView(Context context, LayoutInflater inflater,
				ViewGroup root) {
			ImageView image = (ImageView) inflater.inflate(R.layout.common_more_icon, root, false);
			image.setImageResource(iconId);
			image.setOnClickListener(onClick);
			return image;
		}

		@Override
		public TextView getTextView(Context context, LayoutInflater inflater,
				ViewGroup root) {
			TextView text = (TextView) inflater.inflate(R.layout.common_more_icon_text, root, false);
			text.setText(titleId);
			return text;
		}
	}

	/**
	 * Same cell as BaseIcon plus a badge view; build creates the badge and stores it here, so
	 * getNotifView returns null until build has handled this icon.
	 */
	public static class NotifIcon extends BaseIcon {
		public NotifIcon(int iconId, int titleId, View.OnClickListener onClick) {
			super(iconId, titleId, onClick);
		}
		private TextView notifView;
		public void setNotifView(TextView view) {
			this.notifView = view;
		}
		public TextView getNotifView() {
			return notifView;
		}
	}

	/**
	 * A titled section whose icons are laid out in array order, three per row.
	 */
	public static class Group {
		public Group(int titleId, Icon[] icons) {
			this.titleId = titleId;
			this.icons = icons;
		}
		int titleId;
		Icon[] icons;
	}
	Context context;
	RelativeLayout root;
	private LayoutInflater inflater;
	/**
	 * Space under each caption, converted with UiUtil.dip before being used as a margin.
	 */
	private static final float TEXT_BOTTOM_MARGIN_IN_DP = 12.f;

	public MoreActivityLayoutHelper(Activity context, RelativeLayout root) {
		this.context = context;
		this.root = root;
		this.inflater = context.getLayoutInflater();
	}

	/**
	 * Ids count up from 13824 in creation order. For one group of four icons: title 13824, image
	 * 13825, spacer 13826, caption 13827, then 13828/13829, 13830/13831, then image 13832, spacer
	 * 13833 placed below 13827, caption 13834. Each badge takes one extra id after its caption.
	 */
	public void build(ArrayList<Group> groups) {
		// -1 means the first group title is aligned to the parent top
		int lastId = -1;
		// first id of the generated views
		int currentId = 13824;
		// Id of the current row's spacer; center and right icons hang below it.
		int aboveId = -1;
		for (Group g : groups) {
			View v = newGroupTitle(g.titleId, currentId, lastId);
			root.addView(v);
			lastId = currentId;
			currentId++;
			aboveId = lastId;

			for (int i = 0; i < g.icons.length; i++) {
				Icon ic = g.icons[i];

				// 得到图标视图
				View icon = ic.getImageView(context, inflater, root);
				int imageId = currentId;
				icon.setId(imageId);
				currentId++;
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) icon.getLayoutParams();
				// Column from position: i = 0, 3, 6 start a new row on the left, 1, 4, 7 go
				// center, 2, 5, 8 go right.
				switch (i % 3) {
				case 0:
					// left, a new row
					View blank = newBlankView(currentId, lastId);
					root.addView(blank);
					aboveId = currentId;
					currentId++;
					// The spacer sits below the previous row's left caption or the group title,
					// and every icon of the row hangs below the spacer.
					lp.addRule(RelativeLayout.BELOW, aboveId);
					lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					// the next row is placed below the text of this left icon
					lastId = currentId;
					break;
				case 1:
					// center
					lp.addRule(RelativeLayout.BELOW, aboveId);
					lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
					break;
				case 2:
					// right
					lp.addRule(RelativeLayout.BELOW, aboveId);
					lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					break;
				}
				// 文字
				View text = ic.getTextView(context, inflater, root);
				text.setId(currentId);
				currentId++;
				lp = (RelativeLayout.LayoutParams) text.getLayoutParams();
				lp.bottomMargin = UiUtil.dip(context, TEXT_BOTTOM_MARGIN_IN_DP);
				// These three rules make the caption exactly as wide as its image and put it
				// directly underneath.
				lp.addRule(RelativeLayout.ALIGN_LEFT, imageId);
				lp.addRule(RelativeLayout.ALIGN_RIGHT, imageId);
				lp.addRule(RelativeLayout.BELOW, imageId);

				root.addView(icon);
				root.addView(text);
				if (ic instanceof NotifIcon) {
					NotifIcon ni = (NotifIcon) ic;
	                // The badge id comes after the caption's, and lastId was already fixed, so a
	                // badge never becomes the anchor for the next row.
	                TextView notif = newNotifView(currentId, imageId);
	                root.addView(notif);
	                ni.setNotifView(notif);
	                currentId ++;
				}
			}
		}
	}

	/**
	 * 创建空行
	 */
	private View newBlankView(int currentId, int lastId) {
        // Full-width spacer, 10 dip tall, that opens a new row below lastId.
        View v = new View(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, UiUtil.dip(context, 10));
        lp.addRule(RelativeLayout.BELOW, lastId);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        v.setId(currentId);
        v.setLayoutParams(lp);
        return v;
	}

	private TextView newNotifView(int currentId, int imageId) {
		TextView text = (TextView) inflater.inflate(R.layout.common_more_notif, root, false);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) text.getLayoutParams();
		// ABOVE together with RIGHT_OF places the badge just outside the image's top-right corner.
		lp.addRule(RelativeLayout.ABOVE, imageId);
		lp.addRule(RelativeLayout.RIGHT_OF, imageId);

		text.setId(currentId);
		return text;
	}

	private TextView newGroupTitle(int titleId, int currentId, int lastId) {
		TextView text = (TextView) inflater.inflate(R.layout.common_more_group_title, root, false);
		text.setText(titleId);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) text.getLayoutParams();
		// -1 arrives only for the first group; later titles follow the left caption of the
		// previous group's last row, or the previous title if that group had no icons.
		if (lastId != -1) {
			lp.addRule(RelativeLayout.BELOW, lastId);
		} else {
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		}
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		text.setId(currentId);
		return text;
	}
}
