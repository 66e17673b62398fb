/*
 * Checks how SosUniversalListView and a SosUniversalAdapter work together: the adapter binds each
 * row with a flag saying whether that row opens a section, and it fills the pinned header for a
 * given top row. TwoSections puts rows 0 and 1 in section A and row 2 in B. It records the flag by
 * tagging the row view with its section name, so after a 300 by 500 layout the test can read which
 * rows opened a section.
 */
package com.taobao.hupan.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SosUniversalListViewTest {

	/** Sections "A" (rows 0, 1) and "B" (row 2). */
	static class TwoSections extends SosUniversalAdapter {
		final String[] sections = { "A", "B" };

		public int getCount() {
			return 3;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Section 0 starts at row 0 and any later section at row 2; with getSectionForPosition
		 * this makes rows 0 and 2 the first rows of their sections.
		 */
		public int getPositionForSection(int section) {
			return section <= 0 ? 0 : 2;
		}

		public int getSectionForPosition(int position) {
			return position < 2 ? 0 : 1;
		}

		public Object[] getSections() {
			return sections;
		}

		protected void onNextPageRequested(int page) {
		}

		protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
			// The tag holds the section name only when the list asks for a section header and is
			// null otherwise; the assertions below read it back.
			view.setTag(displaySectionHeader ? sections[getSectionForPosition(position)] : null);
		}

		public View getAmazingView(int position, View convertView, ViewGroup parent) {
			TextView row = new TextView(parent.getContext());
			row.setText("row " + position);
			return row;
		}

		public void configurePinnedHeader(View header, int position, int alpha) {
			((TextView) header).setText(sections[getSectionForPosition(position)]);
		}
	}

	@Test
	public void rowsShowTheirSectionAndThePinnedHeaderFollowsTheTopRow() {
		Application app = RuntimeEnvironment.getApplication();
		SosUniversalListView list = new SosUniversalListView(app,
				Robolectric.buildAttributeSet().build());
		TextView header = new TextView(app);
		header.setLayoutParams(new AbsListView.LayoutParams(300, 40));
		list.setPinnedHeaderView(header);
		TwoSections adapter = new TwoSections();
		list.setAdapter(adapter);
		list.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(500, MeasureSpec.EXACTLY));
		list.layout(0, 0, 300, 500);

		assertEquals("A", header.getText().toString());
		assertEquals("A", list.getChildAt(0).getTag());
		assertEquals(null, list.getChildAt(1).getTag());
		assertEquals("B", list.getChildAt(2).getTag());
		// Row 1 is the last row of A and the next row starts B, so the header is in the state
		// where the coming section pushes it up.
		assertEquals(SosUniversalAdapter.PINNED_HEADER_PUSHED_UP, adapter.getPinnedHeaderState(1));
		// Asking for row 2 makes configurePinnedHeader set the header text to the name of section
		// B.
		list.configureHeaderView(2);
		assertEquals("B", header.getText().toString());
	}
}
