/*
 * Lets the user pick up to a limit of images from one media-store album (bucket) in a grid,
 * mirroring each pick as a thumbnail in a horizontal strip. Two cursor loaders query the same
 * rows: one yields image ids for thumbnails, the other file paths. Each loader result rebuilds the
 * PictureItem list and carries earlier selections over by path. The list holds cursor rows in
 * reverse, so every grid position is mapped back to a cursor row. Back navigation returns to
 * MutiImageMenu with the incoming intents forwarded. Completion starts ImageCompressThread behind
 * a progress dialog, and onDestroy recycles the bitmaps shown.
 */
package com.taobao.hupan.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilia.android.activity.BaseActivity;
import com.obrilia.android.image.ImageViewEx;
import com.taobao.hupan.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.ImageCompressThread;
import unnamed.PictureGridAdapter;
import unnamed.PictureItem;
import unnamed.PictureViewHolder;
import unnamed.ScrollToEndRunnable;
import unnamed.SelectedPictureRemoveListener;
import unnamed.ThumbnailHandler;
import unnamed.ThumbnailLoadThread;
import unnamed.ThumbnailLoader;

@SuppressLint("HandlerLeak")
public class MultiPictureSelectActivity extends FragmentActivity implements
        LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Three placeholders, one per entry of ACCEPTABLE_IMAGE_TYPES; the bucket variant adds a
     * fourth that whereClauseArgs fills by appending the bucket id.
     */
    private static final String WHERE_CLAUSE = "(" + MediaStore.Images.Media.MIME_TYPE
            + " in (?, ?, ?))";

    private static final String WHERE_CLAUSE_WITH_BUCKET_ID = WHERE_CLAUSE
            + " AND " + MediaStore.Images.Media.BUCKET_ID + " = ?";

    public static final String CAMERA_IMAGE_BUCKET_NAME =
            Environment.getExternalStorageDirectory().toString()
                    + "/DCIM/Camera";

    /**
     * Lower-cases the path before String.hashCode, so paths that differ only in case give the same
     * id; the decimal string may be negative.
     */
    public static final String CAMERA_IMAGE_BUCKET_ID = getBucketId(CAMERA_IMAGE_BUCKET_NAME);

    @SuppressLint("DefaultLocale")
    public static String getBucketId(String path) {
        return String.valueOf(path.toLowerCase().hashCode());
    }

    public Context mContext;

    public Handler mHandler;

    public List<PictureItem> mImagePathList;

    public PictureGridAdapter mGridAdapter;

    public GridView mGridView;

    private Button mBackBtn;

    public Button mCompleteBtn;

    public TextView mTextView;

    public HorizontalScrollView mScrollView;

    public LinearLayout mLinearLayout;

    /**
     * Order and count must match the three "?" in WHERE_CLAUSE.
     */
    private static final String[] ACCEPTABLE_IMAGE_TYPES = new String[]{
            "image/jpeg", "image/png", "image/gif"
    };

    /**
     * Rows in provider order; mImagePathList holds them reversed.
     */
    public Cursor imagecursor;

    private Cursor actualimagecursor;

    /**
     * Set with getColumnIndex, so it can be -1 when the column is absent, which getScrollItemView
     * checks.
     */
    public int image_column_index;

    private int actual_image_column_index;

    private static final int CURSORLOADER_THUMBS = 0;
    private static final int CURSORLOADER_REAL = 1;

    public ProgressDialog mProgressDialog;

    /**
     * The complete button only starts a compression thread while this is false; both back paths
     * reset it.
     */
    public boolean isStartThread = false;

    /**
     * Paths of picked images in the order they were picked; deselecting removes the first equal
     * path.
     */
    public List<String> mSelectImagePath = new ArrayList<String>();

    /**
     * Reduced in onCreate by the "count" extra, e.g. 20 - 5 = 15 picks left.
     */
    public int MAX_SELECTED_PIC_COUNT = 20;

    public int selectedCount = 0;

    public Intent extraIntent = null;

    /**
     * Read from the BUCKET_ID extra and passed to the query as a string, so the default 0 becomes
     * "0".
     */
    private long bucket_id = 0l;

    public ThumbnailLoader thumbnailLoader = null;

    /**
     * Reads the path column at the given row of the path cursor; gives null while that cursor is
     * not loaded or when the read throws.
     */
    private String getImageName(int position) {

        String picName = null;

        if (actualimagecursor != null) {
            actualimagecursor.moveToPosition(position);
            try {
                picName = actualimagecursor.getString(actual_image_column_index);
            } catch (Exception e) {

            }
        }

        return picName;

    }

    /**
     * Builds a fresh list from the current id cursor, then for each selected old item with a path
     * finds the first new item with an equal path. It marks that item selected and moves the strip
     * view to it. The view is retagged with the new index so a later tap on it reaches the right
     * item. Selections whose path is gone are not carried over, and the old list is emptied
     * afterwards.
     */
    private void rebuildImagePathList() {
        List<PictureItem> oldList = mImagePathList;
        mImagePathList = getImagePath();
        for (PictureItem oldItem : oldList) {
            if (!oldItem.isSelected() || oldItem.getPath() == null) {
                continue;
            }
            for (int i = 0; i < mImagePathList.size(); i++) {
                PictureItem item = mImagePathList.get(i);
                if (oldItem.getPath().equals(item.getPath())) {
                    item.setSelected(true);
                    item.setView(oldItem.getView());
                    if (oldItem.getView() != null) {
                        oldItem.getView().setTag(i);
                    }
                    break;
                }
            }
        }
        oldList.clear();
    }

    /**
     * Prepends one item per cursor row, so index i maps to row size-1-i: with 3 rows, row 2 lands
     * at index 0. The path comes from the path cursor at the same row. Both loaders share URI,
     * selection and sort order, which lets row n of one cursor pair with row n of the other.
     * Before the id cursor loads, the list is empty.
     */
    private List<PictureItem> getImagePath() {
        List<PictureItem> mImagesPathList = new ArrayList<PictureItem>();
        if (imagecursor != null) {
            int size = imagecursor.getCount();
            for (int position = 0; position < size; position++) {
                String path = getImageName(position);
                PictureItem pictureItem = new PictureItem(this, path, false);
                mImagesPathList.add(0, pictureItem);
            }
        }
        return mImagesPathList;
    }

    /**
     * Each call creates its own handler and thread for this id and view.
     */
    private void setImage(int nId, ImageView imageView) {

        ThumbnailHandler thumbnailHandler = new ThumbnailHandler(this, imageView, nId);

        ThumbnailLoadThread thumbnailLoadThread = new ThumbnailLoadThread(this, nId, thumbnailHandler);
        thumbnailLoadThread.start();
    }

    /**
     * With null, returns the three mime types as they are; otherwise a copy with the id appended,
     * e.g. "42" gives jpeg, png, gif, "42". onCreateLoader always passes a non-null string.
     */
    private String[] whereClauseArgs(String bucket_id) {
        // Build query arguments for mime types
        String[] res;

        if (bucket_id != null) {
            res = Arrays.copyOf(ACCEPTABLE_IMAGE_TYPES,
                    ACCEPTABLE_IMAGE_TYPES.length + 1);
            res[res.length - 1] = bucket_id;
        } else {
            res = ACCEPTABLE_IMAGE_TYPES;
        }
        return res;
    }

    /**
     * Builds or reuses a strip item for a list position by reading the id cursor at the mirrored
     * row, e.g. list size 10 and position 0 read row 9. The loading placeholder stays when that
     * row or the id column is missing.
     */
    public View getScrollItemView(int position, View convertView) {
        PictureViewHolder pictureViewHolder = null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.gallery_select_item, null);
            pictureViewHolder = new PictureViewHolder(this);
            pictureViewHolder.imageView = (ImageViewEx) convertView.findViewById(R.id.image_item);
            convertView.setTag(pictureViewHolder);
        } else {
            pictureViewHolder = (PictureViewHolder) convertView.getTag();
        }
        if (imagecursor.moveToPosition((mImagePathList.size() - position - 1))) {
            if (image_column_index != -1) {
                int imageID = imagecursor.getInt(image_column_index);
                Object tag = pictureViewHolder.imageView.getTag();
                // The view tag holds the last id shown, so the placeholder is set only when the
                // view switches to a different image.
                if (tag == null || ((Integer) tag != imageID)) {
                    pictureViewHolder.imageView.setTag(imageID);
                    pictureViewHolder.imageView.setImageResource(R.drawable.multi_picture_icon_loding);
                    setImage(imageID, pictureViewHolder.imageView);
                }
                setImage(imageID, pictureViewHolder.imageView);
            } else

            {
                pictureViewHolder.imageView.setImageResource(R.drawable.multi_picture_icon_loding);
            }
        } else

        {
            pictureViewHolder.imageView.setImageResource(R.drawable.multi_picture_icon_loding);
        }
        return convertView;
    }

    /**
     * Set at the end of onDestroy and exposed by isActivityDestroyed so other objects can check
     * whether teardown has run.
     */
    private boolean bFinished;

    public boolean isActivityDestroyed() {
        return bFinished;
    }

    /**
     * Returns to the album menu, forwarding extraIntent (which now carries BUCKET_ID) and
     * extraIntent_1 unchanged.
     */
    @Override
    public void onBackPressed() {
        isStartThread = false;

        Intent intent = new Intent(this, MutiImageMenu.class);
        intent.putExtra("extraIntent", extraIntent);
        Intent extraIntent_1 = getIntent().getParcelableExtra("extraIntent_1");
        intent.putExtra("extraIntent_1", extraIntent_1);
        startActivity(intent);
        super.onBackPressed();
    }

    @Override
    public void onClick(View arg0) {
        // The back button repeats onBackPressed but finishes explicitly. Complete reuses one
        // indeterminate, non-cancelable dialog across taps.
        switch (arg0.getId()) {
            case R.id.multi_picture_back_btn: {
                isStartThread = false;

                Intent intent = new Intent(this, MutiImageMenu.class);
                intent.putExtra("extraIntent", extraIntent);
                Intent extraIntent_1 = getIntent().getParcelableExtra("extraIntent_1");
                intent.putExtra("extraIntent_1", extraIntent_1);

                startActivity(intent);
                finish();
            }
            break;
            case R.id.multi_picture_complete_btn: {
                if (!isStartThread) {
                    if (mProgressDialog == null) {
                        mProgressDialog = ProgressDialog.show(
                                mContext, null,
                                getString(R.string.image_compress_text), true, false);
                    } else {
                        mProgressDialog.show();
                    }
                    ImageCompressThread imageCompressThread = new ImageCompressThread(MultiPictureSelectActivity.this);
                    imageCompressThread.start();
                }

            }
            break;
            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gallerypicker);

        BaseActivity.baseOnCreate(this);

        mHandler = new Handler();
        mGridView = (GridView) findViewById(R.id.albums);
        mGridView.setOnItemClickListener(this);

        mLinearLayout = (LinearLayout) findViewById(R.id.select_pic_linearview);

        // Empty at this point because imagecursor is still null; the loader callbacks fill it
        // later.
        mImagePathList = getImagePath();
        mContext = this;

        extraIntent = getIntent().getParcelableExtra("extraIntent");

        // Must be read before initLoader, since onCreateLoader builds the query from it; a missing
        // extraIntent throws here.
        bucket_id = extraIntent.getLongExtra("BUCKET_ID", 0l);

        MAX_SELECTED_PIC_COUNT = MAX_SELECTED_PIC_COUNT - extraIntent.getIntExtra("count", 0);

        mTextView = (TextView) findViewById(R.id.multi_picture_text);
        mTextView.setText(getString(R.string.multi_picture_selected_text,
                selectedCount, MAX_SELECTED_PIC_COUNT));
        mBackBtn = (Button) findViewById(R.id.multi_picture_back_btn);
        mBackBtn.setOnClickListener(this);
        mCompleteBtn = (Button) findViewById(R.id.multi_picture_complete_btn);
        mCompleteBtn.setOnClickListener(this);
        mCompleteBtn.setEnabled(selectedCount > 0 ? true : false);
        mScrollView = (HorizontalScrollView) findViewById(R.id.select_pic_scrollview);

        // The two loader ids pick the projected column in onCreateLoader and the branch in
        // onLoadFinished.
        getSupportLoaderManager().initLoader(CURSORLOADER_THUMBS, null, this);
        getSupportLoaderManager().initLoader(CURSORLOADER_REAL, null, this);

        mGridAdapter = new PictureGridAdapter(this);
        mGridView.setAdapter(mGridAdapter);
        thumbnailLoader = new ThumbnailLoader(this, this);
    }

    /**
     * Projects one column per loader: the _id column for CURSORLOADER_THUMBS, the file path for
     * CURSORLOADER_REAL. Any other id gets an empty projection. Both use the bucket filter and no
     * sort order, which keeps their rows aligned.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        ArrayList<String> projectionList = new ArrayList<String>();

        // fixed static stuff
        switch (id) {
            case CURSORLOADER_THUMBS:
                projectionList.add(MediaStore.Images.Thumbnails._ID);
                break;
            case CURSORLOADER_REAL:
                projectionList.add(MediaStore.Images.Media.DATA);
                break;
            default:
                break;
        }

        return new CursorLoader(this,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projectionList.toArray(new String[projectionList.size()]),
                WHERE_CLAUSE_WITH_BUCKET_ID, whereClauseArgs(String.valueOf(bucket_id)), null);
    }


    @Override
    protected void onDestroy() {

        // Bitmaps in the strip and the grid are recycled before the base teardown and
        // super.onDestroy.
        recycleImageViewEx(mLinearLayout);
        recycleImageViewEx(mGridView);

        BaseActivity.baseOnDestroy(this);
        super.onDestroy();

        bFinished = true;

    }


    /**
     * position indexes mImagePathList. A selected item is unselected: its strip view is removed
     * and its path dropped. Otherwise the limit is checked first, e.g. with 15 allowed and 15
     * picked, only a toast is shown and nothing changes. A new strip view is tagged with the
     * position so SelectedPictureRemoveListener can find the item.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        if (mImagePathList.get(position).isSelected()) {

            mImagePathList.get(position).setSelected(false);
            mLinearLayout.removeView(mImagePathList.get(position).getView());
            mImagePathList.get(position).setView(null);
            mSelectImagePath.remove(mImagePathList.get(position).getPath());
            selectedCount -= 1;

        } else {

            if (selectedCount >= MAX_SELECTED_PIC_COUNT) {
                Toast.makeText(mContext, R.string.multi_picture_selected_full, Toast.LENGTH_LONG).show();
                return;
            }

            mImagePathList.get(position).setSelected(true);
            mSelectImagePath.add(mImagePathList.get(position).getPath());
            View scrollItemView = getScrollItemView(position, null);
            scrollItemView.setTag(position);
            mImagePathList.get(position).setView(scrollItemView);

            mLinearLayout.addView(scrollItemView);
            scrollItemView.setOnClickListener(new SelectedPictureRemoveListener(this));

            selectedCount += 1;
        }

        mGridAdapter.notifyDataSetChanged();
        // The second number is what remains, e.g. 15 allowed and 3 picked show 3 and 12.
        mTextView.setText(getString(R.string.multi_picture_selected_text,
                selectedCount, MAX_SELECTED_PIC_COUNT - selectedCount));
        // The strip scroll is posted 30 ms later rather than run at once.
        mHandler.postDelayed(new ScrollToEndRunnable(this), 30);
        mCompleteBtn.setEnabled(selectedCount > 0 ? true : false);
    }

    /**
     * Null cursors are ignored. The list is rebuilt after either loader: the id cursor sets the
     * item count, the path cursor fills in paths. The path column uses getColumnIndexOrThrow, so a
     * missing column throws rather than giving -1.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        if (cursor == null) {
            return;
        }
        switch (cursorLoader.getId()) {
            case CURSORLOADER_THUMBS:
                imagecursor = cursor;
                image_column_index = imagecursor.getColumnIndex(MediaStore.Images.Media._ID);
                rebuildImagePathList();
                mGridAdapter.notifyDataSetChanged();
                break;
            case CURSORLOADER_REAL:
                actualimagecursor = cursor;
                actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                rebuildImagePathList();
                mGridAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }

    }

    /**
     * Closes and nulls the cursor, which getImageName and getImagePath treat as not loaded.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        if (cursorLoader.getId() == CURSORLOADER_THUMBS) {
            if (imagecursor != null) {
                imagecursor.close();
                imagecursor = null;
            }
        } else if (cursorLoader.getId() == CURSORLOADER_REAL) {
            if (actualimagecursor != null) {
                actualimagecursor.close();
                actualimagecursor = null;
            }
        }
    }


    @Override
    protected void onPause() {

        super.onPause();

        BaseActivity.baseOnPause(this);
    }


    @Override
    protected void onResume() {
        BaseActivity.baseOnResume(this);
        // Rebuilt before super.onResume so the list matches the current cursors on return.
        rebuildImagePathList();
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        BaseActivity.baseOnStop(this);
    }

    /**
     * Walks the tree depth-first and recurses into nested ViewGroups. For each ImageViewEx holding
     * a BitmapDrawable, its bitmap is recycled unless already recycled. The views stay attached.
     */
    public void recycleImageViewEx(ViewGroup view) {
        for (int i = 0; i < view.getChildCount(); i++) {

            Class<ViewGroup> parent = ViewGroup.class;
            View childView = view.getChildAt(i);

            if (parent.isInstance(childView)) {

                ViewGroup group = (ViewGroup) childView;
                recycleImageViewEx(group);
            } else if (ImageViewEx.class.isInstance(childView)) {

                final ImageViewEx image = (ImageViewEx) childView;

                if (image.getDrawable() != null && BitmapDrawable.class.isInstance(image.getDrawable())) {
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) image.getDrawable();

                    Bitmap bitmap = bitmapDrawable.getBitmap();

                    if (bitmap != null && !bitmap.isRecycled()) {

                        bitmap.recycle();

                    }
                }
            }
        }
    }


}
