/*
 * Binds a course's detail list for the tablet layout: one header row with the course summary and a
 * collapsible info panel, and one row per line item with its title, type, logo, icon thumbnail and
 * an expandable details area. The constructor resolves colors, the font name, dimensions and
 * labels once, and the bind methods build styled text from them with SpannableStringBuilder. Both
 * view holders handle their own clicks and grow or shrink views by animating layout params over
 * ANIM_DURATION. Each holder turns clicks off while its animation runs and turns them back on at
 * the final frame. Item rows also record their expanded state in the adapter's mItemExpandedStates
 * array, and a later bind gets that state back as isExpanded.
 */
package edu.harvard.hbsp.coursepack.adapter;

import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import edu.harvard.hbsp.coursepack.R;
import edu.harvard.hbsp.coursepack.activity.BaseActivity;
import edu.harvard.hbsp.coursepack.api.model.Course;
import edu.harvard.hbsp.coursepack.api.model.LineItem;
import edu.harvard.hbsp.coursepack.persistence.DataStore;
import edu.harvard.hbsp.coursepack.util.AnalyticsHelper;
import edu.harvard.hbsp.coursepack.util.AnimationHelper;
import edu.harvard.hbsp.coursepack.util.SimpleAnimationListener;

import oak.util.FontTypefaceSpan;

/**
 * Fills in the header and item hooks the parent CourseDetailAdapter calls, and creates the
 * matching view holders for them.
 */
public class CourseDetailTabletAdapter extends CourseDetailAdapter {
    /**
     * Duration in milliseconds shared by all four expand and collapse animations below.
     */
    private static final int ANIM_DURATION = 350;
    /**
     * Goes between a label and its value, and before each " | " separator, so a wrapped dates line
     * never breaks inside one label/value pair.
     */
    private static final char NBSP = '\u00A0';

    /**
     * Resolved once in the constructor so that binds, which run on every scroll, don't look up
     * resources again.
     */
    private final int mHeaderBlue, mIconTitleBottomMargin, mIconTypeTopMargin;
    private final String mFontName, mStartDateLabel, mEndDateLabel, mLastUpdatedLabel, mNotesLabel;

    public CourseDetailTabletAdapter(BaseActivity activity, AnalyticsHelper analyticsHelper,
            DataStore dataStore, @Nullable Course course) {

        super(activity, analyticsHelper, dataStore, course);

        Resources res = activity.getResources();
        mHeaderBlue = res.getColor(R.color.hbp_blue);
        mFontName = res.getString(R.string.font_medium);
        mIconTitleBottomMargin = res.getDimensionPixelSize(R.dimen.icon_text_bottom_margin);
        mIconTypeTopMargin = res.getDimensionPixelSize(R.dimen.icon_type_top_margin);
        mStartDateLabel = res.getString(R.string.start_date);
        mEndDateLabel = res.getString(R.string.end_date);
        mLastUpdatedLabel = res.getString(R.string.last_updated);
        mNotesLabel = res.getString(R.string.coursepack_notes);
    }

