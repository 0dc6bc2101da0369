/*
 * Binds a course header and its line items into handset-layout views, building on
 * CourseDetailAdapter, which supplies the base item binding, error text, download state, the "all"
 * label and the error color. The header holder shows or hides a collapsible info section with a
 * height animation, and turns off header clicks until the animation's last frame turns them back
 * on. The item holder sends taps on the info area to the adapter's item detail when the item is
 * not hidden, and passes every other tap to the base holder.
 */
package edu.harvard.hbsp.coursepack.adapter;

import android.support.annotation.Nullable;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import edu.harvard.hbsp.coursepack.R;
import edu.harvard.hbsp.coursepack.activity.BaseActivity;
import edu.harvard.hbsp.coursepack.api.model.Course;
import edu.harvard.hbsp.coursepack.api.model.LineItem;
import edu.harvard.hbsp.coursepack.persistence.DataStore;
import edu.harvard.hbsp.coursepack.util.AnalyticsHelper;

public class CourseDetailHandsetAdapter extends CourseDetailAdapter {
	
	/**
	 * Length in milliseconds of both the expand and the collapse animation.
	 */
	private static final int ANIM_DURATION = 300;

	public CourseDetailHandsetAdapter(BaseActivity context, AnalyticsHelper analytics, DataStore dataStore, @Nullable Course course) {
		super(context, analytics, dataStore, course);
	}

