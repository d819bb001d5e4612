/*
 * Shows one BabyNoticeItem row with a notification toggle and receives its avatar image. setInfo
 * copies the item's ids and kind into fields. When the toggle fires, its callback reads those
 * fields and reports the class id or the baby id, along with the kind, to the OnCheckedListener.
 * The image callbacks fall back to a default avatar chosen by the same kind flag.
 */
package com.dw.btime.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;

public class BabyNoticeView extends RelativeLayout implements ITarget<Bitmap> {
	private ImageView headIconView;
	private TextView  nameView;
	private ImageView guardianView;
	private ImageView genderView;
	private ToggleButtonH acceptToggle;
	private long babyId;
	private long litClassId;
	private boolean isLitClass;

	public BabyNoticeView(Context context) {
		super(context);
		// The layout is inflated straight into this view, so the child lookups must come after it.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.baby_notice_item, this, true);
		headIconView = (ImageView) v.findViewById(R.id.iv_headicon);
		nameView = (TextView) v.findViewById(R.id.tv_name);
		guardianView = (ImageView) v.findViewById(R.id.iv_guardian);
		genderView = (ImageView) v.findViewById(R.id.iv_gender);
		acceptToggle = (ToggleButtonH) v.findViewById(R.id.tg_accept);
		acceptToggle.setListener(new ToggleButtonH.OnToggleChangeListener() {
			@Override
			public void onToggle(boolean on) {
				// The listener is read when the toggle fires, so one set after construction still
				// gets events; with no listener set, toggles are dropped.
				if (listener != null) {
					listener.onChecked(isLitClass ? litClassId : babyId, on, isLitClass);
				}
			}
		});
	}
	
	private OnCheckedListener listener;
	public void setOnCheckedListener(OnCheckedListener listener) {
		this.listener = listener;
	}
	
	public void setInfo(BabyNoticeItem baby) {
		if (baby == null) {
			return;
		}
		babyId = baby.babyId;
		litClassId = baby.cid;
		isLitClass = baby.isLitClass;
		nameView.setText(baby.nickName);
		if(baby.right == 1) {
			guardianView.setVisibility(View.VISIBLE);
		}else {
			guardianView.setVisibility(View.INVISIBLE);
		}
		genderView.setVisibility(View.GONE);
		// The toggle state comes only from acceptNotice.
		acceptToggle.setChecked(baby.acceptNotice);
	}
	
	
	public void setHeadIcon(Bitmap bmp) {
		if (bmp != null) {
			headIconView.setImageBitmap(bmp);
		}
		else {
			if (isLitClass) {
				headIconView.setImageResource(R.drawable.ic_lit_class_default_avatar);	
			}
			else {
				headIconView.setImageResource(R.drawable.ic_default_avatar);				
			}

		}
	}
	
	public interface OnCheckedListener {
		void onChecked(long id, boolean on, boolean isLitClass);
	}

	/**
	 * Placeholder and error both go through loadResult(null), which shows the default avatar.
	 */
	@Override
	public void loadPlaceholder(Drawable placeHolder, int tag) {
		loadResult(null, tag);
	}

	@Override
	public void loadError(Drawable error, int tag) {
		loadResult(null, tag);
	}
	
	@Override
	public void loadResult(Bitmap result, int tag) {
		setHeadIcon(result);
	}
}