    /**
     * The header bind only sets text, images and the ribbon. The info panel's expanded state lives
     * in the views and is changed only by HeaderViewHolder.onClick.
     */
    @Override
    protected void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, Course course) {
        HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
        holder.title.setText(course.title);
        holder.imageTitle.setText(course.title);
        // The ribbon is set to INVISIBLE rather than GONE, so it keeps its space in the layout and
        // the header doesn't shift between open and closed courses.
        if (course.isOpen()) {
            holder.image.setImageResource(R.drawable.coursepack_list_blue);
            holder.closedRibbon.setVisibility(View.INVISIBLE);
        } else {
            holder.image.setImageResource(R.drawable.coursepack_list_gray);
            holder.closedRibbon.setVisibility(View.VISIBLE);
        }

        holder.professor.setText(course.professorName);
        holder.courseNumber.setText(course.courseNumber);

        // Each of the three date segments follows one pattern: note the start offset, append
        // "label:", put the font and blue color spans on just that range, then append the value.
        // If the label were "Start" (5 chars), the spans would cover 0–6 and the date after the
        // NBSP would stay unstyled.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        int start = builder.length();
        builder.append(mStartDateLabel); builder.append(':');
        builder.setSpan(new FontTypefaceSpan(mActivity, mFontName), start, builder.length(), 0);
        builder.setSpan(new ForegroundColorSpan(mHeaderBlue), start, builder.length(), 0);
        builder.append(NBSP);
        builder.append(course.getStartDateDisplay());
        // NBSP then "| " keeps the separator on the same line as the value before it.
        builder.append(NBSP); builder.append("| ");

        // The start offset is taken again for each segment, so each span covers only its own label
        // and not the text before it.
        start = builder.length();
        builder.append(mEndDateLabel); builder.append(':');
        builder.setSpan(new FontTypefaceSpan(mActivity, mFontName), start, builder.length(), 0);
        builder.setSpan(new ForegroundColorSpan(mHeaderBlue), start, builder.length(), 0);
        builder.append(NBSP);
        builder.append(course.getEndDateDisplay());
        builder.append(NBSP); builder.append("| ");

        start = builder.length();
        builder.append(mLastUpdatedLabel); builder.append(':');
        builder.setSpan(new FontTypefaceSpan(mActivity, mFontName), start, builder.length(), 0);
        builder.setSpan(new ForegroundColorSpan(mHeaderBlue), start, builder.length(), 0);
        builder.append(NBSP);
        builder.append(course.getLastUpdatedDisplay());

        holder.dates.setText(builder);

        // format notes string
        builder = new SpannableStringBuilder();
        builder.append(mNotesLabel);
        builder.append(": ");
        // The builder is new here, so the spans start at 0 and cover "label: ". The notes appended
        // after them keep the default style.
        builder.setSpan(new FontTypefaceSpan(mActivity, mFontName), 0, builder.length(), 0);
        builder.setSpan(new ForegroundColorSpan(mHeaderBlue), 0, builder.length(), 0);
        builder.append(course.courseNotes);
        holder.notes.setText(builder);
    }

    /**
     * The parent bind runs first. Then a fixed series of steps sets text, visibility, padding and
     * listeners on every view. Every branch writes each property it touches, because holders are
     * recycled and would otherwise keep the values of an earlier item.
     */
    @Override
    protected void onBindItemViewHolder(BaseCourseDetailItemViewHolder viewHolder, LineItem item, boolean isExpanded) {
        super.onBindItemViewHolder(viewHolder, item, isExpanded);
        // The cast holds because onCreateItemViewHolder always makes an ItemViewHolder.
        ItemViewHolder holder = (ItemViewHolder) viewHolder;

        // format title and author fields
        if (!item.isHidden()) {
            holder.title.setText(item.title);
            holder.author.setText(item.author);
            holder.iconTitle.setText(item.title);
            // productTypeLabel, productType and format all have toUpperCase called on them, so for
            // a visible item each must be non-null.
            holder.iconType.setText(item.productTypeLabel.toUpperCase());

            // These views are set back to VISIBLE on purpose. A recycled holder that last showed a
            // hidden item would otherwise keep them INVISIBLE.
            holder.author.setVisibility(View.VISIBLE);
            holder.authorLabel.setVisibility(View.VISIBLE);
            holder.iconTitle.setVisibility(View.VISIBLE);
            holder.iconType.setVisibility(View.VISIBLE);
        } else {
            // A hidden item shows only a formatted "hidden until" line in place of its title. Its
            // author and icon text are made INVISIBLE, so the row keeps its size.
            holder.title.setText(holder.title.getResources().getString(R.string.item_hidden_until_format, item.getHiddenUntilDate()));
            holder.author.setVisibility(View.INVISIBLE);
            holder.authorLabel.setVisibility(View.INVISIBLE);
            holder.iconTitle.setVisibility(View.INVISIBLE);
            holder.iconType.setVisibility(View.INVISIBLE);
        }

        // expand details view if necessary
        holder.detailsContainer.setVisibility(isExpanded ? View.VISIBLE : View.GONE);

        // format type field
        SpannableStringBuilder typeBuilder = new SpannableStringBuilder();
        // The branches go in this order: an error first, then hidden, then web link or embedded
        // HTML, then the normal download state. Only the error branch adds text: a red prefix,
        // giving "ERROR | TYPE | format".
        String itemError = getItemErrorText(item);
        if (itemError != null) {
            typeBuilder.append(itemError);
            typeBuilder.setSpan(new ForegroundColorSpan(mErrorRed), 0, typeBuilder.length(), 0);
            typeBuilder.append(" | ");

            holder.downloadProgress.setVisibility(View.INVISIBLE);
            holder.downloadIcon.setVisibility(View.INVISIBLE);
        } else if (item.isHidden()) {
            holder.downloadProgress.setVisibility(View.INVISIBLE);
            holder.downloadIcon.setVisibility(View.INVISIBLE);
        } else if (item.isWebLink() || item.isEmbeddedHtml()) {
            holder.downloadProgress.setVisibility(View.INVISIBLE);
            holder.downloadIcon.setVisibility(View.VISIBLE);
            holder.setIconOpenLink();
        } else {
            showDownloadState(holder);
        }
        // Product type and format are added after whichever branch ran, so hidden and error items
        // still show their type line.
        typeBuilder.append(item.productType.toUpperCase());
        typeBuilder.append(" | ");
        typeBuilder.append(item.format);
        holder.type.setText(typeBuilder);

        // format logo & logo text fields
        if (!item.isHidden()) {
            // Codes 0–3 each pick a fixed logo drawable, code 4 shows the item's own logoText with
            // no image, and any other code clears both.
            switch (item.logoCode) {
                case 0: {
                    holder.logo.setImageResource(R.drawable.thumbnail_hbs_logo);
                    holder.logoText.setText("");
                    break;
                }
                case 1: {
                    holder.logo.setImageResource(R.drawable.thumbnail_hbpub_logo);
                    holder.logoText.setText("");
                    break;
                }
                case 2: {
                    holder.logo.setImageResource(R.drawable.thumbnail_hbr_logo);
                    holder.logoText.setText("");
                    break;
                }
                case 3: {
                    holder.logo.setImageResource(R.drawable.thumbnail_hbr_press_logo);
                    holder.logoText.setText("");
                    break;
                }
                case 4: {
                    holder.logo.setImageDrawable(null);
                    holder.logoText.setText(item.logoText);
                    break;
                }
                default: {
                    holder.logo.setImageDrawable(null);
                    holder.logoText.setText("");
                    break;
                }
            }
        } else {
            holder.logo.setImageDrawable(null);
            holder.logoText.setText("");
        }

        // format icon & icon fields
        if (!item.isHidden()) {
            // Each code sets the thumbnail, the iconType top padding, the iconTitle bottom padding
            // and the max lines together. Codes 1 and 0 also clear the logo image, which drops
            // whatever the logo switch above set.
            switch (item.iconCode) {
                case 1: {
                    holder.icon.setImageResource(R.drawable.thumbnail_green);
                    holder.logo.setImageDrawable(null);
                    // With top padding iconType moves down, while code 2 below instead adds bottom
                    // padding to the title and limits it to 3 lines.
                    holder.iconType.setPadding(0, mIconTypeTopMargin, 0, 0);
                    holder.iconTitle.setPadding(0, 0, 0, 0);
                    holder.iconTitle.setMaxLines(5);
                    break;
                }
                case 5: {
                    holder.icon.setImageResource(R.drawable.thumbnail_blue);
                    holder.iconType.setPadding(0, 0, 0, 0);
                    holder.iconTitle.setPadding(0, 0, 0, 0);
                    holder.iconTitle.setMaxLines(5);
                    break;
                }
                case 2: {
                    holder.icon.setImageResource(R.drawable.thumbnail_yellow);
                    holder.iconType.setPadding(0, 0, 0, 0);
                    holder.iconTitle.setPadding(0, 0, 0, mIconTitleBottomMargin);
                    holder.iconTitle.setMaxLines(3);
                    break;
                }
                case 0: {
                    holder.icon.setImageResource(R.drawable.thumbnail_dark_blue);
                    holder.logo.setImageDrawable(null);
                    holder.iconType.setPadding(0, mIconTypeTopMargin, 0, 0);
                    holder.iconTitle.setPadding(0, 0, 0, 0);
                    holder.iconTitle.setMaxLines(5);
                    break;
                }
                case 4: {
                    holder.icon.setImageResource(R.drawable.thumbnail_dark_red);
                    holder.iconType.setPadding(0, 0, 0, 0);
                    holder.iconTitle.setPadding(0, 0, 0, 0);
                    holder.iconTitle.setMaxLines(5);
                    break;
                }
                default: {
                    holder.icon.setImageResource(R.drawable.thumbnail_red);
                    holder.iconType.setPadding(0, 0, 0, 0);
                    holder.iconTitle.setPadding(0, 0, 0, 0);
                    holder.iconTitle.setMaxLines(5);
                    break;
                }
            }
        } else {
            // A hidden item gets the same thumbnail and spacing as the default case.
            holder.icon.setImageResource(R.drawable.thumbnail_red);
            holder.iconType.setPadding(0, 0, 0, 0);
            holder.iconTitle.setPadding(0, 0, 0, 0);
            holder.iconTitle.setMaxLines(5);
        }

        // format dates text
        if (!item.isHidden()) {
            // For a visible item the dates line is the expand toggle, and the holder itself is the
            // listener. A hidden item gets plain dates text and no listener, so tapping it does
            // nothing.
            holder.dates.setText(mTextFormatHelper.getDatesTextWithDropdown(item, isExpanded));
            holder.dates.setOnClickListener(holder);
        } else {
            holder.dates.setText(mTextFormatHelper.getDatesText(item));
            holder.dates.setOnClickListener(null);
        }

        // format details fields
        // language and format in medium font and blue with | separator
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Language is optional. When it is present, it comes before the format with a space
        // between.
        if (item.language != null) {
            builder.append(item.language.toUpperCase());
            builder.append(" ");
        }
        builder.append(item.format.toUpperCase());
        // The spans cover only the language and format, so " | " and availabilityId keep the
        // default style, as in "EN PDF | 1234".
        builder.setSpan(new FontTypefaceSpan(mActivity, mFontName), 0, builder.length(), 0);
        builder.setSpan(new ForegroundColorSpan(mHeaderBlue), 0, builder.length(), 0);
        builder.append(" | ");
        builder.append(item.availabilityId);
        holder.detailsHeader.setText(builder);

        // abstract is just body text
        holder.detailsBody.setText(item.itemAbstract);
    }

    /**
     * The header bind's cast depends on this returning a HeaderViewHolder.
     */
    @Override
    protected RecyclerView.ViewHolder onCreateHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(View view) {
        return new ItemViewHolder(view, this);
    }

    /* Inner class for course view holder */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        /**
         * parent is the row itself. It is kept so that clicks can be turned off during an
         * animation.
         */
        private View parent, imageContainer, infoContainer, imageWrapper, imageSpacer, closedRibbon;
        private TextView title, professor, courseNumber, dates, imageTitle, notes, expandToggle;
        private ImageView image;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            // The whole header row is the click target for expanding and collapsing.
            itemView.setOnClickListener(this);

            parent = itemView;
            title = (TextView) itemView.findViewById(R.id.course_detail_title);
            professor = (TextView) itemView.findViewById(R.id.course_detail_professor);
            courseNumber = (TextView) itemView.findViewById(R.id.course_detail_course_number);
            imageTitle = (TextView) itemView.findViewById(R.id.course_detail_header_image_title);
            dates = (TextView) itemView.findViewById(R.id.course_detail_dates);
            notes = (TextView) itemView.findViewById(R.id.course_detail_notes);
            image = (ImageView) itemView.findViewById(R.id.course_detail_header_image);
            imageWrapper = itemView.findViewById(R.id.course_detail_header_image_wrapper);
            imageContainer = itemView.findViewById(R.id.course_detail_header_image_container);
            infoContainer = itemView.findViewById(R.id.course_detail_info_container);
            imageSpacer = itemView.findViewById(R.id.course_detail_header_image_spacer);
            expandToggle = (TextView) itemView.findViewById(R.id.course_detail_header_expand);
            closedRibbon = itemView.findViewById(R.id.course_detail_header_closed);
        }

        @Override
        public void onClick(View v) {
            // Clicks stay off until the animation's final frame turns them back on. This stops a
            // second tap from starting a clashing animation.
            parent.setClickable(false);
            // Whether the panel is open is read from infoContainer's visibility, not from a stored
            // flag.
            if (infoContainer.getVisibility() == View.GONE) {
                expand();
                expandToggle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_dropdown_up, 0);
            } else {
                // The collapse happens in order: the image fades out at 20% of the platform
                // fade_out duration, and only when that ends is it hidden and the panel collapse
                // started.
                Animation anim = AnimationUtils.loadAnimation(v.getContext(), android.R.anim.fade_out);
                anim.scaleCurrentDuration(.2F);
                anim.setAnimationListener(new SimpleAnimationListener() {
                    @Override public void onAnimationEnd(Animation animation) {
                        imageContainer.setVisibility(View.GONE);
                        collapse();
                    }
                });
                imageContainer.startAnimation(anim);
                expandToggle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_dropdown, 0);
            }
        }

        /**
         * Measures the hidden info panel at the parent's width to find its natural height. The
         * image's target width comes from the spacer's current width. Both views then grow from 0
         * together, and the spacer shrinks by the same amount, so with a 200px target at t=0.25
         * the wrapper is 50px and the spacer 150px.
         */
        private void expand() {
            // set layout params to actually measure additional layout values
            final int width = ((FrameLayout) infoContainer.getParent()).getMeasuredWidth();
            // AT_MOST width with an UNSPECIFIED height lets the panel report its full wrapped
            // height even though it is still GONE.
            infoContainer.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            final int targetInfoHeight = infoContainer.getMeasuredHeight();
            final int targetImageWidth = imageSpacer.getMeasuredWidth();

            // reset layout params to initial values for animation
            infoContainer.getLayoutParams().height = 0;
            infoContainer.setVisibility(View.VISIBLE);
            imageWrapper.getLayoutParams().width = 0;
            imageWrapper.setVisibility(View.VISIBLE);

            Animation animation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // The final frame is detected by interpolatedTime being exactly 1, which is
                    // the value the framework delivers when the animation ends.
                    boolean complete = interpolatedTime == 1F;
                    if (complete) {
                        // The height goes back to WRAP_CONTENT, so later content changes resize
                        // the panel rather than keeping the measured pixel height.
                        infoContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        imageWrapper.getLayoutParams().width = targetImageWidth;
                        imageSpacer.setVisibility(View.GONE);
                        AnimationHelper.fadeIn(imageContainer);
                        parent.setClickable(true);
                    } else {
                        infoContainer.getLayoutParams().height = (int) (targetInfoHeight * interpolatedTime);
                        final int currentImageWidth = (int) (targetImageWidth * interpolatedTime);
                        imageWrapper.getLayoutParams().width = currentImageWidth;
                        imageSpacer.getLayoutParams().width = targetImageWidth - currentImageWidth;
                    }
                    // Each frame changes layout params, which only take effect after a new layout
                    // pass.
                    infoContainer.requestLayout();
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };
            animation.setDuration(ANIM_DURATION);
            animation.setInterpolator(new FastOutSlowInInterpolator());
            infoContainer.startAnimation(animation);
        }

        /**
         * The reverse of expand. The panel shrinks from its current height, and the spacer grows
         * from 0 to the wrapper's width while the wrapper shrinks. With initialHeight 300 at
         * t=0.5, the height is 300 - 150 = 150.
         */
        private void collapse() {
            final int initialHeight = infoContainer.getMeasuredHeight();
            final int targetSpacerWidth = imageWrapper.getMeasuredWidth();

            imageSpacer.getLayoutParams().width = 0;
            imageSpacer.setVisibility(View.VISIBLE);

            Animation animation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    boolean complete = interpolatedTime == 1F;
                    if (complete) {
                        infoContainer.setVisibility(View.GONE);
                        imageWrapper.setVisibility(View.GONE);
                        // The spacer ends at the full image width, so the next expand() can read
                        // that width back as its target.
                        imageSpacer.getLayoutParams().width = targetSpacerWidth;
                        parent.setClickable(true);
                    } else {
                        infoContainer.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                        final int currentSpacerWidth = (int) (targetSpacerWidth * interpolatedTime);
                        imageWrapper.getLayoutParams().width = targetSpacerWidth - currentSpacerWidth;
                        imageSpacer.getLayoutParams().width = currentSpacerWidth;
                    }
                    infoContainer.requestLayout();
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };
            animation.setDuration(ANIM_DURATION);
            animation.setInterpolator(new FastOutSlowInInterpolator());
            infoContainer.startAnimation(animation);
        }
    }

    /**
     * Uses the base holder's adapter, lineItem and itemIndex to toggle its item's details, and
     * passes clicks on other views to the base class.
     */
    private static class ItemViewHolder extends BaseCourseDetailItemViewHolder {
        private View detailsContainer;
        private TextView title, type, dates, logoText, iconType, iconTitle,
                author, authorLabel, detailsHeader, detailsBody;
        private ImageView logo, icon;

        public ItemViewHolder(View itemView, CourseDetailAdapter adapter) {
            super(itemView, adapter);

            title = (TextView) itemView.findViewById(R.id.course_detail_item_title);
            icon = (ImageView) itemView.findViewById(R.id.course_detail_item_icon);
            logo = (ImageView) itemView.findViewById(R.id.course_detail_item_logo);
            type = (TextView) itemView.findViewById(R.id.course_detail_item_type);
            logoText = (TextView) itemView.findViewById(R.id.course_detail_item_logo_text);
            iconTitle = (TextView) itemView.findViewById(R.id.course_detail_item_icon_title);
            iconType = (TextView) itemView.findViewById(R.id.course_detail_item_icon_type);
            author = (TextView) itemView.findViewById(R.id.course_detail_item_author);
            authorLabel = (TextView) itemView.findViewById(R.id.course_detail_item_author_label);
            dates = (TextView) itemView.findViewById(R.id.course_detail_item_dates);
            detailsHeader = (TextView) itemView.findViewById(R.id.course_detail_item_details_header);
            detailsBody = (TextView) itemView.findViewById(R.id.course_detail_item_details_body);
            detailsContainer = itemView.findViewById(R.id.course_detail_item_details_container);
        }

        @Override
        public void onClick(View v) {
            // Only the dates view is handled here. Every other click goes to the base holder.
            if (v.getId() == R.id.course_detail_item_dates) {
                dates.setClickable(false);
                if (detailsContainer.getVisibility() == View.GONE) {
                    // The dropdown text is updated before the animation starts. The new state goes
                    // into the adapter's array so that a later bind of this index passes the same
                    // isExpanded.
                    dates.setText(adapter.mTextFormatHelper.getDatesTextWithDropdown(lineItem, true));
                    adapter.mItemExpandedStates[itemIndex] = true;
                    expand();
                } else {
                    dates.setText(adapter.mTextFormatHelper.getDatesTextWithDropdown(lineItem, false));
                    adapter.mItemExpandedStates[itemIndex] = false;
                    collapse();
                }
            } else {
                super.onClick(v);
            }
        }

        private void expand() {
            // set layout params to actually measure additional layout values
            final int width = dates.getMeasuredWidth();
            detailsContainer.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            final int targetHeight = detailsContainer.getMeasuredHeight();

            // reset layout params to initial values for animation
            detailsContainer.getLayoutParams().height = 0;
            detailsContainer.setVisibility(View.VISIBLE);

            Animation animation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    boolean complete = interpolatedTime == 1F;
                    if (complete) {
                        detailsContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        dates.setClickable(true);
                    } else {
                        // Height grows in step with the interpolated time: with targetHeight 120,
                        // at t=0.5 the container is 60px.
                        detailsContainer.getLayoutParams().height = (int) (targetHeight * interpolatedTime);
                    }
                    detailsContainer.requestLayout();
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };
            animation.setDuration(ANIM_DURATION);
            animation.setInterpolator(new FastOutSlowInInterpolator());
            detailsContainer.startAnimation(animation);
        }

        private void collapse() {
            // Shrinks from the current height to 0, then sets the view to GONE. The next expand()
            // sets the height to 0 again before it animates, so the height left here does not
            // matter.
            final int initialHeight = detailsContainer.getMeasuredHeight();
            Animation animation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    boolean complete = interpolatedTime == 1F;
                    if (complete) {
                        detailsContainer.setVisibility(View.GONE);
                        dates.setClickable(true);
                    } else {
                        detailsContainer.getLayoutParams().height =
                                initialHeight - (int) (initialHeight * interpolatedTime);
                    }
                    detailsContainer.requestLayout();
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };
            animation.setDuration(ANIM_DURATION);
            animation.setInterpolator(new FastOutSlowInInterpolator());
            detailsContainer.startAnimation(animation);
        }
    }
}
