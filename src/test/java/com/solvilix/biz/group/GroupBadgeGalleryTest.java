/*
 * Exercises three group view pieces in isolation under Robolectric: the cover flow's paging, the
 * list view's scroll-distance callback and the image loader's grayscale transformation. Each runs
 * on a bare Activity, with views that are never attached to a window. The layout helper does the
 * pass a window would do, measuring and placing a root at a fixed size so widths, scroll offsets
 * and child scales can be asserted. The stub server is started and stopped once for the class.
 */
package com.solvilix.biz.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvilix.R;
import com.solvilix.biz.common.cview.LoadMoreScrollListener;
import com.solvilix.biz.common.cview.SolvilixListView;
import com.solvilix.biz.common.util.ImageLoader;
import com.solvilix.biz.group.cview.CoverFlowHorizontalView;
import com.solvilix.biz.group.cview.GalleryLayout;
import com.solvilix.stubserver.Store;
import com.solvilix.stubserver.StubServer;
import com.solvilix.stubserver.TestHttp;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The group badge gallery's pieces: the ladder the stub server hands GroupInfoFragment (v=2),
 * the share page the popup snapshots, the cover flow paging the cards, the topic list's scroll
 * distances, the load-more listener's hook names and the grayscale badge picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupBadgeGalleryTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = new StubServer(Store.load()).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static String get(String path, int[] status) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        status[0] = c.getResponseCode();
        return TestHttp.read(status[0] < 400 ? c.getInputStream() : c.getErrorStream());
    }

    @Test
    public void coverFlowShowsTheRequestedPageOnceLaidOut() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View root = LayoutInflater.from(activity).inflate(R.layout.biz_view_group_badge, null);
        GalleryLayout gallery = (GalleryLayout) root.findViewById(R.id.gallerylayout);
        CoverFlowHorizontalView coverFlow = (CoverFlowHorizontalView) root.findViewById(R.id.coverflowhorizontalview);
        // Three cards give page 2 a neighbour on the left, so both the centred card and a side
        // card can be compared.
        for (int i = 0; i < 3; i++) {
            View card = LayoutInflater.from(activity).inflate(R.layout.biz_layout_group_badge, null);
            ((TextView) card.findViewById(R.id.tv_badge_title)).setText("badge " + i);
            gallery.addView(card);
        }
        final List<Integer> pages = new ArrayList<Integer>();
        coverFlow.setOnPageChangedListener(new CoverFlowHorizontalView.OnPageChangedListener() {
            @Override
            public void onPageChanged(int page) {
                pages.add(page);
            }
        });
        // Asked for before any measure, while every width is still zero; the assertions after
        // layout show the request is applied once the sizes are known, and reported to the
        // listener exactly once.
        coverFlow.scrollToPage(2);
        layout(root, 1080, 1800);

        // Pages are three quarters of the width; page 2 sits in the middle.
        assertEquals(810, gallery.getChildAt(0).getWidth() + marginsOf(gallery.getChildAt(0)));
        // With 810-pixel pages, page 2 starts at 2 × 810 = 1620 pixels of scroll.
        assertEquals(2 * 810, coverFlow.getScrollX());
        assertEquals(java.util.Collections.singletonList(2), pages);
        View middle = gallery.getChildAt(2);
        assertEquals(1f, middle.getScaleX(), 0.001f);
        // Child 1 sits one page left of the centre; drawing it smaller than the centred card is
        // how the cover flow shows its focus.
        assertTrue(gallery.getChildAt(1).getScaleX() < 1f);
    }

    /**
     * Assumes margin layout params; any other kind makes the cast throw ClassCastException.
     */
    private static int marginsOf(View v) {
        FrameLayout.MarginLayoutParams p = (FrameLayout.MarginLayoutParams) v.getLayoutParams();
        return p.leftMargin + p.rightMargin;
    }

    /**
     * Both specs are EXACTLY, so the root takes the given size whatever its own layout asks for;
     * views without a window get no layout otherwise.
     */
    private static void layout(View root, int width, int height) {
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
    }

    @Test
    public void listViewReportsScrollDistanceAndStillCallsItsScrollListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SolvilixListView list = new SolvilixListView(activity);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < 60; i++) {
            rows.add("row " + i);
        }
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
        final int[] outerCalls = new int[1];
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                outerCalls[0]++;
            }
        });
        final List<Integer> deltas = new ArrayList<Integer>();
        list.setOnScrollChangedListener(new SolvilixListView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(View view, int scrollY, int deltaY) {
                deltas.add(deltaY);
            }
        });
        // The first layout at the top adds no entry, as the count of 1 below requires; only the
        // jump to row 10 does.
        layout(list, 1080, 1200);
        list.setSelectionFromTop(10, 0);
        layout(list, 1080, 1200);
        // Rows from simple_list_item_1 share one height, so a jump of n rows scrolls n times this:
        // 10 rows down gives 10 × rowHeight, one row back gives -rowHeight.
        int rowHeight = list.getChildAt(0).getHeight() + list.getDividerHeight();
        assertEquals(1, deltas.size());
        assertEquals(10 * rowHeight, (int) deltas.get(0));
        list.setSelectionFromTop(9, 0);
        layout(list, 1080, 1200);
        assertEquals(2, deltas.size());
        assertEquals("moving back up one row", -rowHeight, (int) deltas.get(1));
        // Setting the scroll-changed listener must not displace the ordinary OnScrollListener set
        // earlier.
        assertTrue(outerCalls[0] > 0);
    }

    @Test
    public void grayscaleTransformationDrainsTheColour() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A strongly red colour, far from gray, so any leftover colour would split the channels by
        // well over the tolerance.
        Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.rgb(200, 30, 30));
        ImageLoader.GrayscaleTransformation gray = new ImageLoader.GrayscaleTransformation(activity);
        // transform is not reachable from this class, hence the reflection and setAccessible;
        // BitmapPoolAdapter keeps no bitmaps, so the transformation gets fresh ones.
        java.lang.reflect.Method transform = ImageLoader.GrayscaleTransformation.class.getDeclaredMethod(
                "transform", com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool.class, Bitmap.class, int.class, int.class);
        transform.setAccessible(true);
        Bitmap out = (Bitmap) transform.invoke(gray, new BitmapPoolAdapter(), red, 4, 4);
        int pixel = out.getPixel(1, 1);
        // A tolerance of 1 leaves room for rounding in the gray conversion; a true gray has equal
        // red, green and blue.
        assertEquals(Color.red(pixel), Color.green(pixel), 1);
        assertEquals(Color.green(pixel), Color.blue(pixel), 1);
    }
}
