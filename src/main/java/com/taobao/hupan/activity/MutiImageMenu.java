/*
 * Shows image albums as a list. One grouped query yields each bucket and its image count, largest
 * first. For each bucket a second query picks the last row by DATE_TAKEN ascending, giving a cover
 * image id and folder name. A tap forwards extraIntent with BUCKET_ID to
 * MultiPictureSelectActivity and finishes this screen. setImage starts one thread per cover
 * thumbnail.
 */
package com.taobao.hupan.activity;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.obrilia.android.activity.BaseActivity;
import com.taobao.hupan.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AlbumMenuAdapter;
import unnamed.AlbumMenuItem;
import unnamed.MenuThumbnailLoadThread;
import unnamed.MenuThumbnailTarget;

public class MutiImageMenu extends BaseActivity implements AdapterView.OnItemClickListener {

    public static final String DEFAULT_IMAGE_SORT_ORDER = MediaStore.Images.Media.DATE_TAKEN + " ASC";
    /**
     * The count is the second projected column, read at index 1 and sorted on by "2 DESC".
     */
    public static final String[] SENSE_PROJECTION = new String[]{MediaStore.Images.Media.BUCKET_ID, "COUNT(" + MediaStore.Images.Media._ID + ") "};
    public static final String[] PROJECTION_IMAGE = new String[]{MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA};
    public List<AlbumMenuItem> menuList = new ArrayList<AlbumMenuItem>();
    private AlbumMenuAdapter mAdapter;
    private ListView mListView;

    /**
     * menuList is cleared only when the query returns a cursor, then refilled with one item per
     * bucket, each carrying its count, id and cover data. Indexes 0 and 1 follow SENSE_PROJECTION.
     * "2 DESC" orders by the count column, so the largest album comes first.
     */
    private void getImageFilesPath() {

        Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        // Closes the WHERE clause early so the provider groups the rows per bucket
        String selection = MediaStore.Images.Media.BUCKET_ID + "!=0)" + " GROUP BY (" + MediaStore.Images.Media.BUCKET_ID + " ";

        Cursor cursor = this.getContentResolver().
                query(baseUri, SENSE_PROJECTION, selection, null, "2 DESC");

        try {
            if (cursor != null) {
                menuList.clear();
                if (cursor.moveToFirst()) {
                    final int bucketIdIdx = 0;
                    final int countIdx = 1;

                    do {

                        final long bucketId = cursor.getLong(bucketIdIdx);
                        final int count = cursor.getInt(countIdx);

                        AlbumMenuItem albumMenuItem = new AlbumMenuItem(this);
                        albumMenuItem.count = count;
                        albumMenuItem.bucketId = bucketId;

                        getImageItem(count, bucketId, albumMenuItem);

                        menuList.add(albumMenuItem);

                    }
                    while (cursor.moveToNext());

                }

            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Selects every image of the bucket by putting the numeric id straight into the selection.
     * Sorted by DATE_TAKEN ascending, moveToLast gives the newest-dated image. The folder name is
     * the path's second-to-last segment, e.g. "/sdcard/DCIM/Camera/a.jpg" gives "Camera". A path
     * with fewer than two segments gives ""; an empty path leaves folderName unset.
     */
    private void getImageItem(int count, long bucket_id, AlbumMenuItem albumMenuItem) {


        final ContentResolver cr = getContentResolver();


        final StringBuffer selection = new StringBuffer("bucket_id").append(" in ")
                .append("(").append(bucket_id).append(")");

        Cursor cursor = null;
        long pictureId;

        cursor = cr.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                PROJECTION_IMAGE, // 这里只查询ID和文件路径
                selection.toString(),
                null,
                DEFAULT_IMAGE_SORT_ORDER);
        try {
            if (cursor.moveToLast() != false) {

                pictureId = cursor.getLong(0);

                albumMenuItem.imageId = pictureId;

                String picPath = cursor.getString((1));
                if (!TextUtils.isEmpty(picPath)) {
                    final String[] parts = picPath.split("/");
                    albumMenuItem.folderName = parts.length >= 2 ? parts[parts.length - 2] : "";
                }

            }
        } finally {
            cursor.close();
        }

    }

    @SuppressLint("HandlerLeak")
    public final void setImage(long nId, ImageView imageView) {

        MenuThumbnailTarget thumbnailHandler = new MenuThumbnailTarget(MutiImageMenu.this, imageView, nId);

        MenuThumbnailLoadThread thumbnailLoadThread = new MenuThumbnailLoadThread(MutiImageMenu.this, nId, thumbnailHandler);
        thumbnailLoadThread.start();
    }


    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.multi_picture_select_menu);

        mListView = (ListView) findViewById(R.id.multi_picture_select_listview);
        mAdapter = new AlbumMenuAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        // Runs the queries on the calling thread before the adapter is told to refresh.
        getImageFilesPath();
        mAdapter.notifyDataSetChanged();

    }

    /**
     * The tapped row's id is written as BUCKET_ID into the forwarded extraIntent. Nothing happens
     * when the id is 0 or extraIntent is missing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent extraIntent = getIntent().getParcelableExtra("extraIntent");
        Intent extraIntent_1 = getIntent().getParcelableExtra("extraIntent_1");

        if (id != 0 && extraIntent != null) {
            Intent intent = new Intent(this, MultiPictureSelectActivity.class);

            extraIntent.putExtra("BUCKET_ID", id);

            intent.putExtra("extraIntent", extraIntent);
            intent.putExtra("extraIntent_1", extraIntent_1);
            startActivity(intent);

            finish();
        }


    }
}
