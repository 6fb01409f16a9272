/*
 * Lets subclasses get an image from the camera or the gallery through the shared main activity,
 * with this object registered to receive the result. Every result ends up in one capture.jpg file,
 * which is then handed to baseResourcesTemplateDidSelectResource for subclasses to override.
 */
package com.alsator.p865.view.templates;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.alsator.p865.MainActivity;
import com.alsator.p865.globals.Globals;
import com.alsator.p865.valueObjects.ContainerBase;

import java.io.File;

public class ContainerBaseResourcesTemplate extends ContainerBaseTemplate implements MainActivity.MainActivityResultListener {

    /**
     * Any action other than the gallery value is treated as a camera capture.
     */
    protected final int ResourceActionValueCapture = 1;
    protected final int ResourceActionValueGallery = 2;

    private File _capturedPhotoFile;

    public ContainerBaseResourcesTemplate(ContainerBase ValueObject, Context context) {
        super(ValueObject, context);
    }

    @Override
    protected void initialize(Object ValueObject) {
        super.initialize(ValueObject);
        // One fixed file is reused and overwritten by every capture or pick.
        _capturedPhotoFile = new File(Globals.directoryFiles(), "capture.jpg");
    }

    protected void baseResourcesTemplateSelectResourceWithAction(int action) {
        // Registered before the activity starts, so the result comes back to this object.
        MainActivity.getSharedActivity().setActivityResultListener(this);

        Intent intent;

        if (action == ResourceActionValueGallery) {
            intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
        } else {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes straight to the capture file, so no copy is needed afterwards.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(_capturedPhotoFile));
        }

        // The request code is fixed; onActivityResult does not check it.
        MainActivity.getSharedActivity().startActivityForResult(intent, 1);
    }

    /**
     * Returns the file path from the media store's data column, or the URI's own path when there
     * is no cursor, column or row.
     */
    private String getPath(Uri uri) {
        // try to retrieve the image path from the media store first
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = this.getContext().getContentResolver().query(uri, projection, null, null, null);

        String mediaPath = null;

        if (cursor != null) {
            int column_index = cursor
                    .getColumnIndex(MediaStore.Images.Media.DATA);
            if (column_index >= 0 && cursor.moveToFirst()) {
                mediaPath = cursor.getString(column_index);
            }
            cursor.close();
        }

        if (mediaPath != null) {
            return mediaPath;
        }

        // this is our fallback here
        return uri.getPath();
    }

    protected void baseResourcesTemplateDidSelectResource(File file) { }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Gallery picks return a URI whose file is copied into the capture file; camera
            // results may carry none.
            if (data != null && data.getData() != null) {
                Uri imageUri = data.getData();
                File file = new File(getPath(imageUri));
                Globals.copy(file, _capturedPhotoFile, true);
            }

            // Runs on every successful result, whether the file was copied or written by the
            // camera.
            baseResourcesTemplateDidSelectResource(_capturedPhotoFile);
        }
    }
}
