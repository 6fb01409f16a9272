/*
 * Shows a strip of overlay images from the moments container, a large view of the selected one
 * with a live camera preview behind it, and a capture bar below; taking a photo merges a camera
 * frame and the overlay into one JPEG that is handed to the container's capture command. loadView
 * builds the whole layout once and must run before show, because cameraShow sizes the preview from
 * the selected-image view. show and hide open and release the camera through a SurfaceHolder
 * callback, and the switch button hides the preview, advances _cameraPosition and shows it again.
 * One selected index is shared by thumbnails, borders, the large view and capture.
 */
package com.alsator.p865.view.templates;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.alsator.p865.MainActivity;
import com.alsator.p865.globals.Globals;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerImage;
import com.alsator.p865.valueObjects.ContainerMoments;
import com.alsator.p865.view.controls.CustomButton;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.styles.Styles;
import com.ibm.anzthink.R;

import content.ContentContainer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ContainerMomentsTemplate extends ContainerBaseTemplate
{
    /**
     * Overlay bitmaps in child order; index i matches _buttonsImages and _buttonsBorders at i,
     * since loadView fills all three in one loop.
     */
    private ArrayList<Bitmap> _images;
    /**
     * Fixed output path in the files directory; each capture overwrites the previous photo.
     */
    private final File _filePhotoCaptured;
    private ArrayList<ImageView> _buttonsImages;
    private ArrayList<View> _buttonsBorders;
    private HorizontalScrollView _viewScrollImages;
    private CustomView _viewContentImages;
    private CustomView _viewCapture;
    private CustomButton _buttonCapture;
    private CustomButton _buttonPositionCamera;
    private ContainerMoments _momentsContainer;
    private ImageView _viewImageSelected;
    /**
     * Index into _images and both button lists; starts at 0, so load shows the first image.
     */
    private int _indexImageSelected = 0;

    private Camera _camera;
    private CustomView _cameraView;
    /**
     * Degrees computed in surfaceCreated for the opened camera and reused in capture to turn the
     * still picture upright.
     */
    private int _cameraRotation;
    /**
     * Distinct facing values of the device's cameras in discovery order; more than one entry makes
     * loadView add the switch button.
     */
    private ArrayList<Integer> _cameraPositions;
    private int _cameraPosition;
    /**
     * Sentinel facing meaning no camera was found; cameraShow does nothing while it is set.
     */
    private final int CAMERA_FACING_UNKNOWN = -1;

    public ContainerMomentsTemplate(ContainerBase container, Context context)
    {
        super(container, context);

        _filePhotoCaptured = new File(Globals.directoryFiles(), "moment.jpg");
    }

    @Override
    protected void initialize(Object args)
    {
        super.initialize(args);

        // args must be a ContainerMoments, or the cast throws ClassCastException.
        _momentsContainer = (ContainerMoments) args;

        _buttonsImages = new ArrayList<ImageView>();
        _buttonsBorders = new ArrayList<View>();

        _images = new ArrayList<Bitmap>();

        // With zero cameras the loop below never runs, the position stays unknown and the preview
        // is never created.
        _cameraPosition = CAMERA_FACING_UNKNOWN;
        _cameraPositions = new ArrayList<Integer>();

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int index = 0; index < Camera.getNumberOfCameras(); index++) {
            Camera.getCameraInfo(index, cameraInfo);

            // select camera to start with (prefer front camera)
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT || _cameraPosition == CAMERA_FACING_UNKNOWN) {
                _cameraPosition = cameraInfo.facing;
            }

            // collect positions of all available cameras
            if (!_cameraPositions.contains(cameraInfo.facing)) {
                _cameraPositions.add(cameraInfo.facing);
            }
        }
    }

    @Override
    protected void updateState()
    {
        super.updateState();

        // update selection of images
        for (int index = 0; index < _buttonsImages.size(); index++) {
            ImageView buttonImage = _buttonsImages.get(index);

            // The selected thumbnail and its border are dimmed to about half opacity; all others
            // stay opaque.
            int alpha = (index == _indexImageSelected) ? 127 : 255;
            buttonImage.setAlpha(alpha / 255.0f);

            View buttonBorder = _buttonsBorders.get(index);
            // Border drawables are separate views over each thumbnail, so their alpha is set apart
            // from the image's.
            buttonBorder.getBackground().setAlpha(alpha);
        }
    }

    @Override
    protected void buttonClicked(View sender)
    {
        super.buttonClicked(sender);

        if (sender == _buttonPositionCamera) {
            // The old preview is torn down before the position changes, so its camera is released
            // before the next one is opened.
            cameraHide();

            // activate next camera
            int index = _cameraPositions.indexOf(_cameraPosition);  // get current camera position
            index++;  // set to next camera
            if (index >= _cameraPositions.size()) {  // reached end of cameras
                index = 0;
            }
            _cameraPosition = _cameraPositions.get(index);  // activate next camera

            cameraShow();

        } else if (sender == _buttonCapture) {
            capture();

        } else if (_buttonsImages.contains(sender)) {
            _indexImageSelected = _buttonsImages.indexOf(sender);
            updateSelectedImage();
        }
    }

    private void updateSelectedImage()
    {
        // Guards the case of no loaded images, where index 0 is out of range; the view is then
        // left empty but selection state is still refreshed.
        if (_images.size() > _indexImageSelected) {
            _viewImageSelected.setImageBitmap(_images.get(_indexImageSelected));
        }
        updateState();
    }

    private void capture()
    {
        // Without a loaded image there is nothing to overlay, so no picture is taken.
        if (_camera != null && _images.size() > _indexImageSelected) {
            _camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] cameraBytes, Camera camera) {
                    // Taking the picture stopped the preview; it runs again for the next capture.
                    if (_camera != null) {
                        _camera.startPreview();
                    }

                    // get camera image
                    int imageSize = 1000;
                    // imageSize is the smaller of 1000 and the template width; with a
                    // 720-pixel-wide view it becomes 720.
                    if (imageSize > getBounds().width()) {
                        imageSize = getBounds().width();  // limit to width of view
                    }
                    Bitmap bitmapCamera = Styles.getBitmapFromData(cameraBytes, new CustomView.Size(imageSize, imageSize));
                    Bitmap bitmapSelected = _images.get(_indexImageSelected);
                    // Rotation happens before flipping and scaling, so the later width checks see
                    // the upright frame.
                    if (_cameraRotation != 0) {
                        Matrix matrixRotate = new Matrix();
                        matrixRotate.setRotate(_cameraRotation, bitmapCamera.getWidth() / 2, bitmapCamera.getHeight() / 2);
                        Bitmap bitmapRotated = Bitmap.createBitmap(bitmapCamera, 0, 0, bitmapCamera.getWidth(), bitmapCamera.getHeight(), matrixRotate, true);
                        bitmapCamera.recycle();
                        bitmapCamera = bitmapRotated;
                    }
                    if (_cameraPosition == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        Matrix matrixFlip = new Matrix();
                        matrixFlip.postScale(1.0f, -1.0f, bitmapCamera.getWidth() / 2, bitmapCamera.getHeight() / 2);  // vertical flip
                        Bitmap bitmapFlipped = Bitmap.createBitmap(bitmapCamera, 0, 0, bitmapCamera.getWidth(), bitmapCamera.getHeight(), matrixFlip, true);
                        bitmapCamera.recycle();
                        bitmapCamera = bitmapFlipped;
                    }

                    // scale images if needed
                    if (bitmapSelected.getWidth() != imageSize) {
                        float scale = (float)imageSize / bitmapSelected.getWidth();
                        bitmapSelected = Bitmap.createScaledBitmap(bitmapSelected, (int)(bitmapSelected.getWidth()*scale), (int)(bitmapSelected.getHeight()*scale), true);  // scale image with filtering
                    }
                    if (bitmapCamera.getWidth() != imageSize) {
                        float scale = (float)imageSize / bitmapCamera.getWidth();
                        Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmapCamera, (int)(bitmapCamera.getWidth()*scale), (int)(bitmapCamera.getHeight()*scale), true);
                        bitmapCamera.recycle();
                        bitmapCamera = bitmapResized;
                    }

                    // crop image from camera to fit overlay vertically
                    if (bitmapCamera.getHeight() > bitmapSelected.getHeight()) {
                        Bitmap bitmapCropped = Bitmap.createBitmap(bitmapCamera, 0, (bitmapCamera.getHeight() - bitmapSelected.getHeight()) / 2, bitmapCamera.getWidth(), bitmapSelected.getHeight());
                        bitmapCamera.recycle();
                        bitmapCamera = bitmapCropped;
                    }

                    // prepare image for final photo
                    Bitmap bitmapMerged = Bitmap.createBitmap(bitmapCamera.getWidth(), bitmapCamera.getHeight(), bitmapCamera.getConfig());

                    // merge images
                    Canvas canvasMerged = new Canvas(bitmapMerged);
                    canvasMerged.drawBitmap(bitmapCamera, new Matrix(), null);
                    canvasMerged.drawBitmap(bitmapSelected, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
                    bitmapCamera.recycle();
                    // Only a scaled copy is recycled; the bitmap held in _images is still shown
                    // and reused for later captures.
                    if (bitmapSelected != _images.get(_indexImageSelected)) {
                        bitmapSelected.recycle();  // keep original image
                    }

                    // save merged image as file
                    FileOutputStream fileOutStream = null;
                    boolean saved = false;
                    try {
                        fileOutStream = new FileOutputStream(_filePhotoCaptured);
                        // After a write error the command below does not run, so no stale or
                        // missing file is passed on.
                        saved = bitmapMerged.compress(Bitmap.CompressFormat.JPEG, 90, fileOutStream);
                    } catch (Exception error) {
                        error.printStackTrace();
                    } finally {
                        if (fileOutStream != null) {
                            try { fileOutStream.close(); } catch (IOException ioError) { ioError.printStackTrace(); }
                        }
                    }
                    // Recycled whether or not saving worked, since only the file is passed on.
                    bitmapMerged.recycle();

                    // The command is optional and may decline the file through canExecute.
                    if (saved && _momentsContainer.getCommandCaptured() != null && _momentsContainer.getCommandCaptured().canExecute(_filePhotoCaptured)) {
                        _momentsContainer.getCommandCaptured().execute(_filePhotoCaptured);
                    }
                }
            });
        }
    }

    private void cameraShow()
    {
        // Uses the layout params of _viewImageSelected, so it needs loadView to have created that
        // view first.
        if (_cameraPosition != CAMERA_FACING_UNKNOWN) {
            _cameraView = new CustomView(getContext());  // holds camera preview and allows to center image
            // Because the overlay view is above the preview, the user sees the overlay over the
            // live image, as in the merged photo.
            _viewContent.addView(_cameraView, 0);  // insert below image selected view
            _cameraView.setFrame(CustomView.Rect.fromLayoutParams(_viewImageSelected.getLayoutParams()));

            final SurfaceView surfaceView = new SurfaceView(getContext());  // shows the camera preview
            _cameraView.addView(surfaceView);
            surfaceView.setLayoutParams(_cameraView.getBounds().toLayoutParams());
            final SurfaceHolder holderCamera = surfaceView.getHolder();
            // The camera is opened only once the surface exists and is released when it is
            // destroyed, so removing the SurfaceView in cameraHide is what frees the camera.
            holderCamera.addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                    int index = 0;
                    // Opens the first camera whose facing matches _cameraPosition and stops at the
                    // break; if none matches, _camera stays null and the default camera is opened
                    // below.
                    for (; index < Camera.getNumberOfCameras(); index++) {
                        Camera.getCameraInfo(index, cameraInfo);

                        if (cameraInfo.facing != _cameraPosition) {
                            continue;
                        }

                        try {
                            // determine display rotation
                            int displayRotation = 0;
                            // Maps the display rotation constant to degrees; an unlisted value
                            // leaves 0.
                            switch (MainActivity.getSharedActivity().getWindowManager().getDefaultDisplay().getRotation()) {
                                case Surface.ROTATION_0: displayRotation = 0; break;
                                case Surface.ROTATION_90: displayRotation = 90; break;
                                case Surface.ROTATION_180: displayRotation = 180; break;
                                case Surface.ROTATION_270: displayRotation = 270; break;
                            }

                            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                                // For a front camera with orientation 270 on a display turned 90,
                                // (270+90)%360 = 0 and the mirror step keeps 0; a back camera with
                                // orientation 90 on an unrotated display gives (90-0+360)%360 =
                                // 90. The +360 keeps the result non-negative.
                                _cameraRotation = (cameraInfo.orientation + displayRotation) % 360;
                                _cameraRotation = (360 - _cameraRotation) % 360;  // compensate the mirror
                            } else {  // back-facing
                                _cameraRotation = (cameraInfo.orientation - displayRotation + 360) % 360;
                            }

                            _camera = Camera.open(index);
                            _camera.setDisplayOrientation(_cameraRotation);

                            // adjust height of preview to keep camera aspect ratio
                            Camera.Size cameraSize = _camera.getParameters().getPreviewSize();
                            CustomView.Rect frameViewSurface = CustomView.Rect.fromLayoutParams(surfaceView.getLayoutParams());
                            // Height is the view width times previewWidth/previewHeight; a
                            // 1920x1080 preview in a 1076-wide view gives 1912. The vertical
                            // origin may become negative, letting the preview overflow evenly
                            // above and below.
                            frameViewSurface.size.height = (int)((float)cameraSize.width / cameraSize.height * (float)frameViewSurface.width());
                            frameViewSurface.origin.y = (_cameraView.getBounds().height() - frameViewSurface.height()) / 2;  // center preview vertically
                            surfaceView.setLayoutParams(frameViewSurface.toLayoutParams());

                        } catch (RuntimeException error) {
                            // The camera could not be opened (e.g. held by another app): no
                            // preview; other errors here are ignored.
                            if (_camera == null) {
                                // When the camera did open but a later step threw, execution falls
                                // through to break and the preview still starts with the
                                // unadjusted size.
                                return;
                            }
                        }
                        break;
                    }

                    if (_camera == null) {  // no device has requested camera facing
                        // Camera.open with no argument opens the first back-facing camera and
                        // returns null when there is none, so _camera can still be null here.
                        _camera = Camera.open();  // opens default camera
                    }

                    try {
                        // Binds the preview to the new surface; surfaceChanged then starts it.
                        _camera.setPreviewDisplay(holderCamera);
                    } catch (IOException error) {
                        // On failure the camera is released at once so it is not held without a
                        // preview, and capture is disabled by the null.
                        _camera.release();
                        _camera = null;
                    }
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                    // Runs after surfaceCreated; when opening failed there is nothing to start.
                    if (_camera != null) {
                        _camera.startPreview();
                    }
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    if (_camera != null) {
                        _camera.stopPreview();
                        _camera.release();
                        _camera = null;
                    }
                }
            });
        }
    }

    private void cameraHide()
    {
        if (_cameraView != null) {
            // The view is emptied before it leaves its parent, so the surface is destroyed and the
            // callback releases the camera.
            while (_cameraView.getChildCount() > 0) {
                _cameraView.removeViewAt(0);  // remove surface view and release camera
            }
            _cameraView.removeFromSuperview();
            // Cleared so a repeated hide is a no-op and the next show builds a fresh view.
            _cameraView = null;
        }
    }

    /**
     * Layout is computed once in loadView, and this override leaves those frames as they are.
     */
    @Override
    protected void baseTemplateUpdateLayout()
    {
        // do nothing
    }

    @Override
    public void load()
    {
        super.load();

        // Shows the image at the current index and applies the thumbnail dimming once the view is
        // loaded.
        updateSelectedImage();
    }

    @Override
    public void show()
    {
        super.show();

        // The camera is held only while the template is visible; hide releases it.
        cameraShow();
    }

    @Override
    public void hide()
    {
        super.hide();

        cameraHide();
    }

    @Override
    protected void loadView()
    {
        super.loadView();

        // read images
        if (_momentsContainer.getChildren() != null) {
            for (ContentContainer container : _momentsContainer.getChildren()) {
                if (container instanceof ContainerImage) {
                    ContainerImage imageContainer = (ContainerImage) container;

                    // get image
                    if (imageContainer.getFilePathImage() != null) {
                        // Bitmaps are requested at the content view's size; a child whose file
                        // cannot be read is skipped, so thumbnail indexes follow loaded images,
                        // not children.
                        Bitmap image = Styles.getBitmapFromFile(imageContainer.getFilePathImage(), _viewContent.getBounds().size);
                        if (image != null) {
                            _images.add(image);
                        }
                    }
                }
            }
        }

        // show extras on screen
        final float BUTTON_COUNT_VISIBLE = 4.5f;
        int margin = 2;
        int buttonSize;

        // The content view is moved out of the base scroll view into this template directly,
        // taking the scroll view's frame, and the scroll view is dropped so the layout below does
        // not scroll vertically.
        _viewContent.removeFromSuperview();
        addView(_viewContent);
        _viewContent.setFrame(CustomView.Rect.fromLayoutParams(_viewScroll.getLayoutParams()));
        _viewContent.setPadding(0, 0, 0, 0);
        removeView(_viewScroll);
        _viewScroll = null;

        // Sizes thumbnails so about four and a half fit across, hinting that the strip scrolls;
        // with width 1080, four images and margin 2, (1080 - 5*2)/4.5 gives 237.
        buttonSize = (int)((float)(getBounds().width() - (_images.size() + 1) * margin) / BUTTON_COUNT_VISIBLE);
        _viewScrollImages = new HorizontalScrollView(getContext());
        _viewContent.addView(_viewScrollImages);
        CustomView.Rect frameViewScroll = new CustomView.Rect(0, 0, _viewContent.getBounds().width(), buttonSize + 2*margin);
        _viewScrollImages.setLayoutParams(frameViewScroll.toLayoutParams());
        _viewContentImages = new CustomView(getContext());
        _viewScrollImages.addView(_viewContentImages);
        // The strip content is as wide as all thumbnails plus a margin before each and after the
        // last, so the HorizontalScrollView can scroll across it.
        _viewContentImages.setFrame(new CustomView.Rect(0, 0, _images.size() * buttonSize + (_images.size() + 1) * margin, frameViewScroll.height()));

        // show buttons to select images
        int top = margin;
        for (int index = 0; index < _images.size(); index++) {
            ImageView buttonImage = new ImageView(getContext());
            _viewContentImages.addView(buttonImage);
            _buttonsImages.add(buttonImage);
            // Thumbnail x is index*(size+margin)+margin; with size 237 the second one starts at
            // 241.
            buttonImage.setLayoutParams(new CustomView.Rect(index*(buttonSize+margin) + margin, top, buttonSize, buttonSize).toLayoutParams());
            buttonImage.setImageBitmap(_images.get(index));
            buttonImage.setClickable(true);
            buttonImage.setOnClickListener(this);
            buttonImage.setBackgroundColor(Styles.colorGray2());

            View buttonBorder = new View(getContext());
            _viewContentImages.addView(buttonBorder);
            _buttonsBorders.add(buttonBorder);
            // The border view shares the thumbnail's frame and is not clickable, so taps reach the
            // image below, which is the only registered sender.
            buttonBorder.setLayoutParams(buttonImage.getLayoutParams());
            GradientDrawable border = new GradientDrawable();
            border.setStroke(Styles.ConvertDPToPX(1.0f), Styles.color1());
            border.setColor(Color.TRANSPARENT);
            buttonBorder.setBackground(border);
            buttonBorder.setClickable(false);
        }

        // show view for selected image
        top = CustomView.Rect.fromLayoutParams(_viewScrollImages.getLayoutParams()).bottom() + margin;
        _viewImageSelected = new ImageView(getContext());
        _viewContent.addView(_viewImageSelected);
        // Width and height are both the screen width less two margins, making the selected image
        // square.
        CustomView.Rect frameViewImageSelected = new CustomView.Rect(margin, top, getBounds().width() - 2*margin, getBounds().width() - 2*margin);  // position image to fill screen width
        _viewImageSelected.setLayoutParams(frameViewImageSelected.toLayoutParams());

        // show capture button
        Bitmap imageCapture = ((BitmapDrawable) getContext().getResources().getDrawable(R.drawable.button_photo_trigger)).getBitmap();
        _viewCapture = new CustomView(getContext());
        _viewContent.addView(_viewCapture);
        _viewCapture.setFrame(new CustomView.Rect(0, frameViewImageSelected.bottom() + margin, getBounds().width(), imageCapture.getHeight() + 2*margin));
        _viewCapture.setBackgroundColor(Color.BLACK);
        // With content 1080x1400, strip height 241 and image 1076 square from y 243, a 200-pixel
        // capture button gives a bar reaching 1523; the overflow of 123 moves the bar up, shrinks
        // the image to 953 square and centers it at x 63.
        if (_viewCapture.getFrame().bottom() > _viewContent.getBounds().height()) {  // capture button does not fit on screen
            int diffContent = _viewCapture.getFrame().bottom() - _viewContent.getBounds().height();
            _viewCapture.setFrame(_viewCapture.getFrame().offset(0, -diffContent));  // align bottom of capture view with bottom of screen
            frameViewImageSelected.size.height -= diffContent;
            frameViewImageSelected.size.width = frameViewImageSelected.height();  // keep photo square
            frameViewImageSelected.origin.x = (_viewContent.getBounds().width() - frameViewImageSelected.width()) / 2;  // center image
            _viewImageSelected.setLayoutParams(frameViewImageSelected.toLayoutParams());
        } else {  // capture button does fit on screen, align bottom of capture view with bottom of screen
            // Otherwise the bar grows down to the content bottom; with content height 1600 it
            // gains 77 pixels.
            int diffContent = _viewContent.getBounds().height() - _viewCapture.getFrame().bottom();
            CustomView.Rect frameViewCapture = _viewCapture.getFrame();
            frameViewCapture.size.height += diffContent;
            _viewCapture.setFrame(frameViewCapture);
        }

        // show button to capture
        _buttonCapture = baseViewCreateButtonWithImage(imageCapture);
        _viewCapture.addView(_buttonCapture);
        _buttonCapture.setCenter(new CustomView.Point(_viewCapture.getBounds().width() / 2, _viewCapture.getBounds().height() / 2));

        if (_cameraPositions.size() > 1) {  // device has more than one camera
            _buttonPositionCamera = baseViewCreateButtonWithImage(R.drawable.button_camera_change);
            _viewCapture.addView(_buttonPositionCamera);
            // Centered halfway between the capture button's right edge and the bar's right edge.
            _buttonPositionCamera.setCenter(new CustomView.Point(_buttonCapture.getFrame().right() + (_viewCapture.getBounds().width() - _buttonCapture.getFrame().right()) / 2, _viewCapture.getBounds().height() / 2));
        }
    }

    @Override
    protected boolean baseTemplateLoadsBarTab()
    {
        // Returns false to the base template's hook for the tab bar.
        return false;
    }

    @Override
    protected boolean baseTemplateLoadsBarSocial()
    {
        // Returns false to the base template's hook for the social bar.
        return false;
    }

    @Override
    protected void baseTemplateSetNavigationTitle()
    {
        _barNavigationLabelTitle.setText(R.string.MomentsNavigationTitle);
    }
}
