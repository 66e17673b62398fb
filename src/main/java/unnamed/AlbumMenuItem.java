/*
 * Plain data holder filled by MutiImageMenu. AlbumMenuAdapter reads its fields to draw each album
 * row and give its id.
 */
package unnamed;

import com.taobao.hupan.activity.MutiImageMenu;

/**
 * One album of MutiImageMenu: its bucket, picture count, newest picture and folder name.
 */
public class AlbumMenuItem {

    final MutiImageMenu activity;
    public int count;
    public long bucketId;
    public long imageId;
    public String folderName;

    public AlbumMenuItem(MutiImageMenu activity) {
        this.activity = activity;
    }
}
