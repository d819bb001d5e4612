package unnamed;

import android.content.Context;

import com.dw.btime.AddPhotoBaseActivity;

/**
 * Clipper update dialog: the positive button downloads the new clipper; the negative one clips
 * with the installed clipper now (the dialog is then not shown again for a day).
 */
public class VideoUpdateDialogListener extends UpdateDialogListener {
    private final Context context;

    public VideoUpdateDialogListener(AddPhotoBaseActivity activity, String url, Context context) {
        super(activity, url);
        this.context = context;
    }

    @Override
    public void onNegativeClick() {
        if (context != null) {
            activity.clipVideo();
        }
    }
}