	@Override
	protected void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, Course course) {
		HeaderViewHolder vh = (HeaderViewHolder)holder;
		vh.title.setText(course.title);
		vh.professor.setText(course.professorName);
		vh.courseNumber.setText(course.courseNumber);
		// Shows the shared "all" label only when every item is active and there is at least one
		// item, so 5 of 5 shows the label while 3 of 5 shows "3" and 0 of 0 shows "0".
		if (course.activeItems == course.totalItems && course.totalItems > 0) {
			vh.itemsActive.setText(mAllLabel);
		} else {
			vh.itemsActive.setText(Integer.toString(course.activeItems));
		}
		vh.startDate.setText(course.getStartDateDisplayShort());
		vh.endDate.setText(course.getEndDateDisplayShort());
		vh.lastUpdated.setText(course.getLastUpdatedDisplayShort());
		vh.notes.setText(course.courseNotes);
	}

	@Override
	protected void onBindItemViewHolder(BaseCourseDetailItemViewHolder baseVh, LineItem lineItem, boolean expanded) {
		super.onBindItemViewHolder(baseVh, lineItem, expanded);
		ItemViewHolder vh = (ItemViewHolder)baseVh;
		if (!lineItem.isHidden()) {
			vh.title.setText(lineItem.title);
			vh.author.setText(lineItem.author);
			vh.author.setVisibility(View.VISIBLE);
			vh.authorLabel.setVisibility(View.VISIBLE);
		} else {
			// A hidden item shows a formatted hidden-until message in place of its title; author
			// views are made INVISIBLE, not GONE, so the row keeps its layout space.
			vh.title.setText(vh.title.getResources().getString(R.string.item_hidden_until_format, lineItem.getHiddenUntilDate()));
			vh.author.setVisibility(View.INVISIBLE);
			vh.authorLabel.setVisibility(View.INVISIBLE);
		}
		
		SpannableStringBuilder typeBuilder = new SpannableStringBuilder();

		String errorText = getItemErrorText(lineItem);
		if (errorText != null) {
			typeBuilder.append(errorText);
			// The red span is set before " | " is appended, so only the error text is colored;
			// error text E gives "E | TYPE | format" with just E in red.
			typeBuilder.setSpan(new ForegroundColorSpan(mErrorRed), 0, typeBuilder.length(), 0);
			typeBuilder.append(" | ");
			vh.downloadProgress.setVisibility(View.INVISIBLE);
			vh.downloadIcon.setVisibility(View.INVISIBLE);
		} else if (lineItem.isHidden() || lineItem.isWebLink() || lineItem.isEmbeddedHtml()) {
			vh.downloadProgress.setVisibility(View.INVISIBLE);
			vh.downloadIcon.setVisibility(View.INVISIBLE);
		} else {
			showDownloadState(vh);
		}
		
		// Show the file type
		typeBuilder.append(lineItem.productType.toUpperCase());
		// For productType "article" and format "PDF" this line builds "ARTICLE | PDF".
		typeBuilder.append(" | ");
		typeBuilder.append(lineItem.format);

		vh.type.setText(typeBuilder);
	}

	@Override
	protected RecyclerView.ViewHolder onCreateHeaderViewHolder(View v) {
		return new HeaderViewHolder(v);
	}

	@Override
	protected RecyclerView.ViewHolder onCreateItemViewHolder(View v) {
		return new ItemViewHolder(v, this);
	}
	
	/**
	 * The whole header view is the click target for the expand toggle.
	 */
	private static class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		private TextView title;
		private TextView professor;
		private TextView courseNumber;
		private TextView itemsActive;
		private TextView startDate;
		private TextView endDate;
		private TextView lastUpdated;
		private TextView notes;
		private TextView expandToggle;
		private View infoContainer;
		private View parent;

		public HeaderViewHolder(View v) {
			super(v);
			v.setOnClickListener(this);
			parent = v;
			title = (TextView)v.findViewById(R.id.course_detail_title);
			expandToggle = (TextView)v.findViewById(R.id.course_detail_header_expand);
			professor = (TextView)v.findViewById(R.id.course_detail_professor);
			courseNumber = (TextView)v.findViewById(R.id.course_detail_course_number);
			itemsActive = (TextView)v.findViewById(R.id.course_detail_items_active);
			startDate = (TextView)v.findViewById(R.id.course_detail_start_date);
			endDate = (TextView)v.findViewById(R.id.course_detail_end_date);
			lastUpdated = (TextView)v.findViewById(R.id.course_detail_last_updated);
			notes = (TextView)v.findViewById(R.id.course_detail_notes);
			infoContainer = v.findViewById(R.id.course_detail_header_info);
		}
		
		@Override
		public void onClick(View v) {
			// Clicks stay off until the animation's final frame sets clickable again, so a second
			// tap cannot start a competing animation midway.
			parent.setClickable(false);
			
			// GONE marks the collapsed state, because collapse ends by setting GONE; the
			// visibility itself serves as the toggle flag.
			if (infoContainer.getVisibility() == View.GONE) {
				expand();
				expandToggle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_dropdown_up, 0);
			} else {
				collapse();
				expandToggle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_dropdown, 0);
			}
		}
		
		private void expand() {
			int width = title.getMeasuredWidth();			
			// Measures at most the title's width with unlimited height to learn the wrapped height
			// of the hidden section before it is shown.
			infoContainer.measure(
					View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
			);
			final int targetHeight = infoContainer.getMeasuredHeight();
			
			// Height starts at 0 and is made visible only after that, so the section grows from
			// nothing and does not flash at full size.
			infoContainer.getLayoutParams().height = 0;
			infoContainer.setVisibility(View.VISIBLE);
			Animation a = new Animation() {
				@Override
				protected void applyTransformation(float interpolatedTime, Transformation t) {					
					// The final frame restores WRAP_CONTENT so later content changes resize the
					// section; before that, a target of 200 px at time 0.5 gives 100 px.
					if (interpolatedTime == 1) {
						infoContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
						parent.setClickable(true);
					} else {
						infoContainer.getLayoutParams().height = (int)(targetHeight * interpolatedTime);
					}
					infoContainer.requestLayout();
				}

				@Override
				public boolean willChangeBounds() {
					return true;
				}
			};
			a.setDuration(ANIM_DURATION);
			a.setInterpolator(new FastOutSlowInInterpolator());
			infoContainer.startAnimation(a);
		}
		
		private void collapse() {
			// Starts from the current measured height; with 200 px at time 0.25 the height is 200
			// - 50 = 150 px, and the final frame sets GONE, while expand resets the height to 0.
			final int initialHeight = infoContainer.getMeasuredHeight();
			Animation a = new Animation() {

				@Override
				protected void applyTransformation(float interpolatedTime, Transformation t) {					
					if (interpolatedTime == 1) {
						infoContainer.setVisibility(View.GONE);
						parent.setClickable(true);
					} else {
						infoContainer.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
					}
					infoContainer.requestLayout();
				}

				@Override
				public boolean willChangeBounds() {
					return true;
				}
			};
			a.setDuration(ANIM_DURATION);
			a.setInterpolator(new FastOutSlowInInterpolator());
			infoContainer.startAnimation(a);
			
		}
	}
	
	private static class ItemViewHolder extends BaseCourseDetailItemViewHolder {
		private TextView title;
		private TextView type;
		private TextView author;
		private TextView authorLabel;

		public ItemViewHolder(View v, CourseDetailAdapter adapter) {
			super(v, adapter);
			title = (TextView)v.findViewById(R.id.course_detail_item_title);
			type = (TextView)v.findViewById(R.id.course_detail_item_type);
			author = (TextView)v.findViewById(R.id.course_detail_item_author);
			authorLabel = (TextView)v.findViewById(R.id.course_detail_item_author_label);
			// Only the info area is wired to this holder here; the lineItem and adapter used in
			// onClick come from the base holder.
			v.findViewById(R.id.course_detail_item_info).setOnClickListener(this);
		}
		
		@Override
		public void onClick(View v) {
			// Taps on the info area open the item detail unless the item is hidden; hidden-item
			// taps and taps on any other view go to the base handler.
			if (v.getId() == R.id.course_detail_item_info && !lineItem.isHidden()) {
				adapter.goToItemDetail(lineItem);
			} else {
				super.onClick(v);
			}
		}
	}
}
