/*
 * Builds the sections area of a screen from a list of Section objects. setSectionPrt is the entry
 * point: it clears the section LinearLayout, then hands each section with at least one seminar to
 * addSectionItem. That method picks one of six layouts by sectionType, fills it through the
 * matching initSection method, and appends it with addItemView. Each seminar goes into the slot
 * whose number equals its sort value, and tapping a slot opens SeminarCommodityActivity with that
 * seminar's display data. One helper is shared per Activity through getInstance, and every view
 * lookup, size and click goes through that Activity.
 */
package com.zalvitra.app.ui.store;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.model.Section;
import com.zalvitra.app.model.Seminar;
import com.zalvitra.app.ui.seminar.SeminarCommodityActivity;
import com.zalvitra.app.util.AppUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SpecialHelper {

	/**
	 * Inflates every section layout with a null parent, so the root's size comes from the params
	 * addItemView passes, not from the XML.
	 */
	private LayoutInflater mInflater;

	/**
	 * Source of R.id.container, of the screen width, of the divider color, and the Activity that
	 * starts the seminar screen; getInstance compares it by reference.
	 */
	private Activity mActivity;

	/**
	 * Loader and display options passed unchanged to every displayImage call in the initSection
	 * methods.
	 */
	private ImageLoader imageLoader;

	private DisplayImageOptions options;

	/**
	 * Stores the four collaborators without checks; being public, it also allows helpers that
	 * getInstance does not track.
	 */
	public SpecialHelper(Activity activity, LayoutInflater inflater,
			ImageLoader imageLoader, DisplayImageOptions options) {
		this.mActivity = activity;
		this.mInflater = inflater;
		this.imageLoader = imageLoader;
		this.options = options;
	}

	/**
	 * Holds the helper built for the most recent Activity passed to getInstance; it is replaced,
	 * not reused, when that Activity changes.
	 */
	private static SpecialHelper instance;

	/**
	 * The helper is built again for a new Activity (the home screen is recreated when MainActivity
	 * restarts); otherwise the same instance is returned.
	 */
	public static SpecialHelper getInstance(Activity activity,
			LayoutInflater inflater, ImageLoader imageLoader,
			DisplayImageOptions options) {
		// The outer test skips locking when the helper already belongs to this Activity. When an
		// instance for the same Activity exists, the inflater, loader and options given here are
		// ignored and the stored ones stay in use.
		if (instance == null || instance.mActivity != activity) {
			synchronized (SpecialHelper.class) {
				// Repeated under the lock so that two callers arriving with the same new Activity
				// build only one helper.
				if (instance == null || instance.mActivity != activity) {
					instance = new SpecialHelper(activity, inflater,
							imageLoader, options);
				}
			}
		}
		return instance;
	}

	/**
	 * Each call rebuilds the whole area. A null or empty list hides the container, and any other
	 * list clears and refills sectionLayout. The index i counts the sections handed to
	 * addSectionItem, so sections skipped for having no seminars never add a divider. A section
	 * whose sectionType matches no case still advances i: with types 9 and 1, the type-1 view is
	 * preceded by a divider with no section above it.
	 */
	public void setSectionPrt(List<Section> sectionList) {
		// Looked up in the Activity's current view tree, so the Activity must already have its
		// content view set; sectionLayout is then searched only inside this container.
		View container = mActivity.findViewById(R.id.container);
		if (sectionList == null || sectionList.size() == 0) {
			container.setVisibility(View.GONE);
		} else {
			container.setVisibility(View.VISIBLE);
			LinearLayout sectionLayout = (LinearLayout) container
					.findViewById(R.id.sectionLayout);
			// Without this, a second call would append a second copy of every section below the
			// first.
			sectionLayout.removeAllViews();
			int i = 0;
			if (sectionList == null || sectionList.size() <= 0) {
				return;
			}
			for (Section se : sectionList) {
				// Skipped sections do not advance i, so the first section actually shown is still
				// index 0 and gets no leading divider.
				if (se.seminarList == null || se.seminarList.size() <= 0) {
					continue;
				}
				addSectionItem(sectionLayout, se, i);
				i++;
			}
		}
	}

	/**
	 * sectionType is read through Integer.valueOf, and types map to layouts out of order: 1 uses
	 * include_section_3 with initSection3, 2 uses section_4, 3 uses section_5, 4 uses section_6, 5
	 * uses section_1 and 6 uses section_2. Any other value adds nothing to the container.
	 */
	private void addSectionItem(LinearLayout container, Section section, int i) {
		View itemView;
		switch (Integer.valueOf(section.sectionType)) {
		case 1:
			// Each branch inflates, fills and only then attaches, so all slot lookups run on the
			// detached view.
			itemView = mInflater.inflate(R.layout.include_section_3, null);
			initSection3(itemView, section);
			addItemView(container, itemView, i);
			break;
		case 2:
			itemView = mInflater.inflate(R.layout.include_section_4, null);
			initSection4(itemView, section);
			addItemView(container, itemView, i);
			break;
		case 3:
			itemView = mInflater.inflate(R.layout.include_section_5, null);
			initSection5(itemView, section);
			addItemView(container, itemView, i);
			break;
		case 4:
			itemView = mInflater.inflate(R.layout.include_section_6, null);
			initSection6(itemView, section);
			addItemView(container, itemView, i);
			break;
		case 5:
			itemView = mInflater.inflate(R.layout.include_section_1, null);
			initSection1(itemView, section);
			addItemView(container, itemView, i);
			break;
		case 6:
			itemView = mInflater.inflate(R.layout.include_section_2, null);
			initSection2(itemView, section);
			addItemView(container, itemView, i);
			break;
		default:
			break;
		}
	}

	/**
	 * Adds a section view; every section after the first is preceded by a
	 * thin divider.
	 */
	private void addItemView(LinearLayout container, View itemView, int i) {
		// The index passed in decides only whether a divider comes first. Three shown sections
		// with i = 0, 1, 2 give item, divider, item, divider, item.
		switch (i) {
		case 0:
			container.addView(itemView, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			break;
		default:
			// The divider is a bare TextView with no text, only a background color. Its height is
			// 5 dip converted to pixels by AppUtil.dip2px, and it spans the full width.
			TextView textView = new TextView(this.mActivity);
			textView.setBackgroundColor(this.mActivity.getResources().getColor(
					R.color.main_bg));
			container
					.addView(textView, new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							AppUtil.dip2px(this.mActivity, 5.0F)));
			container.addView(itemView, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			break;
		}
	}

	/**
	 * Single-slot layout: only a seminar with sort 1 is shown, and the whole itemView, not an
	 * inner slot, gets its click listener. Seminars with other sort values are ignored. If several
	 * have sort 1, the last one in the list overwrites the texts, image and listener. Any
	 * exception while filling is caught and dropped, leaving the section attached but partly
	 * filled.
	 */
	private void initSection1(View itemView, Section section) {
		try {
			List<Seminar> seminarList = section.seminarList;
			int width = AppUtil.getScreenWidth(mActivity);

			TextView name_1_1_1 = (TextView) itemView
					.findViewById(R.id.seminar_txt1_1_1);
			TextView name_1_1_2 = (TextView) itemView
					.findViewById(R.id.seminar_txt1_1_2);
			ImageView image_1_1_3 = (ImageView) itemView
					.findViewById(R.id.seminar_img1_1_3);
			// The image becomes a square of two fifths of the screen width in integer pixels, e.g.
			// 1080 * 2 / 5 = 432. LayoutParams here is LinearLayout.LayoutParams, from the import.
			image_1_1_3
					.setLayoutParams(new LayoutParams(width * 2 / 5,
							width * 2 / 5));
			// Slots are matched by each seminar's sort value, not its list position, so the list
			// may arrive in any order.
			for (Seminar seminar : seminarList) {
				switch (seminar.getSort()) {
				case 1:
					name_1_1_1.setText(seminar.getSeminarTitle());
					name_1_1_2.setText(seminar.getDescribes());
					imageLoader.displayImage(seminar.getImageUrl(),
							image_1_1_3, options);
					itemView.setOnClickListener(new OnSeminerClickListener(
							seminar));
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Two-slot layout filled from seminars with sort 1 and 2; other sort values have no case and
	 * are skipped. A slot with no matching seminar keeps its inflated content and gets no
	 * listener. Exceptions are swallowed as in initSection1.
	 */
	private void initSection2(View itemView, Section section) {
		try {
			List<Seminar> seminarList = section.seminarList;

			View container_3_1 = itemView.findViewById(R.id.ok_seminar_btn_3_1);
			TextView name_3_1_1 = (TextView) itemView
					.findViewById(R.id.seminar_txt3_1_1);
			TextView name_3_1_2 = (TextView) itemView
					.findViewById(R.id.seminar_txt3_1_2);
			ImageView image_3_1_3 = (ImageView) itemView
					.findViewById(R.id.seminar_img3_1_3);

			View container_3_2 = itemView.findViewById(R.id.ok_seminar_btn_3_2);
			TextView name_3_2_1 = (TextView) itemView
					.findViewById(R.id.seminar_txt3_2_1);
			TextView name_3_2_2 = (TextView) itemView
					.findViewById(R.id.seminar_txt3_2_2);
			ImageView image_3_2_3 = (ImageView) itemView
					.findViewById(R.id.seminar_img3_2_3);

			int width = AppUtil.getScreenWidth(mActivity);
			// Both images are squares of a third of the screen width, truncated by integer
			// division, e.g. 1080 / 3 = 360 or 1078 / 3 = 359.
			image_3_1_3.setLayoutParams(new LayoutParams(width / 3, width / 3));
			image_3_2_3.setLayoutParams(new LayoutParams(width / 3, width / 3));

			for (Seminar seminar : seminarList) {
				switch (seminar.getSort()) {
				case 1:
					name_3_1_1.setText(seminar.getSeminarTitle());
					name_3_1_2.setText(seminar.getDescribes());
					imageLoader.displayImage(seminar.getImageUrl(),
							image_3_1_3, options);
					// The listener goes on the slot container, so a tap anywhere in the slot, not
					// just on the image, opens this seminar.
					container_3_1
							.setOnClickListener(new OnSeminerClickListener(
									seminar));
					break;
				case 2:
					name_3_2_1.setText(seminar.getSeminarTitle());
					name_3_2_2.setText(seminar.getDescribes());
					imageLoader.displayImage(seminar.getImageUrl(),
							image_3_2_3, options);
					container_3_2
							.setOnClickListener(new OnSeminerClickListener(
									seminar));
					break;
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Three-slot layout filled from seminars with sort 1 to 3. The first image is never resized
	 * here, so it keeps the size its layout gives it. Missing sort values leave that slot unfilled
	 * and not clickable, and exceptions are swallowed as in initSection1.
	 */
	private void initSection3(View itemView, Section section) {
		try {
			List<Seminar> seminarList = section.seminarList;
			int width = AppUtil.getScreenWidth(mActivity);

			View container_1_1 = itemView.findViewById(R.id.ok_seminar_btn_1_1);
			TextView name_1_1_1 = (TextView) itemView
					.findViewById(R.id.seminar_txt1_1_1);
			TextView name_1_1_2 = (TextView) itemView
					.findViewById(R.id.seminar_txt1_1_2);
			ImageView image_1_1_3 = (ImageView) itemView
					.findViewById(R.id.seminar_img1_1_3);

			View container_1_2 = itemView.findViewById(R.id.ok_seminar_btn_1_2);
			TextView name_1_2_1 = (TextView) itemView
					.findViewById(R.id.seminar_txt1_2_1);
			TextView name_1_2_2 = (TextView) itemView
					.findViewById(R.id.seminar_txt1_2_2);
			ImageView image_1_2_3 = (ImageView) itemView
					.findViewById(R.id.seminar_img1_2_3);

			View container_1_3 = itemView.findViewById(R.id.ok_seminar_btn_1_3);
			TextView name_1_3_1 = (TextView) itemView
					.findViewById(R.id.seminar_txt1_3_1);
			TextView name_1_3_2 = (TextView) itemView
					.findViewById(R.id.seminar_txt1_3_2);
			ImageView image_1_3_3 = (ImageView) itemView
					.findViewById(R.id.seminar_img1_3_3);
			image_1_2_3.setLayoutParams(new LayoutParams(width / 4 / 9 * 13,
					width / 4 / 9 * 13));
			// Slots two and three end as squares of a quarter of the screen width, e.g. 1080 / 4 =
			// 270.
			image_1_2_3.setLayoutParams(new LayoutParams(width / 4, width / 4));
			image_1_3_3.setLayoutParams(new LayoutParams(width / 4, width / 4));

			// A sort value above 3 matches no case and that seminar is not shown.
			for (Seminar seminar : seminarList) {
				switch (seminar.getSort()) {
				case 1:
					name_1_1_1.setText(seminar.getSeminarTitle());
					name_1_1_2.setText(seminar.getDescribes());
					imageLoader.displayImage(seminar.getImageUrl(),
							image_1_1_3, options);
					container_1_1
							.setOnClickListener(new OnSeminerClickListener(
									seminar));
					break;
				case 2:
					name_1_2_1.setText(seminar.getSeminarTitle());
					name_1_2_2.setText(seminar.getDescribes());
					imageLoader.displayImage(seminar.getImageUrl(),
							image_1_2_3, options);
					container_1_2
							.setOnClickListener(new OnSeminerClickListener(
									seminar));
					break;
				case 3:
					name_1_3_1.setText(seminar.getSeminarTitle());
					name_1_3_2.setText(seminar.getDescribes());
					imageLoader.displayImage(seminar.getImageUrl(),
							image_1_3_3, options);
					container_1_3
							.setOnClickListener(new OnSeminerClickListener(
									seminar));
					break;
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Four-slot layout filled from seminars with sort 1 to 4, each image a square of a quarter of
	 * the screen width. The slot numbering in the view ids follows sort, so a seminar with sort 3
	 * always fills the _2_3 views. Exceptions are swallowed as in initSection1.
	 */
	private void initSection4(View itemView, Section section) {
		try {
			List<Seminar> seminarList = section.seminarList;

			View container_2_1 = itemView.findViewById(R.id.ok_seminar_btn_2_1);
			TextView name_2_1_1 = (TextView) itemView
					.findViewById(R.id.seminar_txt2_1_1);
			TextView name_2_1_2 = (TextView) itemView
					.findViewById(R.id.seminar_txt2_1_2);
			ImageView image_2_1_3 = (ImageView) itemView
					.findViewById(R.id.seminar_img2_1_3);

			View container_2_2 = itemView.findViewById(R.id.ok_seminar_btn_2_2);
			TextView name_2_2_1 = (TextView) itemView
					.findViewById(R.id.seminar_txt2_2_1);
			TextView name_2_2_2 = (TextView) itemView
					.findViewById(R.id.seminar_txt2_2_2);
			ImageView image_2_2_3 = (ImageView) itemView
					.findViewById(R.id.seminar_img2_2_3);

			View container_2_3 = itemView.findViewById(R.id.ok_seminar_btn_2_3);
			TextView name_2_3_1 = (TextView) itemView
					.findViewById(R.id.seminar_txt2_3_1);
			TextView name_2_3_2 = (TextView) itemView
					.findViewById(R.id.seminar_txt2_3_2);
			ImageView image_2_3_3 = (ImageView) itemView
					.findViewById(R.id.seminar_img2_3_3);

			View container_2_4 = itemView.findViewById(R.id.ok_seminar_btn_2_4);
			TextView name_2_4_1 = (TextView) itemView
					.findViewById(R.id.seminar_txt2_4_1);
			TextView name_2_4_2 = (TextView) itemView
					.findViewById(R.id.seminar_txt2_4_2);
			ImageView image_2_4_3 = (ImageView) itemView
					.findViewById(R.id.seminar_img2_4_3);
			// Read after all lookups; with a 720-pixel screen each of the four images becomes 180
			// by 180.
			int width = AppUtil.getScreenWidth(mActivity);
			image_2_1_3.setLayoutParams(new LayoutParams(width / 4, width / 4));
			image_2_2_3.setLayoutParams(new LayoutParams(width / 4, width / 4));
			image_2_3_3.setLayoutParams(new LayoutParams(width / 4, width / 4));
			image_2_4_3.setLayoutParams(new LayoutParams(width / 4, width / 4));

			// Each case sets title, description, image and click target together, so a slot is
			// either fully bound to one seminar or left as inflated.
			for (Seminar seminar : seminarList) {
				switch (seminar.getSort()) {
				case 1:
					name_2_1_1.setText(seminar.getSeminarTitle());
					name_2_1_2.setText(seminar.getDescribes());
					imageLoader.displayImage(seminar.getImageUrl(),
							image_2_1_3, options);
					container_2_1
							.setOnClickListener(new OnSeminerClickListener(
									seminar));
					break;
				case 2:
					name_2_2_1.setText(seminar.getSeminarTitle());
					name_2_2_2.setText(seminar.getDescribes());
					imageLoader.displayImage(seminar.getImageUrl(),
							image_2_2_3, options);
					container_2_2
							.setOnClickListener(new OnSeminerClickListener(
									seminar));
					break;
				case 3:
					name_2_3_1.setText(seminar.getSeminarTitle());
					name_2_3_2.setText(seminar.getDescribes());
					imageLoader.displayImage(seminar.getImageUrl(),
							image_2_3_3, options);
					container_2_3
							.setOnClickListener(new OnSeminerClickListener(
									seminar));
					break;
				case 4:
					name_2_4_1.setText(seminar.getSeminarTitle());
					name_2_4_2.setText(seminar.getDescribes());
					imageLoader.displayImage(seminar.getImageUrl(),
							image_2_4_3, options);
					container_2_4
							.setOnClickListener(new OnSeminerClickListener(
									seminar));
					break;
				}
			}

		} catch (Exception e) {

		}
	}

	/**
	 * Five-slot layout filled from seminars with sort 1 to 5; this layout uses the same _3_ ids as
	 * include_section_2 plus three more slots. Exceptions are swallowed as in initSection1.
	 */
	private void initSection5(View itemView, Section section) {
		try {
			List<Seminar> seminarList = section.seminarList;

			View container_3_1 = itemView.findViewById(R.id.ok_seminar_btn_3_1);
			TextView name_3_1_1 = (TextView) itemView
					.findViewById(R.id.seminar_txt3_1_1);
			TextView name_3_1_2 = (TextView) itemView
					.findViewById(R.id.seminar_txt3_1_2);
			ImageView image_3_1_3 = (ImageView) itemView
					.findViewById(R.id.seminar_img3_1_3);

			View container_3_2 = itemView.findViewById(R.id.ok_seminar_btn_3_2);
			TextView name_3_2_1 = (TextView) itemView
					.findViewById(R.id.seminar_txt3_2_1);
			TextView name_3_2_2 = (TextView) itemView
					.findViewById(R.id.seminar_txt3_2_2);
			ImageView image_3_2_3 = (ImageView) itemView
					.findViewById(R.id.seminar_img3_2_3);

			View container_3_3 = itemView.findViewById(R.id.ok_seminar_btn_3_3);
			TextView name_3_3_1 = (TextView) itemView
					.findViewById(R.id.seminar_txt3_3_1);
			TextView name_3_3_2 = (TextView) itemView
					.findViewById(R.id.seminar_txt3_3_2);
			ImageView image_3_3_3 = (ImageView) itemView
					.findViewById(R.id.seminar_img3_3_3);

			View container_3_4 = itemView.findViewById(R.id.ok_seminar_btn_3_4);
			TextView name_3_4_1 = (TextView) itemView
					.findViewById(R.id.seminar_txt3_4_1);
			TextView name_3_4_2 = (TextView) itemView
					.findViewById(R.id.seminar_txt3_4_2);
			ImageView image_3_4_3 = (ImageView) itemView
					.findViewById(R.id.seminar_img3_4_3);

			View container_3_5 = itemView.findViewById(R.id.ok_seminar_btn_3_5);
			TextView name_3_5_1 = (TextView) itemView
					.findViewById(R.id.seminar_txt3_5_1);
			TextView name_3_5_2 = (TextView) itemView
					.findViewById(R.id.seminar_txt3_5_2);
			ImageView image_3_5_3 = (ImageView) itemView
					.findViewById(R.id.seminar_img3_5_3);
			// The first two images are a third of the width and the last three a quarter: on a
			// 720-pixel screen, 240 and 180 pixels.
			int width = AppUtil.getScreenWidth(mActivity);
			image_3_1_3.setLayoutParams(new LayoutParams(width / 3, width / 3));
			image_3_2_3.setLayoutParams(new LayoutParams(width / 3, width / 3));
			image_3_3_3.setLayoutParams(new LayoutParams(width / 4, width / 4));
			image_3_4_3.setLayoutParams(new LayoutParams(width / 4, width / 4));
			image_3_5_3.setLayoutParams(new LayoutParams(width / 4, width / 4));

			// Seminars with sort 6 or higher, or 0 and below, match no case and are dropped
			// silently.
			for (Seminar seminar : seminarList) {
				switch (seminar.getSort()) {
				case 1:
					name_3_1_1.setText(seminar.getSeminarTitle());
					name_3_1_2.setText(seminar.getDescribes());
					imageLoader.displayImage(seminar.getImageUrl(),
							image_3_1_3, options);
					container_3_1
							.setOnClickListener(new OnSeminerClickListener(
									seminar));
					break;
				case 2:
					name_3_2_1.setText(seminar.getSeminarTitle());
					name_3_2_2.setText(seminar.getDescribes());
					imageLoader.displayImage(seminar.getImageUrl(),
							image_3_2_3, options);
					container_3_2
							.setOnClickListener(new OnSeminerClickListener(
									seminar));
					break;
				case 3:
					name_3_3_1.setText(seminar.getSeminarTitle());
					name_3_3_2.setText(seminar.getDescribes());
					imageLoader.displayImage(seminar.getImageUrl(),
							image_3_3_3, options);
					container_3_3
							.setOnClickListener(new OnSeminerClickListener(
									seminar));
					break;
				case 4:
					name_3_4_1.setText(seminar.getSeminarTitle());
					name_3_4_2.setText(seminar.getDescribes());
					imageLoader.displayImage(seminar.getImageUrl(),
							image_3_4_3, options);
					container_3_4
							.setOnClickListener(new OnSeminerClickListener(
									seminar));
					break;
				case 5:
					name_3_5_1.setText(seminar.getSeminarTitle());
					name_3_5_2.setText(seminar.getDescribes());
					imageLoader.displayImage(seminar.getImageUrl(),
							image_3_5_3, options);
					container_3_5
							.setOnClickListener(new OnSeminerClickListener(
									seminar));
					break;
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Six-slot layout filled from seminars with sort 1 to 6, with the same sizing pattern as
	 * initSection5 plus a sixth quarter-width slot. Exceptions are swallowed as in initSection1.
	 */
	private void initSection6(View itemView, Section section) {
		try {
			List<Seminar> seminarList = section.seminarList;

			View container_4_1 = itemView.findViewById(R.id.ok_seminar_btn_4_1);
			TextView name_4_1_1 = (TextView) itemView
					.findViewById(R.id.seminar_txt4_1_1);
			TextView name_4_1_2 = (TextView) itemView
					.findViewById(R.id.seminar_txt4_1_2);
			ImageView image_4_1_3 = (ImageView) itemView
					.findViewById(R.id.seminar_img4_1_3);

			View container_4_2 = itemView.findViewById(R.id.ok_seminar_btn_4_2);
			TextView name_4_2_1 = (TextView) itemView
					.findViewById(R.id.seminar_txt4_2_1);
			TextView name_4_2_2 = (TextView) itemView
					.findViewById(R.id.seminar_txt4_2_2);
			ImageView image_4_2_3 = (ImageView) itemView
					.findViewById(R.id.seminar_img4_2_3);

			View container_4_3 = itemView.findViewById(R.id.ok_seminar_btn_4_3);
			TextView name_4_3_1 = (TextView) itemView
					.findViewById(R.id.seminar_txt4_3_1);
			TextView name_4_3_2 = (TextView) itemView
					.findViewById(R.id.seminar_txt4_3_2);
			ImageView image_4_3_3 = (ImageView) itemView
					.findViewById(R.id.seminar_img4_3_3);

			View container_4_4 = itemView.findViewById(R.id.ok_seminar_btn_4_4);
			TextView name_4_4_1 = (TextView) itemView
					.findViewById(R.id.seminar_txt4_4_1);
			TextView name_4_4_2 = (TextView) itemView
					.findViewById(R.id.seminar_txt4_4_2);
			ImageView image_4_4_3 = (ImageView) itemView
					.findViewById(R.id.seminar_img4_4_3);

			View container_4_5 = itemView.findViewById(R.id.ok_seminar_btn_4_5);
			TextView name_4_5_1 = (TextView) itemView
					.findViewById(R.id.seminar_txt4_5_1);
			TextView name_4_5_2 = (TextView) itemView
					.findViewById(R.id.seminar_txt4_5_2);
			ImageView image_4_5_3 = (ImageView) itemView
					.findViewById(R.id.seminar_img4_5_3);

			View container_4_6 = itemView.findViewById(R.id.ok_seminar_btn_4_6);
			TextView name_4_6_1 = (TextView) itemView
					.findViewById(R.id.seminar_txt4_6_1);
			TextView name_4_6_2 = (TextView) itemView
					.findViewById(R.id.seminar_txt4_6_2);
			ImageView image_4_6_3 = (ImageView) itemView
					.findViewById(R.id.seminar_img4_6_3);
			// Two third-width images and four quarter-width ones: on a 1080-pixel screen, 360 and
			// 270 pixels.
			int width = AppUtil.getScreenWidth(mActivity);
			image_4_1_3.setLayoutParams(new LayoutParams(width / 3, width / 3));
			image_4_2_3.setLayoutParams(new LayoutParams(width / 3, width / 3));
			image_4_3_3.setLayoutParams(new LayoutParams(width / 4, width / 4));
			image_4_4_3.setLayoutParams(new LayoutParams(width / 4, width / 4));
			image_4_5_3.setLayoutParams(new LayoutParams(width / 4, width / 4));
			image_4_6_3.setLayoutParams(new LayoutParams(width / 4, width / 4));

			// A duplicate sort value rebinds the same slot, so only the later seminar in the list
			// is shown and opened there.
			for (Seminar seminar : seminarList) {
				switch (seminar.getSort()) {
				case 1:
					name_4_1_1.setText(seminar.getSeminarTitle());
					name_4_1_2.setText(seminar.getDescribes());
					imageLoader.displayImage(seminar.getImageUrl(),
							image_4_1_3, options);
					container_4_1
							.setOnClickListener(new OnSeminerClickListener(
									seminar));
					break;
				case 2:
					name_4_2_1.setText(seminar.getSeminarTitle());
					name_4_2_2.setText(seminar.getDescribes());
					imageLoader.displayImage(seminar.getImageUrl(),
							image_4_2_3, options);
					container_4_2
							.setOnClickListener(new OnSeminerClickListener(
									seminar));
					break;
				case 3:
					name_4_3_1.setText(seminar.getSeminarTitle());
					name_4_3_2.setText(seminar.getDescribes());
					imageLoader.displayImage(seminar.getImageUrl(),
							image_4_3_3, options);
					container_4_3
							.setOnClickListener(new OnSeminerClickListener(
									seminar));
					break;
				case 4:
					name_4_4_1.setText(seminar.getSeminarTitle());
					name_4_4_2.setText(seminar.getDescribes());
					imageLoader.displayImage(seminar.getImageUrl(),
							image_4_4_3, options);
					container_4_4
							.setOnClickListener(new OnSeminerClickListener(
									seminar));
					break;
				case 5:
					name_4_5_1.setText(seminar.getSeminarTitle());
					name_4_5_2.setText(seminar.getDescribes());
					imageLoader.displayImage(seminar.getImageUrl(),
							image_4_5_3, options);
					container_4_5
							.setOnClickListener(new OnSeminerClickListener(
									seminar));
					break;
				case 6:
					name_4_6_1.setText(seminar.getSeminarTitle());
					name_4_6_2.setText(seminar.getDescribes());
					imageLoader.displayImage(seminar.getImageUrl(),
							image_4_6_3, options);
					container_4_6
							.setOnClickListener(new OnSeminerClickListener(
									seminar));
					break;
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Inner, not static, class: it reads mActivity from the helper that created it, so a tap
	 * always starts the next screen from the Activity that helper was built for. It holds the one
	 * seminar whose data is sent.
	 */
	class OnSeminerClickListener implements OnClickListener {

		/**
		 * The seminar bound at fill time; later changes to this object are seen at tap time, since
		 * the fields are read in onClick.
		 */
		private Seminar mSeminar;

		public OnSeminerClickListener(Seminar s) {
			mSeminar = s;
		}

		@Override
		public void onClick(View v) {
			// Every value is put as a string. Apart from color, each is passed as returned, so a
			// null getter result arrives as a null extra.
			Bundle bundle = new Bundle();
			// A null color is replaced by a fixed default color string, so the receiving screen
			// always gets a non-null value under this key.
			bundle.putString("color", mSeminar.getColor() == null ? "#de4557"
					: mSeminar.getColor());
			bundle.putString("icon", mSeminar.getIconUrl());
			bundle.putString("title", mSeminar.getSkinTitle());
			// Concatenating with an empty string turns the id into text whatever its type, e.g. 42
			// becomes "42" and a null object becomes "null".
			bundle.putString("seminarId", mSeminar.getId() + "");
			bundle.putString("toptitle", mSeminar.getSeminarTitle());
			// The explicit intent names SeminarCommodityActivity directly, and the extras bundle
			// is copied in before starting it.
			Intent intent = new Intent(mActivity,SeminarCommodityActivity.class);
			intent.putExtras(bundle);
			mActivity.startActivity(intent);
		}

	}

}
