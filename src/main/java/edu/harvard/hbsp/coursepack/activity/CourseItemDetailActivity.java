/*
 * Shows one stored line item, looked up by the id that launch puts in the intent and onCreate
 * reads back under EXTRA_ITEM_ID. The screen shows the item's title, its type and format, author,
 * dates text from TextFormatHelper, and abstract.
 */
package edu.harvard.hbsp.coursepack.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import edu.harvard.hbsp.coursepack.R;
import edu.harvard.hbsp.coursepack.api.model.LineItem;
import edu.harvard.hbsp.coursepack.util.DbUtil;
import edu.harvard.hbsp.coursepack.util.TextFormatHelper;

/**
 * Shows the stored details of one line item. The dates line also carries the item's length when
 * it has one.
 */
public class CourseItemDetailActivity extends BaseActivity {

    /**
     * Both launch and onCreate use this key, so they must keep to the same name.
     */
    private static final String EXTRA_ITEM_ID = "CourseItemDetailActivity.extras.ItemId";

    public static void launch(Context context, long itemId) {
        context.startActivity(new Intent(context, CourseItemDetailActivity.class)
                .putExtra(EXTRA_ITEM_ID, itemId));
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_course_item_detail);

        // If the intent has no id, the lookup gets -1. The item returned is read field by field
        // below.
        LineItem item = DbUtil.getLineItem(getIntent().getLongExtra(EXTRA_ITEM_ID, -1));

        ((TextView) findViewById(R.id.item_detail_title)).setText(item.title);
        ((TextView) findViewById(R.id.item_detail_type)).setText(
                item.productType.toUpperCase() + " | " + item.format);
        ((TextView) findViewById(R.id.item_detail_author)).setText(item.author);
        ((TextView) findViewById(R.id.item_detail_dates)).setText(
                new TextFormatHelper(this).getDatesText(item));
        ((TextView) findViewById(R.id.item_detail_abstract)).setText(item.itemAbstract);
    }
}
