/*
 * Holds one picker entry: the image path, whether it is selected, and the view attached to it. The
 * constructor starts with no view, and SelectedPictureRemoveListener sets the view back to null on
 * removal.
 */
package unnamed;

import android.view.View;

import com.taobao.hupan.activity.MultiPictureSelectActivity;

public class PictureItem {

    final MultiPictureSelectActivity activity;
    private String path;
    private boolean selected;
    private View view;

    public PictureItem(MultiPictureSelectActivity activity, String path, boolean selected) {
        this.activity = activity;
        view = null;
        setPath(path);
        setSelected(selected);
    }

    public String getPath() {
        return path;
    }

    public void setView(View view) {
        this.view = view;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public View getView() {
        return view;
    }
}
